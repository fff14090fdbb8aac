/*
 * Holds one row of the app list: a launcher entry's label, package name and icon, plus whether it
 * is selected.
 */
package com.galdaria.xinhuo.fragment.proxy;

import android.graphics.drawable.Drawable;

public class AppListItem {
    public String label;

    public String packageName;

    public boolean selected = false;

    /**
     * The constructor does not set this, so it stays null unless assigned directly.
     */
    public String subjectName;

    public Drawable icon;

    public AppListItem(String label, String packageName, Drawable icon) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public AppListItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    @Override
    public String toString() {
        return "SelectionItem{" +
                ", subjectName='" + subjectName + '\'' +
                ", selection=" + selected +
                '}';
    }

}
