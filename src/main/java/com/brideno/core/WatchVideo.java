/*
 * Shows a VideoView with playback controls as the whole screen and starts playback once a URL is
 * known. A plain URL plays at once. A "VHX"-prefixed one is first sent to the VHX files endpoint,
 * and playback starts from the response callback, so the seek position is kept in a field until
 * then.
 */
package com.brideno.core;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the EXTRA_VIDEO_TITLE_SD URL full screen from EXTRA_VIDEO_IN_TIME (in seconds). A
 * "VHX<id>" value is first resolved into the video's source link by the VHX API.
 */
public class WatchVideo extends Activity {

    private VideoView videoView;
    /**
     * The start position in milliseconds, read in onCreate and applied by play.
     */
    private int inTimeMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);

        String inTime = getIntent().getStringExtra("com.brideno.EXTRA_VIDEO_IN_TIME");
        // A missing extra starts at 0. "12.5" becomes 12500 ms, and any fraction of a millisecond
        // is dropped by the cast.
        inTimeMillis = inTime == null ? 0 : (int) (Float.parseFloat(inTime) * 1000);
        String videoUrl = getIntent().getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_SD");
        if (videoUrl.startsWith("VHX")) {
            // For "VHX6003" the id passed on is "6003".
            loadVHXSource(videoUrl.substring("VHX".length()));
        } else {
            play(videoUrl);
        }
    }

    private void play(String videoUrl) {
        videoView.setVideoURI(Uri.parse(videoUrl));
        // Seeks before start so that playback begins at the requested position.
        videoView.seekTo(inTimeMillis);
        videoView.start();
    }

    private void loadVHXSource(String vhxVideoId) {
        JsonArrayRequest filesRequest = new JsonArrayRequest("https://api.vhx.tv/videos/" + vhxVideoId + "/files",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Uses only the first file of the array. An empty array or a missing
                            // link throws, which is caught and logged, and nothing plays.
                            play(response.getJSONObject(0).getJSONObject("_links").getJSONObject("source").getString("href"));
                        } catch (Exception e) {
                            Log.d("BRIDENO", "WatchVideo - no file for the VHX video", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("BRIDENO", "WatchVideo - VHX files request ERROR", error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", LVATabUtilities.getAppProperty("VHXHttpBasicAuthCredentials"));
                return params;
            }
        };
        // Not cached, so each opening asks the API afresh.
        filesRequest.setShouldCache(false);
        LVATabUtilities.volleyRequestQueue.add(filesRequest);
    }
}
