package app.photos;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Hands a local image path to whatever app handles image views.
 */
public final class OpenImageClick implements View.OnClickListener {
    public final String path;
    public final Context context;

    @Override
    public final void onClick(View view) {
        String path = this.path;
        Context context = this.context;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse("file://" + path), "image/*");
        // Throws ActivityNotFoundException if no installed app can view images.
        context.startActivity(intent);
    }

    public OpenImageClick(String path, Context context) {
        this.path = path;
        this.context = context;
    }
}
