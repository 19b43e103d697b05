/*
 * Holds one entry of a tab as plain strings, filled through setters. The child id keys into
 * LVATabUtilities.vidAppVideos when the type is "video" and into vidAppTabs otherwise. Tab parses
 * position as an integer to sort items, and parses vhxItemsCount to check that a collection holds
 * all its items.
 */
package com.brideno.core;

/**
 * One entry of a tab: a video or a collection (another tab), named by its child id.
 */
public class TabItem {

    private String tabId;
    private String childId;
    private String type;
    private String position;
    /**
     * Defaults to an empty string, so it reads as non-null until it is set otherwise.
     */
    private String productId = "";
    private String vhxItemsCount;

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getVhxItemsCount() {
        return vhxItemsCount;
    }

    public void setVhxItemsCount(String vhxItemsCount) {
        this.vhxItemsCount = vhxItemsCount;
    }
}
