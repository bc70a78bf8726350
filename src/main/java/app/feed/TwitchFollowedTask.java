/*
 * Adds the user's followed live Twitch streams to the feed. When a token is given but no user id,
 * it first asks /helix/users for the id and saves it as "twitch_user_id". Then, with both a token
 * and an id, it lists the followed streams and inserts one record of type "14" per stream. The
 * task closes the FeedDatabase it was given, so the caller opens it beforehand and must not use it
 * after run.
 */
package app.feed;

import android.content.SharedPreferences;

import app.db.FeedDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TwitchFollowedTask implements Runnable {
    public final String accessToken;
    public final String userId;
    public final SharedPreferences sharedPreferences;
    public final FeedDatabase feedDatabase;

    public TwitchFollowedTask(String accessToken, String userId, SharedPreferences sharedPreferences, FeedDatabase feedDatabase) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.sharedPreferences = sharedPreferences;
        this.feedDatabase = feedDatabase;
    }

    @Override
    public final void run() {
        try {
            // Look up and store the user id when only the access token is known
            if (!accessToken.isEmpty() && userId.isEmpty()) {
                HttpURLConnection connection = (HttpURLConnection) new URL("https://api.twitch.tv/helix/users").openConnection();
                connection.setRequestProperty("Client-ID", "YOUR_TWITCH_CLIENT_ID");
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                // Takes the first entry of data; an empty array throws JSONException, which is
                // caught below.
                String id = new JSONObject(reader.readLine()).getJSONArray("data").getJSONObject(0).getString("id");
                reader.close();
                connection.disconnect();
                if (!id.isEmpty()) {
                    // apply updates the in-memory preferences at once, so the read just below
                    // already sees this id.
                    sharedPreferences.edit().putString("twitch_user_id", id).apply();
                }
            }
            // A saved id wins over the userId passed in; the passed one is only a fallback.
            String user = sharedPreferences.getString("twitch_user_id", userId);
            if (!accessToken.isEmpty() && !user.isEmpty()) {
                HttpURLConnection connection = (HttpURLConnection) new URL("https://api.twitch.tv/helix/streams/followed?user_id=" + user).openConnection();
                connection.setRequestProperty("Client-ID", "YOUR_TWITCH_CLIENT_ID");
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                connection.setRequestMethod("GET");
                connection.connect();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                try {
                    JSONArray streams = new JSONObject(reader.readLine()).getJSONArray("data");

                    // Each followed live stream becomes a feed record
                    for (int i = 0; i < streams.length(); i++) {
                        // The timestamp is when this record is made, not when the stream began.
                        String timestamp = String.valueOf(System.currentTimeMillis());
                        String title = streams.getJSONObject(i).getString("title");
                        String channelUrl = "https://www.twitch.tv/" + streams.getJSONObject(i).getString("user_login");
                        // The thumbnail URL is a template; filling in its {width} and {height}
                        // gives a 440 by 248 image.
                        String thumbnail = streams.getJSONObject(i).getString("thumbnail_url")
                                .replace("{width}", "440").replace("{height}", "248");
                        String userName = streams.getJSONObject(i).getString("user_name");
                        feedDatabase.insertRecords(sharedPreferences, timestamp, "14", title, "", channelUrl, "", "", thumbnail, "", userName, "1");
                    }
                } finally {
                    // Closed also when parsing or an insert threw
                    reader.close();
                    connection.disconnect();
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // Reached after success or after a caught error, so the database is closed on both paths.
        // With no token, neither request runs and the database is simply closed.
        feedDatabase.close();
    }
}
