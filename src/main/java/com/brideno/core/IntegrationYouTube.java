/*
 * Fills in missing YouTube video titles and durations in the shared video map. It collects the ids
 * of YouTube-sourced videos that lack either field and sends one batched request on the shared
 * Volley queue. When the answer arrives, it writes each returned title and duration into the same
 * Video objects, with durationInSeconds turning the duration text into a number of seconds.
 * Callers see the new values only after the queue delivers the answer, and failures are only
 * logged.
 */
package com.brideno.core;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills in the titles and durations of the YouTube videos from the YouTube Data API.
 */
public class IntegrationYouTube {

    /**
     * Asks the API's videos endpoint for the YouTube videos still lacking a title or a duration,
     * and sets both from its answer.
     */
    public static void loadDurationsAndTitles() {
        // All ids go into one comma-joined id parameter, so a single request covers every video
        // that needs filling.
        List<String> videoIds = new ArrayList<>();
        for (Video video : LVATabUtilities.vidAppVideos.values()) {
            // The constant comes first, so a null dataSource simply skips the video. A video
            // missing only one of the two fields is still requested, and both fields are then
            // overwritten.
            if ("YouTube".equals(video.dataSource) && (video.getTitle() == null || video.getDurationSeconds() == null)) {
                videoIds.add(video.getVideoId());
            }
        }
        // With no video to fill, no request is sent at all.
        if (videoIds.isEmpty()) {
            return;
        }
        // The API key is read from the app.json properties that MainActivity loaded.
        String url = "https://www.googleapis.com/youtube/v3/videos?part=snippet,contentDetails&id="
                + String.join(",", videoIds) + "&key=" + LVATabUtilities.getAppProperty("YouTubeAPIKey");
        JsonObjectRequest request = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any exception, such as a missing field or an id absent from
                        // vidAppVideos, ends the loop, so later items stay unfilled; it is then
                        // logged.
                        try {
                            // A requested id with no matching item in the answer leaves that video
                            // unchanged.
                            JSONArray items = response.getJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                Video video = LVATabUtilities.vidAppVideos.get(item.getString("id"));
                                video.setTitle(item.getJSONObject("snippet").getString("title"));
                                // The duration is stored as text. For example, "PT1H4M13S" becomes
                                // 3864 and is stored as "3864".
                                video.setDurationSeconds(String.valueOf(durationInSeconds(item.getJSONObject("contentDetails").getString("duration"))));
                            }
                        } catch (Exception e) {
                            Log.d("BRIDENO", "loadDurationsAndTitles ERROR", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("BRIDENO", "loadDurationsAndTitles request ERROR", error);
                    }
                });
        // Caching is off, so every call asks the API again.
        request.setShouldCache(false);
        LVATabUtilities.volleyRequestQueue.add(request);
    }

    /**
     * Seconds of an ISO 8601 duration such as "PT1H4M13S".
     */
    static int durationInSeconds(String isoDuration) {
        // The groups are optional days, an optional T, then hours, minutes and seconds. "P1DT2H"
        // gives group 1 = "1" and group 2 = "2". Years, months and weeks such as "P2W" do not
        // match.
        Matcher matcher = Pattern.compile("P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").matcher(isoDuration);
        // matches() requires the whole string to fit the pattern, not just a prefix.
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not an ISO 8601 duration: " + isoDuration);
        }
        // These are the seconds per unit, in the same order as the regex groups: day, hour,
        // minute, second.
        int[] unitSeconds = {86400, 3600, 60, 1};
        int seconds = 0;
        for (int i = 0; i < unitSeconds.length; i++) {
            if (matcher.group(i + 1) != null) {
                // Tracing "PT1H4M13S": group 1 is absent, then 1×3600 + 4×60 + 13×1 = 3864. A
                // digit run too long for an int makes parseInt throw, and a very long total wraps
                // around.
                seconds += Integer.parseInt(matcher.group(i + 1)) * unitSeconds[i];
            }
        }
        return seconds;
    }
}
