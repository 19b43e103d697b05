package com.brideno.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A tab of the tab bar, or a collection of videos that a tab shows as one row. Its items are
 * videos or other collections, named by their child ids.
 */
public class Tab {

    private String tabId;
    private String appId;
    private String name;
    private String description;
    private String type;
    private String position;
    private String thumbnailSource;
    private Map<String, String> properties = new HashMap<>();
    private Map<String, String> thumbnails = new HashMap<>();
    private Map<String, TabItem> tabItems = new HashMap<>();

    /**
     * The items sorted by their numeric position.
     */
    public ArrayList<TabItem> getItemList() {
        ArrayList<TabItem> itemList = new ArrayList<>(tabItems.values());
        Collections.sort(itemList, new Comparator<TabItem>() {
            @Override
            public int compare(TabItem first, TabItem second) {
                return Integer.compare(Integer.parseInt(first.getPosition()), Integer.parseInt(second.getPosition()));
            }
        });
        return itemList;
    }

    /**
     * True when an item of this tab has that type and id; when recursive, also when one is inside
     * a tab or collection of this tab.
     */
    public boolean includesItem(String itemType, String itemId, boolean recursive) {
        for (TabItem item : tabItems.values()) {
            if (itemType.equals(item.getType()) && itemId.equals(item.getChildId())) {
                return true;
            }
            Tab childTab = LVATabUtilities.vidAppTabs.get(item.getChildId());
            if (recursive && !"video".equals(item.getType()) && childTab != null && childTab.includesItem(itemType, itemId, true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the tab has items, each video item is in vidAppVideos, and each collection item's
     * tab exists and holds its items (all vhxItemsCount of them where set), with their videos.
     */
    public boolean allVideosAreLoaded() {
        if (tabItems.isEmpty()) {
            return false;
        }
        for (TabItem item : tabItems.values()) {
            if ("video".equals(item.getType())) {
                if (!LVATabUtilities.vidAppVideos.containsKey(item.getChildId())) {
                    return false;
                }
                continue;
            }
            Tab childTab = LVATabUtilities.vidAppTabs.get(item.getChildId());
            if (childTab == null || childTab.getTabItems().isEmpty()) {
                return false;
            }
            if (item.getVhxItemsCount() != null && childTab.getTabItems().size() < Integer.parseInt(item.getVhxItemsCount())) {
                return false;
            }
            for (TabItem childItem : childTab.getTabItems().values()) {
                if ("video".equals(childItem.getType()) && !LVATabUtilities.vidAppVideos.containsKey(childItem.getChildId())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when every YouTube video of this tab, and of its collections, has a title and a
     * duration.
     */
    public boolean allYouTubeInformationIsLoaded() {
        for (TabItem item : tabItems.values()) {
            if ("video".equals(item.getType())) {
                Video video = LVATabUtilities.vidAppVideos.get(item.getChildId());
                if (video != null && "YouTube".equals(video.dataSource)
                        && (video.getTitle() == null || video.getDurationSeconds() == null)) {
                    return false;
                }
            } else {
                Tab childTab = LVATabUtilities.vidAppTabs.get(item.getChildId());
                if (childTab != null && !childTab.allYouTubeInformationIsLoaded()) {
                    return false;
                }
            }
        }
        return true;
    }

    public String getDataSource() {
        return properties.get("DataSource");
    }

    public void setDataSource(String dataSource) {
        properties.put("DataSource", dataSource);
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getThumbnailSource() {
        return thumbnailSource;
    }

    public void setThumbnailSource(String thumbnailSource) {
        this.thumbnailSource = thumbnailSource;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public Map<String, String> getThumbnails() {
        return thumbnails;
    }

    public Map<String, TabItem> getTabItems() {
        return tabItems;
    }

    public void setTabItems(Map<String, TabItem> tabItems) {
        this.tabItems = tabItems;
    }
}
