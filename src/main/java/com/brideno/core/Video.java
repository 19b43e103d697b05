/*
 * Holds a video's data as strings set through setters, and derives from them the displayed running
 * time, the download location and the file URLs. Tab and VideoDetailScreen read dataSource
 * directly to tell YouTube videos apart. isDownloaded checks only for a file at
 * getDownloadedFile's path.
 */
package com.brideno.core;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One video: its text, running time, thumbnails, product and the files it streams from.
 */
public class Video {

    private String videoId;
    private String title;
    private String description;
    /**
     * Public, unlike the other fields; callers compare it with "YouTube".
     */
    public String dataSource;
    private String durationSeconds;
    private String thumbnailSource;
    private Map<String, String> thumbnails = new HashMap<>();
    private String productId;
    private String LDFileUrl;
    private String SDFileUrl;
    private String HDFileUrl;

    /**
     * The duration as "m:ss", for example "4:13" for 253 seconds.
     */
    public String getRunningTime() {
        int seconds = Integer.parseInt(durationSeconds);
        // Minutes are not wrapped into hours: 3600 seconds gives "60:00", and 59 gives "0:59".
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 2 when this video's file is in the download folder, else 0.
     */
    public int isDownloaded() {
        // Only the file's existence counts, not its size or whether it is complete.
        return getDownloadedFile(videoId).exists() ? 2 : 0;
    }

    /**
     * Where a downloaded video is kept.
     */
    public static File getDownloadedFile(String videoId) {
        // Needs LVATabUtilities.context to be set first. The id "lesson105" maps to
        // downloads/lesson105.mp4 under the app's files folder.
        return new File(LVATabUtilities.context.getFilesDir(), "downloads/" + videoId + ".mp4");
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(String durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public String getThumbnailSource() {
        return thumbnailSource;
    }

    public void setThumbnailSource(String thumbnailSource) {
        this.thumbnailSource = thumbnailSource;
    }

    public Map<String, String> getThumbnails() {
        return thumbnails;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * A missing URL reads as the text "null", which Utilities.playVideo checks for.
     */
    public String getLDFileUrl() {
        return String.valueOf(LDFileUrl);
    }

    public void setLDFileUrl(String LDFileUrl) {
        this.LDFileUrl = LDFileUrl;
    }

    public String getSDFileUrl() {
        // Like the LD URL, an unset value comes back as the text "null".
        return String.valueOf(SDFileUrl);
    }

    public void setSDFileUrl(String SDFileUrl) {
        this.SDFileUrl = SDFileUrl;
    }

    public String getHDFileUrl() {
        return String.valueOf(HDFileUrl);
    }

    public void setHDFileUrl(String HDFileUrl) {
        this.HDFileUrl = HDFileUrl;
    }
}
