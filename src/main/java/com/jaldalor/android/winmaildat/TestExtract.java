/*
 * Command-line run over every file in the test directory: it clears and recreates the extraction
 * directory, then parses each file as an HMEF message. Each body is written out as an .rtf file
 * and printed with markup stripped, and every listed attachment is extracted through TnefFile and
 * Utils.extractAttachment. Static counters shared by main record parse successes, null bodies,
 * attachments with empty names or sizes, and extraction failures. A final summary prints them,
 * along with the sample standard deviation, in KB, of the sizes of files that listed nothing.
 */
package com.jaldalor.android.winmaildat;

import com.google.common.base.Strings;
import com.google.common.primitives.Doubles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.hmef.HMEFMessage;

public class TestExtract {
    private static final String TESTFILE_DIR = "devonly/testfiles";
    private static final String EXTRACT_PATH = "devonly/testfiles/extracted";
    private static int attachCounter = 0;
    private static int noErrorCounter = 0;
    private static int extractAttachmentErrorCounter = 0;
    private static int emptySizeCounter = 0;
    private static int emptyNameCounter = 0;
    private static int bodyNullCounter = 0;
    private static int fileCounter = 0;


    public static void main(final String[] args) {
        Utils.deleteFile(new File(EXTRACT_PATH));
        // Deleting first means each run starts from an empty directory, so unique-name suffixes
        // from earlier runs do not build up.
        new File(EXTRACT_PATH).mkdir();

        List<Double> fileSizeList = new ArrayList<Double>();
        // listFiles returns null when the directory is missing, and the loop below would then
        // throw, so the test directory must exist.
        File[] filesList = new File(TESTFILE_DIR).listFiles();
        for (File file : filesList) {
            fileCounter++;
            HMEFMessage msg = null;
            System.out.println(file.getPath());
            // Try-with-resources closes the stream, and each caught parser exception skips to the
            // next file, so msg is non-null past this block.
            try (FileInputStream in = new FileInputStream(file)) {
                msg = new HMEFMessage(in);
                noErrorCounter++;
            } catch (java.lang.IllegalStateException e) {
                System.out.println("Exception IllegalStateException " + file.getName());
                continue;
            } catch (java.lang.IllegalArgumentException e) {
                System.out.println("Exception IllegalArgumentException " + file.getName());
                continue;
            } catch (org.apache.poi.util.LittleEndian.BufferUnderrunException e) {
                System.out.println("Exception LittleEndian.BufferUnderrunException " + file.getName());
                continue;
            } catch (java.lang.NegativeArraySizeException e) {
                System.out.println("Exception java.lang.NegativeArraySizeException " + file.getName());
                continue;
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }

            if (msg.getBody() == null) {
                System.out.println(file.getName() + " Body is null");
                bodyNullCounter++;
            } else {
                try {
                    // replace removes every ".dat" in the name, so "winmail.dat" becomes
                    // "winmail.rtf" inside the extraction directory.
                    File rtfFile = new File(new File(EXTRACT_PATH), file.getName().replace(".dat", "") + ".rtf");
                    try (FileWriter out = new FileWriter(rtfFile)) {
                        out.write(msg.getBody());
                    }
                    System.out.println("__________________________");
                    // Strips brace groups that open with an optional star and a backslash and
                    // contain no nested braces, then lone braces, then control words with an
                    // optional signed number and one trailing space: "\fs20 Hi" prints as "Hi".
                    System.out.println(msg.getBody().replaceAll("\\{\\*?\\\\[^{}]+}|[{}]|\\\\\\n?[A-Za-z]+\\n?(?:-?\\d+)?[ ]?", ""));
                    System.out.println("__________________________");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            TnefFile tnefFile = new TnefFile(msg);
            List<Map<String, Object>> attachmentDescriptionList = tnefFile.getAttachmentDescriptionList();
            // TnefFile also lists a non-empty body, so only files with neither attachments nor
            // body text add their size to the statistics.
            if (attachmentDescriptionList.size() == 0) {
                fileSizeList.add((double) file.length());
                System.out.println("Empty: " + file.getName() + " size: " + file.length());
            }
            for (Map<String, Object> attachmentDescription : attachmentDescriptionList) {
                attachCounter++;
                // Ids are attachment indices, with -1 for the body entry.
                Integer id = (Integer) attachmentDescription.get(TnefFile.ATTACHMENT_ID);
                String longname = (String) attachmentDescription.get(TnefFile.ATTACHMENT_LONGNAME);
                String size = (String) attachmentDescription.get(TnefFile.ATTACHMENT_SIZE);

                if (id == null) {
                    System.out.println(file.getName() + ": empty id");
                }
                if (Strings.isNullOrEmpty(longname)) {
                    System.out.println(file.getName() + ": empty longname");
                    emptyNameCounter++;
                }
                if (Strings.isNullOrEmpty(size)) {
                    System.out.println(file.getName() + ": empty size");
                    emptySizeCounter++;
                }

                // A null id throws NullPointerException when unboxed for getAttachment, and the
                // second catch counts it as an extraction error.
                try {
                    // id -1 stands for the message body
                    Utils.extractAttachment(EXTRACT_PATH, tnefFile.getAttachment(id));
                } catch (IOException e) {
                    System.out.println(file.getName() + " extractAttachemnt " + longname + " IOException " + e.getMessage());
                    extractAttachmentErrorCounter++;
                } catch (NullPointerException e) {
                    System.out.println(file.getName() + " extractAttachemnt " + longname + " IOException " + e.getMessage());
                    extractAttachmentErrorCounter++;
                } catch (IllegalArgumentException e) {
                    System.out.println(file.getName() + " extractAttachemnt " + longname + " IllegalArgumentException " + e.getMessage());
                    extractAttachmentErrorCounter++;
                }

            }

        }

        System.out.println("------------------------------------------------");
        System.out.println("File Counter: " + fileCounter);
        System.out.println("Attach Counter: " + attachCounter);
        System.out.println("No error Counter: " + noErrorCounter);
        System.out.println("Empty Size Counter: " + emptySizeCounter);
        System.out.println("Empty Name Counter: " + emptyNameCounter);
        System.out.println("Body Null Counter: " + bodyNullCounter);
        System.out.println("Extract Attachment Error Counter: " + extractAttachmentErrorCounter);
        // The result is divided by 1024 to report KB, and it is NaN when fewer than two files
        // listed nothing.
        System.out.println("StandardDeviationMean: " + standardDeviationMean(Doubles.toArray(fileSizeList)) / 1024);

    }


    /**
     * Two passes: the first finds the mean, the second sums squared deviations and divides by n-1.
     * For {2,4,6} the mean is 4, the sum is 8, 8/2 = 4, and the result is 2.
     */
    public static double standardDeviationMean(double[] samples) {
        int n = samples.length;
        if (n < 2) {
            return Double.NaN;
        }
        double sum = 0.0;
        for (int i = 0; i < n; i++) {
            sum = sum + samples[i];
        }
        double mean = sum / n;
        double sum2 = 0.0;
        for (int i = 0; i < n; i++) {
            double d = samples[i] - mean;
            sum2 += d * d;
        }
        double exv2 = sum2 / (n - 1);
        return Math.sqrt(exv2);
    }

    /**
     * Single pass that updates a running mean and a running sum of squares. For {2,4,6}: xBar goes
     * 2→3→4 and q goes 0→2→8, giving sqrt(8/2) = 2, the same as standardDeviationMean.
     */
    public static double standardDeviationCalculate(double[] samples) {
        int n = samples.length;
        if (n < 2) {
            return Double.NaN;
        }
        double xBar = samples[0];
        double q = 0.0;
        for (int i = 1; i < samples.length; i++) {
            double xi = samples[i];
            double xBarOld = xBar;
            int index = i + 1;
            xBar = xBarOld + (xi - xBarOld) / index;
            q = q + (xi - xBarOld) * (xi - xBar);
        }
        double exv2 = q / (n - 1);
        return Math.sqrt(exv2);
    }
}
