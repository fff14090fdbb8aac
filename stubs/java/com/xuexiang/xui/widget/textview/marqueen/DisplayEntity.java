package com.xuexiang.xui.widget.textview.marqueen;

/**
 * Stand-in for XUI's marquee entry: one text to show.
 */
public class DisplayEntity {
    private final String text;

    public DisplayEntity(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
