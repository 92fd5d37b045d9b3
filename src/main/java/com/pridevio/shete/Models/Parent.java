package com.pridevio.shete.Models;

import java.util.ArrayList;

/**
 * One group of the homework and assignment lists: a date and the entries given on it.
 */
public class Parent {
    private String date;
    private ArrayList<Child> child_data = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<Child> getChild_data() {
        return child_data;
    }

    public void setChild_data(ArrayList<Child> child_data) {
        this.child_data = child_data;
    }
}
