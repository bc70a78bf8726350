/*
 * Builds one browser tab. For the tab's id it picks the last history URL, or the homepage when
 * there is none, from the bookmark and feed databases. It hands that URL to an AdvancedWebView
 * through an OwnBrowser chrome client, together with the connection-error, toolbar and loading
 * views. An ad banner is shown unless the app is purchased. The webview pauses and resumes with
 * the fragment, and onDestroyView drops the view references.
 */
package ui.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;

import fr.dalrovel.feedup.BillingActivity;
import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;
import app.browser.database.BookmarkDatabase;
import app.db.FeedDatabase;
import app.util.AppHelper;
import fr.dalrovel.feedup.ui.browser.OwnBrowser;

import im.delight.android.webview.AdvancedWebView;

public class BrowserFragment extends Fragment {
  /**
   * Tab title, kept only through setTitle and getTitle for other code to read.
   */
  private String title;

  /**
   * Tab snapshot, kept only through setBitmap and getBitmap.
   */
  private Bitmap bitmap;

  private View root;

  private AdvancedWebView tab_webview;

  private FrameLayout add_menu_container;

  private TextView webview_textview_connection;

  private ImageView webview_image_connection;

  private ImageButton open_button;

  private MaterialButton reload_webview;

  public BrowserFragment.BrowserFragmentListener browserFragmentListner;

  private SwipeRefreshLayout swipeContainer;

  private Context context;

  private BrowserFragment fragment;

  private ViewPager2 viewpager2;

  public Bitmap getBitmap() {
    return this.bitmap;
  }

  public String getTitle() {
    return this.title;
  }

  @SuppressLint(value = "SetJavaScriptEnabled")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Activity activity = requireActivity();
    Bundle arguments = getArguments();
    // The context field is assigned inside this call, so the databases, colors and the removeAds
    // lambda all use requireContext().
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context = requireContext());
    FeedDatabase feedDatabase = new FeedDatabase(context);
    root = inflater.inflate(R.layout.model_fragment_tabs_webview, container, false);
    EditText urlText = activity.findViewById(R.id.app_bar_title_url);
    TextView titleView = activity.findViewById(R.id.app_bar_title);
    String id;
    ProgressBar loadingBar;
    // With arguments, the tab position becomes the root view's id and the activity's loading bar
    // goes to the chrome client; without them the tab uses id "1" and gets no loading bar.
    if (arguments != null) {
      int position = arguments.getInt("position");
      id = arguments.getString("_id");
      root.setId(position);
      loadingBar = activity.findViewById(R.id.loading_bar_webview);
    } else {
      loadingBar = null;
      id = "1";
    }
    BookmarkDatabase bookmarkDatabase = new BookmarkDatabase(context);
    // The bookmark database is opened here and closed, with both cursors, once the start page is read.
    bookmarkDatabase.open(true);
    Cursor historyCursor = bookmarkDatabase.fetchLastHistory(id);
    feedDatabase.open();
    Cursor homepageCursor = feedDatabase.fetchHomepage(id);
    // start from the last visited page, or the homepage when there is no history
    String url = historyCursor.getCount() > 0 ? historyCursor.getString(0) : homepageCursor.getString(0);
    // homepage is always the feed value, even when url came from history, so OwnBrowser gets both
    // the start page and the homepage.
    String homepage = homepageCursor.getString(0);
    // The domain comes from the starting url, so for a tab with history it is the history page's
    // domain, not the homepage's.
    String domainName = AppHelper.getDomainName(url);
    // The cursors and both databases are closed before any view work; only the url, homepage and
    // domain strings are kept.
    historyCursor.close();
    homepageCursor.close();
    bookmarkDatabase.close();
    feedDatabase.close();
    webview_textview_connection = root.findViewById(R.id.webview_textview_connection);
    webview_image_connection = root.findViewById(R.id.webview_image_connection);
    swipeContainer = root.findViewById(R.id.swipeContainer);
    add_menu_container = root.findViewById(R.id.add_menu_container);
    // The first child is made fully transparent and pull-to-refresh is turned off, so the refresh
    // listener below runs only if something turns it back on.
    swipeContainer.getChildAt(0).setAlpha(0.0F);
    swipeContainer.setEnabled(false);
    swipeContainer.setOnRefreshListener(() -> {
      // The lambda captures the starting url, so a refresh reloads that page rather than the one
      // shown now, then stops the spinner at once.
      this.tab_webview.loadUrl(url);
      swipeContainer.setRefreshing(false);
    });
    // The refresh lambda reads tab_webview only when it runs, so assigning the field after
    // creating the lambda is enough.
    this.tab_webview = root.findViewById(R.id.tab_webview);
    reload_webview = root.findViewById(R.id.reload_webview);
    open_button = root.findViewById(R.id.open_button);
    // The button color comes from the "accent_color" preference, or from the colorAccent resource
    // when the key is missing.
    open_button.setBackgroundColor(preferences.getInt("accent_color", ContextCompat.getColor(context, R.color.colorAccent)));
    ImageView sendUrl = root.findViewById(R.id.send_url);
    LinearLayout adsLayout = root.findViewById(R.id.rectangle_ads);
    ImageButton removeAds = root.findViewById(R.id.remove_ads);
    // Looked up in the activity, not in root, because the action bar lies outside this fragment's
    // layout, as do urlText and titleView.
    LinearLayout actionBarContainer = requireActivity().findViewById(R.id.action_bar_container);
    // findViewById returns null when the layout has no such id; in that case no chrome client is
    // set.
    if (this.tab_webview != null) {
      this.tab_webview.setWebChromeClient(new OwnBrowser(activity, activity, url, webview_image_connection,
          webview_textview_connection, domainName, this.tab_webview, loadingBar, open_button, reload_webview,
          add_menu_container, homepage, true, actionBarContainer, sendUrl, titleView, urlText, null, null, id));
    }
    // The ad loads only while MainActivity.PURCHASED is false; otherwise adsLayout keeps the
    // visibility set in the layout.
    if (!MainActivity.PURCHASED) {
      AdView adView = root.findViewById(R.id.ad_view_bottom);
      adView.loadAd(new AdRequest.Builder().build());
      adsLayout.setVisibility(View.VISIBLE);
    }
    // The remove-ads button opens billing whatever the purchase state is.
    removeAds.setOnClickListener(view -> startActivity(new Intent(context, BillingActivity.class)));
    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing these after super.onDestroyView lets the old view tree be freed while the fragment
    // instance lives on, for example on the back stack; onCreateView sets them again.
    root = null;
    tab_webview = null;
    add_menu_container = null;
    reload_webview = null;
    webview_image_connection = null;
    webview_textview_connection = null;
    open_button = null;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public void onPause() {
    super.onPause();
    // The webview is paused together with the fragment; this relies on tab_webview being set, as
    // it is between onCreateView and onDestroyView.
    tab_webview.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // getView() is null when no view was created; the early return then skips resuming the webview
    // as well.
    if (getView() == null) {
      return;
    }
    // The root must be focusable and hold focus to receive the key events for the listener below.
    getView().setFocusableInTouchMode(true);
    getView().requestFocus();
    // the back key hides the tab pager when it is shown
    getView().setOnKeyListener((view, keyCode, event) -> {
      // Only ACTION_UP is checked, so a back press is handled once; with no pager set it returns
      // false and the back key falls through to default handling.
      if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
        if (viewpager2 != null) {
          viewpager2.setVisibility(View.GONE);
          return true;
        }
      }
      return false;
    });
    // The webview resumes after focus and the key listener are set up.
    tab_webview.onResume();
  }

  public void setBrowserFragmentListner(BrowserFragment.BrowserFragmentListener browserFragmentListner) {
    this.browserFragmentListner = browserFragmentListner;
  }

  public interface BrowserFragmentListener {
    void addTab();

    void openTabList(Bitmap bitmap, String title);

    void setUrl(String text);
  }
}
