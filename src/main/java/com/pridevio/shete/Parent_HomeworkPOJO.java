/*
 * Each level takes its children in the constructor and has no setters. The lists are stored as
 * given, not copied, so a caller that changes a list after construction changes what the getters
 * return.
 */
package com.pridevio.shete;

import java.util.ArrayList;

/**
 * A three-level list entry: a heading (date or exam), its subjects, and each subject's lines.
 */
public class Parent_HomeworkPOJO {
    private String pName;
    private ArrayList<SubCategory> mSubCategoryList;

    public Parent_HomeworkPOJO(String pName, ArrayList<SubCategory> mSubCategoryList) {
        this.pName = pName;
        this.mSubCategoryList = mSubCategoryList;
    }

    public String getpName() {
        return pName;
    }

    public ArrayList<SubCategory> getmSubCategoryList() {
        return mSubCategoryList;
    }

    /**
     * Middle level: a subject name and its lines. A null list passed in is stored and returned as
     * null.
     */
    public static class SubCategory {
        private String pSubCatName;
        private ArrayList<ItemList> mItemListArray;

        public SubCategory(String pSubCatName, ArrayList<ItemList> mItemListArray) {
            this.pSubCatName = pSubCatName;
            this.mItemListArray = mItemListArray;
        }

        public String getpSubCatName() {
            return pSubCatName;
        }

        public ArrayList<ItemList> getmItemListArray() {
            return mItemListArray;
        }

        public static class ItemList {
            private String itemName;
            private String itemDetail;

            public ItemList(String itemName, String itemDetail) {
                this.itemName = itemName;
                this.itemDetail = itemDetail;
            }

            public String getItemName() {
                return itemName;
            }
        }
    }
}
