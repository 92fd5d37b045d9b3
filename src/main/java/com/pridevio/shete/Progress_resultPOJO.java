/*
 * Two-level holder: an exam heading and its subjects, each with a name and a marks string. Like
 * the homework holder, its lists are stored as passed and it has no setters.
 */
package com.pridevio.shete;

import java.util.ArrayList;

/**
 * One exam of the progress report and its subjects with their marks.
 */
public class Progress_resultPOJO {
    private String pName;
    private ArrayList<SubCategory> mSubCategoryList;

    /**
     * A null list is stored and returned as null.
     */
    public Progress_resultPOJO(String pName, ArrayList<SubCategory> mSubCategoryList) {
        this.pName = pName;
        this.mSubCategoryList = mSubCategoryList;
    }

    public String getpName() {
        return pName;
    }

    public ArrayList<SubCategory> getmSubCategoryList() {
        return mSubCategoryList;
    }

    public static class SubCategory {
        private String pSubCatName;
        /**
         * Marks are kept as a display string, so no numeric range or format is enforced.
         */
        private String pSubCatMarks;
        private ArrayList<String> mItemListArray;

        public SubCategory(String pSubCatName, String pSubCatMarks, ArrayList<String> mItemListArray) {
            this.pSubCatName = pSubCatName;
            this.pSubCatMarks = pSubCatMarks;
            this.mItemListArray = mItemListArray;
        }

        public String getpSubCatName() {
            return pSubCatName;
        }

        public String getpSubCatMarks() {
            return pSubCatMarks;
        }
    }
}
