/*
 * Shows a record's photos as a grid of thumbnails. A tapped photo opens either in a fullscreen
 * dialog you can swipe through or in an external viewer app. One cursor feeds both the grid and
 * the fullscreen pager: column 0 holds the photo id and column 1 the image path, so each reader
 * moves the cursor to its own row before it reads. When a thumbnail fails to load, that photo is
 * deleted from the database, and the record idp is deleted too once it has no photos left.
 */
package app.photos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.db.FeedDatabase;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import fr.dalrovel.feedup.R;

/**
 * Binds each cell from the cursor row at its position.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
    /**
     * Static, so every adapter and showPhoto share one instance; the constructor and showPhoto
     * each overwrite it.
     */
    private static SharedPreferences sharedPref;
    /**
     * Item count given by the caller; onCreateViewHolder also uses it to pick the cell layout and
     * thumbnail size.
     */
    private final int nbItems;
    private final Context context;
    private final Cursor mData;
    private final LayoutInflater mInflater;
    private final Activity activity;
    private final PhotoAdapter adapter;
    private ClickListener mClickListener;
    /**
     * Id of the record whose photos are shown; it must parse as a long, because a failed load may
     * delete that record.
     */
    private final String idp;
    /**
     * Thumbnail edge in pixels, set by onCreateViewHolder before any bind reads it.
     */
    private int size;
    /**
     * Path of the most recently bound cell, which is what getItem returns.
     */
    private String image;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView photo_item;
        /**
         * Image path of the bound row, set in onBindViewHolder and used when the cell is tapped.
         */
        public String path;

        public ViewHolder(View view) {
            super(view);
            this.photo_item = view.findViewById(R.id.photo_item);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps do nothing until a listener is set; the listener has no methods, so it is only
            // tested for null.
            if (PhotoAdapter.this.mClickListener != null) {
                PhotoAdapter.sharedPref.edit().putBoolean("from_intent", true).apply();
                // This key is the one DefaultGalleryToggle writes for pid 1. Unchecking removes
                // it, so the default false selects the fullscreen dialog.
                if (!PhotoAdapter.sharedPref.getBoolean("default_gallery_1", false)) {
                    // getBindingAdapterPosition gives the tapped cell's row, so the pager opens on
                    // that photo.
                    PhotoAdapter.showPhoto(new Dialog(PhotoAdapter.this.context, R.style.FullscreenPhoto), this.path, PhotoAdapter.this.context, PhotoAdapter.this.activity, PhotoAdapter.this.mData, this.getBindingAdapterPosition());
                } else {
                    new OpenImageClick(this.path, PhotoAdapter.this.activity).onClick(view);
                    PhotoAdapter.sharedPref.edit().putBoolean("intent", true).apply();
                }
            }
        }
    }

    /**
     * setContentView must come first, because the findViewById calls search that layout. The pager
     * reads the same cursor and starts at position, but the open button always opens str, whatever
     * page is showing. Dismissing restores the photos status bar colour; cancelling calls
     * MainActivity.resetStatusBar, so context must be a MainActivity.
     */
    public static void showPhoto(Dialog dialog, String str, Context context, Activity activity, Cursor mData, int position) {
        Window window = activity.getWindow();
        dialog.setContentView(R.layout.dialog_fullscreen_photo);
        ViewPager viewPager = dialog.findViewById(R.id.photo);
        ImageButton backButton = dialog.findViewById(R.id.imv_back);
        ImageButton openButton = dialog.findViewById(R.id.image_open);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        dialog.setOnDismissListener(new StatusBarResetOnDismiss(activity));
        backButton.setOnClickListener(new DismissAndResetClick(dialog, activity));
        openButton.setOnClickListener(new OpenImageClick(str, context));
        viewPager.setAdapter(new PhotoPagerAdapter(mData, context));
        viewPager.setCurrentItem(position);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setOnCancelListener(new StatusBarResetOnCancel(context));
        dialog.show();
    }

    @SuppressLint({"CheckResult", "SetTextI18n"})
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Column 1 holds the image path and column 0 the photo id; the cursor is moved to the
        // cell's row first, since the fullscreen pager moves the same cursor.
        mData.moveToPosition(position);
        this.image = mData.getString(1);
        viewHolder.path = image;
        final String id = mData.getString(0);
        RequestBuilder<Drawable> request = Glide.with(this.activity).load(image);
        // Each thumbnail is decoded at size by size and cropped. A half-resolution thumbnail loads
        // first, and broken_image shows on failure.
        RequestBuilder<Drawable> builder = request.override(size, size).centerCrop().placeholder(R.drawable.placeholder)
                .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Drop the missing photo, and the record once it has no photos left
                FeedDatabase feedDatabase = new FeedDatabase(PhotoAdapter.this.context);
                feedDatabase.open();
                // The photos are counted after this one is removed, so a record whose last photo
                // is deleted here goes too.
                feedDatabase.deletePhoto(id);
                Cursor photosLeft = feedDatabase.countPhotos(idp);
                if (photosLeft.getCount() == 0) {
                    // Long.parseLong throws NumberFormatException if idp is not a decimal number.
                    feedDatabase.deleteRecord(Long.parseLong(idp));
                }
                photosLeft.close();
                feedDatabase.close();
                // Returning false lets Glide go on to show the error drawable.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide set the drawable on the view as usual.
                return false;
            }
        }).thumbnail(0.5f).error(R.drawable.broken_image);

        // Neither the memory cache nor the disk cache is used, so every bind reads the file again
        // from its path.
        RequestBuilder<Drawable> options = builder.apply(RequestOptions.skipMemoryCacheOf(true)).diskCacheStrategy(DiskCacheStrategy.NONE);
        options.centerCrop().into(viewHolder.photo_item);
    }

    @Override
    public int getItemCount() {
        return nbItems;
    }

    @Override
    public PhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        int layout;
        // Example: 1 photo gives model_view_photos_1 at 1350 px; 3 photos give model_view_photos_2
        // at 650 px; 5 or more give model_view_photos_3 at 450 px.
        if (nbItems == 1) {
            layout = R.layout.model_view_photos_1;
            this.size = 1350;
        } else if (nbItems < 5) {
            layout = R.layout.model_view_photos_2;
            this.size = 650;
        } else {
            layout = R.layout.model_view_photos_3;
            this.size = 450;
        }
        return new ViewHolder(mInflater.inflate(layout, viewGroup, false));
    }

    public PhotoAdapter(Context context, Cursor _data, int images, SharedPreferences shared, Activity activity, String idp) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = _data;
        this.context = context;
        this.nbItems = images;
        this.adapter = this;
        sharedPref = shared;
        this.activity = activity;
        this.idp = idp;
    }

    /**
     * Returns the path of whichever cell was bound last, not of a chosen position; it is null
     * before the first bind.
     */
    public String getItem() {
        return image;
    }

    public void setClickListener(ClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    public static class PhotoPagerAdapter extends PagerAdapter {
        /**
         * Static, so creating a new PhotoPagerAdapter swaps the cursor for every existing one.
         */
        private static Cursor sPhotos;
        public final Context context;

        public PhotoPagerAdapter(Cursor cur, Context co) {
            sPhotos = cur;
            this.context = co;
        }

        @Override
        public int getCount() {
            // The page count comes from the cursor's rows, not from PhotoAdapter's nbItems.
            return sPhotos.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoview = new PhotoView(container.getContext());
            // Moves the cursor shared with PhotoAdapter, which moves it back to a cell's row
            // before it binds that cell.
            sPhotos.moveToPosition(position);
            RequestBuilder<Drawable> builder = Glide.with(context)
                    .load(sPhotos.getString(1))
                    .skipMemoryCache(true)
                    .centerCrop();
            // Fullscreen images cross-fade in over 300 ms and, like the thumbnails, bypass both
            // caches.
            DrawableTransitionOptions transition = DrawableTransitionOptions.withCrossFade(300);
            builder.transition(transition).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.broken_image).into(photoview);
            container.addView(photoview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoview;
        }
    }

    /**
     * Has no methods; PhotoAdapter only checks whether one was set.
     */
    public interface ClickListener {
    }
}
