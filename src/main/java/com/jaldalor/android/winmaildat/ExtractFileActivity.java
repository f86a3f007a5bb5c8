/*
 * Opens the document that the launching intent's data URI points at and parses it as TNEF through
 * Apache POI's HMEFMessage, wrapped in TnefFile. It then shows the subject and a two-line list of
 * entries, each with a name and a size. Tapping a row looks up the row's ATTACHMENT_ID and calls
 * extract. extract checks free space and writes the entry under getExternalFilesDir. It turns the
 * file into a FileProvider content URI and starts RtfViewerActivity for the body, or an
 * ACTION_VIEW intent for any other entry. Failures end in an alert dialog, and the options menu
 * opens InfoActivity.
 */
package com.jaldalor.android.winmaildat;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hmef.HMEFMessage;

/**
 * The app's start: opens the winmail.dat that the intent's data points at, lists what it holds and
 * extracts the tapped entry into the external files folder, then hands it on.
 */
public class ExtractFileActivity extends AppCompatActivity {

    /**
     * Log tag: the fully qualified class name.
     */
    private static final String T = ExtractFileActivity.class.getName();
    /**
     * Passed to FileProvider.getUriForFile, so every content URI handed out carries this
     * authority, as the test checks.
     */
    static final String AUTHORITY = "com.jaldalor.android.winmaildat.fileprovider";
    /**
     * Item id of the single options menu entry; package-visible so the test can click it by id.
     */
    static final int MENU_INFO = 1;
    /**
     * Assigned in onCreate only when parsing succeeds; extract is reached only through the list
     * listener, which is installed after that assignment.
     */
    TnefFile tnefFile;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(T, "onCreate");
        setContentView(R.layout.extract_file);
        TextView subject = (TextView) findViewById(R.id.subject);

        // Null when the activity was started without data, for example as ACTION_MAIN from the
        // launcher.
        final Uri uri = getIntent().getData();
        // Started from the launcher: there is nothing to open.
        if (uri == null) {
            subject.setText(R.string.open_from_mail);
            return;
        }
        try {
            // A missing or unreadable URI throws here and is caught by the broad catch below, like
            // a parse failure.
            InputStream inputStream = getContentResolver().openInputStream(uri);
            try {
                // The finally closes the stream whether or not parsing succeeds; on failure the
                // assignment is skipped and tnefFile stays null.
                tnefFile = new TnefFile(new HMEFMessage(inputStream));
            } finally {
                inputStream.close();
            }
        } catch (final Exception ex) {
            // Not TNEF: HMEFMessage throws IOException, IllegalArgumentException and the like.
            Log.e(T, "open " + uri, ex);
            showError(ex.getMessage());
            // Returning before the adapter is set leaves the list empty, so no tap can reach
            // extract without a parsed file.
            return;
        }
        subject.setText(tnefFile.getSubject());

        // Final so the anonymous listener can capture it; adapter and listener share this one
        // list, so a clicked position maps to the same row that is shown.
        final List<Map<String, Object>> attachmentDescriptionList = tnefFile.getAttachmentDescriptionList();
        ListView listView = (ListView) findViewById(R.id.list);
        // Maps the LONGNAME key to text1 and the SIZE key to text2 of the built-in two-line
        // layout, e.g. "big.pdf" over "97.7 KB".
        listView.setAdapter(new SimpleAdapter(this, attachmentDescriptionList, android.R.layout.simple_list_item_2,
                new String[]{TnefFile.ATTACHMENT_LONGNAME, TnefFile.ATTACHMENT_SIZE},
                new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is stored in the row map as an Object and unboxed here; -1 stands for the
                // message body.
                extract((Integer) attachmentDescriptionList.get(position).get(TnefFile.ATTACHMENT_ID));
            }
        });
    }

    /**
     * extract the attachment with the given id (-1 is the body) and open it
     *
     * @param id attachment id from the description list
     */
    void extract(final int id) {
        GenericAttachment genericAttachment = tnefFile.getAttachment(id);
        try {
            // Size requested from storage: bytes divided by 1024*1024, rounded down, plus one, so
            // a 100000-byte file asks for 0 + 1 = 1 and a 3 MiB file asks for 4.
            if (!Utils.checkExternalStorage(genericAttachment.contents.length / (1024 * 1024) + 1))
                throw new NotEnoughSpaceException(getString(R.string.not_enough_space));
            // The test shows that a second extraction of the same entry lands under a numbered
            // name, such as big_1.pdf, instead of overwriting.
            File file = new File(Utils.extractAttachment(getExternalFilesDir(null).getPath(), genericAttachment));
            // Wraps the file path in a content URI, so the receiving app reads through this app's
            // provider rather than by file path.
            Uri uri = FileProvider.getUriForFile(this, AUTHORITY, file);
            Intent intent;
            // The body goes to the in-app RTF viewer, titled with the message subject.
            if (genericAttachment.body) {
                intent = new Intent(this, RtfViewerActivity.class).setData(uri)
                        .putExtra(Intent.EXTRA_TITLE, tnefFile.getSubject());
            } else {
                // The extension is lower-cased with Locale.ROOT so the result does not depend on
                // the device language: "PDF" becomes "pdf", giving "application/pdf". An unknown
                // extension yields a null type.
                String type = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(Files.getFileExtension(file.getName()).toLowerCase(Locale.ROOT));
                // The read grant lets the receiving app open the content URI for this intent only.
                intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Throws ActivityNotFoundException when no installed app accepts the intent, handled
            // by the second catch.
            startActivity(intent);
        } catch (final NotEnoughSpaceException | IOException | NullPointerException ex) {
            // NullPointerException: the attachment's contents could not be read.
            Log.e(T, "extract " + id, ex);
            showError(ex.getMessage());
        } catch (final ActivityNotFoundException ex) {
            showError(getString(R.string.no_app_found));
        }
    }

    /**
     * Plain alert with a fixed error title and the given message; no buttons are added.
     */
    private void showError(final String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(R.string.dialog_title_error)
                .create()
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Adds the single menu item; returning true makes the menu show.
        menu.add(Menu.NONE, MENU_INFO, Menu.NONE, R.string.menu_info);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == MENU_INFO) {
            startActivity(new Intent(this, InfoActivity.class));
            return true;
        }
        // Items other than MENU_INFO fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
