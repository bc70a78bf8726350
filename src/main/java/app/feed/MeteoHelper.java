/*
 * Gets and stores the current weather for a city. showMeteoDialog asks for the city, and its
 * submit button goes through CityConfirmListener, which saves the city and starts FetchMeteoTask
 * on a new thread that calls getMeteo. getMeteo queries weatherapi.com, packs the answer into one
 * separator-joined string and stores it as a feed record of type "8".
 */
package app.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.icu.text.SimpleDateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.db.FeedDatabase;
import app.util.AppHelper;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets weather information for the configured city
 */

public class MeteoHelper {

    /**
     * Reuses the dialog_link layout: its url field holds the city, and its example subtext shows a
     * city hint.
     */
    public static void showMeteoDialog(final SharedPreferences sp, final Context context, final Activity activity, final MainActivity.RefreshListener refreshCallback) {

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_link, null);


        TextView subtext_example = view.findViewById(R.id.subtext_example);
        subtext_example.setText(R.string.meteo_example);

        // The "theme" preference selects the dark dialog style when it is true, and the light
        // style otherwise, including when it is unset.
        int theme = sp.getBoolean("theme",false) ? R.style.AlertDialogCustomDark : R.style.AlertDialogCustom;
        AlertDialog.Builder builder = new AlertDialog.Builder(context,theme);
        builder.setTitle(R.string.city_of_meteo_data);

        builder.setView(view);
        EditText cityInput = view.findViewById(R.id.url);
        // When no city is stored, the field starts with New-York, United States.
        String storedCity = sp.getString("meteo_city","New-York, United States");
        cityInput.setText(storedCity);
        cityInput.requestFocus();
        AppHelper.showKeyboard(context, cityInput);

        builder.setNegativeButton(R.string.cancel, DismissListener.INSTANCE);


        // Only the submit path saves the city and fetches weather; cancel just closes the dialog.
        builder.setPositiveButton(R.string.submit, new CityConfirmListener(context, sp, cityInput, refreshCallback));

        builder.show();

    }

    /**
     * Blocks on the network, so FetchMeteoTask runs it on a worker thread. A network or parse
     * error is printed, and no record is stored.
     */
    public static void getMeteo(String city, SharedPreferences sp, Context context) {

        JSONObject location;
        JSONObject current;
        JSONObject condition;
        String weather;

        // Get current timestamp
        long now = System.currentTimeMillis();


        // Add date format depending on app current language
        String language = Locale.getDefault().getLanguage();
        // Weekday and month names come from the default locale; the language only changes the
        // order, with French putting the day number before a full month name.
        String pattern ="EEEE, MMM d";
        if (language.equals("fr")) {
            pattern = "EEEE d MMMM";
        }
        SimpleDateFormat sfd = new SimpleDateFormat(pattern);


        FeedDatabase db = new FeedDatabase(context);
        db.open();


        // Call weatherapi.com, get JSON and store it into the database
        try {
            // The city is URL-encoded, so New-York, United States is sent as
            // New-York%2C+United+States.
            HttpURLConnection httpURLConnection = (HttpURLConnection)
                    new URL("https://api.weatherapi.com/v1/current.json?key=YOUR_WEATHERAPI_KEY&q=" + URLEncoder.encode(city, "UTF-8") + "&aqi=no").openConnection();
            httpURLConnection.connect();

            // getInputStream throws IOException for an HTTP error status, so the catch below skips
            // the insert.
            InputStream inputStream = httpURLConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            // Only the first line of the body is read, so a multi-line response would fail to
            // parse; the reader and the connection are closed once it is read.
            String response = reader.readLine();
            reader.close();
            httpURLConnection.disconnect();
            // A body that is not one JSON object makes this throw JSONException, which is handled
            // the same way as a network failure.
            JSONObject data = new JSONObject(response);

            location = data.getJSONObject("location");
            current = data.getJSONObject("current");
            condition = current.getJSONObject("condition");

            // Holds ten fields, each followed by "&spliters;", so the parts sit at the indexes
            // marked. last_updated_epoch arrives in seconds, and appending "000" turns it into
            // milliseconds, e.g. 1234 becomes 1234000.
            weather =
                    location.getString("name") + // [0]: city
                            "&spliters;" +
                            location.getString("region") + // [1]: region
                            "&spliters;" +
                            current.getString("temp_c") + // [2]: temp_c
                            "&spliters;" +
                            condition.getString("icon") + // [3] icon
                            "&spliters;" +
                            current.getString("wind_kph") + // [4] wind_kph
                            "&spliters;" +
                            current.getString("precip_mm") + // [5] precip_mm
                            "&spliters;" +
                            current.getString("last_updated_epoch") + "000" + // [6] last_updated_epoch
                            "&spliters;" +
                            current.getString("temp_f") + // [7] temp_f
                            "&spliters;" +
                            current.getString("wind_mph") + // [8] wind_mph
                            "&spliters;" +
                            current.getString("precip_in") + // [9] precip_in
                            "&spliters;";

            // The record's timestamp is the provider's update time in milliseconds, while its
            // title carries today's date from the device clock, so the two can differ.
            db.insertRecords(sp, current.getString("last_updated_epoch") + "000", "8",
                    context.getString(R.string.meteo_of_the_day) + " " + sfd.format(now),
                    weather, "", "", "", "", "", "","1");

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // Also runs after a caught failure, so the database opened above is closed in both cases.
        db.close();
    }

}
