/*
 * Robolectric tests of the two VHX tabs against the stub API server: what each tab lists, how item
 * positions run, marking a stored customer's products, a wrong API key and loading offline. The
 * preferences field opens the same preference file the app uses, so tests can seed a stored email
 * and read back what the app saved. Loading is asynchronous, so tests wait on allVideosAreLoaded
 * or on a product's purchased mark before asserting.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.brideno.stubserver.StubApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VHXTest extends AppHarness {

    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.brideno.TurtlePressTaekwondo", Context.MODE_PRIVATE);

    @Test
    public void bothVHXTabsShowTheirCollectionsAndVideos() {
        MainActivity activity = AppHarness.startApp();
        activity.showTab(1);
        AppHarness.waitForTab(activity);
        // A collection's count is shown as a number followed by videos, even when the number is
        // one.
        assertEquals(Arrays.asList("Black Belt Kicks", "2 videos", "Tornado Kick", "4:10", "Jump Back Kick", "3:10",
                "Self Defense Basics", "1 videos", "Wrist Escape", "5:00"), AppHarness.texts(activity.currentFragment.getView()));

        activity.showTab(2);
        AppHarness.waitForTab(activity);
        // The third collection comes from the second page; the playlist of "Breaking" is not a card.
        assertEquals(Arrays.asList("Kicking Combos", "2 videos", "Tornado Kick", "4:10", "Double Roundhouse", "3:00",
                "Breaking", "1 videos", "Board Break Setup", "4:00", "Stretching", "1 videos", "Hip Openers", "10:00"),
                AppHarness.texts(activity.currentFragment.getView()));
    }

    @Test
    public void titlePositionsAreArrayIndexesAndSubscriptionPositionsCountOnAcrossPages() {
        MainActivity activity = AppHarness.startApp();
        AppHarness.waitFor(() -> LVATabUtilities.vidAppTabs.get("3").allVideosAreLoaded() && LVATabUtilities.vidAppTabs.get("2").allVideosAreLoaded());

        List<String> titlePositions = new ArrayList<>();
        for (TabItem item : LVATabUtilities.vidAppTabs.get("2").getItemList()) {
            titlePositions.add(item.getPosition() + "=" + item.getChildId());
        }
        assertEquals(Arrays.asList("1=5002", "2=5003"), titlePositions);

        List<TabItem> subscriptionItems = LVATabUtilities.vidAppTabs.get("3").getItemList();
        // Subscription positions must rise by one from the first, across the stub's two-collection
        // pages, with child ids 7001, 7002 and so on in the same order. VHXProduct5001 ends up
        // with three product items.
        int firstPosition = Integer.parseInt(subscriptionItems.get(0).getPosition());
        assertTrue(firstPosition >= 1);
        for (int i = 0; i < subscriptionItems.size(); i++) {
            assertEquals(String.valueOf(firstPosition + i), subscriptionItems.get(i).getPosition());
            assertEquals(String.valueOf(7001 + i), subscriptionItems.get(i).getChildId());
        }
        assertEquals(3, LVATabUtilities.getProduct("VHXProduct5001").getProductItems().size());
    }

    @Test
    public void storedCustomerGetsTheirProductsMarkedPurchased() {
        // The email is seeded before startApp so it is looked up at startup. The app is then
        // expected to save customer id 8001 and a StoredPurchasedValue flag for the product.
        preferences.edit().putString("VHXCustomerEmail", "student@example.com").commit();
        AppHarness.startApp();
        AppHarness.waitFor(() -> LVATabUtilities.getProduct("VHXProduct5001").getPurchased());

        assertEquals("8001", preferences.getString("VHXCustomerID", ""));
        assertTrue(preferences.getBoolean("StoredPurchasedValueVHXProduct5001", false));
        assertFalse(LVATabUtilities.getProduct("VHXProduct5002").getPurchased());
    }

    @Test
    public void aWrongKeyGetsNothingLoaded() throws Exception {
        // Copies the stub data with its VHX key replaced, so the Basic auth the server expects no
        // longer matches the app's key and every VHX request gets 401. api.host then points the
        // app at this second server.
        Path data = Paths.get("target/wrong-key-stub-data.json");
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/server/stub-data.json")), StandardCharsets.UTF_8)
                .replace("turtlepress-vhx-key", "another-key").getBytes(StandardCharsets.UTF_8));
        StubApiServer otherServer = new StubApiServer(data.toString());
        System.setProperty("api.host", otherServer.getUrl());
        try {
            MainActivity activity = AppHarness.startApp();
            AppHarness.waitForTab(activity);
            assertTrue(LVATabUtilities.vidAppTabs.get("2").getTabItems().isEmpty());
            assertTrue(LVATabUtilities.vidAppTabs.get("3").getTabItems().isEmpty());
            assertNull(LVATabUtilities.vidAppVideos.get("6001"));
        } finally {
            // Stopped in finally so the extra server's port is released even when an assertion
            // fails.
            otherServer.stop();
        }
    }

    @Test
    public void offlineTheCachedAnswerIsUsedOrLoadingWaitsForAConnection() {
        // On a first start offline, the connection alert is shown and tab 2 stays empty until the
        // connection returns.
        AppHarness.setConnected(false);
        AppHarness.startApp();
        assertEquals("Please check your internet connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(LVATabUtilities.vidAppTabs.get("2").getTabItems().isEmpty());

        AppHarness.setConnected(true);
        AppHarness.waitFor(() -> LVATabUtilities.vidAppTabs.get("2").allVideosAreLoaded());
        stopApp();

        // reset clears the earlier alert, so the null check below sees only what the second
        // offline start shows. That start is expected to fill tab 2 with its two items from the
        // cached answer.
        ShadowAlertDialog.reset();
        AppHarness.setConnected(false);
        AppHarness.startApp();
        AppHarness.waitFor(() -> LVATabUtilities.vidAppTabs.get("2").getTabItems().size() == 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
