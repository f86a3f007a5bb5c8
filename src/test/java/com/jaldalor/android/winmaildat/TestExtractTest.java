/*
 * Runs the TestExtract command-line tool on a folder of generated files and checks the files it
 * extracts and the counters it prints to standard output. The folder holds two TNEF files, one
 * with a body and one without, plus one non-TNEF file. A second test checks the two standard
 * deviation helpers.
 */
package com.jaldalor.android.winmaildat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.io.Files;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** Surefire runs in target/, so TestExtract reads target/devonly/testfiles. */
public class TestExtractTest {

    @Test
    public void mainExtractsEveryFileAndCounts() throws Exception {
        File testfiles = new File("devonly/testfiles");
        // Clears the output of any earlier run so the counts and the extracted listing start from
        // nothing; mkdirs then returns true only if it had to create the folder.
        Utils.deleteFile(testfiles);
        assertTrue(testfiles.mkdirs());
        byte[] notes = "some notes".getBytes(StandardCharsets.US_ASCII);
        new TnefWriter("With body", "{\\rtf1 Hi}").attach("notes.txt", notes).attach("big.pdf", new byte[3])
                .writeTo(new File(testfiles, "sample.dat"));
        // A null body makes a TNEF file without an RTF body, which TestExtract counts under Body
        // Null.
        new TnefWriter("Without body", null).attach("a.txt", notes).writeTo(new File(testfiles, "nobody.dat"));
        Files.write("not TNEF".getBytes(StandardCharsets.US_ASCII), new File(testfiles, "plain.dat"));

        // Standard output is captured to read the counters, and restored in the finally even if
        // main throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            TestExtract.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }

        File extracted = new File(testfiles, "extracted");
        // Exactly these five names must appear: three attachments and two .rtf files.
        assertEquals(new HashSet<>(Arrays.asList("sample.rtf", "XAF.rtf", "notes.txt", "big.pdf", "a.txt")),
                new HashSet<>(Arrays.asList(extracted.list())));
        assertArrayEquals(notes, Files.toByteArray(new File(extracted, "a.txt")));
        assertEquals("{\\rtf1 Hi}", Files.asCharSource(new File(extracted, "sample.rtf"), StandardCharsets.US_ASCII).read());
        // Line separators are normalised so the expected block matches on any platform.
        String counters = printed.toString().replace(System.lineSeparator(), "\n");
        // The folder extracted/ is listed too: it counts as a file that fails to open.
        assertTrue(counters, counters.contains("File Counter: 4\nAttach Counter: 4\nNo error Counter: 2\n"
                + "Empty Size Counter: 0\nEmpty Name Counter: 0\nBody Null Counter: 1\n"
                + "Extract Attachment Error Counter: 0\nStandardDeviationMean: NaN\n"));
        // The non-TNEF file is reported with its exception type and file name.
        assertTrue(counters, counters.contains("Exception IllegalArgumentException plain.dat"));
    }

    @Test
    public void standardDeviationOfSamples() {
        double[] samples = {2, 4, 6};
        // Mean 4, squared deviations 4 + 0 + 4 = 8, divided by n - 1 = 2 gives 4, and its root is
        // 2; dividing by n would give about 1.63 instead.
        assertEquals(2, TestExtract.standardDeviationMean(samples), 1e-9);
        assertEquals(2, TestExtract.standardDeviationCalculate(samples), 1e-9);
        // A single sample yields NaN, consistent with dividing by n - 1 = 0.
        assertTrue(Double.isNaN(TestExtract.standardDeviationMean(new double[]{5})));
        assertTrue(Double.isNaN(TestExtract.standardDeviationCalculate(new double[]{5})));
    }
}
