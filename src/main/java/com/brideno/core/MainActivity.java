/*
 * Builds the whole UI in code. onCreate first gives LVATabUtilities this activity and the
 * application context, then parses assets/app.json into the shared tab, video and product
 * collections. It then creates the font, the Volley queue and the watch-video class, and lays out
 * a full-screen content frame with an equal-width tab bar along the bottom. showTab swaps a new
 * HorizontalScroll into the frame and recolours the buttons; currentTabIndex and currentFragment
 * are what the LVATabUtilities helpers act on. Data is loaded before the tab bar is built, and
 * setContentView comes before showTab(0), so the content frame exists when the first transaction
 * runs.
 */
package com.brideno.core;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The start: loads the app's data from assets/app.json, lays out the content frame and the tab
 * bar, shows the first tab, and sets up the action bar, VHX and billing.
 */
public class MainActivity extends Activity {

    /**
     * Index into topLevelTabs of the tab currently shown.
     */
    public int currentTabIndex;
    /**
     * The HorizontalScroll that showTab created last. It is null before the first showTab.
     */
    public Fragment currentFragment;
    /**
     * Only tabs of type "tab", sorted by numeric position. Its indexes match the tab buttons and
     * the menu items.
     */
    public List<Tab> topLevelTabs = new ArrayList<>();

    /**
     * Generated once per activity, so the frame's id does not clash with other views' ids.
     */
    private final int contentFrameId = View.generateViewId();
    /**
     * Button i belongs to topLevelTabs entry i, and showTab relies on this when recolouring.
     */
    private final List<Button> tabButtons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, because the helpers used below, such as getTabBarHeight, read these static
        // fields.
        LVATabUtilities.mainActivity = this;
        LVATabUtilities.context = getApplicationContext();
        try {
            // Any failure to read or parse app.json, including a missing required key, stops the
            // start with IllegalStateException.
            loadAppData();
        } catch (Exception e) {
            throw new IllegalStateException("app.json can't be read", e);
        }
        LVATabUtilities.latoRegular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        LVATabUtilities.volleyRequestQueue = newRequestQueue();
        LVATabUtilities.WatchVideoClass = WatchVideo.class;
        // Cleared before Utilities.initializeIabHelper runs at the end of onCreate.
        LVATabUtilities.iabHelper = null;

        FrameLayout rootLayout = new FrameLayout(this);
        FrameLayout contentFrame = new FrameLayout(this);
        contentFrame.setId(contentFrameId);
        rootLayout.addView(contentFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout tabBar = new LinearLayout(this);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < topLevelTabs.size(); i++) {
            // A final copy of i, so each listener keeps its own index.
            final int tabIndex = i;
            Button tabButton = new Button(this);
            tabButton.setText(topLevelTabs.get(i).getName());
            tabButton.setTextColor(Color.WHITE);
            tabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tabIndex);
                }
            });
            tabButtons.add(tabButton);
            // Zero width with weight 1 splits the bar evenly: with four tabs, each button gets a
            // quarter.
            tabBar.addView(tabButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // The bar is added after the content frame, so the FrameLayout draws it on top, at the
        // bottom edge. PurchaseScreen pads its bottom by the same height.
        rootLayout.addView(tabBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LVATabUtilities.getTabBarHeight(), Gravity.BOTTOM));
        setContentView(rootLayout);
        // Needs at least one top-level tab, because get(0) throws on an empty list.
        showTab(0);

        Utilities.setUpActionBar();
        // The app's data is loaded, so searching (and, where it is added, the menu) can be offered.
        View actionBarView = getActionBar().getCustomView();
        actionBarView.findViewWithTag("SearchButton").setVisibility(View.VISIBLE);
        if (actionBarView.findViewWithTag("MenuButton") != null) {
            actionBarView.findViewWithTag("MenuButton").setVisibility(View.VISIBLE);
        }
        IntegrationVHX.setUpVHX();
        Utilities.initializeIabHelper();
    }

    /**
     * Shows a new HorizontalScroll for the top-level tab at that index.
     */
    public void showTab(int tabIndex) {
        // The index and fragment are set before the commit, so helpers see the new tab at once,
        // even though the transaction runs later.
        currentTabIndex = tabIndex;
        // A new fragment is made every time, so choosing the shown tab again rebuilds it.
        HorizontalScroll tabFragment = new HorizontalScroll();
        tabFragment.setTabId(topLevelTabs.get(tabIndex).getTabId());
        currentFragment = tabFragment;
        // replace removes the previous tab's fragment. Allowing state loss lets this run even
        // after the state has been saved.
        getFragmentManager().beginTransaction().replace(contentFrameId, tabFragment).commitAllowingStateLoss();
        // The selected tab takes the nav bar's colour, or grey where that can't be read.
        int selectedTabColour = Color.GRAY;
        try {
            // The property holds hex digits without the '#', so "1A2B3C" becomes "#1A2B3C". A
            // missing or malformed value makes parseColor throw, and grey is kept.
            selectedTabColour = Color.parseColor("#" + LVATabUtilities.getAppProperty("NavBarBackgroundHEX"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (int i = 0; i < tabButtons.size(); i++) {
            // Every unselected button is dark grey.
            tabButtons.get(i).setBackgroundColor(i == tabIndex ? selectedTabColour : Color.DKGRAY);
        }
    }

    /**
     * The Volley queue. When the system property api.host is set, the VHX and YouTube API hosts
     * are replaced by it; cache keys stay the original URLs. One network thread keeps the
     * answers in the order the requests were made: the customer check at start needs the products
     * answer first.
     */
    private RequestQueue newRequestQueue() {
        // Read once, when the queue is built.
        final String apiHost = System.getProperty("api.host");
        HurlStack hurlStack = new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                for (String host : new String[]{"https://api.vhx.tv", "https://www.googleapis.com"}) {
                    // When api.host is unset, every URL passes through unchanged.
                    if (apiHost != null && originalUrl.startsWith(host)) {
                        return apiHost + originalUrl.substring(host.length());
                    }
                }
                return originalUrl;
            }
        });
        // This Volley keys its cache "<method>:<url>"; the app reads and removes entries by URL, so
        // a GET request's entry is kept under its URL.
        DiskBasedCache urlKeyedCache = new DiskBasedCache(new File(getCacheDir(), "volley")) {
            private String urlKey(String key) {
                return key.startsWith(Request.Method.GET + ":") ? key.substring(key.indexOf(':') + 1) : key;
            }

            @Override
            public synchronized Entry get(String key) {
                // get and put map keys the same way, so an entry stored for a GET is found again
                // under its URL.
                return super.get(urlKey(key));
            }

            @Override
            public synchronized void put(String key, Entry entry) {
                super.put(urlKey(key), entry);
            }
        };
        RequestQueue requestQueue = new RequestQueue(urlKeyedCache, new BasicNetwork(hurlStack), 1);
        // The queue only dispatches requests once it has been started.
        requestQueue.start();
        return requestQueue;
    }

    private void loadAppData() throws Exception {
        InputStream appJsonStream = getAssets().open("app.json");
        JSONObject appData = new JSONObject(new String(appJsonStream.readAllBytes(), StandardCharsets.UTF_8));
        appJsonStream.close();

        // Each collection is replaced with a new one, so a repeat load does not mix in old tabs,
        // videos or products.
        LVATabUtilities.appProperties = readStringMap(appData.getJSONObject("properties"));
        LVATabUtilities.vidAppTabs = new HashMap<>();
        LVATabUtilities.vidAppVideos = new HashMap<>();
        LVATabUtilities.vidAppProducts = new ArrayList<>();
        // The two result lists are cleared in place rather than replaced, because searchResults is
        // the object returned to search callers.
        LVATabUtilities.searchResults.clear();
        LVATabUtilities.vhxSearchResults.clear();

        JSONArray tabs = appData.getJSONArray("tabs");
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject tabData = tabs.getJSONObject(i);
            Tab tab = new Tab();
            tab.setTabId(tabData.getString("tabId"));
            tab.setAppId(tabData.getString("appId"));
            tab.setName(tabData.getString("name"));
            tab.setDescription(tabData.getString("description"));
            tab.setType(tabData.getString("type"));
            tab.setPosition(tabData.getString("position"));
            tab.getProperties().putAll(readStringMap(tabData.getJSONObject("properties")));
            JSONArray items = tabData.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject itemData = items.getJSONObject(j);
                TabItem tabItem = new TabItem();
                tabItem.setTabId(tab.getTabId());
                tabItem.setChildId(itemData.getString("childId"));
                tabItem.setType(itemData.getString("type"));
                tabItem.setPosition(itemData.getString("position"));
                tabItem.setProductId(itemData.getString("productId"));
                // Items are keyed by childId, so a later item with the same childId replaces an
                // earlier one in the same tab.
                tab.getTabItems().put(tabItem.getChildId(), tabItem);
            }
            // Every tab is stored by id; only tabs of type "tab" also get a place in the tab bar.
            LVATabUtilities.vidAppTabs.put(tab.getTabId(), tab);
            if (tab.getType().equals("tab")) {
                topLevelTabs.add(tab);
            }
        }
        // Positions are compared as numbers, so "10" comes after "2". A non-numeric position
        // throws, which onCreate turns into IllegalStateException.
        Collections.sort(topLevelTabs, new Comparator<Tab>() {
            @Override
            public int compare(Tab first, Tab second) {
                return Integer.compare(Integer.parseInt(first.getPosition()), Integer.parseInt(second.getPosition()));
            }
        });

        JSONArray videos = appData.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject videoData = videos.getJSONObject(i);
            Video video = new Video();
            video.setVideoId(videoData.getString("videoId"));
            // optString with a null fallback keeps a missing title or duration null.
            // IntegrationYouTube looks for exactly that to decide what to fetch.
            video.setTitle(videoData.optString("title", null));
            video.setDescription(videoData.getString("description"));
            video.setDataSource(videoData.getString("dataSource"));
            video.setDurationSeconds(videoData.optString("durationSeconds", null));
            video.setThumbnailSource(videoData.getString("thumbnailSource"));
            video.setProductId(videoData.getString("productId"));
            video.setLDFileUrl(videoData.optString("LDFileUrl", null));
            video.setSDFileUrl(videoData.optString("SDFileUrl", null));
            video.setHDFileUrl(videoData.optString("HDFileUrl", null));
            LVATabUtilities.vidAppVideos.put(video.getVideoId(), video);
        }

        JSONArray products = appData.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject productData = products.getJSONObject(i);
            Product product = new Product();
            product.setProductId(productData.getString("productId"));
            product.setProductType(productData.getString("productType"));
            product.setSourceProductId(productData.optString("sourceProductId", null));
            product.setIsIndividualPurchase(productData.getString("isIndividualPurchase"));
            product.setReadyForSale(productData.getString("readyForSale"));
            // A null rentalDays marks a product that is not a rental, which the rental update and
            // PurchaseScreen both test.
            product.setRentalDays(productData.optString("rentalDays", null));
            JSONArray items = productData.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                ProductItem productItem = new ProductItem();
                productItem.setType(items.getJSONObject(j).getString("type"));
                productItem.setChildId(items.getJSONObject(j).getString("childId"));
                // Items are keyed by childId, so duplicates collapse into one.
                product.getProductItems().put(productItem.getChildId(), productItem);
            }
            LVATabUtilities.vidAppProducts.add(product);
        }
    }

    private static HashMap<String, String> readStringMap(JSONObject object) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getString turns numbers and booleans into their text, so every value in the map is a
            // string.
            map.put(key, object.getString(key));
        }
        return map;
    }
}
