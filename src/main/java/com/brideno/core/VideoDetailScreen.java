/*
 * Builds a video's detail screen from the id and tab position given through setters, which must be
 * called before the view is created. The video is looked up in LVATabUtilities.vidAppVideos, and
 * its three texts are stacked top to bottom. One button in the nav bar's colours then either plays
 * the video or starts its purchase, depending on whether its product or the video item counts as
 * purchased.
 */
package com.brideno.core;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A video's title, running time and description over the tab, with Play when it is purchased
 * and Buy when not.
 */
public class VideoDetailScreen extends Fragment {

    private String videoId;
    private Tab tab;
    private int tabPosition;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setTab(Tab tab) {
        this.tab = tab;
    }

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Video video = LVATabUtilities.vidAppVideos.get(videoId);
        LinearLayout detailLayout = new LinearLayout(getActivity());
        detailLayout.setOrientation(LinearLayout.VERTICAL);
        detailLayout.setBackgroundColor(Color.BLACK);
        // Clickable so that taps on the background don't fall through to the tab underneath.
        detailLayout.setClickable(true);
        int padding = (int) (16 * LVATabUtilities.getScreenDensity());
        // Uses 16 dp in pixels on each side, with the tab bar's height added at the bottom, for
        // example 32 px plus the bar at density 2.0.
        detailLayout.setPadding(padding, padding, padding, padding + LVATabUtilities.getTabBarHeight());

        String[] texts = {video.getTitle(), video.getRunningTime(), video.getDescription()};
        for (String text : texts) {
            TextView textView = new TextView(getActivity());
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setTypeface(LVATabUtilities.latoRegular);
            detailLayout.addView(textView);
        }

        // The nav bar's colour, or grey where that can't be read.
        int navBarColour = Color.GRAY;
        try {
            navBarColour = Color.parseColor("#" + LVATabUtilities.getAppProperty("NavBarBackgroundHEX"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A final copy, since the anonymous click listeners can't read navBarColour, which is
        // reassigned inside the try.
        final int buttonHEX = navBarColour;
        final int buttonFontHEX = Color.parseColor("#" + LVATabUtilities.getAppProperty("NavBarTitleHEX"));
        Button button = new Button(getActivity());
        button.setBackgroundColor(buttonHEX);
        button.setTextColor(buttonFontHEX);
        if (Utilities.isIAPPurchased(video.getProductId()) || Utilities.isItemPurchased("video", videoId)) {
            button.setText("Play");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // YouTube videos go to playYouTubeVideoButton on the main activity's current
                    // fragment, cast to HorizontalScroll; all others go to Utilities.playVideo.
                    if ("YouTube".equals(video.dataSource)) {
                        ((HorizontalScroll) LVATabUtilities.mainActivity.currentFragment).playYouTubeVideoButton(video);
                        return;
                    }
                    Utilities.playVideo(video, "0");
                }
            });
        } else {
            button.setText("Buy");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the button's two colours, black, white and the tab position to the
                    // purchase flow.
                    Utilities.purchaseVideo(videoId, video, buttonHEX, buttonFontHEX, Color.BLACK, Color.WHITE, tabPosition);
                }
            });
        }
        detailLayout.addView(button);
        return detailLayout;
    }
}
