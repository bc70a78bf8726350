/*
 * Inflates the first onboarding page and, as a side effect, opens the app's SQLite database
 * through DatabaseHelper, runs its onCreate on that connection and closes the helper.
 */
package app.onboarding;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.db.DatabaseHelper;

import fr.dalrovel.feedup.R;

public class IntroFragment extends Fragment {
    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding_intro, container, false);

        DatabaseHelper openHelper = new DatabaseHelper(this.requireContext());
        SQLiteDatabase db = openHelper.getWritableDatabase();


        // Runs on each view creation, in addition to the call SQLiteOpenHelper makes itself when
        // the database file is first created.
        openHelper.onCreate(db);
        openHelper.close();
        return rootView;
    }
}
