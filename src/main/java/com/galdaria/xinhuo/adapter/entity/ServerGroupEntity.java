package com.galdaria.xinhuo.adapter.entity;

/**
 * One province of the server list: its label and its servers.
 */
public class ServerGroupEntity {
    private String label;
    private String children;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getChildren() {
        return children;
    }

    public void setChildren(String children) {
        this.children = children;
    }
}
