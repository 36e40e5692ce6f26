/*
 * File-system helpers: one creates and returns a directory path under external storage, one checks
 * whether that storage is mounted, and one turns a file or content Uri into a file-system path.
 */
package com.example.weight.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {
    public static String getFilePath(Context context, String dir) {
        // dir is joined directly onto the storage root, so "/pics" yields "<root>/pics/"; the
        // result of mkdirs is ignored and the path is returned either way.
        File file = new File(Environment.getExternalStorageDirectory() + dir);
        file.mkdirs();
        return file.getAbsolutePath() + File.separator;
    }

    public static boolean isExistsSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getPath(Context context, Uri uri) {
        // A file Uri already carries the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor; the method returns null when there is no row
            // or no DATA column, or when the query throws.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    return index < 0 ? null : cursor.getString(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
