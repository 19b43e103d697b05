package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brideno.TurtlePressTaekwondo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        activity = AppHarness.startApp();
    }

    @After
    public void tearDown() {
        AppHarness.stopApp();
    }

    @Test
    public void spinnerShowsUntilTitlesAndDurationsAreLoaded() {
        RelativeLayout fullScreen = activity.currentFragment.getView().findViewById(R.id.fullScreenRL);
        assertTrue(fullScreen.getChildAt(fullScreen.getChildCount() - 1) instanceof ProgressBar);
        assertNull(LVATabUtilities.vidAppVideos.get("tpKick00002").getTitle());

        AppHarness.waitForTab(activity);
        Video video = LVATabUtilities.vidAppVideos.get("tpKick00002");
        assertEquals("Side Kick Power", video.getTitle());
        assertEquals("3725", video.getDurationSeconds());
        assertTrue(AppHarness.texts(activity.currentFragment.getView()).containsAll(java.util.Arrays.asList("4:13", "62:05", "0:45")));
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
        Tab youTubeTab = LVATabUtilities.vidAppTabs.get("1");
        assertTrue(youTubeTab.allVideosAreLoaded());
        assertFalse(youTubeTab.allYouTubeInformationIsLoaded());
        // A title alone is not enough: the duration is awaited too.
        for (String videoId : new String[]{"tpKick00001", "tpKick00002", "tpKick00003", "tpForm00001", "tpForm00002"}) {
            LVATabUtilities.vidAppVideos.get(videoId).setTitle("Title");
        }
        assertFalse(youTubeTab.allYouTubeInformationIsLoaded());
        // Videos of other sources need no YouTube information.
        assertTrue(LVATabUtilities.vidAppTabs.get("4").allYouTubeInformationIsLoaded());

        // A tab is loading while it has no items, while a collection holds fewer items than VHX
        // counts, and while a video of a collection is not yet known.
        Tab titlesTab = new Tab();
        assertFalse(titlesTab.allVideosAreLoaded());
        TabItem collectionItem = new TabItem();
        collectionItem.setChildId("401");
        collectionItem.setType("collection");
        collectionItem.setVhxItemsCount("4");
        titlesTab.getTabItems().put("401", collectionItem);
        assertFalse(titlesTab.allVideosAreLoaded());
        collectionItem.setVhxItemsCount("3");
        assertTrue(titlesTab.allVideosAreLoaded());
        LVATabUtilities.vidAppVideos.remove("lesson104");
        assertFalse(titlesTab.allVideosAreLoaded());
    }
}
