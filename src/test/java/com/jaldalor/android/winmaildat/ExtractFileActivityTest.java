package com.jaldalor.android.winmaildat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ExtractFileActivityTest {
    static final String RTF = "{\\rtf1\\ansi Hello\\par}";
    static final byte[] BIG = new byte[100000];

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File sample;

    @Before
    public void setUp() throws Exception {
        Arrays.fill(BIG, (byte) 7);
        sample = new TnefWriter("Quarterly report", RTF)
                .attach("notes.txt", "some notes".getBytes(StandardCharsets.US_ASCII))
                .attach("big.pdf", BIG)
                .writeTo(folder.newFile("winmail.dat"));
    }

    private ExtractFileActivity open(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        return Robolectric.buildActivity(ExtractFileActivity.class, intent).setup().get();
    }

    @Test
    public void listsSubjectAndEntries() {
        ExtractFileActivity activity = open(sample);
        assertEquals("Quarterly report", ((TextView) activity.findViewById(R.id.subject)).getText().toString());
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
        assertEquals(3, adapter.getCount());
        String[][] rows = {{"notes.txt", "10 B"}, {"big.pdf", "97.7 KB"}, {"messagebody.rtf", "22 B"}};
        for (int i = 0; i < rows.length; i++) {
            Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
            assertEquals(rows[i][0], row.get(TnefFile.ATTACHMENT_LONGNAME));
            assertEquals(rows[i][1], row.get(TnefFile.ATTACHMENT_SIZE));
        }
    }

    @Test
    public void notTnefShowsError() throws Exception {
        File text = folder.newFile("plain.txt");
        com.google.common.io.Files.write("hello".getBytes(StandardCharsets.US_ASCII), text);
        open(text);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("TNEF"));
    }
}
