/*
 * Robolectric tests of the buying paths, driven through the AppHarness helpers. They cover a paid
 * video's details, the purchase screen's account check, cancelled and successful billing, VHX
 * sign-in, rental expiry and bundles. Billing goes through the IabHelper stub in
 * LVATabUtilities.iabHelper, so a test that buys sets its answer with setAnswersPurchase before
 * the click that launches the flow. Results are read back from LVATabUtilities.getProduct, from
 * the app's preferences and from the views under activity.currentFragment.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppHarness {

    /**
     * Starts the app, shows the tab at tabIndex, waits for it and clicks the card with that title.
     * The wait comes before the click, so the card is looked for only once the tab has loaded.
     */
    private MainActivity openDetails(int tabIndex, String title) {
        MainActivity activity = AppHarness.startApp();
        activity.showTab(tabIndex);
        AppHarness.waitForTab(activity);
        AppHarness.clickCard(activity, title);
        return activity;
    }

    @Test
    public void aCardOfAVHXTabOpensTheDetailsOfAPaidVideoWithBuy() {
        MainActivity activity = openDetails(1, "Tornado Kick");
        List<String> texts = AppHarness.texts(activity.currentFragment.getView());
        // subList keeps only the last four texts, so whatever the details view shows above them is
        // not checked; with nine texts it compares entries 5 to 8.
        assertEquals(Arrays.asList("Tornado Kick", "4:10", "A spinning jump kick.", "Buy"), texts.subList(texts.size() - 4, texts.size()));
    }

    @Test
    public void purchaseScreenNeedsAccountDetailsAndOnlyABoughtOptionUnlocksTheVideo() {
        // These static fields are blanked first so the purchase screen starts with no account,
        // whatever an earlier test such as aPurchasedVHXProductIsAddedToTheVHXCustomer left in
        // them.
        PurchaseScreen.vhxEmailAddress = "";
        PurchaseScreen.vhxUserName = "";
        MainActivity activity = openDetails(3, "Front Kick Drills");
        AppHarness.click(activity, "Buy");
        PurchaseScreen purchaseScreen = (PurchaseScreen) activity.currentFragment.getChildFragmentManager().findFragmentByTag("PurchaseScreen");
        assertTrue(AppHarness.texts(purchaseScreen.getView()).containsAll(Arrays.asList("Buy this video - $1.99", "Rent for 2 days - $1.99", "Sign in")));

        // Without an email and a name nothing is launched.
        LVATabUtilities.iabHelper.setAnswersPurchase(true);
        // The stub is set to succeed here, so one toast and a still unbought lesson101 show that
        // the screen stops at the missing email and name before any billing flow.
        AppHarness.click(activity, "Buy this video - $1.99");
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(LVATabUtilities.getProduct("lesson101").getPurchased());

        // A cancelled purchase changes nothing.
        ViewGroup purchaseLayout = (ViewGroup) purchaseScreen.getView();
        ((EditText) purchaseLayout.getChildAt(1)).setText("buyer@example.com");
        ((EditText) purchaseLayout.getChildAt(2)).setText("Bo Buyer");
        // Children 1 and 2 of the purchase layout are taken by position as the email and name
        // fields, so reordering that layout breaks these lines. With false, the stub answers user
        // cancelled.
        LVATabUtilities.iabHelper.setAnswersPurchase(false);
        AppHarness.click(activity, "Buy this video - $1.99");
        assertFalse(LVATabUtilities.getProduct("lesson101").getPurchased());
        assertEquals("", AppHarness.preferences().getString("PurchasesAlreadyMade", ""));
        assertTrue(LVATabUtilities.purchaseScreenAlreadyLoaded());

        // A bought rental is recorded with its expiry, closes the purchase screen and unlocks Play.
        LVATabUtilities.iabHelper.setAnswersPurchase(true);
        AppHarness.click(activity, "Rent for 2 days - $1.99");
        assertTrue(LVATabUtilities.getProduct("lesson101.rent").getPurchased());
        // With a single purchase, the stored list is exactly the rental SKU. Its expiry is kept
        // under RentalExpiry followed by that SKU.
        assertEquals("lesson101.rent", AppHarness.preferences().getString("PurchasesAlreadyMade", ""));
        assertTrue(AppHarness.preferences().getLong("RentalExpirylesson101.rent", 0) > 0);
        assertEquals("buyer@example.com", PurchaseScreen.vhxEmailAddress);
        assertFalse(LVATabUtilities.purchaseScreenAlreadyLoaded());
        assertNotNull(AppHarness.find(activity.currentFragment.getView(), "Play"));
    }

    @Test
    public void signingInOnThePurchaseScreenUnlocksTheCustomersProducts() {
        MainActivity activity = openDetails(2, "Tornado Kick");
        AppHarness.click(activity, "Buy");
        PurchaseScreen purchaseScreen = (PurchaseScreen) activity.currentFragment.getChildFragmentManager().findFragmentByTag("PurchaseScreen");
        ((EditText) ((ViewGroup) purchaseScreen.getView()).getChildAt(1)).setText("student@example.com");
        AppHarness.click(activity, "Sign in");

        AppHarness.waitFor(() -> LVATabUtilities.getProduct("VHXProduct5001").getPurchased());
        assertTrue(LVATabUtilities.isVHXUserLoggedIn());
        assertTrue(Utilities.isItemPurchased("video", "6001"));
    }

    @Test
    public void aVideoWithoutRentalOrBundleIsBoughtDirectly() {
        MainActivity activity = openDetails(3, "Board Breaking");
        // The answer is set before the click because, for lesson103 with no rental or bundle, Buy
        // launches billing at once and loads no purchase screen.
        LVATabUtilities.iabHelper.setAnswersPurchase(true);
        AppHarness.click(activity, "Buy");

        assertFalse(LVATabUtilities.purchaseScreenAlreadyLoaded());
        assertTrue(LVATabUtilities.getProduct("lesson103").getPurchased());
        assertNotNull(AppHarness.find(activity.currentFragment.getView(), "Play"));
    }

    @Test
    public void aRentalCountsUntilItsExpiry() {
        // The rental is seeded before startApp so startup finds it, and an expiry of
        // Long.MAX_VALUE can't be passed.
        AppHarness.preferences().edit().putString("PurchasesAlreadyMade", "lesson101.rent")
                .putLong("RentalExpirylesson101.rent", Long.MAX_VALUE).commit();
        AppHarness.startApp();
        assertTrue(LVATabUtilities.getProduct("lesson101.rent").getPurchased());
        assertFalse(LVATabUtilities.getProduct("lesson101").getPurchased());
        assertTrue(Utilities.isItemPurchased("video", "lesson101"));

        // An expiry of 1 is already passed, so queryInventory drops the rental from the product,
        // from the video and from the stored list.
        AppHarness.preferences().edit().putLong("RentalExpirylesson101.rent", 1).commit();
        Utilities.queryInventory();
        assertFalse(LVATabUtilities.getProduct("lesson101.rent").getPurchased());
        assertFalse(Utilities.isItemPurchased("video", "lesson101"));
        // The default of null makes a missing key fail as well, so the key must remain and hold an
        // empty string.
        assertEquals("", AppHarness.preferences().getString("PurchasesAlreadyMade", null));
    }

    @Test
    public void aPurchasedVHXProductIsAddedToTheVHXCustomer() {
        // The stored SKU is lower case while the product id is VHXProduct5002, and the test
        // expects them to match. The mark set at startup is cleared below, so only the VHX answer
        // for the saved login can set it again.
        AppHarness.preferences().edit().putString("PurchasesAlreadyMade", "vhxproduct5002").commit();
        PurchaseScreen.vhxEmailAddress = "buyer@example.com";
        PurchaseScreen.vhxUserName = "Bo Buyer";
        AppHarness.startApp();
        LVATabUtilities.getProduct("VHXProduct5002").setPurchased(false);

        // Only VHX's answer for that customer can mark it purchased again.
        LVATabUtilities.saveVHXLoginToDB("buyer@example.com");
        AppHarness.waitFor(() -> LVATabUtilities.getProduct("VHXProduct5002").getPurchased());
        assertFalse(LVATabUtilities.getProduct("VHXProduct5003").getPurchased());
    }

    @Test
    public void freeBundleAndRentalRules() {
        AppHarness.startApp();
        AppHarness.waitFor(() -> LVATabUtilities.vidAppTabs.get("2").allVideosAreLoaded() && LVATabUtilities.vidAppTabs.get("3").allVideosAreLoaded());
        // The ids 0 and NULL count as purchased. lesson101 has one rental option and lesson103 has
        // none.
        assertTrue(Utilities.isIAPPurchased("0"));
        assertTrue(Utilities.isIAPPurchased("NULL"));
        assertEquals(Collections.singletonList("lesson101.rent"), Utilities.rentalOptionsForProductID("lesson101"));
        assertTrue(Utilities.rentalOptionsForProductID("lesson103").isEmpty());
        assertEquals(Collections.singletonList("formsbundle"), Utilities.videoBundleOptions("lesson102"));
        assertFalse(Utilities.isIAPPurchased("lesson102"));
        assertFalse(Utilities.isItemPurchased("video", "lesson102"));

        // A video's SKU counts as bought once a bundle holding it is.
        LVATabUtilities.getProduct("formsbundle").setPurchased(true);
        assertTrue(Utilities.isIAPPurchased("lesson102"));
        assertTrue(Utilities.isItemPurchased("video", "lesson102"));
        assertFalse(Utilities.isItemPurchased("video", "lesson101"));
    }
}
