/*
 * Builds one tab's screen as a stack of collections, each shown as a header with the collection's
 * name and video count above a row of video cards that scrolls sideways. onCreateView looks the
 * tab up by tabId, so setTabId must come first. When the tab's videos or their YouTube details are
 * not loaded yet, it returns a spinner and starts a background thread that checks once a second,
 * then detaches and reattaches the fragment at its tab index so onCreateView runs again with the
 * data in place. Each card either opens a YouTubeFragment, after a connectivity check, or opens a
 * VideoDetailScreen, depending on the tab's DataSource property.
 */
package com.brideno.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.TurtlePressTaekwondo.R;

import java.util.ArrayList;

public class HorizontalScroll extends LVAFragment {

    /**
     * Key into LVATabUtilities.vidAppTabs. Both this public field and setTabId can set it, and it
     * is read on each call to onCreateView.
     */
    public String tabId;

    private Tab tab;
    /**
     * Zero-based index passed to LVATabUtilities when this fragment is rebuilt or a child screen
     * is pushed.
     */
    private int tabPosition;
    /**
     * labelFontSize is a base size in dp. The running-time label uses half of it.
     */
    private int roundButtonWidth, labelFontSize;

    /**
     * Each item's child id names another tab, a collection, whose items fill one scrolling row.
     */
    private ArrayList<TabItem> tabItems;
    private TableLayout tableLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The tab, its items and its index are read again on every call, so a rebuild picks up any
        // change in the shared tab data.
        Log.d("BRIDENO", "HorizontalScroll onCreateView");
        View tabView = null;
        this.tab = LVATabUtilities.vidAppTabs.get(tabId);
        this.tabItems = tab.getItemList();
        // The tab stores a one-based position string, so "3" gives index 2. A value that is not a
        // decimal integer throws NumberFormatException here.
        this.tabPosition = Integer.parseInt(tab.getPosition()) - 1;
        labelFontSize = 18;
        // Twice the label size in dp, converted to pixels. For example, density 2.0 gives 18 * 2 *
        // 2.0 = 72 px.
        roundButtonWidth = (int) (labelFontSize * 2 * LVATabUtilities.getScreenDensity());
        // There are three outcomes: everything is loaded, so the real layout is built; the videos
        // are loaded but their YouTube details are not, so the details are polled for; or the
        // videos themselves are still missing, so the code only waits.
        if (tab.allVideosAreLoaded()) {
            if (tab.allYouTubeInformationIsLoaded()) {
                tabView = setUpGridView(inflater, container);
            } else {
                // Poll until the YouTube durations and titles are in, then rebuild this fragment
                Thread waitForVideosToLoad = new Thread() {
                    @Override
                    public void run() {
                        // Each pass waits a second and then asks for durations and titles again. A
                        // failed pass is only logged, so the loop keeps going until everything is
                        // loaded, or until this fragment is detached or removed.
                        while (!tab.allYouTubeInformationIsLoaded() && isAdded()) {
                            try {
                                sleep(1000);
                                IntegrationYouTube.loadDurationsAndTitles();
                            } catch (Exception e) {
                                Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
                            }
                        }
                        // Runs once, after the loop ends, and rebuilds the fragment at this tab's
                        // index so the full layout replaces the spinner. A fragment that was left
                        // builds its view anew when it is shown again.
                        if (isAdded()) {
                            LVATabUtilities.detachAndAttachFragment(tabPosition);
                        }
                    }
                };
                // The thread is started before the spinner view is returned, so the UI thread
                // never blocks on the wait.
                waitForVideosToLoad.start();
                tabView = returnEmptyFrameWithLoadingIcon(inflater, container);
            }
        } else {
            // Poll until all videos are loaded, then rebuild this fragment
            Thread waitForVideosToLoad = new Thread() {
                @Override
                public void run() {
                    while (!tab.allVideosAreLoaded() && isAdded()) {
                        try {
                            // An interrupted sleep is only logged, and the loop checks its
                            // condition again.
                            sleep(1000);
                        } catch (Exception e) {
                            Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
                        }
                    }
                    if (isAdded()) {
                        LVATabUtilities.detachAndAttachFragment(tabPosition);
                    }
                }
            };
            waitForVideosToLoad.start();
            tabView = returnEmptyFrameWithLoadingIcon(inflater, container);
        }
        return tabView;
    }

    /**
     * Inflates fragment_grid_view without attaching it, because the fragment manager attaches the
     * returned view.
     */
    private ViewGroup setUpGridView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup gridViewTab = (ViewGroup) inflater
                .inflate(
                        R.layout.fragment_grid_view, container,
                        false);
        LinearLayout mainLinearLayout = gridViewTab.findViewById(R.id.mainLinearLayout);
        setUpHorizontalScrollLayout(mainLinearLayout);
        return gridViewTab;
    }

    /**
     * Adds a header followed by a card row to the layout's table for every item of the tab, in
     * item order.
     */
    private void setUpHorizontalScrollLayout(LinearLayout mainLinearLayout) {
        TableLayout tableLayout = mainLinearLayout
                .findViewById(R.id.tableLayout);

        tableLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tableLayout
                .getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        tableLayout.setBackgroundColor(Color.BLACK);
        // Padding unit is 2 dp. For example, at density 3.0 the unit is 6 px, so top padding is 30
        // px and bottom padding is 30 px plus the tab bar height.
        int tableLayoutPadding = (int) (2 * LVATabUtilities.getScreenDensity());
        tableLayout.setPadding(0, tableLayoutPadding * 5, 0, tableLayoutPadding * 5 + LVATabUtilities.getTabBarHeight());

        // Both lists are created once, outside the loop. scrollRowViews therefore collects the
        // cards of every collection so far, and tableRowViews gains one more reference to it for
        // each collection.
        ArrayList<ArrayList<View>> tableRowViews = new ArrayList<>();
        ArrayList<View> scrollRowViews = new ArrayList<>();
        for (int i = 0; i < tabItems.size(); i++) {
            // 25 dp above each header text and 8 dp to the left of header texts and cards.
            int topBottomMargins = (int) (25 * LVATabUtilities.getScreenDensity());
            int horizontalItemSpacingMargins = (int) (8 * LVATabUtilities.getScreenDensity());

            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(LVATabUtilities.context);
            LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            horizontalScrollView.setLayoutParams(scrollViewParams);
            horizontalScrollView.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout horizontalVideos = new LinearLayout(LVATabUtilities.context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            horizontalVideos.setLayoutParams(layoutParams);
            horizontalVideos.setOrientation(LinearLayout.HORIZONTAL);
            horizontalVideos.setBackgroundColor(Color.TRANSPARENT);

            // The child tab's own item list gives the contents of this collection.
            ArrayList<TabItem> collectionTabItems = LVATabUtilities.vidAppTabs.get(tabItems.get(i).getChildId()).getItemList();

            // Only the collection's videos go in the row and the header's count.
            ArrayList<Video> collectionVideos = new ArrayList<>();
            for (int i2 = 0; i2 < collectionTabItems.size(); i2++) {
                // Only items typed "video" are kept, looked up in vidAppVideos by child id. For
                // example, 4 video items and 2 of another type give a row of 4 cards and the text
                // "4 videos".
                if (collectionTabItems.get(i2).getType().equals("video"))
                    collectionVideos.add(LVATabUtilities.vidAppVideos.get(collectionTabItems.get(i2).getChildId()));
            }
            Video[] videosToPutInHorizontalScroll = collectionVideos.toArray(new Video[0]);

            LinearLayout header = new LinearLayout(LVATabUtilities.context);
            header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            TextView title = new TextView(LVATabUtilities.context);
            TextView numberOfVideos = new TextView(LVATabUtilities.context);
            title.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            numberOfVideos.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((LinearLayout.LayoutParams) (title.getLayoutParams())).setMargins(horizontalItemSpacingMargins, topBottomMargins, 0, 0);
            ((LinearLayout.LayoutParams) (numberOfVideos.getLayoutParams())).setMargins(horizontalItemSpacingMargins, topBottomMargins, 0, 0);
            title.setText(LVATabUtilities.vidAppTabs.get(tabItems.get(i).getChildId()).getName());
            numberOfVideos.setText(String.format("%d videos", videosToPutInHorizontalScroll.length));
            title.setTextColor(Color.WHITE);
            // ARGB hex: white at alpha 0x55, roughly one third opaque, so the count reads dimmer
            // than the title.
            numberOfVideos.setTextColor(Color.parseColor("#55FFFFFF"));
            title.setTypeface(LVATabUtilities.latoRegular);
            numberOfVideos.setTypeface(LVATabUtilities.latoRegular);
            header.addView(title);
            header.addView(numberOfVideos);
            // The header is added before its row, which places it directly above that row in the
            // table.
            tableLayout.addView(header);

            // If a NullPointerException is thrown while building this collection's cards, the
            // stack trace is printed and the outer loop moves on. The header stays in the table,
            // but this collection's scroll view is never added.
            try {
                for (int j = 0; j < videosToPutInHorizontalScroll.length; j++) {
                    Log.e("BRIDENO", "Adding video " + j);
                    View currentVideoItem = getHorizontalScrollViewItem(j, videosToPutInHorizontalScroll, horizontalVideos);
                    ((LinearLayout.LayoutParams) (currentVideoItem.getLayoutParams())).leftMargin = horizontalItemSpacingMargins;
                    scrollRowViews.add(currentVideoItem);
                    horizontalVideos.addView(currentVideoItem);
                }
                tableRowViews.add(scrollRowViews);
                // Puts a TableRow of blank spacer views into the table just before the scroll
                // view.
                addRowToHorizontalLayout(tableLayout, tableRowViews);
                horizontalScrollView.addView(horizontalVideos);
                tableLayout.addView(horizontalScrollView);


            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Inflates one card 200 dp wide showing the video's title, its running time and a thumbnail
     * loaded by Glide, then gives it a click action. The card's parent is used only for layout
     * parameters and is not attached.
     */
    private View getHorizontalScrollViewItem(final int position, final Video[] videos, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View horizontalViewItem = inflater.inflate(R.layout.horizontal_item, parent, false);
        RelativeLayout mainRL = horizontalViewItem.findViewById(R.id.mainRelativeLayout);
        RelativeLayout labelRL = mainRL.findViewById(R.id.thumbnailRL);
        TextView labelTextView = horizontalViewItem.findViewById(R.id.labelTextView);
        TextView labelRunningTime = horizontalViewItem.findViewById(R.id.labelRunningTime);

        mainRL.getLayoutParams().width = (int) (200 * LVATabUtilities.getScreenDensity());
        labelTextView.setText(videos[position].getTitle());
        labelTextView.setTextColor(Color.WHITE);
        labelTextView.setTypeface(LVATabUtilities.latoRegular);
        labelRunningTime.setTextColor(Color.WHITE);
        // Half of labelFontSize truncated to an int: 0.5 * 18 = 9 dip.
        labelRunningTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (0.5 * labelFontSize));
        labelRunningTime.setTypeface(LVATabUtilities.latoRegular);
        labelRunningTime.setText(videos[position].getRunningTime());
        ImageView thumbnailImage = horizontalViewItem.findViewById(R.id.thumbnailImage);
        ImageView lockSymbolImage = horizontalViewItem.findViewById(R.id.lockSymbolImage);
        final ProgressBar loadingIcon = horizontalViewItem.findViewById(R.id.loadingIcon);

        String imageURI;
        // YouTube thumbnails are already full URIs and hide the lock image. For other sources, the
        // thumbnail source is a file name joined to a media host path under the tab's app id, and
        // the lock image keeps the visibility it has in the layout.
        if (tab.getProperties().get("DataSource").equals("YouTube")) {
            lockSymbolImage.setVisibility(View.GONE);
            imageURI = videos[position].getThumbnailSource();
        } else {
            imageURI = "http://media-cdn.example/" + tab.getAppId() + "/images/" + videos[position].getThumbnailSource();
        }
        // Both callbacks return false, so Glide still sets the drawable or error image itself.
        // Only a successful load hides the card's spinner. After a failure the spinner stays
        // visible.
        Glide.with(this).load(imageURI).fitCenter().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingIcon.setVisibility(View.GONE);
                return false;
            }
        }).into(thumbnailImage);

        // A card of a YouTube tab plays its video; a card of any other tab opens its details.
        if (tab.getProperties().get("DataSource").equals("YouTube")) {
            addPlayVideoButton(mainRL, position, videos);
        } else {
            addShowDetailButton(mainRL, labelRL, videos[position]);
        }
        return horizontalViewItem;
    }

    /**
     * Adds one TableRow with one blank View for each entry of tableRowViews, then more blanks up
     * to the column count. Every cell has width 0 and a weight equal to the column count.
     */
    private void addRowToHorizontalLayout(TableLayout tableLayout, ArrayList<ArrayList<View>> tableRowViews) {
        int horizontalItemSpacingMargins = (int) (8 * LVATabUtilities.getScreenDensity());
        TableRow.LayoutParams tableRowParamsNoHorizontalPadding = new TableRow.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT,
                calculateNumberOfColumns());
        tableRowParamsNoHorizontalPadding.setMargins(0, 0, 0, 0);
        TableRow.LayoutParams tableRowParamsWithHorizontalPadding = new TableRow.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT,
                calculateNumberOfColumns());
        tableRowParamsWithHorizontalPadding.setMargins(0, 0, horizontalItemSpacingMargins, 0);
        TableRow.LayoutParams tableRowParamsWithHorizontalPaddingFirstColumn = new TableRow.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT,
                calculateNumberOfColumns());
        tableRowParamsWithHorizontalPaddingFirstColumn.setMargins(horizontalItemSpacingMargins, 0, horizontalItemSpacingMargins, 0);
        TableRow tableRow = new TableRow(LVATabUtilities.context);
        // With one column, the blanks for existing entries get an 8 dp right margin and any filler
        // blanks get none. For example, 1 entry gives a single padded blank and no filler.
        if (calculateNumberOfColumns() == 1) {
            for (int i = 0; i < tableRowViews.size(); i++) {
                tableRow.addView(new View(LVATabUtilities.context), tableRowParamsWithHorizontalPadding);
            }
            // Runs only while the entry count is below the column count. For example, 3 columns
            // and 1 entry add 2 blanks.
            for (int i = tableRowViews.size(); i < calculateNumberOfColumns(); i++) {
                tableRow.addView(new View(LVATabUtilities.context), tableRowParamsNoHorizontalPadding);
            }
        } else {
            for (int i = 0; i < tableRowViews.size(); i++) {
                if (i == 0) {
                    tableRow.addView(new View(LVATabUtilities.context), tableRowParamsWithHorizontalPadding);
                } else {
                    tableRow.addView(new View(LVATabUtilities.context), tableRowParamsWithHorizontalPadding);
                }
            }
            for (int i = tableRowViews.size(); i < calculateNumberOfColumns(); i++) {
                tableRow.addView(new View(LVATabUtilities.context), tableRowParamsWithHorizontalPadding);
            }
        }
        tableLayout.addView(tableRow, new TableLayout.LayoutParams());
    }


    /**
     * Inflates the same grid layout as the real screen, sets a light gray background, and puts a
     * centered indeterminate spinner in fullScreenRL.
     */
    private View returnEmptyFrameWithLoadingIcon(LayoutInflater inflater,
                                                 ViewGroup container) {
        ViewGroup temporaryViewWithLoadingIcon = (ViewGroup) inflater
                .inflate(
                        R.layout.fragment_grid_view, container,
                        false);
        temporaryViewWithLoadingIcon
                .setBackgroundColor(Color.parseColor("#F2F2F2"));
        ProgressBar progressBar = new ProgressBar(LVATabUtilities.context);
        RelativeLayout.LayoutParams progressBarLP = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        progressBarLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarLP);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.white_indeterminate_loading_icon));
        // Bottom padding of the tab bar's height makes the centered spinner taller, so its
        // drawable sits half that height higher and stays clear of the tab bar.
        progressBar.setPadding(0, 0, 0, LVATabUtilities.getTabBarHeight());
        RelativeLayout fullScreenRL = temporaryViewWithLoadingIcon
                .findViewById(R.id.fullScreenRL);
        fullScreenRL.addView(progressBar);
        return temporaryViewWithLoadingIcon;
    }

    /**
     * Divides a screen side by 300 dp in pixels, using the shorter side in portrait and the longer
     * side in landscape. For example, a 1080x1920 screen at density 3.0 has a 900 px minimum,
     * which gives 1080 / 900 = 1 column in portrait and 1920 / 900 = 2 in landscape. A side
     * shorter than 300 dp gives 0.
     */
    private int calculateNumberOfColumns() {
        int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        int minimumThumbnailWidth = (int) (300 * LVATabUtilities
                .getScreenDensity());
        int numberOfColumns = 1;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int minScreenHeightWidth = Math.min(screenWidth, screenHeight);
            numberOfColumns = minScreenHeightWidth / minimumThumbnailWidth;
        } else {
            int maxScreenHeightWidth = Math.max(screenWidth, screenHeight);
            numberOfColumns = maxScreenHeightWidth / minimumThumbnailWidth;
        }
        return numberOfColumns;
    }

    /**
     * The click builds a VideoDetailScreen for this video and this tab and adds it, with an empty
     * tag, at this fragment's tab index.
     */
    private void addShowDetailButton(RelativeLayout mainRL, RelativeLayout labelRL, final Video video) {
        OnClickListener goToAnotherViewClickHandler = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("BRIDENO", "Open Thumbnail Tab!");

                VideoDetailScreen subTab = new VideoDetailScreen();
                subTab.setVideoId(video.getVideoId());
                subTab.setTab(tab);
                LVATabUtilities.addFragmentToCurrentFragment(subTab, "", tabPosition);
            }
        };
        mainRL.setOnClickListener(goToAnotherViewClickHandler);
    }

    /**
     * Captures the array and the index, so the video is read from the array when the card is
     * clicked.
     */
    public void addPlayVideoButton(RelativeLayout mainRL, final int position, final Video[] videos) {
        mainRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playYouTubeVideoButton(videos[position]);
            }
        });
    }

    /**
     * Scans the first three children of each table row for a tag equal to position, where the int
     * is boxed to an Integer for equals. Missing children and missing tags throw inside the empty
     * catch and are skipped. If no child matches, a new detached View is returned.
     */
    private View getGridViewItemFromTableLayout(int position) {
        View taggedItem;
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            TableRow row = (TableRow) tableLayout.getChildAt(i);
            for (int j = 0; j < 3; j++) {
                taggedItem = row.getChildAt(j);
                try {
                    if (taggedItem.getTag().equals(position))
                        return taggedItem;
                } catch (Exception e) {
                }
            }

        }
        return new View(LVATabUtilities.context);
    }

    /**
     * When LVATabUtilities reports a connection, a YouTubeFragment tagged "YouTubeFragment" is
     * added at this tab's index. Otherwise a dialog explains that playback needs the internet, and
     * its OK button only closes it.
     */
    void playYouTubeVideoButton(Video video) {
        if (LVATabUtilities.isConnected()) {
            YouTubeFragment youTubeFragment = new YouTubeFragment();
            youTubeFragment.setVideoId(video.getVideoId());
            LVATabUtilities.addFragmentToCurrentFragment(youTubeFragment, "YouTubeFragment", tabPosition);
        } else {
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle("Please check your internet connection.")
            .setMessage("An internet connection is required to play videos.")
            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).show();
        }
    }

    public String getTabId() {
        return tabId;
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView resolves the tab
     * from this id.
     */
    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

}
