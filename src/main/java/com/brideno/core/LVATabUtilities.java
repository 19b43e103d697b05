/*
 * Holds the app-wide static state that MainActivity fills at start: parsed tabs, videos, products
 * and properties, the Volley queue, the font, the billing helper and the watch-video class. It
 * also holds the helpers the screens call against that state. Most helpers read mainActivity or
 * context, so they need MainActivity.onCreate to have set those fields first. Fragment helpers
 * work on mainActivity.currentFragment, the shown tab's fragment, finding or adding child
 * fragments by tag. VHX login and rental state live in the app's private shared preferences, named
 * after the package.
 */
package com.brideno.core;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brideno.core.inappbilling.util.IabHelper;
import com.brideno.core.inappbilling.util.IabResult;
import com.brideno.core.inappbilling.util.Purchase;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's shared state (its data from app.json and the VHX API, the Volley queue, billing) and
 * the helpers the screens use to reach the shown tab's fragment.
 */
public class LVATabUtilities {

    /**
     * Set at the start of MainActivity.onCreate. Many helpers dereference it and fail until then.
     */
    public static MainActivity mainActivity;
    /**
     * The application context, also set in onCreate. It is used for system services, resources and
     * preferences.
     */
    public static Context context;
    /**
     * Replaced as a whole by loadAppData with the app.json "properties" object.
     */
    public static Map<String, String> appProperties = new HashMap<>();
    /**
     * Keyed by tab id. It holds every tab from app.json, not only the top-level ones.
     */
    public static Map<String, Tab> vidAppTabs = new HashMap<>();
    /**
     * Keyed by video id. Search, purchases and the YouTube lookup all read the same Video objects.
     */
    public static Map<String, Video> vidAppVideos = new HashMap<>();
    /**
     * getProduct scans this list in order.
     */
    public static ArrayList<Product> vidAppProducts = new ArrayList<>();
    /**
     * Built in onCreate with a single network thread.
     */
    public static RequestQueue volleyRequestQueue;
    public static Typeface latoRegular;
    /**
     * Set to null in onCreate just before Utilities.initializeIabHelper is called. PurchaseScreen
     * launches purchases through it.
     */
    public static IabHelper iabHelper;
    /**
     * The activity class that playVideoFromFile starts. onCreate sets it to WatchVideo.
     */
    public static Class<?> WatchVideoClass;
    /**
     * returnSearchResult clears and refills this same list and returns it. A caller holding the
     * list sees it change on the next search.
     */
    public static ArrayList<TabItem> searchResults = new ArrayList<>();
    public static ArrayList<TabItem> vhxSearchResults = new ArrayList<>();

    /**
     * Only logs the consumed purchase's sku and the result.
     */
    public static IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("BRIDENO", "consumeFinishedListener - " + purchase.getSku() + " - " + result);
        }
    };

    /**
     * Returns null for a key absent from app.json.
     */
    public static String getAppProperty(String key) {
        return appProperties.get(key);
    }

    public static float getScreenDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getTabBarHeight() {
        // Converts 50 density-independent pixels to pixels, with truncation. Density 2.0 gives
        // 100, and 2.625 gives 131.25, which becomes 131.
        return (int) (50 * getScreenDensity());
    }

    public static boolean isConnected() {
        // A null NetworkInfo means no active network and counts as not connected.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The match ignores case because billing receives skus lower-cased. The first match wins, and
     * null is returned when nothing matches.
     */
    public static Product getProduct(String sku) {
        for (Product product : vidAppProducts) {
            if (product.getProductId().equalsIgnoreCase(sku)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Every preference this class stores or reads goes to this one private file.
     */
    private static SharedPreferences getPreferences() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Rebuilds the fragment of the tab at that index when it is the shown one. Callers may be
     * background threads, so this runs on the UI thread.
     */
    public static void detachAndAttachFragment(final int tabIndex) {
        // The tab check runs inside the runnable, so it compares against the tab shown when the UI
        // thread gets to it, not when it was posted.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = mainActivity.currentFragment;
                if (tabIndex == mainActivity.currentTabIndex && fragment != null) {
                    FragmentManager fragmentManager = mainActivity.getFragmentManager();
                    // showTab commits its replace asynchronously. Running pending transactions
                    // first makes sure that fragment is in place before it is detached.
                    fragmentManager.executePendingTransactions();
                    // Detaching and then attaching with commitNow tears down the fragment's view
                    // and rebuilds it immediately. State loss is allowed, so this still works
                    // after the state has been saved.
                    fragmentManager.beginTransaction().detach(fragment).commitNowAllowingStateLoss();
                    fragmentManager.beginTransaction().attach(fragment).commitNowAllowingStateLoss();
                }
            }
        });
    }

    public static void detachAndAttachCurrentFragment() {
        detachAndAttachFragment(mainActivity.currentTabIndex);
    }

    /**
     * Both overloads ignore their third argument and always add to the shown tab's fragment.
     */
    public static void addFragmentToCurrentFragment(Fragment fragment, String tag, int tabIndex) {
        Utilities.addFragmentToFragment(fragment, tag, mainActivity.currentFragment);
    }

    public static void addFragmentToCurrentFragment(Fragment fragment, String tag, Boolean overCurrentTab) {
        Utilities.addFragmentToFragment(fragment, tag, mainActivity.currentFragment);
    }

    public static void removeFragmentFromCurrentViewPagerTab(String tag) {
        // This needs a shown fragment. The removal is committed asynchronously, with state loss
        // allowed.
        Fragment fragment = mainActivity.currentFragment.getChildFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            mainActivity.currentFragment.getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private static boolean fragmentAlreadyLoaded(String tag) {
        Fragment fragment = mainActivity.currentFragment.getChildFragmentManager().findFragmentByTag(tag);
        // isAdded rules out a fragment that is found by tag but not currently added.
        return fragment != null && fragment.isAdded();
    }

    public static boolean purchaseScreenAlreadyLoaded() {
        return fragmentAlreadyLoaded("PurchaseScreen");
    }

    public static boolean detailsScreenAlreadyLoaded() {
        return Utilities.detailsScreenAlreadyLoaded(mainActivity.currentFragment);
    }

    public static boolean searchViewAlreadyLoaded() {
        return fragmentAlreadyLoaded("SearchView");
    }

    public static void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mainActivity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * The videos whose title contains the text, in any case, as items in searchResults.
     */
    public static ArrayList<TabItem> returnSearchResult(CharSequence searchText) {
        searchResults.clear();
        // Both the search text and the titles are lower-cased, so matching ignores case.
        String text = searchText.toString().toLowerCase();
        // HashMap order, so the order of the results and their positions is not fixed between
        // runs.
        for (Video video : vidAppVideos.values()) {
            // Videos without a title never match.
            if (video.getTitle() != null && video.getTitle().toLowerCase().contains(text)) {
                TabItem result = new TabItem();
                result.setChildId(video.getVideoId());
                result.setType("video");
                // Positions start at 1 and follow the order in which matches are added.
                result.setPosition(String.valueOf(searchResults.size() + 1));
                searchResults.add(result);
            }
        }
        return searchResults;
    }

    public static void clickOnSearchIcon(final ImageButton searchButton, final LinearLayout searchHeader) {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the search icon for the search header.
                searchButton.setVisibility(View.GONE);
                searchHeader.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void clickOnCancelButton(Button cancelButton, final ImageButton searchButton, final LinearLayout searchHeader, final EditText search) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the text, hides the header, restores the icon, removes an added
                // SearchView fragment from the shown tab and hides the keyboard.
                search.setText("");
                searchHeader.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                if (searchViewAlreadyLoaded()) {
                    removeFragmentFromCurrentViewPagerTab("SearchView");
                }
                hideKeyboard();
            }
        });
    }

    /**
     * The menu lists the top-level tabs and shows the one chosen.
     */
    public static void clickOnMenuIcon(ImageButton menuButton) {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<Tab> topLevelTabs = mainActivity.topLevelTabs;
                // The names are built in topLevelTabs order, so the dialog's item index passes
                // straight to showTab.
                String[] tabNames = new String[topLevelTabs.size()];
                for (int i = 0; i < tabNames.length; i++) {
                    tabNames[i] = topLevelTabs.get(i).getName();
                }
                new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setItems(tabNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mainActivity.showTab(which);
                            }
                        }).show();
            }
        });
    }

    public static boolean isVHXUserLoggedIn() {
        // Logged in means a non-empty stored email. saveVHXLoginToDB stores the email before the
        // lookup, so an email with no VHX customer still counts.
        return !getPreferences().getString("VHXCustomerEmail", "").equals("");
    }

    /**
     * Stores the email, looks the VHX customer up by it, stores the customer's id and then asks
     * VHX which products that customer has.
     */
    public static void saveVHXLoginToDB(String email) {
        // The email is stored before the request is sent, so it stays stored even if the lookup
        // fails.
        getPreferences().edit().putString("VHXCustomerEmail", email).apply();
        String url;
        try {
            // URL-encoding keeps characters such as '+' and '@' intact as part of the query value.
            url = "https://api.vhx.tv/customers?email=" + URLEncoder.encode(email, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        JsonObjectRequest customerRequest = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Takes the first customer in the answer. An empty list throws and is
                            // caught, which leaves any earlier VHXCustomerID in place.
                            String customerID = response.getJSONObject("_embedded").getJSONArray("customers").getJSONObject(0).getString("id");
                            getPreferences().edit().putString("VHXCustomerID", customerID).apply();
                            // The purchased-products check starts only after the customer id has
                            // been stored.
                            IntegrationVHX.getVHXData("checkVHXPurchasedProducts");
                        } catch (Exception e) {
                            Log.d("BRIDENO", "saveVHXLoginToDB - no such customer");
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("BRIDENO", "saveVHXLoginToDB ERROR");
                        error.printStackTrace();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // The app property is sent unchanged as the Authorization header.
                params.put("Authorization", getAppProperty("VHXHttpBasicAuthCredentials"));
                return params;
            }
        };
        // No caching, so each login looks the customer up again.
        customerRequest.setShouldCache(false);
        volleyRequestQueue.add(customerRequest);
    }

    public static void playVideoFromFile(String videoId, String videoInTime) {
        Intent intent = new Intent(mainActivity, WatchVideoClass);
        // The extra named for the SD title carries the file URI of the downloaded copy.
        intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE_SD", Uri.fromFile(Video.getDownloadedFile(videoId)).toString());
        intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", videoInTime);
        mainActivity.startActivity(intent);
    }

    /**
     * Stores when the rental of that SKU ends.
     */
    public static void savePurchaseDetails(String sku, int rentalDays) {
        // 24L makes the arithmetic long. 30 days is 2,592,000,000 ms, which is larger than the int
        // maximum of 2,147,483,647.
        long rentalExpiry = System.currentTimeMillis() + rentalDays * 24L * 60 * 60 * 1000;
        // Keyed by the lower-cased sku, the same key updateRentalIAPStatusesFromVidappServer
        // reads.
        getPreferences().edit().putLong("RentalExpiry" + sku.toLowerCase(), rentalExpiry).apply();
    }

    /**
     * A rental past its expiry leaves PurchasesAlreadyMade and is no longer purchased.
     */
    public static void updateRentalIAPStatusesFromVidappServer() {
        SharedPreferences preferences = getPreferences();
        for (Product product : vidAppProducts) {
            String sku = product.getProductId().toLowerCase();
            // With no stored expiry, Long.MAX_VALUE means the rental is never treated as expired.
            long rentalExpiry = preferences.getLong("RentalExpiry" + sku, Long.MAX_VALUE);
            // Only products with rentalDays set are rentals. Other products are never changed
            // here.
            if (product.getRentalDays() != null && rentalExpiry < System.currentTimeMillis()) {
                // The stored list is comma-separated. removeAll drops every entry equal to the
                // lower-cased sku.
                List<String> purchasesAlreadyMade = new ArrayList<>(Arrays.asList(preferences.getString("PurchasesAlreadyMade", "").split(",")));
                purchasesAlreadyMade.removeAll(Arrays.asList(sku));
                preferences.edit().putString("PurchasesAlreadyMade", String.join(",", purchasesAlreadyMade))
                        .remove("RentalExpiry" + sku).apply();
                product.setPurchased(false);
            }
        }
    }
}
