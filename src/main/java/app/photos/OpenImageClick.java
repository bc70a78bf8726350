package app.photos;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a local image path to whatever app handles image views.
 */
public final class OpenImageClick implements View.OnClickListener {
    public final String path;
    public final Context context;

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // A file: URI may not leave the app, so the viewer gets a content URI it may read.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path)), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Throws ActivityNotFoundException if no installed app can view images.
        context.startActivity(intent);
    }

    public OpenImageClick(String path, Context context) {
        this.path = path;
        this.context = context;
    }
}
