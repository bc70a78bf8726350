package app.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

/**
 * Runs MeteoHelper.getMeteo for the city in the EditText. The text is read when run starts on the
 * worker thread, not when the task is built.
 */
public final class FetchMeteoTask implements Runnable {
    public final EditText editText;
    public final SharedPreferences sharedPreferences;
    public final Context context;

    public FetchMeteoTask(EditText editText, SharedPreferences sharedPreferences, Context context) {
        this.editText = editText;
        this.sharedPreferences = sharedPreferences;
        this.context = context;
    }

    @Override
    public final void run() {
        MeteoHelper.getMeteo(this.editText.getText().toString(), this.sharedPreferences, this.context);
    }
}
