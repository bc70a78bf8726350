package app.feed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.EditText;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

/**
 * Handles submit in the city dialog. It shows a confirming snackbar, saves the typed city under
 * "meteo_city", fetches the weather for it on a new thread and, when a listener is given, asks for
 * a refresh one second later.
 */
public final class CityConfirmListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final SharedPreferences sharedPreferences;
    public final EditText editText;
    public final MainActivity.RefreshListener refreshListener;

    public CityConfirmListener(Context context, SharedPreferences sharedPreferences, EditText editText, MainActivity.RefreshListener refreshListener) {
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.editText = editText;
        this.refreshListener = refreshListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ((MainActivity) context).snackBar(context.getString(R.string.city_updated), R.color.valid, R.drawable.outline_done_24);
        sharedPreferences.edit().putString("meteo_city", editText.getText().toString()).apply();
        new Thread(new FetchMeteoTask(editText, sharedPreferences, context)).start();
        if (refreshListener != null) {
            // The refresh is posted a fixed 1000 ms later rather than when the fetch ends, so it
            // can run before the new record is stored.
            new Handler().postDelayed(() -> refreshListener.refresh(), 1000L);
        }
    }
}
