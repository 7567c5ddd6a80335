/*
 * saveView draws the view onto a new ARGB_8888 bitmap, writes it as a timestamped PNG, closes the
 * file, then asks MediaScannerConnection to index it and returns the File. An IOException from
 * creating or writing the file reaches the caller, and the scan finishes asynchronously after the
 * method returns.
 */
package com.fenterex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what a view (or a web view's page) shows as a PNG in the shared Pictures folder, where the
 * gallery finds it. Needs WRITE_EXTERNAL_STORAGE below Android 10.
 */
public final class ImageSaver {

    public static File saveView(Context context, View view) throws IOException {
        // Uses the view's current size, so the view must already be laid out; a width or height of
        // 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored; if the folder can't be made, the FileOutputStream below
        // throws instead.
        dir.mkdirs();
        // The package name plus the millisecond time keeps successive saves from overwriting each
        // other.
        File file = new File(dir, context.getPackageName() + "_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file;
    }
}
