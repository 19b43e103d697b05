/*
 * Checks what tapping Play on a video's details starts. play drives the app from a tab to the
 * details and returns the started intent, and watch launches WatchVideo with it and returns the
 * URI its VideoView receives. The four cases cover a streamed SD file, a VHX id resolved through
 * its files request, a downloaded file, and a video with no files.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayTest extends AppHarness {

    /** Taps Play on the details of that card and returns the activity it starts. */
    private Intent play(int tabIndex, String title) {
        MainActivity activity = AppHarness.startApp();
        activity.showTab(tabIndex);
        AppHarness.waitForTab(activity);
        AppHarness.clickCard(activity, title);
        AppHarness.click(activity, "Play");
        // Null when the tap started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts WatchVideo as Android would and returns the URI its VideoView plays. */
    private String watch(Intent intent) {
        assertEquals(WatchVideo.class.getName(), intent.getComponent().getClassName());
        WatchVideo watchVideo = Robolectric.buildActivity(WatchVideo.class, intent).setup().get();
        // The VideoView is the content view that WatchVideo sets, so it is the first child of the
        // content frame.
        VideoView videoView = (VideoView) ((ViewGroup) watchVideo.findViewById(android.R.id.content)).getChildAt(0);
        // Waits because a VHX URI arrives only after the files request answers.
        AppHarness.waitFor(() -> shadowOf(videoView).getVideoURIString() != null);
        return shadowOf(videoView).getVideoURIString();
    }

    @Test
    public void aStreamedVideoPlaysItsSDFile() {
        assertEquals("https://media-cdn.example/videos/lesson105-sd.mp4", watch(play(3, "Poomsae One")));
    }

    @Test
    public void aVHXVideoPlaysTheSourceLinkOfItsFiles() {
        Intent intent = play(1, "Wrist Escape");
        assertEquals("VHX6003", intent.getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_SD"));
        assertEquals("https://cdn.vhx.example/6003/sd.mp4", watch(intent));
    }

    @Test
    public void aDownloadedVideoPlaysItsFile() throws Exception {
        // getDownloadedFile reads the app's files folder through this context, so the context must
        // be set first.
        LVATabUtilities.context = org.robolectric.RuntimeEnvironment.getApplication();
        File downloaded = Video.getDownloadedFile("lesson105");
        downloaded.getParentFile().mkdirs();
        // An empty file is enough, since only the file's existence is checked.
        downloaded.createNewFile();
        assertEquals(Uri.fromFile(downloaded).toString(), watch(play(3, "Poomsae One")));
    }

    @Test
    public void aVideoWithoutFilesIsUnavailable() {
        // Without files, Play starts no activity and shows an alert instead.
        assertNull(play(3, "Free Warm-up"));
        assertEquals("Sorry, this video is temporarily unavailable.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
