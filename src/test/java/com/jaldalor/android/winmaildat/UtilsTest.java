/*
 * Plain JUnit tests for three Utils helpers: human-readable sizes, unique file names inside a
 * folder, and recursive deletion.
 */
package com.jaldalor.android.winmaildat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readableFileSize() {
        Locale locale = Locale.getDefault();
        // The default locale is pinned so the grouping comma and decimal point are fixed, and
        // restored in the finally.
        Locale.setDefault(Locale.US);
        try {
            // Zero prints as "0", with no unit.
            assertEquals("0", Utils.readableFileSize(0));
            // 1000 is below 1024, so it stays in bytes, with a grouping comma.
            assertEquals("1,000 B", Utils.readableFileSize(1000));
            // 1536 / 1024 = 1.5 KB.
            assertEquals("1.5 KB", Utils.readableFileSize(1536));
            // An exact 2 MiB prints without a decimal part.
            assertEquals("2 MB", Utils.readableFileSize(2 * 1024 * 1024));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void createUniqueFileNumbersTakenNamesAndRefusesEscapes() throws Exception {
        File dir = folder.getRoot();
        assertEquals("report.pdf", Utils.createUniqueFile("report.pdf", dir).getName());
        // The first call created report.pdf, so the name is taken and a counter goes before the
        // extension.
        assertEquals("report_1.pdf", Utils.createUniqueFile("report.pdf", dir).getName());
        // A name without an extension is used as it is when free.
        assertEquals("README", Utils.createUniqueFile("README", dir).getName());
        try {
            // A name that resolves outside the folder must throw IOException and create nothing in
            // the parent.
            Utils.createUniqueFile("../escape.txt", dir);
            fail("a name outside the folder was taken");
        } catch (IOException expected) {
            assertFalse(new File(dir.getParentFile(), "escape.txt").exists());
        }
    }

    @Test
    public void deleteFileRemovesAWholeTree() throws Exception {
        // Creates top/sub and returns sub, so top.getParentFile() is top itself, which holds a
        // subfolder and a file.
        File top = folder.newFolder("top", "sub");
        assertTrue(new File(top, "file.txt").createNewFile());
        assertTrue(Utils.deleteFile(top.getParentFile()));
        assertFalse(top.getParentFile().exists());
    }
}
