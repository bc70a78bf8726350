/*
 * Shows an action sheet for one feed entry that can download its media, copy its text, toggle it
 * as a favorite or delete it, and applies each choice to the database, the entry's row view and
 * the list adapter. The constructor takes the row's root view, its adapter position, its database
 * id, the adapter and an optional media URL. onCreateView opens the database, shows the optional
 * actions and wires up every handler, and onDestroyView closes that database again. Each handler
 * ends by dismissing the sheet, and pausing dismisses it too.
 */
package app.bottomsheet;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import anim.view.slide.SlideAnimator;

import app.db.FeedDatabase;
import app.feed.adapter.FeedAdapter;
import app.util.AppHelper;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

/** Activity more menu layout **/

public class MoreBottomSheet extends BottomSheetDialogFragment {

    /**
     * Assigned in onCreateView, so it is null until the view has been created.
     */
    public FeedDatabase dbManager;
    /**
     * The list row of the entry, not the sheet's own layout; the entry text and the favorite star
     * are looked up inside it.
     */
    private final View root;
    /**
     * Database key of the entry, used for the favorite lookup, the favorite update and the delete.
     */
    private final int id;
    /**
     * Adapter position passed to notifyItemRemoved when the entry is deleted.
     */
    private final int pos;
    private final FeedAdapter adapter;
    /**
     * URL of the entry's media; when it is null or empty the download action is never shown.
     */
    private final String media;
    public final FragmentActivity activity;
    private Context context;
    private SharedPreferences sharedPref;

    public MoreBottomSheet(View root, FragmentActivity activity, int pos, int id, FeedAdapter adapter, String media) {
        this.root = root;
        this.activity = activity;
        this.id = id;
        this.pos = pos;
        this.adapter = adapter;
        this.media = media;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_bottom_sheet_more, container, false);
        // Read from the row rather than from the sheet, so the copy action reflects what the list
        // currently displays.
        TextView content = root.findViewById(R.id.content);

        context = requireContext();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The database is opened once per view creation, every action in this sheet reuses this
        // connection, and it is closed with the view.
        dbManager = new FeedDatabase(getActivity());
        dbManager.open();

        LinearLayout downloadMedia = v.findViewById(R.id.download_media);
        LinearLayout copyActivity = v.findViewById(R.id.copy_activity);

        // The copy row is made visible only when the row's text has at least one character.
        if (content.getText().length() > 0)
            copyActivity.setVisibility(View.VISIBLE);

        if (media != null && !media.isEmpty()) {
            downloadMedia.setVisibility(View.VISIBLE);
            downloadMedia.setOnClickListener(v12 -> {
                // Each of the three outcomes (no network, enqueued, exception while building or
                // enqueuing the request) shows its own snackbar, and then the sheet is dismissed.
                if (AppHelper.isNetworkConnected(context)) {
                    try {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(media));
                        request.setTitle(getString(R.string.media_downloaded));
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        // The file name is guessed from the URL, and the download is saved under
                        // that name in the public Downloads directory.
                        String name = URLUtil.guessFileName(media, null, MimeTypeMap.getFileExtensionFromUrl(media));
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
                        DownloadManager manager = (DownloadManager) requireActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                        manager.enqueue(request);
                        ((MainActivity) context).snackBar(getString(R.string.media_downloaded), R.color.valid, R.drawable.outline_file_download_24_white);
                    } catch (Exception e) {
                        ((MainActivity) context).snackBar(getString(R.string.error_occurred), R.color.red, R.drawable.outline_highlight_off_24);
                    }
                } else
                    ((MainActivity) requireContext()).snackBar(getString(R.string.no_internet_connection), R.color.deep_orange, R.drawable.outline_info_24);
                dismiss();
            });
        }

        // A row count above zero means the entry is already a favorite, so the label switches to
        // the removal text. This same cursor object is handed to toggleFavorite on click.
        Cursor getFavorite = dbManager.getFavorite(id);

        if (getFavorite.getCount() > 0) {
            TextView favoriteText = v.findViewById(R.id.favorite_text);
            favoriteText.setText(getText(R.string.remove_from_favorites));
        }

        LinearLayout addFavoriteActivity = v.findViewById(R.id.add_favorites_activity);
        addFavoriteActivity.setOnClickListener(v1 -> toggleFavorite(getFavorite, v1));
        getFavorite.close();

        LinearLayout deleteActivity = v.findViewById(R.id.delete_activity);
        deleteActivity.setOnClickListener(this::deleteActivity);

        copyActivity.setOnClickListener(v13 -> {
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", content.getText());
            clipboard.setPrimaryClip(clip);
            ((MainActivity) context).snackBar(getString(R.string.copied_text), R.color.valid, R.drawable.outline_content_copy_24);
            dismiss();
        });

        return v;
    }

    public void toggleFavorite(Cursor favorites, View v) {
        Cursor getFavoriteCount = dbManager.countFav();
        // With 50 or more favorites counted and no purchase, only the pro dialog appears. Because
        // the check comes before the add/remove branch, removals are blocked the same way.
        if (getFavoriteCount.getCount() >= 50 && !MainActivity.PURCHASED)
            AppHelper.showProDialogNeeded(activity, sharedPref, getString(R.string.you_cant_add_more_favorites));
        else {
            ImageView favorite = root.findViewById(R.id.favorite);

            // No favorite row means add: the flag is set to "1" and the star is shown. Otherwise
            // the flag is set to an empty string.
            if (favorites.getCount() == 0) {
                dbManager.setFavorite(id, "1");
                favorite.setBackgroundResource(R.drawable.outline_star_24);
                favorite.setVisibility(View.VISIBLE);
                ((MainActivity) context).snackBar(getString(R.string.added_to_favorites), R.color.valid, R.drawable.outline_star_24);
            } else {
                dbManager.setFavorite(id, "");

                // When the "favorites" preference is true, the whole row is run through
                // SlideAnimator with target 0 and zero duration instead of only hiding the star.
                if (sharedPref.getBoolean("favorites", false)) {
                    SlideAnimator collapseAndRemove = new SlideAnimator(root);
                    collapseAndRemove.animate = true;
                    collapseAndRemove.setTarget(0);
                    collapseAndRemove.setDuration(0L);
                    collapseAndRemove.start();
                } else {
                    favorite.setVisibility(View.GONE);
                    favorite.setBackgroundResource(R.drawable.outline_star_24);
                    ((MainActivity) context).snackBar(getString(R.string.removed_from_favorites), R.color.valid, R.drawable.outline_highlight_off_24);
                }
            }
        }
        // The count cursor is closed after both branches, before the sheet is dismissed.
        getFavoriteCount.close();
        dismiss();
    }

    public void deleteActivity(View v) {
        // The record is deleted before any UI work. Failures in the row removal inside the try
        // only print a trace and do not skip the code below.
        dbManager.deleteRecord(id);
        try {
            adapter.notifyItemRemoved(pos);
            SlideAnimator collapseAndRemove = new SlideAnimator(root);
            collapseAndRemove.animate = true;
            collapseAndRemove.setTarget(0);
            collapseAndRemove.setDuration(0L);
            collapseAndRemove.start();
            ((MainActivity) context).snackBar(getString(R.string.activity_deleted), R.color.valid, R.drawable.outline_done_24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A full refresh runs even when the targeted removal above threw; the page lists its
        // records again, so the deleted one leaves the list.
        adapter.notifyDataSetChanged();
        ((MainActivity) context).refresh();
        dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause keeps the sheet from staying open after the user leaves the screen.
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the connection opened in onCreateView.
        dbManager.close();
    }
}
