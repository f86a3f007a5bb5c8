package com.jaldalor.android.winmaildat;

import android.os.Environment;
import android.os.StatFs;

import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.poi.hmef.Attachment;

public class Utils {
    private static final String T = Utils.class.getName();
    static Gson gson = new GsonBuilder()
        // turn on to serialize Infinity, NaN, ...
        .serializeSpecialFloatingPointValues()
        // turn on to serialize null values
        .serializeNulls()
        .create();

    /**
     * get the file size as a readable string (e.g 2,0 MB)
     *
     * @param size file size to convert
     * @return human readable String for given size
     */
    public static String readableFileSize(final long size) {
        // Zero and negative sizes give "0" with no unit, which also keeps log10 defined.
        if (size <= 0) return "0";
        final String[] UNITS = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Counts 1024 steps: 1536 gives 1, and 1536/1024 = 1.5 gives "1.5 KB"; sizes of 1024^5 and
        // above have no unit and throw.
        final int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // Grouping and decimal marks follow the default locale, e.g. "1,5 KB" in German.
        DecimalFormat df = new DecimalFormat("#,##0.#");
        String number = df.format(size / Math.pow(1024, digitGroups));
        return number + " " + UNITS[digitGroups];
    }

    /**
     * delete file (and recursivly all contents of directory if given file is a directory)
     *
     * @param file file or directory to delete
     * @return true is success
     */
    public static boolean deleteFile(final File file) {
        // A null or missing file counts as deleted.
        if (file == null || !file.exists()) return true;
        if (file.isFile()) return file.delete();
        else {
            // Failures on children are ignored; the final delete decides the result and fails if
            // anything remained.
            File[] children = file.listFiles();
            if (children != null && children.length > 0) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
            return file.delete();
        }
    }

    /**
     * Also deletes dir itself; for a plain file listFiles is null and the file is simply deleted.
     */
    public static boolean deleteDirContent(File dir) {
        File[] children = dir.listFiles();
        if (children != null && children.length > 0) {
            for (File file : children) {
                deleteFile(file);
            }
        }
        return dir.delete();
    }

    /**
     * @return true if storage is mounted false otherwise
     */
    private static boolean isStorageMount() {
        final String state = Environment.getExternalStorageState();
        if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) return true;
        return false;
    }

    /**
     * create a directory with the given path and all it´s parent directories if missing
     *
     * @param pathName path to create
     * @throws IOException if could not create dir
     */
    public static void createDir(final String pathName) throws IOException {
        final File file = new File(pathName);
        // Creates only the parents; the last path segment is made by mkdirs below.
        Files.createParentDirs(file);
        if (file.exists() && !file.isDirectory())
            throw new IOException("Could not create directory. There is already a file with the path " + file.getPath());
        else if (!file.exists()) {
            boolean mkDirResult = file.mkdirs();
            if (!mkDirResult) throw new IOException("failure creating dir " + file.getPath());
        }
    }

    /**
     * try to create filename with an attachment
     *
     * @param attachment to get filename
     * @return file name
     */
    public static String createFilenameFromAttachment(Attachment attachment) {
        String filename = attachment.getLongFilename();
        if (filename == null || filename.length() == 0)
            filename = attachment.getFilename();
        if (filename == null || filename.length() == 0) {
            filename = "attachment";
            if (attachment.getExtension() != null)
                filename = "attachment" + attachment.getExtension();
        }
        return filename;
    }


    /**
     * get a unique file in the given directory (if file already exists a sequencial number will be appended to the filename
     * example: attachment_myfile.jpg -> attachment_myfile_1.jpg
     *
     * @param fileName      input filename
     * @param directoryFile parent directory dir to get unique file for
     * @return a unique file
     * @throws IOException if the file could not be created
     */
    public static File createUniqueFile(final String fileName, final File directoryFile) throws IOException {
        // check directory
        if (!directoryFile.exists() || !directoryFile.isDirectory())
            throw new IOException(directoryFile + " does not exist or is not a directory.");

        // check extension
        String extension = Files.getFileExtension(fileName);
        if (extension.length() > 0) extension = "." + extension;

        //strip extension
        int extensionIndex = fileName.lastIndexOf(extension);
        String pureFilename = fileName.substring(0, extensionIndex);

        File file;
        int iteration = 0;
        String iterationString = "";
        // The first try keeps the name, then _1, _2, … go before the extension: x.jpg, x_1.jpg,
        // x_2.jpg.
        do {
            if (iteration != 0) iterationString = "_" + iteration;
            file = new File(directoryFile, pureFilename + iterationString + extension);
            iteration++;
        } while (file.exists());
        // Canonical paths reject names whose parts, such as "../", resolve outside directoryFile.
        if (!isInsideDirectory(file, directoryFile))
            throw new IOException(file.getPath() + " is not inside " + directoryFile.getPath());
        // Fails if the name was taken after the exists loop; that surfaces as IOException.
        if (!file.createNewFile())
            throw new IOException("Could not createNewFile for " + file.getPath());
        return file;
    }

    private static boolean isInsideDirectory(final File file, final File directory) throws IOException {
        String dirPath = directory.getCanonicalPath();
        // The trailing separator stops "/data/out" from matching "/data/output/x".
        if (!dirPath.endsWith(File.separator)) dirPath = dirPath + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * extract genericAttachment to path
     *
     * @param path              path for extraction
     * @param genericAttachment attachment with default filename ans content
     * @return filePath of extracted file
     * @throws IOException          if file could not be extracted
     * @throws NullPointerException if filename from genericAttachment is null
     */
    public static String extractAttachment(final String path, GenericAttachment genericAttachment)
        throws IOException, NullPointerException {

        // Target is always a new unique file, so existing files are never overwritten.
        createDir(path);
        File extractedFile = createUniqueFile(genericAttachment.filename, new File(path));
        FileOutputStream out = new FileOutputStream(extractedFile);
        // Null contents throw NullPointerException here, after the empty target file has been
        // created.
        try {
            out.write(genericAttachment.contents);
        } finally {
            out.close();
        }
        return extractedFile.getPath();
    }


    /**
     * check if given amount of space in megabyte is available
     *
     * @param megaByte needed space in megabyte
     * @return true if space is available in storage
     */
    public static boolean checkExternalStorage(int megaByte) {
        // Returns false unless external storage is mounted read-write.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Block size times free blocks in MiB: 4096 * 25600 / 1048576 = 100.
        double freeMegs = (double) stat.getBlockSize() * stat.getAvailableBlocks() / (1024 * 1024);
        if (freeMegs >= megaByte) return true;
        else return false;
    }

    /**
     * make a temp file named fileName in given directory path
     *
     * @param activity    calling activity
     * @param path        path to store file
     * @param fileName    fileName for file
     * @param fileContent content of new file
     * @throws IOException            if file could not be created
     */
    public static File makeTempFile(final ExtractFileActivity activity, final String path,
                                    final String fileName, final String fileContent)
        throws IOException {
        createDir(path);
        File newFile = createUniqueFile(fileName, new File(path));
        // The platform default charset applies; false truncates rather than appends.
        FileWriter out = new FileWriter(newFile, false);
        try {
            out.write(fileContent);
        } finally {
            out.close();
        }
        return newFile;
    }
}
