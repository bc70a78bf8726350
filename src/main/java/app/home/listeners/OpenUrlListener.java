/*
 * Opens a fixed URL in whichever app handles a VIEW intent for it, starting that activity through
 * the owning fragment's context.
 */
package app.home.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class OpenUrlListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final String url;

    @Override
    public final void onClick(View view) {
        // startActivity throws ActivityNotFoundException when no installed app can handle the
        // parsed URI.
        this.fragment.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.url)));
    }

    public OpenUrlListener(HomeFragment homeFragment, String string) {
        this.fragment = homeFragment;
        this.url = string;
    }
}
