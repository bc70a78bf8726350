package fr.dalrovel.feedup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.navigation.NavigationView;
import com.secureprefs.SecurePreferences;

import anim.view.slide.SlideAnimator;

import app.db.FeedDatabase;
import app.feed.CalendarImporter;
import app.feed.MeteoHelper;
import app.feed.TwitchFetcher;
import app.util.ActivityVisibility;
import app.util.AppHelper;

import fr.dalrovel.feedup.browser.activity.BrowserActivity;
import fr.dalrovel.feedup.categories.Photos;
import fr.dalrovel.feedup.services.AppBroadcastReceiver;
import fr.dalrovel.feedup.ui.onboarding.OnboardActivity;
import fr.dalrovel.feedup.ui.browser.OwnBrowser;

import im.delight.android.webview.AdvancedWebView;

import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    private RefreshListener listener;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private NavController navController;
    private LinearLayout content_loader;
    private NotificationManagerCompat notificationManager;
    private Activity activity;
    private Context context;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor sharedPrefEdit;
    private Handler handler;
    private BroadcastReceiver receiver;
    public static int DEFAULT_STATUS_BAR_COLOR;
    public static boolean PURCHASED;
    private SwitchCompat switch_theme;
    public boolean theme;
    public boolean doubleBackToExitPressedOnce = false;
    public boolean uriCheckedTwitch = false;
    public boolean uriCheckedPlugin = false;
    private static final int SPEECH_REQUEST_CODE = 1;

    public interface RefreshListener {
        void refresh();
    }

    /**
     * Does nothing until a listener is set.
     */
    public void refresh() {
        if (listener != null) listener.refresh();
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Collapses the view to height 0 over 300 ms.
     */
    public static void animateLayout(ConstraintLayout view) {
        SlideAnimator animator = new SlideAnimator(view);
        animator.animate = true;
        animator.setTarget(0);
        animator.setDuration(300);
        animator.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        context = getApplicationContext();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPrefEdit = sharedPref.edit();
        // On first run only onboarding is started and onCreate returns early. Every field set
        // after this line stays null, which is why onDestroy checks receiver for null.
        if (!sharedPref.getBoolean("first_launched", false)) { //First run: onboarding before anything else
            startActivity(new Intent(this, OnboardActivity.class));
            finish();
            return;
        }
        // The theme has to be applied before setContentView so the inflated views pick it up.
        AppHelper.onActivityCreateSetTheme(this, sharedPref);
        setContentView(R.layout.activity_main_app);
        activity = this;

        long currentDateTime = System.currentTimeMillis();
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Purchase state is keyed by ANDROID_ID. It is static, so every instance and every class
        // reading it shares one value.
        PURCHASED = new SecurePreferences(context).getBoolean("pro_version_purchased_"+ android_id, false); //use this to enable premium features
        theme = sharedPref.getBoolean("theme", false); //false = light, true = dark
        DEFAULT_STATUS_BAR_COLOR = context.getColor(theme ? R.color.dark : R.color.white);

        receiver = new AppBroadcastReceiver();
        IntentFilter filter = new IntentFilter("fr.dalrovel.feedup");
        registerReceiver(receiver, filter);

        // A builder with no detections replaces any earlier VM policy, so no VM violations are
        // reported.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        drawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed: the drawer cannot be swiped open by the user.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        navigationView = findViewById(R.id.nav_view);
        FeedDatabase db = new FeedDatabase(context);
        db.open();

        content_loader = findViewById(R.id.content_loader);
        final String DATE_FORMAT_A = "dd/LL/yyyy";
        final String DATE_FORMAT_B = "yyyy/dd/LL";
        // The string is only compared for equality with the stored "daily" value, so it just needs
        // to stay stable. A locale change alters it and reruns the daily block once.
        String dateFormat = Locale.getDefault().getLanguage().equals("fr") ? DATE_FORMAT_A : DATE_FORMAT_B;
        String todayDate = new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(currentDateTime);

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = navHostFragment.getNavController();

        // "daily" is written last. If the quote insert throws, the exception is caught and the day
        // is still marked as done. The db is closed on both branches.
        if (!sharedPref.getString("daily", "").equals(todayDate)) { //Triggered every day : meteo and add quote
            Cursor meteo = db.isActivePlugin("8");
            if (meteo.getCount() > 0) {
                // The fetch runs off the main thread and receives the activity.
                new Thread(() -> {
                    String meteo_city = sharedPref.getString("meteo_city", "New-York, United States");
                    MeteoHelper.getMeteo(meteo_city, sharedPref, activity);
                }).start();
            }
            meteo.close();
            try {
                db.insertQuote(currentDateTime);
            } catch (Exception e) { e.printStackTrace(); }
            sharedPrefEdit.remove("from_intent").apply();
            db.close();
            sharedPref.edit().putString("daily", todayDate).apply();
        } else db.close();

        //Open the settings fragment when this boolean is set to true
        if (sharedPref.getBoolean("change_color", false)) { navController.navigate(R.id.nav_settings); }

        // Launch extras go through the same path as later intents. This needs navController and
        // navigationView, so it must stay after they are assigned.
        onNewIntent(getIntent());

        notificationManager = NotificationManagerCompat.from(context);
        createNotificationChannel(context);
        AppHelper.setSynchronization(context, null, sharedPref);

        Intent intent = getIntent(); //Receive share plain text from other app
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            // The db was closed above, so it is reopened for this lookup.
            db.open();
            Cursor notes = db.isActivePlugin("5");
            if ("text/plain".equals(type) && notes.getCount() > 0) {
                sharedPref.edit().putString("group", "|0|").apply();
                AppHelper.showNoteForm(activity, activity, sharedPref, "", sharedText);
            }
            notes.close();
            db.close();
        }

        if (sharedPref.getBoolean("showNoteForm", false)) {
            AppHelper.showNoteForm(activity, activity, sharedPref, "", "");
        }

    }

    public void resetStatusBar() {
        // An empty pid uses the default color. A pid longer than 6 characters is looked up under
        // "<pid>_color", falling back to "0". A shorter pid is itself the index into colorsArray,
        // so pid "3" gives colorsArray[3]. Either way the value must parse as an int.
        int statusBarColor = sharedPref.getString("pid","").isEmpty() ? DEFAULT_STATUS_BAR_COLOR : activity.getColor(AppHelper.colorsArray[Integer.parseInt(sharedPref.getString("pid", "").length() > 6 ? sharedPref.getString(sharedPref.getString("pid", "") +"_color" , "0") : sharedPref.getString("pid", ""))]);
        getWindow().setStatusBarColor(statusBarColor); //Reset status bar color
    }

    public void snackBar(String text, int color, int img) {
        ConstraintLayout snackConst = findViewById(R.id.snackbar_include);
        TextView textSnack = findViewById(R.id.snackbar_text);
        LinearLayout snackBarLayout = findViewById(R.id.snackbar);
        textSnack.setText(text);

        int defaultColor = MaterialColors.getColor(snackBarLayout, R.attr.colorOnBackground);
        snackBarLayout.setBackgroundColor(color != 0 ? getColor(color) : defaultColor);

        ImageView image_snack = findViewById(R.id.snackbar_icon);
        if (img != 0) image_snack.setImageResource(img);
        // White text and icon only when a background color is passed. Otherwise the theme color is
        // kept.
        if (color != 0) {
            textSnack.setTextColor(getColor(R.color.white));
            image_snack.setColorFilter(getColor(R.color.white));
        }

        // Screens taller than 1000 px get targets of 180, or 272 for text over 45 characters.
        // Smaller screens get 90 or 172. For example, 50 characters on a 1920 px screen gives 272.
        int height = getResources().getDisplayMetrics().heightPixels;
        int dp = 180;
        if (height > 1000) {
            dp = (text.length() > 45) ? 272 : 180;
        } else {
            dp = (text.length() > 45) ? 172 : 90;
        }
        // The slide only starts when the bar is collapsed. A call while it is showing just updates
        // text, color and icon. The bar collapses again 1500 ms later.
        if (snackConst.getHeight() == 0) {
            SlideAnimator animator = new SlideAnimator(snackConst);
            animator.animate = true;
            animator.setTarget(dp);
            animator.setDuration(300);
            animator.start();
            handler.postDelayed(() -> animateLayout(snackConst), 1500);
        }
    }

    /**
     * The channel id comes from a string resource. Creating a channel whose id already exists does
     * not duplicate it, so calling this on every create is fine.
     */
    public static void createNotificationChannel(Context context) {
        String idNotification = context.getString(R.string.notify_reminder);
        String title = "Feedup notifications";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = new NotificationChannel(idNotification, title, importance);
        String descriptionNotification = "Feedup notifications";
        notificationChannel.setDescription(descriptionNotification);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private void resetBackPressed() {
        doubleBackToExitPressedOnce = false;
    }

    /**
     * This signature matches DialogInterface.OnClickListener, so it can be used as a method
     * reference.
     */
    public static void dismissDialog(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onBackPressed() {

        // Back is handled in this order: a stored back_to destination, then leaving a group for
        // home, then double-press to exit.
        int backTo = sharedPref.getInt("back_to", 0);

        if (backTo != 0) {
            // Navigation errors are swallowed. back_to is removed regardless, so one bad id cannot
            // block back.
            try { navController.navigate(backTo); } catch (Exception e) { }
            sharedPrefEdit.remove("back_to").apply();
        } else {
            if (!sharedPref.getString("group", "").isEmpty()) {
                sharedPrefEdit.putString("group", "").apply();
                navController.navigate(R.id.nav_home);
            } else {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    // finishAffinity closes every activity in this task, not just this one.
                    finishAffinity();
                    return;
                }
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(context, getString(R.string.back_again), Toast.LENGTH_SHORT).show();
                // The second press must come within 2000 ms.
                handler.postDelayed(this::resetBackPressed, 2000);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These transient keys are also cleared in onStop, so they never outlive the visible
        // session.
        sharedPref.edit()
                .remove("announce_new_content")
                .remove("search")
                .remove("search_term")
                .remove("back_to").apply();
        ActivityVisibility.setIsVisible(false);
        // receiver is null when onCreate returned early for onboarding.
        if (receiver != null) unregisterReceiver(receiver);
        navigationView = null;
        drawerLayout = null;

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle extras = intent.getExtras();
        // onResume consumes this flag, so a data URI is processed at most once per delivered
        // intent.
        sharedPref.edit().putBoolean("new_intent", true).apply();
        if (extras != null) {
            if (extras.containsKey("from_notification")) { //app opened from click on notification
                // Opening from a notification resets period, filters and group before showing the
                // activity list.
                sharedPrefEdit.putString("period", getString(R.string.since_week))
                        .remove("favorites")
                        .remove("notes")
                        .remove("search")
                        .putString("group", "|0|")
                        .putBoolean("temp_save_tab", true)
                        .apply();
                navController.navigate(R.id.nav_activities);
                ViewParent viewParent = navigationView.getParent();
                if (viewParent instanceof DrawerLayout) {
                    ((DrawerLayout) viewParent).closeDrawer(navigationView);
                }
            } else if (extras.containsKey("from_shortcut")) {
                startActivity(new Intent(this, BrowserActivity.class));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityVisibility.setIsVisible(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. Codes 1 and 4 also activate a plugin and import
        // data. Any grant sets category_active_<code>, and a denial removes it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FeedDatabase db = new FeedDatabase(activity);
            db.open();
            if (requestCode == 1 || requestCode == 4) {
                if (requestCode == 1) {
                    db.activatePlugin("9");
                    sharedPref.edit().putBoolean("category_active_1", true).apply();
                    // The tab position is computed after activation so it includes the new plugin.
                    sharedPref.edit().putInt("tab_position_|0|", db.getPluginPosition(null, "1", sharedPref.getString("group", "|0|"), false)).apply();
                    Photos.getImages(context, sharedPref);
                } else if (requestCode == 4) {
                    db.activatePlugin("13");
                    sharedPref.edit().putBoolean("category_active_4", true).apply();
                    sharedPref.edit().putInt("tab_position_|0|", db.getPluginPosition(null, "4", sharedPref.getString("group", "|0|"), false)).apply();
                    CalendarImporter.getEvents(context, sharedPref);
                }
            }
            sharedPrefEdit.putBoolean("category_active_"+requestCode, true).apply();
            db.close();
        } else {
            sharedPrefEdit.remove("category_active_"+requestCode).apply();
            AppHelper.displayNeverAskAgainDialog(activity);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        notificationManager.cancel(89);
        ActivityVisibility.setIsVisible(true);
        // setSwitchTheme sets from_intent so the resume after a theme change skips one refresh.
        // The flag is cleared here.
        if (!sharedPref.getBoolean("from_intent", false)) {
            if (listener != null) listener.refresh();
        } else {
            sharedPrefEdit.remove("from_intent").apply();
        }

        Uri uri = getIntent().getData();
        // The flag is cleared before restarting, so the recreated activity does not restart again.
        // Restarting reruns onCreate, which rereads PURCHASED.
        if (sharedPref.getBoolean("from_billing", false)) {
            sharedPref.edit().putBoolean("from_billing", false).apply();
            Intent refresh = getIntent();
            finish();
            startActivity(refresh);
        } else {
            if (uri != null && sharedPref.getBoolean("new_intent", false)) {
                sharedPref.edit().putBoolean("new_intent", false).apply();
                FeedDatabase db = new FeedDatabase(context);
                db.open();
                // These per-instance flags stop the same link from being handled twice, even if
                // new_intent is set again.
                if (uri.toString().contains("www.plugins.example/twitch") && !uriCheckedTwitch) {
                    // A token is the text between "access_token=" and "&scope=", so
                    // "...access_token=abc&scope=x" stores "abc". Without "&scope=" the whole rest
                    // is kept. Without "access_token=" splittwo is {null} and the error snackbar
                    // shows.
                    String[] uriSplit = uri.toString().split("access_token=");
                    String[] splittwo = uriSplit.length > 1 ? uriSplit[1].split("&scope=") : new String[]{null};
                    if (splittwo[0] != null) {
                        sharedPrefEdit.putString("twitch_token", splittwo[0]).apply();
                        TwitchFetcher.getTwitch(context, sharedPref);
                        sharedPref.edit().putInt("tab_position_|0|", db.getPluginPosition(null, "14", sharedPref.getString("group", "|0|"), false))
                                .putString("group", "|0|")
                                .apply();
                        showLoaderContent(getWindow(), activity, 10000);
                        snackBar(getString(R.string.login_successfully), R.color.valid, R.drawable.outline_done_24);
                    } else {
                        snackBar(getString(R.string.error_occurred), R.color.red, R.drawable.outline_highlight_off_24);
                    }
                    uriCheckedTwitch = true;
                } else if (uri.toString().contains("www.plugins.example/plugin") && !uriCheckedPlugin) {
                    @SuppressLint("Recycle") Cursor cursorCount = db.countWebPlugins();
                    if (!PURCHASED && cursorCount.getInt(0) > 4) {
                        AppHelper.showProDialogNeeded(this, sharedPref, getString(R.string.pro_needed_reach_web_plugin));
                    } else {
                        // "name=My+Site&url=X" gives the name "My Site" after the plus signs are
                        // replaced, and the url "X". Both parts are required, otherwise the
                        // missing-parameters snackbar is shown.
                        String[] uriSplit = uri.toString().split("name=");
                        String[] splittwo = uriSplit.length > 1 ? uriSplit[1].split("&url=") : new String[0];
                        if (uriSplit[0] != null && splittwo.length > 1 && splittwo[0] != null) {
                            View view = activity.getLayoutInflater().inflate(R.layout.dialog_accept_web_plugin, null);
                            int style = theme ? R.style.AlertDialogCustomDark : R.style.AlertDialogCustom;
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, style);
                            builder.setTitle(R.string.plugin_request);
                            builder.setView(view);
                            TextView add_plugin_name = view.findViewById(R.id.add_plugin_name);
                            AdvancedWebView advancedWebView = view.findViewById(R.id.dialog_webview);
                            TextView add_plugin_url = view.findViewById(R.id.add_plugin_url);
                            ProgressBar loadingBarWebView = activity.findViewById(R.id.loading_bar_webview);
                            TextView webview_textview_connection = view.findViewById(R.id.webview_textview_connection);
                            ImageView webview_image_connection = view.findViewById(R.id.webview_image_connection);
                            String domain = AppHelper.getDomainName(splittwo[1]);
                            add_plugin_url.setText(splittwo[1]);
                            advancedWebView.setWebChromeClient(new OwnBrowser(activity, context, splittwo[1], webview_image_connection, webview_textview_connection,
                                    domain, advancedWebView, loadingBarWebView, null, null, null, splittwo[1], true,
                                    null,null, null, null, null,null, null
                            ));
                            advancedWebView.onResume();
                            add_plugin_name.setText("\"" + splittwo[0].replace("+", " ") + "\"");
                            builder.setNegativeButton(R.string.cancel, MainActivity::dismissDialog);
                            builder.setPositiveButton(R.string.add, (dialog, which) -> {
                                // The group is switched to "|1|" before the position lookup below,
                                // so the new plugin goes one past the highest position in that
                                // group.
                                sharedPref.edit().putString("group", "|1|").apply();
                                // The outer db was already closed by the time the user taps Add,
                                // so it is reopened here.
                                db.open();
                                Random rand = new Random();
                                // Each channel is drawn from 0 to 49, so colors are always dark.
                                // For example argb(255, 10, 20, 30) masked to RGB formats as
                                // "#0A141E".
                                String randomColor = String.format("#%06X", (0xFFFFFF & Color.argb(255, rand.nextInt(50), rand.nextInt(50), rand.nextInt(50))));
                                String newPosition = String.valueOf(db.getPluginPosition(null, null, sharedPref.getString("group", "|0|"), true) + 1);
                                db.insertPlugin("", splittwo[0].replace("+", " "), "|1|", true,
                                        randomColor, newPosition, splittwo[1], null,
                                        splittwo[1], true, "webview", false, null,
                                        activity, sharedPref);
                                dialog.dismiss();
                                db.close();
                            });
                            builder.show();
                        } else snackBar(getString(R.string.missing_parameters), R.color.red, R.drawable.outline_highlight_off_24);
                    }
                    uriCheckedPlugin = true;
                }
                db.close();
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        ActivityVisibility.setIsVisible(true);
        notificationManager.cancel(89);
    }

    @Override
    public void onStop() {
        super.onStop();
        sharedPref.edit()
                .remove("announce_new_content")
                .remove("search")
                .remove("search_term")
                .remove("back_to").apply();
        ActivityVisibility.setIsVisible(false);
    }

    public void setSwitchTheme() {
        // from_intent makes the next onResume skip its refresh.
        sharedPrefEdit.putBoolean("theme", !sharedPref.getBoolean("theme", false) ).putBoolean("from_intent", true).apply();
        AppHelper.changeToTheme(activity);
    }

    public void showLoaderContent(Window window, Activity activity, int time) {
        window.setStatusBarColor(DEFAULT_STATUS_BAR_COLOR);
        content_loader.setVisibility(View.VISIBLE);

        // The loader stays visible for time ms. Then the status bar and the fragment are
        // refreshed.
        handler.postDelayed(() -> {
            content_loader.setVisibility(View.GONE);
            this.resetStatusBar();
            AppHelper.refreshFragment(activity);
        }, time);

    }

}
