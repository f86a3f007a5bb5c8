/*
 * Shows a text file, normally RTF, from the launching intent's data URI, with RTF markup crudely
 * stripped, under a title from the EXTRA_TITLE extra. onCreate starts ReadFileAsyncTask, which
 * shows a progress dialog on the UI thread and reads the whole stream as a string in the
 * background. Back on the UI thread it dismisses the dialog, passes the text to setText and, if
 * reading failed, shows the stored error message in an alert.
 */
package com.jaldalor.android.winmaildat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;

import java.io.InputStream;
import java.io.InputStreamReader;

public class RtfViewerActivity extends AppCompatActivity {

    private static final String T = RtfViewerActivity.class.getName();
    TextView textView;
    ReadFileAsyncTask readFileAsyncTask;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(T, "onCreate");
        setContentView(R.layout.rtfviewer);
        textView = (TextView) findViewById(R.id.text);
        textView.setMovementMethod(new ScrollingMovementMethod());
        TextView title = (TextView) findViewById(R.id.title);
        // The intent must carry extras: getExtras() returns null otherwise, and this call throws.
        title.setText(getIntent().getExtras().getString(Intent.EXTRA_TITLE));

        final Uri uri = getIntent().getData();
        // Without a data URI no task starts and the text view stays empty.
        if (uri != null) {
            readFileAsyncTask = new ReadFileAsyncTask(uri, this);
            readFileAsyncTask.execute();
        }
    }

    private void setText(String text) {
        Log.d(T, "setText(): " + text);
        // Removes backslash control words, brace groups that close on the same line, and stray
        // closing braces: "\b Hello\b0 }" becomes " Hello ".
        textView.setText(text.replaceAll("\\\\\\w+|\\{.*?\\}|}", "")); // remove formatting
    }


    /**
     * async task reading a file from URI
     */
    static class ReadFileAsyncTask extends AsyncTask<Void, Void, String> {
        private static final String T = ReadFileAsyncTask.class.getName();

        private ProgressDialog dialog;
        private RtfViewerActivity rtfViewerActivity;
        private Uri uri;
        /**
         * Set on the background thread when reading fails, and read in onPostExecute after the
         * background work finishes.
         */
        private String error;

        /**
         * construcor
         *
         * @param uri                 uri to read file from
         * @param rtfViewerActivity read file on rtfViewerActivity
         */
        public ReadFileAsyncTask(final Uri uri, final RtfViewerActivity rtfViewerActivity) {
            this.rtfViewerActivity = rtfViewerActivity;
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            // Built in onPreExecute, which runs on the UI thread before doInBackground, so
            // onPostExecute can dismiss it.
            this.dialog = new ProgressDialog(rtfViewerActivity);
            this.dialog.setMessage(rtfViewerActivity.getResources().getString(R.string.dialog_reading_file));
            this.dialog.show();
        }


        @Override
        protected String doInBackground(final Void... args) {
            try {
                InputStream inputStream = rtfViewerActivity.getContentResolver().openInputStream(uri);
                try {
                    // Reads the whole stream into memory, decoded with the platform default
                    // charset.
                    return CharStreams.toString(new InputStreamReader(inputStream));
                } finally {
                    // Runs whether reading succeeds or throws, so the stream is closed either way.
                    Closeables.closeQuietly(inputStream);
                }
            } catch (final Exception ex) {
                Log.e(T, ex.getMessage());
                error = ex.getMessage();
            }
            // On failure an empty string is returned, so setText never receives null and the error
            // dialog explains the blank view.
            return "";
        }

        @Override
        protected void onPostExecute(final String result) {
            Log.d(T, "onPostExecute()");
            if (rtfViewerActivity != null) {
                dialog.dismiss();
                rtfViewerActivity.setText(result);
                if (!Strings.isNullOrEmpty(error))
                    new AlertDialog.Builder(rtfViewerActivity)
                            .setMessage(error)
                            .setTitle(R.string.dialog_title_error)
                            .create()
                            .show();
            }
        }
    }

}
