/*
 * Robolectric tests that drive ExtractFileActivity from intent to extraction. setUp builds a TNEF
 * sample with TnefWriter, holding a subject, an RTF body and two attachments, in a temporary
 * folder. Each test opens the sample through an ACTION_VIEW intent with a file URI. The tests then
 * inspect the subject view, the adapter rows, the latest AlertDialog, the files under
 * getExternalFilesDir and the next started intent. Tests that extract must call mountStorage
 * first; the one that does not checks the not-enough-space path.
 */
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
import android.support.v4.content.FileProvider;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.lang.reflect.Field;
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
    /**
     * 22 characters long, which is why the body row reads "22 B".
     */
    static final String RTF = "{\\rtf1\\ansi Hello\\par}";
    /**
     * 100000 bytes / 1024 = 97.66, shown as "97.7 KB"; filled with 7 so an all-zero file cannot
     * pass the content checks.
     */
    static final byte[] BIG = new byte[100000];

    static {
        Arrays.fill(BIG, (byte) 7);
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File sample;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots in a static map, which outlives each test's own folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it is made accessible; it is static, hence get(null).
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The two attachments are listed in this order, with the body after them as
        // messagebody.rtf.
        sample = new TnefWriter("Quarterly report", RTF)
                .attach("notes.txt", "some notes".getBytes(StandardCharsets.US_ASCII))
                .attach("big.pdf", BIG)
                .writeTo(folder.newFile("winmail.dat"));
    }

    private ExtractFileActivity open(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        // setup() runs create, start and resume, so parsing and list setup are finished when the
        // activity is returned.
        return Robolectric.buildActivity(ExtractFileActivity.class, intent).setup().get();
    }

    @Test
    public void listsSubjectAndEntries() {
        ExtractFileActivity activity = open(sample);
        assertEquals("Quarterly report", ((TextView) activity.findViewById(R.id.subject)).getText().toString());
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
        // Two attachments plus the body; "10 B" is the length of "some notes".
        assertEquals(3, adapter.getCount());
        String[][] rows = {{"notes.txt", "10 B"}, {"big.pdf", "97.7 KB"}, {"messagebody.rtf", "22 B"}};
        for (int i = 0; i < rows.length; i++) {
            Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
            assertEquals(rows[i][0], row.get(TnefFile.ATTACHMENT_LONGNAME));
            assertEquals(rows[i][1], row.get(TnefFile.ATTACHMENT_SIZE));
        }
    }

    @Test
    public void launcherStartAsksForAFile() {
        // An intent without data makes getData() return null, which takes the launcher branch.
        ExtractFileActivity activity = Robolectric.buildActivity(ExtractFileActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(activity.getString(R.string.open_from_mail),
                ((TextView) activity.findViewById(R.id.subject)).getText().toString());
    }

    @Test
    public void notTnefShowsError() throws Exception {
        File text = folder.newFile("plain.txt");
        com.google.common.io.Files.write("hello".getBytes(StandardCharsets.US_ASCII), text);
        // Five ASCII bytes are not TNEF, so the parse fails and an error dialog is shown.
        open(text);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        // The test relies on the parser's exception message mentioning TNEF.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("TNEF"));
    }

    private static byte[] read(android.content.Context context, Uri uri) throws Exception {
        // Reads the way a receiving app would, through the content resolver rather than the file
        // path.
        return ByteStreams.toByteArray(context.getContentResolver().openInputStream(uri));
    }

    private static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Marks external storage mounted and registers block counts for its directory; without
        // this, extract reports not_enough_space, as the last tap test shows.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    @Test
    public void tapOnAttachmentExtractsAndViewsIt() throws Exception {
        mountStorage();
        ExtractFileActivity activity = open(sample);
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Position 1 is big.pdf.
        list.performItemClick(null, 1, 1);
        File extracted = new File(activity.getExternalFilesDir(null), "big.pdf");
        assertArrayEquals(BIG, com.google.common.io.Files.toByteArray(extracted));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Checks that the intent carries a content URI under this app's authority, the PDF type
        // from the extension and the read grant.
        assertEquals("content", view.getData().getScheme());
        assertEquals(ExtractFileActivity.AUTHORITY, view.getData().getAuthority());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading back through the provider gives BIG, which proves the URI resolves to the
        // extracted file.
        assertArrayEquals(BIG, read(activity, view.getData()));

        // Tapping the same entry again keeps the first file and writes a numbered copy.
        list.performItemClick(null, 1, 1);
        assertTrue(new File(activity.getExternalFilesDir(null), "big_1.pdf").isFile());
    }

    @Test
    public void tapWithNoViewerShowsError() {
        mountStorage();
        ExtractFileActivity activity = open(sample);
        // Makes startActivity throw ActivityNotFoundException when nothing resolves, so the no-app
        // branch runs.
        shadowOf(activity.getApplication()).checkActivities(true);
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_app_found), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void tapOnBodyOpensRtfViewer() throws Exception {
        mountStorage();
        ExtractFileActivity activity = open(sample);
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, 2, 2);
        // Position 2 is the body, so the viewer is started by explicit class, titled with the
        // subject.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(RtfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("Quarterly report", viewer.getStringExtra(Intent.EXTRA_TITLE));
        // The extracted body is byte-for-byte the RTF passed to TnefWriter.
        assertEquals(RTF, new String(read(activity, viewer.getData()), StandardCharsets.US_ASCII));
    }

    @Test
    public void tapWithoutStorageShowsErrorAndWritesNothing() {
        // Storage is not mounted, so the space check fails before anything is written.
        ExtractFileActivity activity = open(sample);
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.not_enough_space), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        File folder = activity.getExternalFilesDir(null);
        // A null folder, a folder not yet created or an empty one all mean nothing was written.
        assertTrue(folder == null || folder.list() == null || folder.list().length == 0);
    }

    @Test
    public void menuOpensInfoWithTwoTabs() {
        ExtractFileActivity activity = open(sample);
        // Clicking by id goes through onOptionsItemSelected, which starts InfoActivity.
        shadowOf(activity).clickMenuItem(ExtractFileActivity.MENU_INFO);
        Intent info = shadowOf(activity).getNextStartedActivity();
        // Builds InfoActivity from the captured intent to check its two tabs.
        InfoActivity infoActivity = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        TabHost tabHost = infoActivity.getTabHost();
        tabHost.setCurrentTab(0);
        assertEquals("TAB1_TAG", tabHost.getCurrentTabTag());
        tabHost.setCurrentTab(1);
        assertEquals("TAB2_TAG", tabHost.getCurrentTabTag());
        // The second tab is labelled License and shows the EULA text view.
        assertEquals("License", shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getIndicatorLabel());
        TextView eula = (TextView) tabHost.getCurrentView();
        assertEquals(R.id.textViewEula, eula.getId());
        assertEquals(infoActivity.getString(R.string.eula_text), eula.getText().toString());
    }
}
