/*
 * Holds the app's purchase, playback and action-bar helpers, all as static methods that read and
 * write shared state kept in LVATabUtilities: the product list, the tab map, the billing helper,
 * the main activity and app properties. Billing runs in this order: initializeIabHelper sets the
 * helper up and then calls queryInventory; gotInventoryListener receives the results, marks each
 * Product as purchased or not, and persists those flags. A purchase from purchaseVideo comes back
 * through purchaseFinishedListener, which calls recordPurchasedProduct and redraws the current
 * tab. isItemPurchased and isIAPPurchased answer access questions from the flags that flow sets,
 * together with a comma-separated purchase list kept in SharedPreferences.
 */
package com.brideno.core;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.bugsense.trace.BugSenseHandler;
import com.bumptech.glide.Glide;
import com.google.android.gms.R;
import com.brideno.core.inappbilling.util.IabHelper;
import com.brideno.core.inappbilling.util.IabResult;
import com.brideno.core.inappbilling.util.Inventory;
import com.brideno.core.inappbilling.util.Purchase;
import com.brideno.core.inappbilling.util.SkuDetails;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Utilities {

    /**
     * Callback for purchaseVideo's purchase flow. On success it records the SKU, closes any open
     * purchase or details fragment, and redraws the current tab so locked items show as unlocked.
     * On failure it only logs the response code and message, and no state changes.
     */
    static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            Log.d("BRIDENO", "purchaseFinishedListener - " + (purchase != null ? purchase.getSku() : null));

            if (result.isFailure()) {
                // Handle error
                Log.d("BRIDENO", "Failure response " + result.getResponse() + " with message - " + result.getMessage());

                return;
            } else {


                Log.d("BRIDENO", "purchaseFinishedListener Purchase Result");
                Log.d("BRIDENO", "Response - " + result.getResponse());
                Log.d("BRIDENO", "Message - " + result.getMessage());

                // The failure branch above has already returned, so this check is always true
                // here.
                if (result.isSuccess()) {
                    // purchase is only dereferenced on success. On failure it may be null, which
                    // the log line above handles with its ternary.
                    recordPurchasedProduct(purchase.getSku(), purchase);
                    // The tags "PurchaseScreen" and "DetailsScreen" match the tags used by
                    // showPurchaseAlert and showDetailsScreen when they add those fragments.
                    if (LVATabUtilities.purchaseScreenAlreadyLoaded()) {
                        LVATabUtilities.removeFragmentFromCurrentViewPagerTab("PurchaseScreen");
                    }
                    if (LVATabUtilities.detailsScreenAlreadyLoaded()) {
                        LVATabUtilities.removeFragmentFromCurrentViewPagerTab("DetailsScreen");
                    }
                    // Detaching and reattaching the current fragment rebuilds its views, so they
                    // read the purchased flags again after the change.
                    LVATabUtilities.detachAndAttachCurrentFragment();
                }

            }
        }

    };


    /**
     * Callback for queryInventory. It walks every product, copies its store price, and sets its
     * purchased flag from the store inventory or from the locally stored purchase list. It then
     * redraws the tab and persists the flags. Each product has its own try block, so a product
     * whose lookup throws is skipped and the loop goes on to the next one.
     */
    static IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
                Product product = LVATabUtilities.vidAppProducts.get(i);

                try {
                    Log.e("BRIDENO", "Getting details for - " + product.getProductId().toLowerCase());
                    // SKUs are lower-cased here, as they are in queryInventory and purchaseVideo.
                    // The lookup key therefore matches what was queried, whatever case the product
                    // ID has.
                    SkuDetails currentDetails = inventory.getSkuDetails(product.getProductId().toLowerCase());


                    // If the store returned no details for this SKU, currentDetails is null and
                    // this line throws. The catch below then skips the rest of this product, so
                    // its purchased flag stays as it was.
                    product.setPrice(currentDetails.getPrice());

                    Log.e("BRIDENO", "Price for " + product.getProductId().toLowerCase() + " is " + currentDetails.getPrice() + ".");
                    Log.e("BRIDENO", "Title for " + product.getProductId().toLowerCase() + " is " + currentDetails.getDescription() + ".");

                    Purchase purchase = inventory.getPurchase(product.getProductId().toLowerCase());
                    // A non-null Purchase means the store reports this SKU as owned by the
                    // account.
                    Boolean purchasedThisIAP = purchase != null;

                    // The value is the comma-separated list written by recordPurchasedProduct, for
                    // example "abc,abc.rent". An empty default means nothing has been recorded.
                    String thePurchasesAlreadyMade = LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).getString("PurchasesAlreadyMade", "");

                    // Comma-bounded, so that a rental "<sku>.rent" does not also count as "<sku>".
                    Boolean rentalStillValid = ("," + thePurchasesAlreadyMade + ",").contains("," + product.getProductId().toLowerCase() + ",");

                    // A product counts as purchased if either source says so. Example: the store
                    // has no purchase for "abc.rent" because it was consumed, but the stored list
                    // "abc,abc.rent" becomes ",abc,abc.rent,", which contains ",abc.rent,", so the
                    // flag is true.
                    product.setPurchased(purchasedThisIAP || rentalStillValid);

                    Log.d("BRIDENO", "purchasedThisIAP - " + purchasedThisIAP);

    //  If an IAP has been purchased, tell the VHX server that the user has subscribed to this IAP

                    if (LVATabUtilities.appProperties.get("VHXAPI") != null) {

                        // The customer call is sent for every purchased product on every inventory
                        // query, not just for new purchases. The same product may therefore be
                        // posted again each time the app refreshes.
                        if (product.getPurchased()) {


                            // The email and name come from static fields on PurchaseScreen and are
                            // URL-encoded as UTF-8. The product is referenced by its source
                            // product ID, not by its store SKU.
                            String url = "https://api.vhx.tv/customers?email=" + URLEncoder.encode(String.valueOf(PurchaseScreen.vhxEmailAddress), "UTF-8") + "&name=" + URLEncoder.encode(String.valueOf(PurchaseScreen.vhxUserName), "UTF-8") + "&product=https://api.vhx.tv/products/" + product.getSourceProductId();

                            // All data travels in the query string. No request body is overridden,
                            // so the JSON content type set below describes an empty body.
                            StringRequest putRequest = new StringRequest(Request.Method.POST, url,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {

                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Only failures reach the user; the success listener
                                            // above does nothing.
                                            new AlertDialog.Builder(LVATabUtilities.mainActivity, 5)
                                                    .setTitle("Failed")
                                                    .setMessage("Please try again")
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }

                                                    }).show();
                                        }
                                    }
                            ) {

                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    // The Authorization header value comes straight from the app
                                    // property, so that property must already hold the full header
                                    // value. Nothing is encoded here.
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("Authorization", LVATabUtilities.getAppProperty("VHXHttpBasicAuthCredentials"));
                                    return params;
                                }

                                @Override
                                public String getBodyContentType() {
                                    return "application/json; charset=utf-8";
                                }

                                @Override
                                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                    // The response body is ignored: the parsed result is just the
                                    // HTTP status code as text, for example "201", or an empty
                                    // string when there is no response.
                                    String parsed;
                                    if (response != null) {
                                        parsed = String.valueOf(response.statusCode);
                                    } else {
                                        parsed = "";
                                    }
                                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                                }
                            };
                            // Adding the request to the shared Volley queue sends it
                            // asynchronously, so the loop does not wait for the server's answer.
                            LVATabUtilities.volleyRequestQueue.add(putRequest);

                        }
                    }

                } catch (Exception e) {
                    // Exceptions from the price lookup, URL encoding or request set-up land here
                    // and affect only the current product.
                    e.printStackTrace();
                }
            }
            // The redraw and the save run once, after all products are updated, so the UI and
            // stored flags see the full result.
            LVATabUtilities.detachAndAttachCurrentFragment();
            // This persists each product's flag under a per-product key, so the values are kept
            // once this callback ends.
            saveIAPPurchasedValues();

        }
    };


    /**
     * Decides whether a tab item of the given type and ID is unlocked. When a VHX user is logged
     * in, the subscription tab is checked first. Otherwise, or if that fails, the item is unlocked
     * when any product that counts as purchased under isIAPPurchased includes it.
     */
    public static Boolean isItemPurchased(String itemType, String itemId) {
        // check if inside VHX sub, then check if IAP purchased
        if (LVATabUtilities.isVHXUserLoggedIn()) {
            // The subscription tab is looked up by ID in the shared tab map. A missing entry gives
            // null, which the next check allows for.
            Tab vhxSubscriptionTab = LVATabUtilities.vidAppTabs.get(IntegrationVHX.getVHXSubscriptionTabId());
            if (vhxSubscriptionTab != null && vhxSubscriptionTab.includesItem(itemType, itemId, true)) {
                return true;
            }
        }

        Boolean retVal = false;

        // The loop stops at the first purchased product that contains the item, so order does not
        // change the result, only how soon it is found.
        Iterator<Product> it = LVATabUtilities.vidAppProducts.iterator();
        while (it.hasNext()) {
            Product productBeingChecked = it.next();
            // isIAPPurchased treats IDs "0" and "NULL" as purchased. Items in such products are
            // therefore always unlocked here.
            if (isIAPPurchased(productBeingChecked.getProductId())) {
                if (productBeingChecked.includesItem(itemType, itemId)) {
                    retVal = true;
                    break;
                }
            }
        }

        return retVal;

    }


    /**
     * Returns whether a product ID counts as purchased. It is true in three cases: the ID is "0"
     * or "NULL"; a product whose ID matches it ignoring case, or equals it plus a trailing ".",
     * has its purchased flag set; or the ID appears in a bundle that has been bought. Any
     * exception during the checks yields false.
     */
    public static Boolean isIAPPurchased(String productID) {
        Boolean retVal;
        if (productID.equals("0") || productID.equals("NULL")) {
            retVal = true; // a productID of 0 or NULL counts as purchased
        } else {
            try {

                // Example: productID "ABC" matches a product "abc" directly, or a product "abc."
                // through the second branch. A product "abc.rent" matches neither branch.
                for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {

                    if (LVATabUtilities.vidAppProducts.get(i).getProductId().toLowerCase().equals(productID.toLowerCase())) {
                        if (LVATabUtilities.vidAppProducts.get(i).getPurchased()) {
                            return true;
                        }
                    } else if (LVATabUtilities.vidAppProducts.get(i).getProductId().toLowerCase().equals(productID.toLowerCase() + ".")) {
                        if (LVATabUtilities.vidAppProducts.get(i).getPurchased()) {
                            return true;
                        }
                    } else continue;
                }


                // Bundles are only searched when at least one product is marked as not an
                // individual purchase (see hasBundle). Otherwise the product list alone decides
                // the answer.
                if (hasBundle() && productBundleOptions(productID).size() > 0) {


                    // Each entry is the ID of a bundle product that contains a video tagged with
                    // productID. Owning any of these bundles counts as owning productID.
                    for (int i = 0; i < productBundleOptions(productID).size(); i++) {
                        if (isProductPurchased(productBundleOptions(productID).get(i)))
                            return true;
                    }
                }

                retVal = false;
            } catch (Exception ex) {
                ex.printStackTrace();
                retVal = false; // an unresolved check does not count as purchased
            }
        }
        return retVal;
    }


    /**
     * Returns true as soon as any product has an isIndividualPurchase value of exactly "0", and
     * false for an empty product list.
     */
    public static Boolean hasBundle() {
        Boolean retVal;

        for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
            if (LVATabUtilities.vidAppProducts.get(i).getIsIndividualPurchase().equals("0")) {
                retVal = true;
                return retVal;
            }

        }

        retVal = false;
        return retVal;

    }

    /**
     * Unlike isIAPPurchased, this only matches the exact product ID, ignoring case: there is no
     * trailing-"." match and no bundle search. This keeps the bundle check in isIAPPurchased from
     * recursing.
     */
    public static Boolean isProductPurchased(String productID) {
        Boolean retVal;

        for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
            if (LVATabUtilities.vidAppProducts.get(i).getProductId().toLowerCase().equals(productID.toLowerCase())) {
                if (LVATabUtilities.vidAppProducts.get(i).getPurchased()) {
                    retVal = true;
                    return retVal;
                }
            }

        }

        retVal = false;
        return retVal;

    }


    /**
     * Entry point when the user taps a locked video. If no rental product and no bundle offers the
     * video, the store purchase flow starts directly for the video's own SKU. Otherwise the
     * purchase screen is shown so the user can choose among the options. The colour and position
     * arguments are only passed through to that screen.
     */
    public static void purchaseVideo(String videoID, Video videoToPurchase, int buttonHEX, int buttonFontHEX, int backgroundHEX, int textHEX, int position) {

        List<String> rentalOptions;

        boolean parentProductAvailableForPurchase;
        boolean rentalOptionsAvailable;

        // Example: videoID "v1" collects product IDs containing "v1.", such as "v1.rent".
        rentalOptions = rentalOptionsForProductID(videoID);
        // This is the list of sale-ready products that include the video. Their number only
        // decides whether the choice screen is needed.
        parentProductAvailableForPurchase = videoBundleOptions(videoID).size() > 0;

        rentalOptionsAvailable = rentalOptions.size() > 0;

        Log.d("BRIDENO", "purchaseVideo - " + videoID);
        Log.d("BRIDENO", "parentProductAvailableForPurchase - " + parentProductAvailableForPurchase);
        Log.d("BRIDENO", "rentalOptionsAvailable - " + rentalOptionsAvailable);

        if (parentProductAvailableForPurchase == false & rentalOptionsAvailable == false) {
            // Clear any pending async operation before launching the purchase flow
            if (LVATabUtilities.iabHelper != null)
                LVATabUtilities.iabHelper.flagEndAsync();

            Log.d("BRIDENO", "LAUNCH PURCHASE FLOW - " + videoID.toLowerCase());
            // 10001 is the request code passed to the billing helper, and the SKU is lower-cased
            // to match the SKUs queried in queryInventory. The result arrives through
            // purchaseFinishedListener.
            LVATabUtilities.iabHelper.launchPurchaseFlow(LVATabUtilities.mainActivity, videoID.toLowerCase(), 10001,
                    purchaseFinishedListener, "");
        } else {
            showPurchaseAlert(videoToPurchase, buttonHEX, buttonFontHEX, backgroundHEX, textHEX, position);
        }

    }

    /**
     * Opens the purchase screen as a fragment on top of the current tab. It does this only when
     * LVATabUtilities reports a connection; otherwise it shows an alert and changes nothing.
     */
    public static void showPurchaseAlert(Video videoToPurchase, int buttonHEX, int buttonFontHEX, int backgroundHEX, int textHEX, int position) {

        if (LVATabUtilities.isConnected()) {


            PurchaseScreen purchaseScreen = new PurchaseScreen();
            purchaseScreen.setVideoId(videoToPurchase.getVideoId());
            Log.d("BRIDENO", "Adding purchase fragment");
            purchaseScreen.buttonHEX = buttonHEX;
            purchaseScreen.buttonFontHEX = buttonFontHEX;
            purchaseScreen.backgroundHEX = backgroundHEX;
            purchaseScreen.textHEX = textHEX;
            purchaseScreen.video = videoToPurchase;

            // The tag "PurchaseScreen" is what purchaseFinishedListener looks for when it removes
            // this screen after a successful purchase.
            LVATabUtilities.addFragmentToCurrentFragment(purchaseScreen, "PurchaseScreen", position);


        } else {
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("Please check your internet connection.")
                    .setMessage("An internet connection is required to purchase videos.")
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    }).show();

        }


    }


    /**
     * Returns the IDs of all products whose ID contains the lower-cased argument followed by ".".
     * The product ID itself is not lower-cased, and the match can occur anywhere in it. Example:
     * "v1" matches "v1.rent" and also "xv1.rent".
     */
    public static List<String> rentalOptionsForProductID(String productID) {

        List<String> rentalOptions = new ArrayList<String>();

        Log.d("BRIDENO", "rentalOptionsForProductID - " + productID);

        for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
            Log.d("BRIDENO", "Checking if (" + (LVATabUtilities.vidAppProducts.get(i)).getProductId() + ") contains - " + productID.toLowerCase() + ".");
            if (LVATabUtilities.vidAppProducts.get(i).getProductId().contains(productID.toLowerCase() + ".")) {
                rentalOptions.add(LVATabUtilities.vidAppProducts.get(i).getProductId());
            }
        }

        return rentalOptions;

    }


    /**
     * Lists the IDs of products that include the video, skipping any product whose readyForSale
     * value is "no". A product appears at most once in the result.
     */
    public static ArrayList<String> videoBundleOptions(String videoId) {

        Log.e("VIDAPP", "videoBundleOptions for " + videoId);
        List<String> bundleIDs = new ArrayList<>();
        for (Product productToCheck : LVATabUtilities.vidAppProducts) {

            Log.e("BRIDENO", "Checking if video is in product - " + productToCheck.getProductId());
            if ((!productToCheck.getReadyForSale().equals("no") && !bundleIDs.contains(productToCheck.getProductId()) && productToCheck.includesItem("video", videoId))) {
                bundleIDs.add(productToCheck.getProductId());
            }

        }

        // The cast holds because the list was created as an ArrayList.
        return (ArrayList<String>) bundleIDs;

    }

    /**
     * Returns the first tab in the shared map's iteration order whose includesItem accepts the
     * item with its third argument false. It returns null when no tab contains the item.
     */
    public static Tab getParentTab(String itemType, String itemId) {

        Tab parentTab;
        for (Map.Entry<String, Tab> pair : LVATabUtilities.vidAppTabs.entrySet()) {
            parentTab = pair.getValue();
            if (parentTab.includesItem(itemType, itemId, false)) {
                return parentTab;
            }
        }

        return null;

    }

    /**
     * Finds sale-ready bundle products containing a video whose own product ID equals productID.
     * It searches two levels below each product item of type "tab" or "collection". The result can
     * list the same bundle once per matching item, which only matters to callers that count
     * entries.
     */
    public static ArrayList<String> productBundleOptions(String productID) {

        Log.d("VIDAPP", "productBundleOptions for " + productID);
        List<String> bundleIDs = new ArrayList<String>();

        for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
            // Products with no items are skipped, as are products whose readyForSale value is
            // "no".
            if ((!(LVATabUtilities.vidAppProducts.get(i)).getReadyForSale().equals("no") && LVATabUtilities.vidAppProducts.get(i).getProductItems().size() > 0)) {

                for (Map.Entry<String, ProductItem> pair : LVATabUtilities.vidAppProducts.get(i).getProductItems().entrySet()) {

                    // Items of any other type, such as a single video, are not searched here.
                    if (pair.getValue().getType().equals("tab") || pair.getValue().getType().equals("collection")) {


                        // The item's child ID selects the tab or collection in the shared tab map
                        // whose items are scanned next.
                        Tab targetTabOrCollection = LVATabUtilities.vidAppTabs.get((pair.getValue()).getChildId());


                        // Direct video children are compared by product ID. Any other child is
                        // treated as a nested tab and its items are compared in turn. Search goes
                        // no deeper than that.
                        for (Map.Entry<String, TabItem> pair2 : targetTabOrCollection.getTabItems().entrySet()) {
                            if ((pair2.getValue()).getType().equals("video")) {

                                if ((pair2.getValue()).getProductId().equals(productID)) {

                                    bundleIDs.add(LVATabUtilities.vidAppProducts.get(i).getProductId());

                                }

                            } else {

                                targetTabOrCollection = LVATabUtilities.vidAppTabs.get((pair2.getValue()).getChildId());

                                for (Map.Entry<String, TabItem> pair3 : targetTabOrCollection.getTabItems().entrySet()) {
                                    if ((pair3.getValue()).getProductId().equals(productID)) {
                                        bundleIDs.add(LVATabUtilities.vidAppProducts.get(i).getProductId());

                                    }
                                }
                            }
                        }

                    }
                }

            }
        }

        // The cast holds because the list was created as an ArrayList.
        return (ArrayList<String>) bundleIDs;

    }


    /**
     * Plays a video either from its downloaded file or by starting the watch activity with three
     * quality URLs. videoInTime is passed through unchanged as the start position in both paths.
     */
    public static void playVideo(Video videoToPlay, String videoInTime) {

        String vimeoVideosLD;
        String vimeoVideosSD;
        String vimeoVideosHD;
        Intent intent;

        Log.e("BRIDENO", "isDownloaded - " + videoToPlay.isDownloaded());
        Log.e("BRIDENO", "VIDEO_DOWNLOADED - 2");
        // 2 marks a video that has been downloaded to the device
        if (videoToPlay.isDownloaded() == 2) {
            Log.e("BRIDENO", "Playing downloaded video.");
            // Downloaded playback is handed entirely to LVATabUtilities, using the video ID and
            // start time.
            LVATabUtilities.playVideoFromFile(videoToPlay.getVideoId(), videoInTime);


        } else {
            Log.e("BRIDENO", "Streaming video.");

            // The intent targets whichever activity class LVATabUtilities.WatchVideoClass holds.
            // It is only started if a usable URL is found below.
            intent = new Intent(LVATabUtilities.mainActivity, LVATabUtilities.WatchVideoClass);

            Log.d("BRIDENO", "playVideo - " + videoToPlay);

            // For VHX sources all three qualities carry the same "VHX"-prefixed ID instead of file
            // URLs. The watch activity receives that marker in every quality slot.
            if (videoToPlay.dataSource.equals("VHX")) {
                vimeoVideosLD = "VHX" + videoToPlay.getVideoId();
                vimeoVideosSD = "VHX" + videoToPlay.getVideoId();
                vimeoVideosHD = "VHX" + videoToPlay.getVideoId();
            } else {
                vimeoVideosLD = videoToPlay.getLDFileUrl();
                vimeoVideosSD = videoToPlay.getSDFileUrl();
                vimeoVideosHD = videoToPlay.getHDFileUrl();

            }
            Log.d("BRIDENO", "vimeoVideosLD - " + vimeoVideosLD);
            Log.d("BRIDENO", "vimeoVideosSD - " + vimeoVideosSD);
            Log.d("BRIDENO", "vimeoVideosHD - " + vimeoVideosHD);

            // The error dialog appears only if all three strings contain the text "null". For
            // example, a VHX video whose ID is null gives "VHXnull" in each slot, because Java
            // string concatenation turns null into "null".
            if ((vimeoVideosLD.contains("null") &&
                    vimeoVideosSD.contains("null") &&
                    vimeoVideosHD.contains("null"))) {// No streamable URL available


                new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("Sorry, this video is temporarily unavailable.")
                        .setMessage("If the problem persists, please contact us at support@vidapp.com.")
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }

                        }).show();


            } else {
                // The three quality values and the start time go to the watch activity under these
                // extra keys, which the activity must read with the same names.
                intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE_LD", vimeoVideosLD);
                intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE_SD", vimeoVideosSD);
                intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE_HD", vimeoVideosHD);
                intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", videoInTime);
                LVATabUtilities.mainActivity.startActivity(intent);

            }
        }


    }

    /**
     * Records a finished purchase locally. It sets a flag and a timestamp, and appends the SKU to
     * the comma-separated "PurchasesAlreadyMade" list read by gotInventoryListener. Rental
     * products, those with rental days, also have their details saved and the store purchase
     * consumed. Finally the in-memory product is marked purchased, so the UI unlocks before the
     * next inventory query.
     */
    public static void recordPurchasedProduct(String purchasedProductID, Purchase purchase) {
        try {

            // The timestamp is the current time in milliseconds cast to int, so the stored number
            // is a truncated value, not a full epoch time.
            LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("AlreadyMadeAPurchase", true).apply();
            LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().putInt("DateInAppPurchasesLastUpdated", (int) (new Date().getTime())).apply();

            String existingPurchasedProducts = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).getString("PurchasesAlreadyMade", "");


            Log.d("BRIDENO", "existingPurchasedProducts BEFORE - " + existingPurchasedProducts);

            String newRecordOfPurchasedProducts;

            // Example: an empty list becomes "abc", and "abc" then becomes "abc,abc.rent". No
            // duplicate check is made, so buying the same SKU twice adds it twice.
            if (existingPurchasedProducts.equals("")) {
                newRecordOfPurchasedProducts = purchasedProductID;
            } else {
                newRecordOfPurchasedProducts = existingPurchasedProducts + "," + purchasedProductID;
            }
            Log.d("BRIDENO", "existingPurchasedProducts BEFORE - " + newRecordOfPurchasedProducts);

            // apply() writes asynchronously, but the in-memory preferences are updated at once, so
            // a read straight after sees the new list.
            LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).edit().putString("PurchasesAlreadyMade", newRecordOfPurchasedProducts).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
            BugSenseHandler.sendException(ex);

        }

        // The rental handling is in its own try block, so a failure there does not undo the list
        // update above. The purchased flag at the end is still set.
        try {

            Log.d("BRIDENO", "Product SKU - " + purchase.getSku());

            // Only products with non-null rental days count as rentals. The days string must parse
            // as an integer, or the catch below reports the error.
            if (LVATabUtilities.getProduct((purchase.getSku())).getRentalDays() != null) {
                Log.d("BRIDENO", "savePurchaseDetails and consumeItem");
                LVATabUtilities.savePurchaseDetails(purchase.getSku(), Integer.parseInt(LVATabUtilities.getProduct((purchase.getSku())).getRentalDays()));
                // Consuming the purchase lets the store sell the rental SKU again. From then on,
                // ownership comes from the stored list and the saved details, not from the store
                // inventory.
                LVATabUtilities.iabHelper.consumeAsync(purchase, LVATabUtilities.consumeFinishedListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            BugSenseHandler.sendException(ex);
        }
        // This line is outside both try blocks. A SKU with no matching product, or a null
        // purchase, throws to the caller here.
        LVATabUtilities.getProduct(purchase.getSku()).setPurchased(true);
    }

    /**
     * Creates the billing helper once, using the app's public key property, and starts its setup.
     * When setup succeeds, queryInventory runs, so prices and purchased flags are loaded without a
     * separate call. Setup failures are only logged.
     */
    public static void initializeIabHelper() {

        try {
            // An existing helper is reused, but startSetup is still called on it every time this
            // method runs.
            if (LVATabUtilities.iabHelper == null) {
                LVATabUtilities.iabHelper = new IabHelper(LVATabUtilities.context, LVATabUtilities.getAppProperty("GooglePlayPublicKey"));
            }


            LVATabUtilities.iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {

                    if (!result.isSuccess()) {
                        Log.d("BRIDENO", "MainActivity - In-app Billing setup failed: " + result);
                    } else {
                        Log.d("BRIDENO", "MainActivity - In-app Billing is set up OK");

                        if (LVATabUtilities.iabHelper != null) {
                            // The null check guards against the shared helper having been cleared
                            // between setup starting and this callback.
                            queryInventory();

                        }
                    }

                }
            });

        } catch (Exception ex) {
            Log.d("BRIDENO", "Error setting up iabHelper");
            ex.printStackTrace();
            BugSenseHandler.sendException(ex);
        }
    }

    /**
     * Refreshes purchase state from two sources. First it asks the billing helper asynchronously
     * for every product's SKU, and the results go to gotInventoryListener. Then it asks the server
     * for rental statuses. Each step has its own try block, so a failure in the store query does
     * not stop the server update.
     */
    public static void queryInventory() {

        Log.e("BRIDENO", "Utilities queryInventory");
        try {

            // Stores the refresh time, with the same int-truncated milliseconds value as
            // recordPurchasedProduct.
            LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().putInt("DateInAppPurchasesLastUpdated", (int) (new Date().getTime())).apply();

            List<String> skuList = new ArrayList<>();

            for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {

                // SKUs are lower-cased, and gotInventoryListener lower-cases its lookups in the
                // same way.
                skuList.add(LVATabUtilities.vidAppProducts.get(i).getProductId().toLowerCase());
            }

            for (int i = 0; i < skuList.size(); i++) {
                Log.e("BRIDENO", "Querying for SKU - " + skuList.get(i));
            }

            try {

                // Clearing any pending async flag first lets the inventory query start even if an
                // earlier helper operation did not finish.
                LVATabUtilities.iabHelper.flagEndAsync();
                // The true argument asks for item details as well as purchases;
                // gotInventoryListener reads prices from those details.
                LVATabUtilities.iabHelper.queryInventoryAsync(true, skuList, gotInventoryListener);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();


        }
        try {

            LVATabUtilities.updateRentalIAPStatusesFromVidappServer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Writes each product's current purchased flag to SharedPreferences under
     * "StoredPurchasedValue" plus the product ID as stored, without lower-casing. An empty product
     * list writes nothing.
     */
    public static void saveIAPPurchasedValues() {
        for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
            // Each iteration opens its own editor and applies it separately, so a product's flag
            // is stored even if a later one fails.
            LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("StoredPurchasedValue" + LVATabUtilities.vidAppProducts.get(i).getProductId(), LVATabUtilities.vidAppProducts.get(i).getPurchased()).apply();
            Log.d("BRIDENO", "Purchased value for " + LVATabUtilities.vidAppProducts.get(i).getProductId() + " saved as - " + LVATabUtilities.vidAppProducts.get(i).getPurchased());

        }

    }


    /**
     * Replaces the action bar's standard content with a custom RelativeLayout. The layout holds a
     * title image or title text, a search button, an optional menu button and a hidden search
     * header row. The header row has an input field, a clear button and a cancel link, and the
     * click handlers that show and hide these pieces come from LVATabUtilities. It must run after
     * the main activity has an action bar.
     */
    public static void setUpActionBar() {
        Log.e("BRIDENO", "setUpActionBar");

        try {
            // The colour comes from a property without "#". A missing property gives "#null",
            // which makes parseColor throw, so the bar falls back to white. The same fallback is
            // repeated for the layout and both buttons below.
            LVATabUtilities.mainActivity.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + LVATabUtilities.getAppProperty("NavBarBackgroundHEX"))));
        } catch (Exception ex) {
            ex.printStackTrace();
            LVATabUtilities.mainActivity.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }

        // The custom view fills the whole action bar. Home and title display are turned off below
        // so only this view shows.
        final ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        final RelativeLayout actionBarRL = new RelativeLayout(LVATabUtilities.context);
        actionBarRL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBarRL.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);


        try {
            actionBarRL.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + LVATabUtilities.getAppProperty("NavBarBackgroundHEX"))));
        } catch (Exception ex) {
            ex.printStackTrace();
            actionBarRL.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }

        LVATabUtilities.mainActivity.getActionBar().setCustomView(actionBarRL, layout);
        LVATabUtilities.mainActivity.getActionBar().setDisplayShowCustomEnabled(true);
        LVATabUtilities.mainActivity.getActionBar().setDisplayShowHomeEnabled(false);
        LVATabUtilities.mainActivity.getActionBar().setDisplayShowTitleEnabled(false);

        // An image is used only if the property is present and non-empty. Otherwise the AppTitle
        // text is shown in the NavBarTitleHEX colour.
        if (LVATabUtilities.appProperties.get("NavBarTitleImage") != null && !LVATabUtilities.appProperties.get("NavBarTitleImage").equals("")) {
            Log.e("BRIDENO", "Displaying NavBarTitleImage");

            final ImageView imageView = new ImageView(LVATabUtilities.mainActivity);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            imageView.setPadding(5, 5, 5, 5);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setAdjustViewBounds(true);

            // The property holds a file name. Everything before the first "." is used as the
            // drawable resource name, so "logo.png" loads the drawable "logo" from this app's
            // package.
            Glide
                    .with(LVATabUtilities.mainActivity)
                    .load(LVATabUtilities.mainActivity.getResources().getIdentifier(LVATabUtilities.appProperties.get("NavBarTitleImage").split("\\.")[0], "drawable", LVATabUtilities.context.getPackageName()))
                    .fitCenter()
                    .into(imageView);

            View bottomBorder = new View(LVATabUtilities.context);
            bottomBorder.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1));
            bottomBorder.setBackgroundColor(Color.parseColor("#CCCCCC"));
            ((RelativeLayout.LayoutParams) bottomBorder.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


            // Only the image view is added here; the border view built above is not attached to
            // the layout.
            actionBarRL.addView(imageView);

        } else {
            Log.e("BRIDENO", "Just displaying NavBarText.");
            Log.e("BRIDENO", "AppTitle - " + LVATabUtilities.appProperties.get("AppTitle"));


            final TextView customTitle = new TextView(LVATabUtilities.context);
            customTitle.setText(LVATabUtilities.appProperties.get("AppTitle"));
            customTitle.setTextColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("NavBarTitleHEX")));
            customTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            customTitle.setTypeface(LVATabUtilities.latoRegular);
            customTitle.setGravity(Gravity.CENTER);

            actionBarRL.addView(customTitle);
        }


        // Both corner buttons are 120 by 120 pixels with a 30-pixel margin, aligned right for
        // search and left for menu. They start hidden (GONE), so they stay invisible until other
        // code changes their visibility.
        final ImageButton searchButton = new ImageButton(LVATabUtilities.mainActivity);
        searchButton.setTag("SearchButton");
        RelativeLayout.LayoutParams searchButtonLP = new RelativeLayout.LayoutParams(120, 120);
        searchButtonLP.setMargins(0, 30, 30, 0);
        searchButton.setLayoutParams(searchButtonLP);
        searchButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        searchButton.setPadding(5, 5, 5, 5);
        ((RelativeLayout.LayoutParams) searchButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        searchButton.setImageResource(R.drawable.places_ic_search);
        searchButton.setColorFilter(Color.WHITE);
        searchButton.setVisibility(View.GONE);

        try {
            searchButton.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + LVATabUtilities.getAppProperty("NavBarBackgroundHEX"))));
        } catch (Exception ex) {
            ex.printStackTrace();
            searchButton.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }


        final ImageButton menuButton = new ImageButton(LVATabUtilities.mainActivity);
        menuButton.setTag("MenuButton");
        RelativeLayout.LayoutParams menuButtonLP = new RelativeLayout.LayoutParams(120, 120);
        menuButtonLP.setMargins(30, 30, 0, 0);
        menuButton.setLayoutParams(menuButtonLP);
        menuButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        menuButton.setPadding(5, 5, 5, 5);
        ((RelativeLayout.LayoutParams) menuButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        menuButton.setImageResource(com.brideno.TurtlePressTaekwondo.R.drawable.ic_action_menu);
        menuButton.setColorFilter(Color.WHITE);
        menuButton.setVisibility(View.GONE);

        try {
            menuButton.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + LVATabUtilities.getAppProperty("NavBarBackgroundHEX"))));
        } catch (Exception ex) {
            ex.printStackTrace();
            menuButton.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }

        // The search header row fills the bar and starts hidden. Being added last to the
        // RelativeLayout, it is drawn over the title and buttons when shown.
        LinearLayout searchHeader;
        LinearLayout.LayoutParams lp;
        searchHeader = new LinearLayout(LVATabUtilities.context);
        searchHeader.setTag("SearchHeader");
        searchHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        searchHeader.setOrientation(LinearLayout.HORIZONTAL);
        searchHeader.setBackgroundColor(Color.BLACK);
        searchHeader.setVisibility(View.GONE);

        final ImageButton closeButton = new ImageButton(LVATabUtilities.mainActivity);
        closeButton.setBackgroundColor(Color.WHITE);
        closeButton.setColorFilter(Color.GRAY);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setImageResource(com.brideno.TurtlePressTaekwondo.R.drawable.delete_filled);
        // Row weights are 1 for the clear button, 8 for the input field and 2 for cancel, so the
        // field gets 8 of 11 shares of the width.
        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        lp.setMargins(0, 20, 0, 20);
        closeButton.setLayoutParams(lp);
        closeButton.setVisibility(View.GONE);


        final EditText search = new EditText(LVATabUtilities.mainActivity);
        search.setInputType(InputType.TYPE_CLASS_TEXT);
        search.setSingleLine();
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setHint("Search");
        Drawable searchIcon = LVATabUtilities.context.getResources().getDrawable(R.drawable.places_ic_search);
        search.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);


        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8.0f);
        lp.setMargins(50, 20, 0, 20);
        search.setLayoutParams(lp);
        search.setPadding(5, 5, 5, 5);
        search.setBackgroundColor(Color.WHITE);
        search.setTextColor(Color.BLACK);


        // Every text change does three things. It shows the clear button. It rebinds the clear and
        // search-action listeners around the current text and a fresh SearchScreen. It removes any
        // shown results and empties both result lists, so earlier results never stay on screen for
        // new text.
        final TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                final SearchScreen searchScreenView = new SearchScreen();
                closeButton.setVisibility(View.VISIBLE);
                // Clearing the text triggers onTextChanged again, which shows the clear button
                // once more before this handler hides it.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        search.setText("");
                        closeButton.setVisibility(View.GONE);
                        LVATabUtilities.hideKeyboard();
                    }
                });

                search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Only the keyboard's search action runs a search; other editor actions
                        // return false, so default handling goes ahead.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                            searchScreenView.setTabItems(LVATabUtilities.returnSearchResult(s));
                            LVATabUtilities.detachAndAttachCurrentFragment();
                            LVATabUtilities.addFragmentToCurrentFragment(searchScreenView, "SearchView", true);

                            LVATabUtilities.hideKeyboard();
                            handled = true;

                        }
                        return handled;
                    }

                });


                // Removing the old results fragment first prevents several "SearchView" fragments
                // from piling up on the current tab.
                if (LVATabUtilities.searchViewAlreadyLoaded()) {
                    LVATabUtilities.removeFragmentFromCurrentViewPagerTab("SearchView");
                }
                // Both the app's own results and the VHX results are cleared, so the next search
                // starts from empty lists.
                LVATabUtilities.searchResults.clear();
                LVATabUtilities.vhxSearchResults.clear();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        search.addTextChangedListener(textWatcher);

        Button cancelButton = new Button(LVATabUtilities.mainActivity);
        String cancelText = "Cancel";
        SpannableString content = new SpannableString(cancelText);
        content.setSpan(new UnderlineSpan(), 0, cancelText.length(), 0);
        cancelButton.setText(content);
        cancelButton.setTypeface(LVATabUtilities.latoRegular);

        cancelButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
        cancelButton.setPadding(5, 5, 5, 5);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setBackgroundColor(Color.BLACK);
        // The cancel, search-icon and menu behaviours are wired by LVATabUtilities, which receives
        // the views it must toggle.
        LVATabUtilities.clickOnCancelButton(cancelButton, searchButton, searchHeader, search);

        LVATabUtilities.clickOnSearchIcon(searchButton, searchHeader);
        LVATabUtilities.clickOnMenuIcon(menuButton);


        searchHeader.addView(search);
        searchHeader.addView(closeButton);
        searchHeader.addView(cancelButton);


        actionBarRL.addView(searchButton);

        // The menu button is only added when no VHX API is configured. In VHX apps it is never
        // part of the bar.
        if (LVATabUtilities.appProperties.get("VHXAPI") == null) {
            actionBarRL.addView(menuButton);
        }

        actionBarRL.addView(searchHeader);

    }


    /**
     * Adds a fragment inside another fragment's root view, using that fragment's child fragment
     * manager, with slide-from-bottom animations. The transaction goes on the back stack, so
     * pressing back removes it. The target's view must already exist and have an ID, or getView()
     * or getId() will not give a usable container.
     */
    public static void addFragmentToFragment(Fragment fragmentToAdd, String newFragmentTag, Fragment fragmentToAddTo) {

        FragmentManager fm = fragmentToAddTo.getChildFragmentManager();
        fm.beginTransaction().setCustomAnimations(com.brideno.TurtlePressTaekwondo.R.animator.enter_from_bottom, com.brideno.TurtlePressTaekwondo.R.animator.exit_to_bottom).add(fragmentToAddTo.getView().getId(), fragmentToAdd, newFragmentTag).addToBackStack(null).commit();

    }

    /**
     * Opens the detail screen for a video, passing the tab and tab position it was opened from. It
     * is added to the current tab under the tag "DetailsScreen", which detailsScreenAlreadyLoaded
     * and purchaseFinishedListener look for. The fragmentToAddTo argument is not used in this
     * method.
     */
    public static void showDetailsScreen(Video video, Tab tab, final Fragment fragmentToAddTo, int tabPosition) {

        VideoDetailScreen subTab = new VideoDetailScreen();
        subTab.setVideoId(video.getVideoId());
        subTab.setTab(tab);
        subTab.setTabPosition(tabPosition);

        LVATabUtilities.addFragmentToCurrentFragment(subTab, "DetailsScreen", tabPosition);

    }

    /**
     * Returns true only if the given fragment's child fragment manager currently holds a fragment
     * tagged "DetailsScreen". A screen added through a different manager is not seen.
     */
    public static Boolean detailsScreenAlreadyLoaded(Fragment fragmentBeingChecked) {

        Log.d("BRIDENO", "detailScreenAlreadyLoaded");
        FragmentManager fm = fragmentBeingChecked.getChildFragmentManager();
        if ( fm.findFragmentByTag("DetailsScreen") == null) {
            return false;
        } else {
            return true;
        }

    }


    /**
     * True exactly when the VHXAPI property is set, whatever its value, even an empty one.
     */
    public static Boolean appOffersSignInToUnlockContent() {

        if (LVATabUtilities.appProperties.get("VHXAPI") != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same test as appOffersSignInToUnlockContent, so the two always agree.
     */
    public static Boolean accountCreationOrSignInRequiredBeforeMakingAPurchase() {

        if (LVATabUtilities.appProperties.get("VHXAPI") != null) {
            return true;
        } else {
            return false;
        }
    }


}
