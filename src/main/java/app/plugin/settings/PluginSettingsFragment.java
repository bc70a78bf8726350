/*
 * Shows the settings screen for one plugin and applies its changes to the feed database and the
 * default shared preferences. onCreateView reads the plugin's arguments into fields, shows only
 * the rows that fit the plugin's type, pid and flags, and wires each row to a private handler. The
 * handlers enable or disable the plugin, remove it, share it, open it, or flip the per-plugin
 * browser and gallery switches, and some confirm with the slide-in snackbar. Each switch gets its
 * stored state before its listener is attached, so drawing the screen writes nothing back.
 */
package app.plugin.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.google.android.material.color.MaterialColors;

import anim.view.slide.SlideAnimator;

import app.db.FeedDatabase;
import app.feed.MeteoHelper;
import app.feeds.list.RssFragment;
import app.util.AppHelper;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

/**
 * Most fields are filled once from the fragment arguments in onCreateView and then read by the
 * click handlers; sharedPrefEdit is one editor on the default preferences, shared by those
 * handlers.
 */
public class PluginSettingsFragment extends Fragment {

    public int active;
    public Activity activity;
    public Context context;
    public int external;
    public String id;
    public String package_name;
    public String pid;
    public String plugin_name;
    public View root;
    public String shareMessage;
    public SharedPreferences.Editor sharedPrefEdit;
    public String type;
    public String url;
    public int oauth;

    /**
     * Swaps the container with id settings for the feed list and adds the change to the back
     * stack, so Back returns to this screen.
     */
    private void openFeedsList(final View view) {
        final FragmentManager manager = this.requireActivity().getSupportFragmentManager();
        final FragmentTransaction trans = manager.beginTransaction();
        trans.replace(R.id.settings, new RssFragment());
        trans.addToBackStack(null);
        trans.commit();
    }

    // Slides the snackbar back out of view
    public static void fadeLayout(final ConstraintLayout layout) {
        // Target 0 is the resting offset, the same one snackBar slides away from.
        final SlideAnimator transition = new SlideAnimator(layout);
        transition.animate = true;
        transition.setTarget(0);
        transition.setDuration(300L);
        transition.start();
    }

    /**
     * type is a color resource id, or 0 for the theme's colorOnBackground; icon is a drawable id,
     * or 0 to keep the current image. The bar slides in over 300 ms, and 1500 ms after that call
     * fadeLayout slides it back.
     */
    public static void snackBar(final String text, final int type, final int icon, final View view, final Context context) {
        final Handler handler = new Handler();
        final ConstraintLayout include = view.findViewById(R.id.snackbar_include);
        final TextView text2 = view.findViewById(R.id.snackbar_text);
        final LinearLayout snackBar = view.findViewById(R.id.snackbar);
        text2.setText(text);
        final int background = MaterialColors.getColor(snackBar, R.attr.colorOnBackground);
        snackBar.setBackgroundColor((type != 0) ? context.getColor(type) : background);
        final ImageView icon2 = view.findViewById(R.id.snackbar_icon);
        if (icon != 0) {
            icon2.setImageResource(icon);
        }
        // White text and icon only with a custom background; with the theme color the layout's own
        // text color stays.
        if (type != 0) {
            text2.setTextColor(context.getColor(R.color.white));
            icon2.setColorFilter(context.getColor(R.color.white));
        }
        final int height = context.getResources().getDisplayMetrics().heightPixels;
        // Slide distance depends on screen height and on whether the text wraps
        final int transitionPx = new Object() {
            int slideDistance(final int height, final String text) {
                int margin;
                // Worked example: a 2000 px screen with a 50-character message slides 272 px; an
                // 800 px screen with a 30-character message slides 90 px. The 45-character
                // threshold only changes the distance, not the text.
                if (height > 1000) {
                    if (text.length() > 45) {
                        margin = 272;
                    } else {
                        margin = 180;
                    }
                } else if (text.length() > 45) {
                    margin = 172;
                } else {
                    margin = 90;
                }
                return margin;
            }
        }.slideDistance(height, text);
        final SlideAnimator transition = new SlideAnimator(include);
        transition.animate = true;
        transition.setTarget(transitionPx);
        transition.setDuration(300L);
        transition.start();
        // The handler is created on the calling thread, so snackBar must run on a thread with a
        // Looper, normally the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeLayout(include);
            }
        }, 1500L);
    }

    /**
     * Resets the saved tab position of the current group to 0 before deactivating, so the home
     * tabs do not point at a position that may no longer exist. With no stored group the key is
     * tab_position_|0|.
     */
    public static void disablePlugin(final String id, final Activity activity, final SharedPreferences sharedPref) {
        final SharedPreferences.Editor sharedPrefEdit = sharedPref.edit();
        final String group = sharedPref.getString("group", "|0|");
        sharedPrefEdit.putInt(new StringBuilder().append("tab_position_").append(group).toString(), 0).apply();
        // Opens and closes its own database connection for the single update.
        final FeedDatabase db = new FeedDatabase(activity);
        db.open();
        db.deactivatePlugin(id);
        db.close();
    }

    /**
     * pid "1" and "4" need a runtime permission, so they only set from_activation and request it,
     * and the database is not touched here. Every other pid is activated at once and confirmed
     * with a snackbar drawn on root, so root must still be attached.
     */
    public static void enablePlugin(final String id, final String pid, final Context context, final Activity activity, final SharedPreferences sharedPref, final View root) {
        switch (pid) {
            case "1":
                // from_activation makes the back button go to home and not to the plugin list (see
                // navigateAfterActivation).
                sharedPref.edit().putBoolean("from_activation", true).apply();
                isPermissionGranted(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, activity, pid);
                break;
            case "4":
                sharedPref.edit().putBoolean("from_activation", true).apply();
                isPermissionGranted(new String[]{"android.permission.READ_CALENDAR", "android.permission.READ_CALENDAR"}, activity, pid);
                break;
            default:
                final FeedDatabase db = new FeedDatabase(activity);
                db.open();
                db.activatePlugin(id);
                db.close();
                snackBar(context.getString(R.string.category_activated), R.color.valid, 0, root, context);
                break;
        }
    }

    // The plugin id doubles as the permission request code
    public static void isPermissionGranted(final String[] perms, final Activity activity, final String pid) {
        // The answer arrives in the activity's permission-result callback with this code, e.g. pid
        // "4" gives request code 4. pid must parse as an int, or parseInt throws
        // NumberFormatException.
        ActivityCompat.requestPermissions(activity, perms, Integer.parseInt(pid));
    }

    /**
     * For "app" plugins the shared text is a store link built from package_name. For other types
     * it is a link that carries plugin_name and url as query values. A trailing newline is added,
     * and the text is also kept in shareMessage.
     */
    private void shareClick(final View v) {
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", this.context.getString(R.string.app_name));
        final StringBuilder sb = new StringBuilder();
        if (this.type.equals("app")) {
            sb.append("https://play.google.com/store/apps/details?id=");
            sb.append(this.package_name);
        } else {
            sb.append("https://www.plugins.example/plugin?name=").append(this.plugin_name).append("&url=").append(this.url);
        }
        sb.append("\n");
        this.shareMessage = sb.toString();
        intent.putExtra("android.intent.extra.TEXT", this.shareMessage);
        this.context.startActivity(Intent.createChooser(intent, "Home"));
    }

    /**
     * Runs only from the positive button of the remove dialog. Besides the database row it drops
     * the two preference keys built from the plugin's domain: if getDomainName returns d, keys d
     * and d_desktop are removed. It then goes back to the plugin list.
     */
    private void removePluginConfirmed(final SharedPreferences sharedPref, final DialogInterface dialog, final int which) {
        final String url = AppHelper.getDomainName(this.url);
        final FeedDatabase db = new FeedDatabase(this.context);
        db.open();
        db.removePlugin(this.id);
        db.close();
        final SharedPreferences.Editor sharedPrefEdit = sharedPref.edit();
        sharedPrefEdit.remove(url).remove(new StringBuilder().append(url).append("_desktop").toString()).apply();
        Navigation.findNavController(this.activity, R.id.nav_host_fragment).navigate(R.id.nav_plugins);
    }

    /**
     * Tapping the row sets the switch to the opposite of the stored value. The switch listener,
     * onBrowserChecked, then does the preference write, so the stored value and the switch stay in
     * step.
     */
    private void onBrowserRowClick(final SwitchCompat pluginSwitchBrowser, final SharedPreferences sharedPref, final View v) {
        pluginSwitchBrowser.setChecked(!sharedPref.getBoolean(new StringBuilder().append("default_browser_").append(this.pid).toString(), false));
    }

    private void onGalleryRowClick(final SwitchCompat pluginSwitchGallery, final SharedPreferences sharedPref, final View v) {
        pluginSwitchGallery.setChecked(!sharedPref.getBoolean(new StringBuilder().append("default_gallery_").append(this.pid).toString(), false));
    }

    /**
     * A true value is stored as a present key and false as a removed key, so a missing key and
     * false read the same through getBoolean's default.
     */
    private void onBrowserChecked(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            this.sharedPrefEdit.putBoolean(new StringBuilder().append("default_browser_").append(this.pid).toString(), true).apply();
        } else {
            this.sharedPrefEdit.remove(new StringBuilder().append("default_browser_").append(this.pid).toString()).apply();
        }
    }

    /**
     * Same present-or-removed rule as onBrowserChecked, under the default_gallery_ prefix plus
     * pid.
     */
    private void onGalleryChecked(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            this.sharedPrefEdit.putBoolean(new StringBuilder().append("default_gallery_").append(this.pid).toString(), true).apply();
        } else {
            this.sharedPrefEdit.remove(new StringBuilder().append("default_gallery_").append(this.pid).toString()).apply();
        }
    }

    /**
     * Opens the token authorization page in an external browser with ACTION_VIEW. This screen does
     * not read the token; it only checks twitch_token when the view is built.
     */
    private void openTwitchLogin(final View v) {
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://id.twitch.tv/oauth2/authorize?client_id=YOUR_TWITCH_CLIENT_ID&redirect_uri=https://www.plugins.example/twitch&response_type=token&scope=user:read:follows"));
        this.startActivity(intent);
    }

    /**
     * The visibility swap happens right away, but the token is cleared from preferences through
     * the shared editor after the snackbar is started.
     */
    private void logout(final LinearLayout pluginLogin, final LinearLayout pluginLogout, final View v) {
        snackBar(this.getString(R.string.logout_successfully), R.color.valid, R.drawable.outline_done_24, this.root, this.context);
        pluginLogin.setVisibility(View.VISIBLE);
        pluginLogout.setVisibility(View.GONE);
        this.sharedPrefEdit.remove("twitch_token").apply();
    }

    /**
     * Used as the negative-button listener of the remove dialog.
     */
    public static void dismissDialog(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * webview and rss plugins are removed after a confirm dialog. An app plugin whose package is
     * no longer installed is removed at once. An app plugin that is still installed opens the
     * system app-details screen, where the package can be uninstalled. Any other type does
     * nothing.
     */
    private void removeClick(final SharedPreferences sharedPref, final View v) {
        if (!this.type.equals("webview") && !this.type.equals("rss")) {
            if (this.type.equals("app")) {
                if (!AppHelper.isPackageExist(this.package_name, this.context)) {
                    final FeedDatabase db = new FeedDatabase(this.context);
                    db.open();
                    db.removePlugin(this.id);
                    db.close();
                    Toast.makeText(this.context, this.context.getString(R.string.plugin_removed), Toast.LENGTH_LONG).show();
                    Navigation.findNavController(this.activity, R.id.nav_host_fragment).navigate(R.id.nav_plugins);
                } else {
                    final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", this.package_name, null));
                    this.startActivity(intent);
                }
            }
        } else {
            // The theme preference picks the dark or light dialog style, the same flag that sets
            // the status bar icons.
            final int theme = sharedPref.getBoolean("theme", false) ? R.style.AlertDialogCustomDark : R.style.AlertDialogCustom;
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context, theme);
            alertDialog.setTitle(R.string.remove_this_plugin);
            alertDialog.setMessage(R.string.are_you_sure_remove_plugin);
            alertDialog.setPositiveButton(this.getString(R.string.yes), (dialog, which) -> removePluginConfirmed(sharedPref, dialog, which));
            alertDialog.setNegativeButton(this.getString(R.string.no), PluginSettingsFragment::dismissDialog);
            alertDialog.create().show();
        }
    }

    /**
     * After a permission-driven activation (pid 1 or 4) from_activation is true: Back goes to home
     * and the flag is cleared. Otherwise Back goes to the plugin list. The navigation reads the
     * flag before it is removed.
     */
    private void navigateAfterActivation(final SharedPreferences sharedPref, final View v) {
        Navigation.findNavController(this.activity, R.id.nav_host_fragment).navigate(sharedPref.getBoolean("from_activation", false)?R.id.nav_home:R.id.nav_plugins);
        if (sharedPref.getBoolean("from_activation", false)) {
            sharedPref.edit().remove("from_activation").apply();
        }
    }

    /**
     * The row click only flips the switch; the switch's change listener does the real enable or
     * disable.
     */
    public static void toggleSwitch(final SwitchCompat pluginSwitch, final View v) {
        pluginSwitch.setChecked(!pluginSwitch.isChecked());
    }

    /**
     * Called only by user changes, because the switch gets its first state before this listener is
     * attached. Checking it updates the label and enables the plugin; external app plugins are
     * synchronized before that. Unchecking it disables the plugin and resets the current group's
     * tab position to 0.
     */
    private void onActivationChanged(final TextView activateThisPlugin, final SharedPreferences sharedPref, final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            activateThisPlugin.setText(this.getString(R.string.deactivate_this_plugin));
            if (this.external == 1 && this.type.equals("app")) {
                AppHelper.synchronize(sharedPref, this.context);
            }
            enablePlugin(this.id, this.pid, this.context, this.activity, sharedPref, this.root);
        } else {
            activateThisPlugin.setText(this.getString(R.string.activate_this_plugin));
            disablePlugin(this.id, this.activity, sharedPref);
            final SharedPreferences.Editor sharedPrefEdit = this.sharedPrefEdit;
            final String string = new StringBuilder().append("tab_position_").append(sharedPref.getString("group", "|0|")).toString();
            sharedPrefEdit.putInt(string, 0).apply();
        }
    }

    private void showMeteo(final SharedPreferences sharedPref, final View v) {
        // The null last argument is passed through to MeteoHelper as is.
        MeteoHelper.showMeteoDialog(sharedPref, this.context, this.activity, null);
    }

    private void launchPlugin(final View v) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity or is
        // not installed, and then nothing happens.
        final Intent intent = this.context.getPackageManager().getLaunchIntentForPackage(this.package_name);
        if (intent != null) {
            this.context.startActivity(intent);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // context, root and activity are set first because every later step and the click handlers
        // read them.
        this.context = this.requireContext();
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.root = inflater.inflate(R.layout.fragment_plugin_settings, container, false);
        this.activity = this.requireActivity();
        final Window window = this.activity.getWindow();
        window.setStatusBarColor(MainActivity.DEFAULT_STATUS_BAR_COLOR);
        final View decorView = window.getDecorView();
        this.sharedPrefEdit = sharedPref.edit();
        // back_to records the plugin list as the screen to return to.
        this.sharedPrefEdit.putInt("back_to", R.id.nav_plugins).apply();
        // Dark status bar icons when the "theme" preference is false.
        decorView.setSystemUiVisibility(sharedPref.getBoolean("theme", false)?0:View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // getArguments must be present and carry these keys. Missing int keys read as 0, so
        // active, external and oauth then count as off. type and pid are later compared with
        // equals, so they must not be null.
        this.id = this.getArguments().getString("id");
        this.pid = this.getArguments().getString("pid");
        this.plugin_name = this.getArguments().getString("title");
        this.type = this.getArguments().getString("type");
        this.oauth = this.getArguments().getInt("oauth");
        this.url = this.getArguments().getString("url");
        this.active = this.getArguments().getInt("active");
        this.external = this.getArguments().getInt("external");
        this.package_name = this.getArguments().getString("package_name");
        final TextView pluginSettingsTitle = this.root.findViewById(R.id.plugin_settings_title);
        final ImageView back = this.root.findViewById(R.id.imv_back);
        final ImageView pluginSettingsIcon = this.root.findViewById(R.id.plugin_settings_icon);
        final LinearLayout pluginLogin = this.root.findViewById(R.id.login_plugin);
        final LinearLayout pluginSettingsExternal = this.root.findViewById(R.id.external_plugins_settings);
        final LinearLayout pluginsSettingsShare = this.root.findViewById(R.id.plugins_settings_share);
        final SwitchCompat pluginSwitchBrowser = this.root.findViewById(R.id.plugin_settings_switch_browser);
        final SwitchCompat pluginSwitchGallery = this.root.findViewById(R.id.plugin_settings_switch_gallery);
        final LinearLayout pluginsActivate = this.root.findViewById(R.id.plugins_activate);
        final SwitchCompat pluginSwitch = this.root.findViewById(R.id.plugin_switch);
        final LinearLayout pluginLogout = this.root.findViewById(R.id.logout_plugin);
        final LinearLayout pluginsSettingsDelete = this.root.findViewById(R.id.plugins_settings_delete);
        final LinearLayout pluginsSettingsSpecific = this.root.findViewById(R.id.plugins_settings_specific);
        final TextView pluginLoggedIn = this.root.findViewById(R.id.plugin_logged_in);
        final TextView pluginSettingsSpecificText = this.root.findViewById(R.id.text_specific_plugin);
        final ImageView pluginSettingsSpecificIcon = this.root.findViewById(R.id.icon_specific_plugin);
        final TextView activateThisPlugin = this.root.findViewById(R.id.title_activate_plugin);
        final TextView connect = this.root.findViewById(R.id.plugins_settings_connexion_title);
        final TextView pluginsLoggedOut = this.root.findViewById(R.id.plugins_logged_out);
        final LinearLayout pluginsSettingsOpenLink = this.root.findViewById(R.id.plugins_settings_open_link);
        final LinearLayout pluginsSettingsOpenImages = this.root.findViewById(R.id.plugins_settings_open_images);
        // Only external plugins of type rss, webview or app get a share action and the delete row.
        if (this.external == 1 && (this.type.equals("rss") || this.type.equals("webview") || this.type.equals("app"))) {
            pluginsSettingsShare.setOnClickListener(this::shareClick);
            pluginsSettingsDelete.setVisibility(View.VISIBLE);
            pluginsSettingsDelete.setOnClickListener(v -> removeClick(sharedPref, v));
        }
        pluginSettingsTitle.setText(this.plugin_name);
        back.setOnClickListener(v -> navigateAfterActivation(sharedPref, v));
        activateThisPlugin.setText(this.getString((this.active == 0) ? R.string.activate_this_plugin : R.string.deactivate_this_plugin));
        pluginsActivate.setOnClickListener(v -> toggleSwitch(pluginSwitch, v));
        // The initial state is set before the listener is attached, so opening the screen does not
        // re-enable or re-disable the plugin.
        pluginSwitch.setChecked(this.active == 1);
        pluginSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onActivationChanged(activateThisPlugin, sharedPref, buttonView, isChecked));
        // pid 8 reuses the specific row for choosing the weather city, and pid 6 reuses it to open
        // the feed list.
        if (this.pid.equals("8")) {
            pluginSettingsSpecificIcon.setImageResource(R.drawable.outline_location_city_24);
            pluginSettingsSpecificText.setText(this.getString(R.string.city_of_meteo_data));
            pluginsSettingsSpecific.setVisibility(View.VISIBLE);
            pluginsSettingsSpecific.setOnClickListener(v -> showMeteo(sharedPref, v));
        } else if (this.pid.equals("6")) {
            pluginSettingsSpecificIcon.setImageResource(R.drawable.outline_rss);
            pluginSettingsSpecificText.setText(this.getString(R.string.manage_actualities_feeds));
            pluginsSettingsSpecific.setVisibility(View.VISIBLE);
            pluginsSettingsSpecific.setOnClickListener(this::openFeedsList);
        }
        // App plugins with a package name get a row that launches the app and an open-in-new icon.
        // Built-in plugins (external 0) take their icon from iconsArray at the index given by the
        // numeric pid, so that pid must parse and be inside the array.
        if (this.type.equals("app") && this.package_name != null) {
            pluginSettingsExternal.setVisibility(View.VISIBLE);
            pluginSettingsExternal.setOnClickListener(this::launchPlugin);
            if (!this.type.equals("rss") && !this.type.equals("webview")) {
                if (this.type.equals("app")) {
                    pluginSettingsIcon.setImageResource(R.drawable.outline_open_in_new_24);
                }
            } else {
                pluginSettingsIcon.setImageResource(R.drawable.outline_public_24);
            }
        } else if (this.external == 0) {
            pluginSettingsIcon.setImageResource(AppHelper.iconsArray[Integer.parseInt(this.pid)]);
        }
        // The open-links-in-browser row is shown for rss, app and api types; the gallery row only
        // for the images type.
        if (this.type.equals("rss") || this.type.equals("app") || this.type.equals("api")) {
            pluginsSettingsOpenLink.setVisibility(View.VISIBLE);
            pluginsSettingsOpenLink.setOnClickListener(v -> onBrowserRowClick(pluginSwitchBrowser, sharedPref, v));
        }
        if (this.type.equals("images")) {
            pluginsSettingsOpenImages.setVisibility(View.VISIBLE);
            pluginsSettingsOpenImages.setOnClickListener(v -> onGalleryRowClick(pluginSwitchGallery, sharedPref, v));
        }
        // As with the activation switch, the stored value is loaded before the listener so that
        // loading it does not write back.
        pluginSwitchBrowser.setChecked(sharedPref.getBoolean(new StringBuilder().append("default_browser_").append(this.pid).toString(), false));
        pluginSwitchBrowser.setOnCheckedChangeListener(this::onBrowserChecked);
        // oauth 1 shows the logged-out state first; the pid 14 block below can switch it to
        // logged-in.
        if (this.oauth == 1) {
            pluginsLoggedOut.setVisibility(View.VISIBLE);
            pluginLogin.setVisibility(View.VISIBLE);
            connect.setVisibility(View.VISIBLE);
        }
        pluginSwitchGallery.setChecked(sharedPref.getBoolean(new StringBuilder().append("default_gallery_").append(this.pid).toString(), false));
        pluginSwitchGallery.setOnCheckedChangeListener(this::onGalleryChecked);
        if (this.pid.equals("14")) {
            pluginLogin.setOnClickListener(this::openTwitchLogin);
            pluginLogout.setOnClickListener(v -> logout(pluginLogin, pluginLogout, v));
            // A non-empty twitch_token counts as logged in and replaces the login row with the
            // logout row.
            if (!sharedPref.getString("twitch_token", "").isEmpty()) {
                pluginLoggedIn.setVisibility(View.VISIBLE);
                pluginsLoggedOut.setVisibility(View.GONE);
                pluginLogin.setVisibility(View.GONE);
                pluginLogout.setVisibility(View.VISIBLE);
            }
        }
        return this.root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view reference on teardown. snackBar calls that pass root, in enablePlugin and
        // logout, therefore only work while the view exists.
        this.root = null;
    }
}
