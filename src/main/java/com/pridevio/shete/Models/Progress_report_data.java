/*
 * Plain holder of four strings, named for a subject and its scored, average and topper marks. Each
 * is set and read through a paired accessor with no checks or conversion, so a null or non-numeric
 * value is kept as given and marks stay text.
 */
package com.pridevio.shete.Models;

public class Progress_report_data {
    private String scored_marks;

    public String getSub_name() {
        return sub_name;
    }

    public void setSub_name(String sub_name) {
        this.sub_name = sub_name;
    }

    private String sub_name;
    private String avg_marks;
    private String topper_marks;

    public String getAvg_marks() {
        return avg_marks;
    }

    public void setAvg_marks(String avg_marks) {
        this.avg_marks = avg_marks;
    }

    public String getTopper_marks() {
        return topper_marks;
    }

    public void setTopper_marks(String topper_marks) {
        this.topper_marks = topper_marks;
    }

    public String getScored_marks() {
        return scored_marks;
    }

    public void setScored_marks(String scored_marks) {
        this.scored_marks = scored_marks;
    }
}
