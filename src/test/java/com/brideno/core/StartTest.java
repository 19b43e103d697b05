/*
 * One Robolectric test of the first screen: the YouTube tab shows a progress bar until its data
 * arrives, then each collection's title and count above its video cards, with the tab names and
 * app title around them.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brideno.TurtlePressTaekwondo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

    @Test
    public void firstTabShowsASpinnerThenEachCollectionAboveItsVideoCards() {
        MainActivity activity = AppHarness.startApp();
        // The YouTube tab waits for its titles and durations.
        RelativeLayout fullScreen = activity.currentFragment.getView().findViewById(R.id.fullScreenRL);
        // The spinner is expected as the last child of fullScreenRL.
        assertTrue(fullScreen.getChildAt(fullScreen.getChildCount() - 1) instanceof ProgressBar);

        AppHarness.waitForTab(activity);
        // 3725 seconds shows as 62:05 (62 × 60 + 5), so minutes are not folded into hours.
        assertEquals("3725", LVATabUtilities.vidAppVideos.get("tpKick00002").getDurationSeconds());

        List<String> tabTexts = AppHarness.texts(activity.currentFragment.getView());
        assertEquals(Arrays.asList("Kicks", "3 videos", "Roundhouse Kick Basics", "4:13", "Side Kick Power", "62:05",
                "Spinning Hook Kick", "0:45", "Forms", "2 videos", "Taegeuk Il Jang", "3:00", "Taegeuk Ee Jang", "2:30"), tabTexts);
        List<String> screenTexts = AppHarness.screenTexts(activity);
        assertTrue(screenTexts.containsAll(Arrays.asList("Videos", "Titles", "Subscription", "Lessons", "Turtle Press Taekwondo")));
    }
}
