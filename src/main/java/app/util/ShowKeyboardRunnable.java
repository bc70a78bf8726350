/*
 * Runnable that asks the input method service to show the soft keyboard for the given field; it is
 * meant to be posted so the request runs later.
 */
package app.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Instance of Runnable to delay a keyboard appearance
 */
public final class ShowKeyboardRunnable implements Runnable{

    public final Context context;
    public final EditText input;

    public ShowKeyboardRunnable(Context context, EditText input) {
        this.context = context;
        this.input = input;
    }

    @Override
    public void run() {
        InputMethodManager keyboard=(InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests a plain show; the boolean result is ignored.
        keyboard.showSoftInput(this.input,0);
    }
}
