/*
 * Loads a VHX catalogue over Volley with HTTP Basic auth and turns it into the shared tab, video
 * and product maps held in LVATabUtilities. Each request is named by a string key: getVHXData
 * turns the key into a URL, and processVHXDataResponse later dispatches on the same key, so the
 * two must agree on every prefix. setUpVHX starts a chain. The products reply triggers the
 * collections request, each collections page triggers the next page, and the last page triggers
 * item requests per collection and per product. Replies are cached, and when offline getVHXData
 * replays the cached JSON instead of using the network. Static lists of product and collection IDs
 * and one retry counter are shared across the whole chain.
 */
package com.brideno.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and static methods, and each method reads or writes the shared maps in
 * LVATabUtilities, so the order of calls matters rather than any instance.
 */
public class IntegrationVHX {

    /**
     * Read by getVHXSubscriptionTabId: when this is non-empty, that value is returned without
     * scanning vidAppTabs.
     */
    private static String vhxSubscriptionTabId = "";

    // ArrayLists to hold the current products and collections from VHX.
    private static ArrayList<String> productIDs = new ArrayList<>();
    /**
     * productIDs gets every active product ID and collectionIDs every collection ID; neither list
     * is cleared in this class, so running the chain again appends duplicates and the items
     * request then fetches the same lists twice.
     */
    private static ArrayList<String> collectionIDs = new ArrayList<>();

    /**
     * Runs only when the VHXAPI property is set, and it must run before any getVHXData call,
     * because it stores the Authorization value that every request header reads.
     */
    public static void setUpVHX() {
        if(LVATabUtilities.appProperties.get("VHXAPI") != null) {
            Log.e("BRIDENO", "VHX API is not null, so setting up VHX authentication and volley variables.");
            try {
                // The API key is sent as the Basic auth user name with an empty password, so the
                // encoded text is the key followed by a colon; NO_WRAP keeps the header value on
                // one line.
                String httpBasicAuthCredentials = "Basic " + Base64.encodeToString(
                        (LVATabUtilities.appProperties.get("VHXAPI") + ":").getBytes(), Base64.NO_WRAP);
                LVATabUtilities.appProperties.put("VHXHttpBasicAuthCredentials", httpBasicAuthCredentials);

                // Declared final so the polling thread below can read it.
                final Cache cache = LVATabUtilities.volleyRequestQueue.getCache();
                // Online, or offline with a cached products reply, the chain starts at once, and
                // getVHXData itself chooses between network and cache.
                if(LVATabUtilities.isConnected()) {
                    getVHXData("products");
                } else if(cache.get("https://api.vhx.tv/products") != null) {
                    getVHXData("products");
                } else {
                    // With neither a connection nor a cached products reply, the user is told and
                    // a background thread waits for one of the two.
                    new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("Please check your internet connection.")
                            .setMessage("It looks like your device is not connected " +
                                    "to the internet. Please check your connection or try again later.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {}
                            })
                            .show();
                    // Polls once a second until a connection appears or the products URL gets
                    // cached, then starts the chain; nothing here stops the thread, so it keeps
                    // looping while both conditions stay false.
                    Thread checkForInternetConnection = new Thread() {

                        @Override
                        public void run() {
                            while(!LVATabUtilities.isConnected() && cache.get("https://api.vhx.tv/products") == null) {
                                Log.d("BRIDENO", "Still can't load VHX data!");
                                try {
                                    // An interrupt is only logged, and polling continues.
                                    sleep(1000);
                                } catch (Exception e) {
                                    Log.d("BRIDENO", "waitForVHXVideosToLoad ERROR", e);
                                }
                            }
                            Log.d("BRIDENO", "Now we can load data!");
                            getVHXData("products");
                        }
                    };
                    checkForInternetConnection.start();
                }

                // The stored customer email defaults to an empty string; only a non-empty value is
                // passed to saveVHXLoginToDB.
                SharedPreferences playerPreferences = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE);
                String vhxCustomerEmail = playerPreferences.getString("VHXCustomerEmail", "");
                Log.d("BRIDENO", "vhxCustomerEmail - " + vhxCustomerEmail);
                if(!vhxCustomerEmail.equals("")) {
                    Log.d("BRIDENO", "saveVHXLoginToDB!");
                    LVATabUtilities.saveVHXLoginToDB(vhxCustomerEmail);
                }
            } catch (Exception e) {
                // Any exception is only logged, and the steps after the failing one are skipped.
                Log.d("BRIDENO", "Error setting up VHX authentication and volley variables.");
                e.printStackTrace();
            }
        }
    }

    // MAXnumberOfVHXDATARetries and numberOfVHXDataRetries limit how many times a request
    // is retried after a NoConnectionError.
    private static final int MAXnumberOfVHXDATARetries = 30;
    /**
     * Shared by every request type rather than kept per URL: any successful reply resets it to 0,
     * so 30 failures spread over different requests also end the retries.
     */
    private static int numberOfVHXDataRetries = 0;

    /**
     * Maps a request key to a URL, then fetches it, or offline replays the cached reply through
     * processVHXDataResponse. The keys are products; collections, optionally followed by a full
     * next-page URL; items; itemsForProduct, itemsForCollection or videosForItem followed by an
     * ID; and checkVHXPurchasedProducts.
     */
    public static void getVHXData(final String typeOfRequest) {

        Log.e("BRIDENO", "getVHXData - " + typeOfRequest);
        // Stays empty for items and for any unknown key, so the network branch sends nothing for
        // those.
        String url = "";

        if(typeOfRequest.equals("products")) {
            url = "https://api.vhx.tv/products";
        }
        else if(typeOfRequest.startsWith("collections")) {
            // A key longer than the bare word is a paging request: collections followed by a
            // next-page href yields that href itself as the URL.
            if(typeOfRequest.length() > "collections".length()) {
                url = typeOfRequest.substring("collections".length());
                Log.e("BRIDENO", "Collections URL - " + url);
            } else {
                // With no suffix, the URL lists the collections of the subscription product. If
                // several products are subscriptions, the last one in the list wins; with none,
                // the URL stays empty.
                for(int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
                    if(LVATabUtilities.vidAppProducts.get(i).getProductType().equals("subscription")) {
                        url = "https://api.vhx.tv/collections?product=https://api.vhx.tv/products/" + LVATabUtilities.vidAppProducts.get(i).getSourceProductId();
                        Log.e("BRIDENO", "Setting subscription URL to - " + url);
                    }
                }
            }
        }
        // Loop through all collections and products and trigger VHX Data requests to load all items.
        else if(typeOfRequest.equals("items")) {
            // Items only fans out: it sends one request per collection ID and per product ID and
            // builds no URL of its own.
            for(int i = 0; i < collectionIDs.size(); i++) {
                getVHXData("itemsForCollection" + collectionIDs.get(i));
            }
            for(int i = 0; i < productIDs.size(); i++) {
                getVHXData("itemsForProduct" + productIDs.get(i));
            }
        }
        else if(typeOfRequest.startsWith("itemsForProduct")) {
            String productID = typeOfRequest.substring("itemsForProduct".length());
            // Only the first page of up to 100 videos is requested, so a product with more videos
            // shows just those.
            url = "https://api.vhx.tv/videos?page=1&per_page=100&product=https://api.vhx.tv/products/" + productID;
        }
        else if(typeOfRequest.startsWith("itemsForCollection")) {
            String collectionID = typeOfRequest.substring("itemsForCollection".length());
            url = "https://api.vhx.tv/collections/" + collectionID + "/items";
        }
        else if(typeOfRequest.startsWith("videosForItem")) {
            String itemID = typeOfRequest.substring("videosForItem".length());
            url = "https://api.vhx.tv/videos/" + itemID;
        }
        else if(typeOfRequest.startsWith("checkVHXPurchasedProducts")) {
            SharedPreferences playerPreferences = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE);
            String customerID = playerPreferences.getString("VHXCustomerID", "");
            // Needs the customer ID from preferences and at least one entry in productIDs, so
            // products must have loaded first; only the first active product ID is sent.
            url = "https://api.vhx.tv/customers/" + customerID + "?product=" + productIDs.get(0);
        }

        // Connectivity is checked at call time; offline requests are served from the Volley cache
        // instead.
        if(LVATabUtilities.isConnected()) {
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, (JSONObject) null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Any success resets the shared retry count before the reply is
                            // processed.
                            numberOfVHXDataRetries = 0;
                            processVHXDataResponse(typeOfRequest, response);
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only an exact NoConnectionError is retried, at once and with the
                            // same key, until the shared count reaches 30; other errors, such as
                            // HTTP failures or the parse error below, are only logged.
                            if (error.getClass().equals(NoConnectionError.class) && numberOfVHXDataRetries < MAXnumberOfVHXDATARetries) {
                                Log.d("BRIDENO", "getVHXData - Received NoConnectionError when there should be an internet connection. Trying again.");
                                numberOfVHXDataRetries++;
                                getVHXData(typeOfRequest);
                            } else {
                                Log.d("BRIDENO", "getVHXData JSON Request Error");
                                error.printStackTrace();
                            }
                        }
                    }) {
                /** Passing some request headers* */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request, including paging and item requests, sends the credentials
                    // that setUpVHX stored.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Authorization", LVATabUtilities.appProperties.get("VHXHttpBasicAuthCredentials"));
                    return params;
                }
                @Override
                protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                    com.android.volley.Response<JSONObject> parsed;
                    try {
                        // The body is parsed here, so a non-JSON reply becomes a Volley error
                        // rather than a cached entry.
                        JSONObject jsonResponse = new JSONObject(new String(response.data));
                        Map<String, String> headers = response.headers;
                        // A custom cache entry is built so the reply stays in the cache after the
                        // fetch; ttl is set to now plus this constant in milliseconds, which lets
                        // the offline branch below and the cache check in setUpVHX find it.
                        long cacheExpire = 118719488;
                        long now = System.currentTimeMillis();
                        Cache.Entry cacheEntry = new Cache.Entry();
                        cacheEntry.data = response.data;
                        cacheEntry.etag = headers.get("ETag");
                        cacheEntry.ttl = now + cacheExpire;
                        cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headers.get("Date"));
                        cacheEntry.responseHeaders = headers;

                        parsed = com.android.volley.Response.success(jsonResponse, cacheEntry);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        parsed = com.android.volley.Response.error(new VolleyError("Error parsing network response"));
                    }
                    return parsed;
                }
            };

            if(!url.equals("")) {
                // Removing the cached entry first makes Volley fetch fresh data instead of
                // answering from the cache; parseNetworkResponse then stores the new reply under
                // the same URL.
                LVATabUtilities.volleyRequestQueue.getCache().remove(url);
                LVATabUtilities.volleyRequestQueue.add(jsObjRequest);
            }
        } else {
            Log.d("BRIDENO", "No internet connection, getting cached result");
            try {
                final Cache cache = LVATabUtilities.volleyRequestQueue.getCache();
                // Replays the entry that parseNetworkResponse stored. A missing entry, whether
                // never fetched or for an empty URL, does nothing, so the chain stops there.
                Cache.Entry cacheEntry = cache.get(url);
                if(cacheEntry != null) {
                    // Cached data goes through the same response handling, so offline replies
                    // continue the chain: cached products lead on to a cached collections lookup.
                    JSONObject cachedResponse = new JSONObject(new String(cacheEntry.data, "UTF-8"));
                    processVHXDataResponse(typeOfRequest, cachedResponse);
                }
            }catch (Exception e) {
                Log.d("BRIDENO", "Error loading cached result");
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on the same key prefixes that getVHXData used. Only the products branch continues
     * the chain here; collections paging and the item fan-out start inside
     * updateCollectionsFromVHXRequest.
     */
    private static void processVHXDataResponse(String typeOfRequest, JSONObject response) {

        Log.e("BrideNo", "processVHXDataResponse - " + typeOfRequest);

        // Updates and stores subscriptions, collections and products from the VHX API.
        if(typeOfRequest.equals("products")) {
            updateIAPFromVHXRequest(response);
            // The collections request follows every products reply, even one whose parsing failed,
            // because updateIAPFromVHXRequest catches its own exceptions.
            getVHXData("collections");
        }
        else if(typeOfRequest.startsWith("collections")) {
            updateCollectionsFromVHXRequest(response);
        }
        // Updates and stores videos for products (including subscriptions) and collections.
        else if(typeOfRequest.startsWith("itemsForProduct")) {
            String productID = typeOfRequest.substring("itemsForProduct".length());
            // The VHXProduct or VHXCollection prefix becomes each item's tab ID, and
            // updateItemsFromVHXProductRequest strips it again to find the parent tab.
            updateItemsFromVHXProductRequest("VHXProduct" + productID, response);
        }
        else if(typeOfRequest.startsWith("itemsForCollection")) {
            String collectionID = typeOfRequest.substring("itemsForCollection".length());
            updateItemsFromVHXProductRequest("VHXCollection" + collectionID, response);
        } else if (typeOfRequest.startsWith("checkVHXPurchasedProducts")) {
            updatePurchasedProductsFromVHXRequest(response);
        }
    }

    // The following methods ingest the responses from the VHX API and store them in the
    // vidAppTabs and vidAppVideos HashMaps. Those HashMaps are then used by the app to build
    // tabs out dynamically.
    // Parse and store information for products and subscriptions in the VHX API.
    private static void updateIAPFromVHXRequest(JSONObject response) {
        // Builds a title collection tab for each active product that has a purchase price, and
        // lists them all in the single VHX tab whose VHXTabType is Titles.
        Log.d("BRIDENO", "updateIAPFromVHXRequest - " + response);
        try {
            // "total" counts every product, while the embedded array holds only this page of them.
            JSONArray productsArray = response.getJSONObject("_embedded").getJSONArray("products");
            int totalIAP = productsArray.length();
            String tabId = "";
            // Finds the Titles tab. If several tabs match, the last one in map order wins; with
            // none, tabId stays empty.
            for(Map.Entry<String, Tab> pair : LVATabUtilities.vidAppTabs.entrySet()) {
                if(pair.getValue().getDataSource().equals("VHX")) {
                    if(pair.getValue().getProperties().get("VHXTabType") != null) {
                        if(pair.getValue().getProperties().get("VHXTabType").equals("Titles")) {
                            tabId = pair.getValue().getTabId();
                        }
                    }
                }
            }

            Map<String, TabItem> tabItems = new HashMap<String, TabItem>();
            for(int i = 0; i < totalIAP; i++) {
                JSONObject product = productsArray.getJSONObject(i);

                // Inactive products are skipped entirely. Active ones always join productIDs, but
                // only those with a purchase entry in their price get a tab.
                if(product.getBoolean("is_active")){
                    productIDs.add(product.getString("id"));
                    if(product.getJSONObject("price").has("purchase")) {
                        Tab titleCollection = new Tab();
                        titleCollection.setType("collection");
                        titleCollection.setDataSource("VHX");
                        titleCollection.setName(product.getString("name"));
                        titleCollection.setDescription(product.getString("description"));
                        titleCollection.setTabId(product.getString("id"));
                        titleCollection.getProperties().put("VHXTabType", "TitleCollection");
                        try {
                            // Each thumbnail size is read in its own try, so a missing size leaves
                            // the others set; medium also becomes the thumbnail source.
                            titleCollection.getThumbnails().put("small", product.getJSONObject("thumbnail").getString("small"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            titleCollection.getThumbnails().put("medium", product.getJSONObject("thumbnail").getString("medium"));
                            titleCollection.setThumbnailSource(product.getJSONObject("thumbnail").getString("medium"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            titleCollection.getThumbnails().put("large", product.getJSONObject("thumbnail").getString("large"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Keyed by the product ID, which later item replies use to find this tab.
                        LVATabUtilities.vidAppTabs.put(product.getString("id"), titleCollection);

                        TabItem titleTabItem = new TabItem();
                        titleTabItem.setTabId(tabId);
                        titleTabItem.setChildId(product.getString("id"));
                        titleTabItem.setType("collection");
                        try {
                            titleTabItem.setVhxItemsCount(product.getString("items_count"));
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        // Key and position come from the array index, so skipped products leave
                        // gaps: purchasable products at indexes 0 and 2 get keys 0 and 2.
                        titleTabItem.setPosition(String.valueOf(i));
                        tabItems.put(String.valueOf(i), titleTabItem);
                    }
                }

            }

            // Replaces the Titles tab's item map in one step. With no Titles tab, this get returns
            // null unless a tab is stored under the empty key, and the exception goes to the
            // catch, leaving the product tabs stored but unlisted.
            LVATabUtilities.vidAppTabs.get(tabId).setTabItems(tabItems);

        } catch(Exception e) {
            Log.d("BRIDENO", "updateIAPFromVHXRequest ERROR");
            e.printStackTrace();
        }
    }

    /**
     * Position counter for subscription tab items. It starts at 1 and is not reset in this class,
     * so numbering continues across pages: three collections on page one get 1 to 3, and the next
     * page starts at 4.
     */
    public static int subscriptionItemPosition = 1;
    // Parse and store information for collections in the VHX API.
    private static void updateCollectionsFromVHXRequest(JSONObject response) {
        // Stores one tab per collection on this page and lists each in the subscription tab and
        // under every subscription product, then requests the next page or, after the last page,
        // all items.
        Log.e("BRIDENO", "updateCollectionsFromVHXRequest - " + response);
        try {
            JSONArray productsArray = response.getJSONObject("_embedded").getJSONArray("collections");
            // If no subscription tab exists, this returns the placeholder text, which names no tab:
            // the collections are still loaded, but listed in no tab.
            String subscriptionTabId = getVHXSubscriptionTabId();
            Log.e("BRIDENO", "Tab Id of subscription tab - " + subscriptionTabId);
            Log.e("BRIDENO", "ProductsArray length - " + productsArray.length());

            for(int i = 0; i < productsArray.length(); i++) {
                JSONObject collection = productsArray.getJSONObject(i);
                // Recorded for the later items fan-out.
                collectionIDs.add(collection.getString("id"));

                Tab subscriptionCollection = new Tab();
                subscriptionCollection.setDataSource("VHX");
                subscriptionCollection.setType("collection");
                subscriptionCollection.setName(collection.getString("name"));
                subscriptionCollection.setDescription(collection.getString("description"));
                subscriptionCollection.setTabId(collection.getString("id"));
                subscriptionCollection.getProperties().put("VHXTabType", "SubscriptionCollection");
                try {
                    subscriptionCollection.getThumbnails().put("small", collection.getJSONObject("thumbnail").getString("small"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    subscriptionCollection.getThumbnails().put("medium", collection.getJSONObject("thumbnail").getString("medium"));
                    subscriptionCollection.setThumbnailSource(collection.getJSONObject("thumbnail").getString("medium"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    subscriptionCollection.getThumbnails().put("large", collection.getJSONObject("thumbnail").getString("large"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LVATabUtilities.vidAppTabs.put(collection.getString("id"), subscriptionCollection);

                TabItem subscriptionTabItem = new TabItem();
                subscriptionTabItem.setTabId(subscriptionTabId);
                subscriptionTabItem.setChildId(collection.getString("id"));
                subscriptionTabItem.setType("collection");
                // Unlike product parsing, a missing items_count here throws and aborts the rest of
                // this page, including the paging step below.
                subscriptionTabItem.setVhxItemsCount(collection.getString("items_count"));
                subscriptionTabItem.setPosition(String.valueOf(subscriptionItemPosition++));
                // Runs even when the subscription tab is missing, so subscription products still
                // get the collection.
                addCollectionToSubscriptionProducts(subscriptionCollection);
                if (LVATabUtilities.vidAppTabs.get(subscriptionTabId) != null) {
                    // Items are keyed by collection ID here rather than by index, so a collection
                    // repeated in a later reply overwrites its earlier entry.
                    LVATabUtilities.vidAppTabs.get(subscriptionTabId).getTabItems().put(collection.getString("id"), subscriptionTabItem);
                }
            }

            // If there's a link to the next page, request that page as another collections request.
            // A "null" link means this was the last page of results.
            String nextLink = response.getJSONObject("_links").getJSONObject("next").getString("href");
            Log.e("BRIDENO", "nextLink - " + nextLink);
            if (!nextLink.equals("null")) {
                Log.e("BRIDENO", "There's another page of collection results, so pulling those.");
                getVHXData("collections" + nextLink);
            } else if(nextLink.equals("null")) {
                Log.e("BRIDENO", "This was the last page of collections, so now get all items for the collections.");
                // Items are requested only after the final page has added its IDs, so the fan-out
                // covers every collection.
                getVHXData("items");
            }

        } catch(Exception e) {
            Log.d("BRIDENO", "updateVideosFromVHXCollectionsRequest ERROR");
            e.printStackTrace();
        }
    }

    // Parse and store videos and playlists found in VHX products and collections.
    private static void updateItemsFromVHXProductRequest(String productOrCollectionID, JSONObject response) {
        // Turns one page of product videos or collection items into videos, playlist tabs and tab
        // items, then replaces the parent tab's item map.
        Log.d("BRIDENO", "updateItemsFromVHXProductRequest - " + productOrCollectionID + " - " + response);
        try {
            response.getInt("total");
            JSONArray videosArray;
            try {
                // Product video lists embed the array as videos, and collection item lists embed
                // it as items; the fallback covers the second case.
                videosArray = response.getJSONObject("_embedded").getJSONArray("videos");
            } catch (JSONException je) {
                videosArray = response.getJSONObject("_embedded").getJSONArray("items");
            }

            Map<String, TabItem> tabItems = new HashMap<String, TabItem>();
            for(int i = 0; i < videosArray.length(); i++) {
                JSONObject video = videosArray.getJSONObject(i);

                // Every entry gets a tab item at key i, but only the video and playlist types set
                // its child ID and type.
                TabItem vhxTabItem = new TabItem();
                vhxTabItem.setTabId(productOrCollectionID);

                Video videoObject = new Video();
                Tab collectionTab = new Tab();

                if(video.getString("type").equals("video")) {
                    videoObject.setTitle(video.getString("title"));
                    videoObject.setDescription(video.getString("description"));
                    videoObject.setDataSource("VHX");

                    // Duration is stored as a string of whole seconds.
                    String durationInSeconds = String.valueOf(video.getJSONObject("duration").getInt("seconds"));
                    videoObject.setDurationSeconds(durationInSeconds);
                    try {
                        videoObject.getThumbnails().put("small", video.getJSONObject("thumbnail").getString("small"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        videoObject.getThumbnails().put("medium", video.getJSONObject("thumbnail").getString("medium"));
                        videoObject.setThumbnailSource(video.getJSONObject("thumbnail").getString("medium"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        videoObject.getThumbnails().put("large", video.getJSONObject("thumbnail").getString("large"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if(video.getString("type").equals("playlist")) {
                    collectionTab.setName(video.getString("name"));
                    collectionTab.setDescription(video.getString("description"));
                    collectionTab.setDataSource("VHX");
                    collectionTab.setType("collection");
                    try {
                        collectionTab.getThumbnails().put("small", video.getJSONObject("thumbnail").getString("small"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        collectionTab.getThumbnails().put("medium", video.getJSONObject("thumbnail").getString("medium"));
                        collectionTab.setThumbnailSource(video.getJSONObject("thumbnail").getString("medium"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        collectionTab.getThumbnails().put("large", video.getJSONObject("thumbnail").getString("large"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(video.getString("type").equals("video")) {
                    // Free videos get product ID 0, and paid ones use their own video ID as
                    // product ID.
                    if(video.getBoolean("is_free")) {
                        videoObject.setProductId("0");
                    } else {
                        videoObject.setProductId(video.getString("id"));
                    }
                    videoObject.setVideoId(video.getString("id"));

                    vhxTabItem.setChildId(video.getString("id"));
                    vhxTabItem.setType("video");
                    // Positions are one-based while map keys are zero-based: the first entry has
                    // key 0 and position 1.
                    vhxTabItem.setPosition(String.valueOf(i + 1));
                    LVATabUtilities.vidAppVideos.put(video.getString("id"), videoObject);
                }
                else if(video.getString("type").equals("playlist")) {
                    collectionTab.setTabId(video.getString("id"));
                    vhxTabItem.setChildId(video.getString("id"));
                    vhxTabItem.setType("collection");
                    vhxTabItem.setPosition(String.valueOf(i + 1));
                    // Playlists become collection tabs keyed by their own ID, replacing any tab
                    // already stored under that ID.
                    LVATabUtilities.vidAppTabs.put(video.getString("id"), collectionTab);
                }
                tabItems.put(String.valueOf(i), vhxTabItem);
            }

            // Removing non-digits turns the prefixed key back into the tab ID, so VHXCollection123
            // becomes 123. This needs numeric IDs, and a missing tab throws into the catch, which
            // discards this page's items.
            LVATabUtilities.vidAppTabs.get(productOrCollectionID.replaceAll("[^\\d]", "")).setTabItems(tabItems);

        } catch(Exception e) {
            Log.d("BRIDENO", "updateVideosFromVHXCollectionsRequest ERROR - " + e.toString());
            e.printStackTrace();
        }
    }

    // This method is called when the app queries the VHX API to determine what products the current customer has
    // previously purchased.
    private static void updatePurchasedProductsFromVHXRequest(JSONObject response) {
        // Marks each known product as purchased or not from the customer's product list, then
        // refreshes the current fragment.
        Log.d("BRIDENO", "updatePurchasedProductsFromVHXRequest - " + response);
        try {
            JSONArray productsArray = response.getJSONObject("_embedded").getJSONArray("products");
            // The leading comma and the comma after each ID let the contains check match whole IDs
            // only: with IDs 12 and 34 the text is ,12,34, which contains ,12, but not ,1,.
            String purchasedProductsCSV = ",";

            // Loop through the products from the response and update the purchased CSV with the IDs.
            for(int i = 0; i < productsArray.length(); i++) {
                String purchasedProductID = productsArray.getJSONObject(i).getString("id");
                purchasedProductsCSV = purchasedProductsCSV + purchasedProductID + ",";
            }

            // Each time this function is called it resets the purchased value on every product.
            for(int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
                // Product IDs carry a VHXProduct prefix that is removed before the lookup, so
                // VHXProduct12 becomes 12.
                if(purchasedProductsCSV.contains("," + LVATabUtilities.vidAppProducts.get(i).getProductId().replace("VHXProduct", "") + ",")) {
                    LVATabUtilities.vidAppProducts.get(i).setPurchased(true);
                } else {
                    LVATabUtilities.vidAppProducts.get(i).setPurchased(false);
                }
            }

            // Redraws the visible screen only after every flag has been set.
            LVATabUtilities.detachAndAttachCurrentFragment();

        } catch(Exception e) {
            Log.d("BRIDENO", "updatePurchasedProductsFromVHXRequest ERROR");
            e.printStackTrace();
        }
        // Runs outside the try, so purchased values are saved even when parsing failed and the
        // flags were left unchanged.
        Utilities.saveIAPPurchasedValues();
    }

    /**
     * Adds the collection as a child item of every subscription product, keyed by its tab ID, so
     * repeated calls overwrite rather than duplicate.
     */
    public static void addCollectionToSubscriptionProducts(Tab subscriptionCollection) {
        Log.d("BRIDENO", "addCollectionToSubscriptionProducts");
        for(Product product : LVATabUtilities.vidAppProducts) {
            if(product.isSubscription()) {
                Log.d("BRIDENO", "Subscription found - adding item");
                ProductItem newProductItem = new ProductItem();
                newProductItem.setType("collection");
                newProductItem.setChildId(subscriptionCollection.getTabId());
                product.getProductItems().put(subscriptionCollection.getTabId(), newProductItem);
            }
        }
    }

    /**
     * Scans vidAppTabs only when vhxSubscriptionTabId is empty, returning the tab ID of the first
     * VHX tab in map order whose VHXTabType is Subscription; with no match it returns placeholder
     * text that names no tab.
     */
    public static String getVHXSubscriptionTabId() {
        if(vhxSubscriptionTabId.equals("")) {
            for(Map.Entry<String, Tab> pair : LVATabUtilities.vidAppTabs.entrySet()) {
                if(pair.getValue().getDataSource().equals("VHX")) {
                    if(pair.getValue().getProperties().get("VHXTabType") != null) {
                        if(pair.getValue().getProperties().get("VHXTabType").equals("Subscription")) {
                            return pair.getValue().getTabId();
                        }
                    }
                }
            }
            return "VHX Subscription Tab Not Found";
        } else {
            return vhxSubscriptionTabId;
        }
    }
}
