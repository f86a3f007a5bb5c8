/*
 * Robolectric tests for RtfViewerActivity, started with a file URI and EXTRA_TITLE the way extract
 * starts it for the body. show blocks on the activity's readFileAsyncTask, then idles the main
 * looper so that results posted back to the UI thread are applied before asserting. One test
 * checks the title and the text after RTF markup is removed; the other checks the error dialog for
 * a missing file.
 */
package com.jaldalor.android.winmaildat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RtfViewerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the viewer as ExtractFileActivity does, then waits for its background read. */
    private RtfViewerActivity show(File file) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).putExtra(Intent.EXTRA_TITLE, "Subject");
        RtfViewerActivity activity = Robolectric.buildActivity(RtfViewerActivity.class, intent).setup().get();
        // get() blocks until the background read has finished.
        activity.readFileAsyncTask.get();
        // Runs the main-thread work queued by the finished read, so the views hold their final
        // text.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsTitleAndTextWithoutControlWords() throws Exception {
        File rtf = folder.newFile("body.rtf");
        // Includes a font table, bold on and off, and two paragraph breaks, so each kind of markup
        // is exercised.
        com.google.common.io.Files.write("{\\rtf1\\ansi{\\fonttbl\\f0 Arial;}\n\\b Hello\\b0\\par\nSecond line\\par\n}"
                .getBytes(StandardCharsets.US_ASCII), rtf);
        RtfViewerActivity activity = show(rtf);
        assertEquals("Subject", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Expects the font name and the bold control words gone, with the two lines kept on
        // separate lines.
        assertEquals("\n Hello\nSecond line\n", ((TextView) activity.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void unreadableUriShowsError() throws Exception {
        // The file is never created, so opening the URI fails, and the dialog message names the
        // file.
        show(new File(folder.getRoot(), "missing.rtf"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("missing.rtf"));
    }
}
