/*
 * Validates the title and text fields of a note dialog and, once both hold text, saves the note to
 * FeedDatabase, inserting a new record when noteId is empty and updating the record with that
 * numeric id otherwise. A missing field shows a snackbar inside the dialog that slides in and is
 * slid back out two seconds later by a posted runnable. The two validity flags are AtomicBooleans
 * supplied by the caller and are only ever set to true here. After a save it marks new content in
 * the preferences, hides the keyboard, closes the dialog and confirms either through MainActivity
 * or a toast.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import anim.view.slide.SlideAnimator;
import app.db.FeedDatabase;
import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Instance of View.OnClickListener that checks title and text and then saves the note
 */
public final class SaveNoteClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final EditText titleField;
    public final Context context;
    public final EditText textField;
    public final String noteId;
    public final FeedDatabase noteStore;
    public final SharedPreferences prefs;
    public final Activity activity;
    /**
     * Shared with the caller; this listener sets it but never resets it to false.
     */
    public final AtomicBoolean titleValid;
    public final AtomicBoolean textValid;

    public SaveNoteClickListener(Dialog dialog, EditText titleField, Context context, AtomicBoolean titleValid,EditText textField, AtomicBoolean textValid, String noteId, FeedDatabase noteStore, SharedPreferences prefs, Activity activity) {
        this.dialog = dialog;
        this.titleField = titleField;
        this.context = context;
        this.textField = textField;
        this.textValid = textValid;
        this.noteId = noteId;
        this.noteStore = noteStore;
        this.prefs = prefs;
        this.activity = activity;
        this.titleValid = titleValid;
    }

    @Override
    public void onClick(View v) {
        ConstraintLayout layout = dialog.findViewById(R.id.snackbar_include);
        TextView snackbarText = dialog.findViewById(R.id.snackbar_text);
        // A Handler built without a looper uses the current thread's looper, so the hide runnables
        // run on the thread that handled the click.
        Handler handler = new Handler();
        // matches("") is true only for an empty string, so a title made of spaces passes.
        if(titleField.getText().toString().matches("")){
            snackbarText.setText(context.getString(R.string.note_title_needed));
            SlideAnimator snackbar = new SlideAnimator(layout);
            snackbar.animate = true;
            // The posted runnable animates the same layout back to target 0 after 2000 ms, over
            // another 500 ms.
            snackbar.setTarget(200);
            snackbar.setDuration(500);
            snackbar.start();
            handler.postDelayed(new HideSnackbarRunnable(layout), 2000);
        }else{
            titleValid.set(true);
            // Text is checked only once the title passes, so a click shows at most one message,
            // the title one first.
            if(!textField.getText().toString().matches("")) {
                textValid.set(true);
            }else{
                snackbarText.setText(context.getString(R.string.note_text_needed));
                SlideAnimator snackbar = new SlideAnimator(layout);
                snackbar.animate = true;
                snackbar.setTarget(200);
                snackbar.setDuration(500);
                snackbar.start();
                handler.postDelayed(new HideSnackbarDelayedRunnable(layout), 2000);
            }
        }
        // The check reads the shared flags rather than this click's results, so a flag set true on
        // an earlier click still counts.
        if (titleValid.get() && textValid.get()) {
            MainActivity mainActivity = (MainActivity) this.context;
            if(this.noteId.isEmpty()){
                // The record gets the current time in milliseconds as a string, the fixed value
                // "5", the title, the text, six empty strings and "0".
                this.noteStore.insertRecords(prefs, String.valueOf(System.currentTimeMillis()), "5", String.valueOf(titleField.getText()), String.valueOf(textField.getText()), "", "", "", "", "", "", "0");
            }else{
                // Long.parseLong throws NumberFormatException if noteId is not a decimal number.
                this.noteStore.noteUpdate(Long.parseLong(this.noteId), titleField.getText().toString(), textField.getText().toString());
            }
            prefs.edit().putBoolean("new_content", true).apply();
            AppHelper.hideKeyboard(this.activity);
            this.dialog.dismiss();
            // When "showNoteForm" is absent or false, MainActivity is refreshed and shows a
            // snackbar; otherwise a toast confirms and the key is removed so the next save takes
            // the first path.
            if(!this.prefs.getBoolean("showNoteForm", false)) {
                mainActivity.refresh();
                mainActivity.snackBar(context.getString(R.string.note_saved), R.color.valid, R.drawable.outline_save_24);
            }else{
                Toast.makeText(this.context, context.getString(R.string.note_saved), Toast.LENGTH_SHORT).show();
                this.prefs.edit().remove("showNoteForm").apply();
            }
        }
        // Runs on every click, including ones that fail validation, so the store is closed even
        // when nothing was saved.
        this.noteStore.close();
    }

}
