// Stand-in for MPAndroidChart's Description: a text LineChart draws in its bottom right corner.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Description extends ComponentBase {
    private String text = "Description Label";
    private int textColor = Color.BLACK;
    private float textSize = 8f;

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * @param size text size in dp.
     */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }
}
