/*
 * Maps a file name in a private folder to a content URI and back. getUriForFile builds the URI
 * from the file name alone, and each provider call rebuilds the file from the URI's last segment
 * inside the download folder. The type is always the APK MIME type.
 */
package com.fenterex.lib.utils.fileprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the downloaded update to the package installer as content://&lt;package&gt;.ls.updateprovider/&lt;file name&gt;.
 * It serves the files of getDownloadDir only, read-only; the manifest declares it unexported, with
 * grantUriPermissions, so the install intent's read grant opens it.
 */
public class LSUpdateProvider extends ContentProvider {

    /**
     * Must equal the authority the manifest declares for this provider; for example, package
     * com.example.game gives com.example.game.ls.updateprovider.
     */
    private static String authority(Context context) {
        return context.getPackageName() + ".ls.updateprovider";
    }

    public static File getDownloadDir(Context context) {
        // mkdirs runs on every call and its result is ignored, so the returned folder may not
        // exist if creation failed.
        File dir = new File(context.getFilesDir(), "ls_update");
        dir.mkdirs();
        return dir;
    }

    public static Uri getUriForFile(Context context, File file) {
        // Only the name is kept, so the file has to sit directly in getDownloadDir for openFile to
        // find it.
        return new Uri.Builder().scheme("content").authority(authority(context)).appendPath(file.getName()).build();
    }

    private File fileOf(Uri uri) {
        return new File(getDownloadDir(getContext()), uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // mode is ignored, and a missing file throws FileNotFoundException.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileOf(uri);
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // projection is ignored; a missing file still yields a row, with size 0 from File.length.
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The same type is returned for every URI, so the installer treats the file as a package.
        return "application/vnd.android.package-archive";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
