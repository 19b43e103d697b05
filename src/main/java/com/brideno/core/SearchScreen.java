/*
 * Lists search results as one white text row per item in a scroll view laid over the current tab.
 * setTabItems must be called before the view is built, since onCreateView reads the copied list
 * once. Each row looks its video up in LVATabUtilities.vidAppVideos by child id, and a tap hands
 * that video and its parent tab to Utilities.showDetailsScreen.
 */
package com.brideno.core;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The search results over the tab, a title each; a tap opens the video's details.
 */
public class SearchScreen extends Fragment {

    /**
     * Starts empty, so a screen built without setTabItems shows only the no-match row.
     */
    private ArrayList<TabItem> tabItems = new ArrayList<>();

    public void setTabItems(ArrayList<TabItem> tabItems) {
        // A copy: the list handed in is LVATabUtilities.searchResults, which a new search clears.
        this.tabItems = new ArrayList<>(tabItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setBackgroundColor(Color.BLACK);
        // Clickable so that taps on the empty background stop here rather than reaching the tab
        // underneath.
        scrollView.setClickable(true);
        LinearLayout resultList = new LinearLayout(getActivity());
        resultList.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels, for example 32 px at density 2.0; the bottom padding also adds
        // the tab bar's height.
        int padding = (int) (16 * LVATabUtilities.getScreenDensity());
        resultList.setPadding(padding, padding, padding, padding + LVATabUtilities.getTabBarHeight());
        scrollView.addView(resultList);

        if (tabItems.isEmpty()) {
            resultList.addView(newRow("No videos match your search."));
        }
        for (TabItem tabItem : tabItems) {
            final Video video = LVATabUtilities.vidAppVideos.get(tabItem.getChildId());
            TextView row = newRow(video.getTitle());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parent tab is found from the type "video" and the video's id. The
                    // current tab index is read from the main activity when the row is tapped, not
                    // when the row is built.
                    Utilities.showDetailsScreen(video, Utilities.getParentTab("video", video.getVideoId()),
                            SearchScreen.this, LVATabUtilities.mainActivity.currentTabIndex);
                }
            });
            resultList.addView(row);
        }
        return scrollView;
    }

    private TextView newRow(String text) {
        TextView row = new TextView(getActivity());
        row.setText(text);
        row.setTextColor(Color.WHITE);
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        row.setTypeface(LVATabUtilities.latoRegular);
        row.setPadding(0, 20, 0, 20);
        return row;
    }
}
