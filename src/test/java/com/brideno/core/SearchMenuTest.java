/*
 * Robolectric tests of the custom action bar: its colours and title, search and its results,
 * playing a found YouTube video, cancelling a search, and the menu of an app without VHX. setUp
 * starts the app, waits for the first tab and keeps the bar's custom view in actionBarView. After
 * Utilities.setUpActionBar, the tests read the custom view again instead of trusting that field.
 * The search helper types into the field and fires the keyboard's search action, the same path a
 * user takes.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchMenuTest extends AppHarness {

    private MainActivity activity;
    private View actionBarView;

    @Before
    public void setUp() throws Exception {
        activity = AppHarness.startApp();
        AppHarness.waitForTab(activity);
        actionBarView = activity.getActionBar().getCustomView();
    }

    /**
     * Clicking SearchButton shows SearchHeader, whose first child is taken as the field, and
     * IME_ACTION_SEARCH acts as the keyboard's search key. The waitFor condition is always true,
     * so the call is made only for its waiting.
     */
    private EditText search(String text) {
        actionBarView.findViewWithTag("SearchButton").performClick();
        EditText searchField = (EditText) ((LinearLayout) actionBarView.findViewWithTag("SearchHeader")).getChildAt(0);
        searchField.setText(text);
        searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHarness.waitFor(() -> true);
        return searchField;
    }

    @Test
    public void actionBarShowsTheAppTitleInItsColours() {
        // #B71C1C is the background the test expects from the app's nav-bar colour, with a white
        // title.
        assertEquals(Color.parseColor("#B71C1C"), ((ColorDrawable) actionBarView.getBackground()).getColor());
        TextView title = AppHarness.find(actionBarView, "Turtle Press Taekwondo");
        assertEquals(Color.WHITE, title.getCurrentTextColor());
    }

    @Test
    public void withoutANavBarColourTheActionBarIsWhiteAndTabsAndDetailsStillShow() {
        // Without the NavBarBackgroundHEX property, rebuilding the bar must fall back to white and
        // still leave tab switching, search and details working.
        LVATabUtilities.appProperties.remove("NavBarBackgroundHEX");
        Utilities.setUpActionBar();
        actionBarView = activity.getActionBar().getCustomView();
        assertEquals(Color.WHITE, ((ColorDrawable) actionBarView.getBackground()).getColor());

        activity.showTab(0);
        AppHarness.waitForTab(activity);
        search("kick");
        AppHarness.click(activity, "Front Kick Drills");
        assertTrue(AppHarness.texts(activity.currentFragment.getView()).contains("Buy"));
    }

    @Test
    public void searchListsTheMatchingVideosAndOpensOne() {
        // Results are read from the field's root view, so texts anywhere in the window count. The
        // lower-case query kick finds titles spelled with Kick, and Poomsae One, which lacks it,
        // is left out.
        List<String> results = AppHarness.texts(search("kick").getRootView());
        assertTrue(results.containsAll(Arrays.asList("Roundhouse Kick Basics", "Spinning Hook Kick", "Front Kick Drills", "Axe Kick Form")));
        assertFalse(results.contains("Poomsae One"));

        AppHarness.click(activity, "Front Kick Drills");
        List<String> details = AppHarness.texts(activity.currentFragment.getView());
        assertEquals(Arrays.asList("Front Kick Drills", "6:52", "Chamber, extend, retract.", "Buy"), details.subList(details.size() - 4, details.size()));
    }

    @Test
    public void playOnAYouTubeVideosDetailsUsesTheYouTubePlayerWhenOnline() {
        search("taegeuk");
        AppHarness.find(activity.currentFragment.getChildFragmentManager().findFragmentByTag("SearchView").getView(), "Taegeuk Ee Jang").performClick();
        AppHarness.waitFor(() -> true);
        AppHarness.setConnected(false);
        AppHarness.click(activity, "Play");
        assertNull(activity.currentFragment.getChildFragmentManager().findFragmentByTag("YouTubeFragment"));
        assertEquals("Please check your internet connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        AppHarness.setConnected(true);
        AppHarness.click(activity, "Play");
        YouTubeFragment player = (YouTubeFragment) activity.currentFragment.getChildFragmentManager().findFragmentByTag("YouTubeFragment");
        assertEquals("https://www.youtube.com/embed/tpForm00002", shadowOf((WebView) player.getView()).getLastLoadedUrl());
    }

    @Test
    public void aSearchWithoutMatchSaysSoAndCancelReturnsToTheTab() {
        EditText searchField = search("zzz");
        assertTrue(AppHarness.texts(activity.currentFragment.getView()).contains("No videos match your search."));

        // Cancel is expected to clear the field, hide SearchHeader, show SearchButton again and
        // unload the search view, so the no-match message disappears.
        AppHarness.click(activity, "Cancel");
        assertEquals("", searchField.getText().toString());
        assertEquals(View.GONE, actionBarView.findViewWithTag("SearchHeader").getVisibility());
        assertEquals(View.VISIBLE, actionBarView.findViewWithTag("SearchButton").getVisibility());
        assertFalse(LVATabUtilities.searchViewAlreadyLoaded());
        assertFalse(AppHarness.texts(activity.currentFragment.getView()).contains("No videos match your search."));
    }

    @Test
    public void theMenuOfAnAppWithoutVHXSwitchesTabs() {
        // Removing VHXAPI makes the menu list tabs. Item 3, Lessons, opens the tab with id 4, one
        // above its index.
        LVATabUtilities.appProperties.remove("VHXAPI");
        Utilities.setUpActionBar();
        activity.getActionBar().getCustomView().findViewWithTag("MenuButton").performClick();

        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Lessons", menu.getItems()[3].toString());
        menu.clickOnItem(3);
        AppHarness.waitForTab(activity);
        assertEquals("4", ((HorizontalScroll) activity.currentFragment).getTabId());
        assertTrue(AppHarness.texts(activity.currentFragment.getView()).contains("Sparring Lessons"));
    }
}
