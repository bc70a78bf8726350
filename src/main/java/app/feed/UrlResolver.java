package app.feed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Follows HTTP redirects by hand, so a hop between http and https is followed too.
 */
public final class UrlResolver {

    public static String getFinalURL(String url) throws IOException {
        String current = url;
        // At most ten hops; a longer chain returns the last URL reached.
        for (int hops = 0; hops < 10; hops++) {
            URLConnection connection = new URL(current).openConnection();
            // Non-HTTP schemes such as file: have no redirects to follow.
            if (!(connection instanceof HttpURLConnection)) {
                return current;
            }
            HttpURLConnection http = (HttpURLConnection) connection;
            http.setInstanceFollowRedirects(false);
            int code = http.getResponseCode();
            String location = http.getHeaderField("Location");
            // Each hop's connection is released before the next one opens.
            http.disconnect();
            // Any code outside 3xx, or a 3xx without Location such as 304, ends the chain here.
            if (code < 300 || code > 399 || location == null) {
                return current;
            }
            // The Location header may be relative to the current URL.
            current = new URL(new URL(current), location).toString();
        }
        return current;
    }
}
