package com.brideno.core;

/**
 * One thing a product unlocks: a video, or a tab or collection of videos.
 */
public class ProductItem {

    private String type;
    private String childId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }
}
