/*
 * Robolectric tests of YouTube videos. A card plays in a YouTubeFragment whose WebView loads the
 * embed URL, while an offline tap asks for a connection instead. The last test checks the rules by
 * which a Tab counts as loaded. setUp only starts the app, and each test waits for the tab itself
 * when it needs cards.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class YouTubeTest extends AppHarness {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = AppHarness.startApp();
    }

    @Test
    public void tappingACardPlaysItsYouTubeVideo() {
        AppHarness.waitForTab(activity);
        AppHarness.clickCard(activity, "Spinning Hook Kick");

        YouTubeFragment player = (YouTubeFragment) activity.currentFragment.getChildFragmentManager().findFragmentByTag("YouTubeFragment");
        assertEquals("https://www.youtube.com/embed/tpKick00003", shadowOf((WebView) player.getView()).getLastLoadedUrl());
    }

    @Test
    public void tappingACardOfflineAsksForAConnection() {
        AppHarness.waitForTab(activity);
        AppHarness.setConnected(false);
        AppHarness.clickCard(activity, "Spinning Hook Kick");

        assertNull(activity.currentFragment.getChildFragmentManager().findFragmentByTag("YouTubeFragment"));
        assertEquals("Please check your internet connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void tabLoadingRules() {
        // A YouTube video needs both its title and its duration; videos of other sources need neither.
        Video video = new Video();
        // ytUnknown01 is put into the shared vidAppVideos map so the tab can find the video by its
        // child id.
        video.setVideoId("ytUnknown01");
        video.setDataSource("YouTube");
        LVATabUtilities.vidAppVideos.put("ytUnknown01", video);
        Tab tab = new Tab();
        TabItem videoItem = new TabItem();
        videoItem.setChildId("ytUnknown01");
        videoItem.setType("video");
        tab.getTabItems().put("ytUnknown01", videoItem);
        assertFalse(tab.allYouTubeInformationIsLoaded());
        video.setTitle("Title");
        assertFalse(tab.allYouTubeInformationIsLoaded());
        video.setDurationSeconds("60");
        assertTrue(tab.allYouTubeInformationIsLoaded());
        assertTrue(LVATabUtilities.vidAppTabs.get("4").allYouTubeInformationIsLoaded());

        // A tab is loading while it has no items, while a collection holds fewer items than VHX
        // counts, and while a video of a collection is not yet known.
        Tab titlesTab = new Tab();
        assertFalse(titlesTab.allVideosAreLoaded());
        TabItem collectionItem = new TabItem();
        collectionItem.setChildId("401");
        collectionItem.setType("collection");
        // A count of 4 leaves collection 401 loading and 3 completes it. Removing lesson104 turns
        // it back to loading, so 401 is expected to hold three known videos, lesson104 among them.
        // These puts and removes change maps other code reads.
        collectionItem.setVhxItemsCount("4");
        titlesTab.getTabItems().put("401", collectionItem);
        assertFalse(titlesTab.allVideosAreLoaded());
        collectionItem.setVhxItemsCount("3");
        assertTrue(titlesTab.allVideosAreLoaded());
        LVATabUtilities.vidAppVideos.remove("lesson104");
        assertFalse(titlesTab.allVideosAreLoaded());
    }
}
