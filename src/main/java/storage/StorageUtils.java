package storage;

import android.content.Context;

import java.io.File;

/**
 * Folders for the app's files.
 */
public abstract class StorageUtils {

    /**
     * Path of a folder in the app's external files directory (internal files directory when no
     * external storage is available), created if missing.
     *
     * @param context Any context.
     * @param folderName Folder name inside the files directory.
     * @return The folder path, ending with {@link File#separator} so a file name can be appended.
     */
    public static String getFolderPath(Context context, String folderName) {
        File base = context.getExternalFilesDir(null);
        // Null when shared storage is not currently available.
        if (base == null) {
            base = context.getFilesDir();
        }
        // A null folderName returns the files directory itself.
        File folder = folderName == null ? base : new File(base, folderName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // e.g. base ".../files" and folder "x" give ".../files/x/".
        return folder.getAbsolutePath() + File.separator;
    }
}
