/*
 * Click handler that opens the inline URL entry for a new feed, but only while the saved-feed
 * count is under the free limit. It counts entries in the "rss_feeds" preference. With fewer than
 * five entries, or when MainActivity.PURCHASED is set, it swaps the add row for the URL row,
 * focuses the input, shows the keyboard and swaps the add icon for the close icon. Otherwise it
 * shows the pro dialog instead.
 */
package app.feeds.list;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.AppHelper;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

public final class AddFeedClickListener implements View.OnClickListener {

    public AddFeedClickListener(RssFragment rssFragment, SharedPreferences sharedPreferences, LinearLayout linearLayout, LinearLayout linearLayout2, EditText editText, ImageView imageView, ImageView imageView2) {
        super();
        this.fragment = rssFragment;
        this.prefs = sharedPreferences;
        this.addFeedLayout = linearLayout;
        this.urlLayout = linearLayout2;
        this.urlInput = editText;
        this.addButton = imageView;
        this.closeButton = imageView2;
    }

    @Override
    public final void onClick(View view) {
        // String.split drops trailing empty strings, so each stored entry, which ends with
        // "&delimiters;", counts once, while an empty preference still gives length 1; four saved
        // feeds give 4 and pass, five give 5 and are refused.
        int size = this.prefs.getString("rss_feeds", "").split("&delimiters;").length;
        if (size < 5 || MainActivity.PURCHASED) {
            this.addFeedLayout.setVisibility(View.GONE);
            this.urlLayout.setVisibility(View.VISIBLE);
            this.urlInput.requestFocus();
            AppHelper.showKeyboard(this.fragment.activity, this.urlInput);
            this.addButton.setVisibility(View.INVISIBLE);
            this.closeButton.setVisibility(View.VISIBLE);
            return;
        }
        // A refused add leaves the layouts untouched and only shows the pro dialog with the
        // more-feeds message.
        AppHelper.showProDialogNeeded(this.fragment.getActivity(), this.prefs, this.fragment.getString(R.string.pro_needed_for_more_feeds));
    }

    public final RssFragment fragment;
    public final SharedPreferences prefs;
    public final LinearLayout addFeedLayout;
    public final LinearLayout urlLayout;
    public final EditText urlInput;
    public final ImageView addButton;
    public final ImageView closeButton;
}
