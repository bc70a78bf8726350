/*
 * Saves favicons as PNG files under the app's private files directory, keyed by the host of the
 * page url, so pages on one host share a single icon file.
 */
package app.browser.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Favicons of saved pages, one PNG file per host in the app's files/favicons folder.
 */
public class FaviconStore {

    private final File folder;

    public FaviconStore(Context context) {
        folder = new File(context.getFilesDir(), "favicons");
    }

    public void addFavicon(String url, Bitmap icon) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (icon == null || host == null) return;
        // Creates the folder on first use; an existing file for the host is overwritten.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, host + ".png"))) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write is only logged.
            e.printStackTrace();
        }
    }
}
