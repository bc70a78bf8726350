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

        // Tables are created with IF NOT EXISTS, so showing this screen again leaves existing
        // tables and data untouched.
        DatabaseHelper openHelper = new DatabaseHelper(this.requireContext());
        SQLiteDatabase db = openHelper.getWritableDatabase();


        // date columns are declared LONG, which SQLite maps to integer affinity.
        db.execSQL("create table IF NOT EXISTS records(_id INTEGER PRIMARY KEY AUTOINCREMENT, date LONG NOT NULL , type TEXT, " +
                "title TEXT NOT NULL, content TEXT NOT NULL, url TEXT, number TEXT, status TEXT, image TEXT, photos TEXT, extra TEXT," +
                " favorite TEXT, new INT);");
        db.execSQL("create table IF NOT EXISTS groups(_id INTEGER PRIMARY KEY AUTOINCREMENT,  name TEXT NOT NULL);");
        db.execSQL("create table IF NOT EXISTS plugins(_id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT NOT NULL, name TEXT NOT NULL, tabs_group TEXT NOT NULL," +
                " logo TEXT, colour TEXT, order_num INT, url TEXT, active BOOLEAN, description TEXT, external BOOLEAN, type TEXT, oauth BOOLEAN, package_name TEXT);");
        db.execSQL("create table IF NOT EXISTS history(_id INTEGER PRIMARY KEY AUTOINCREMENT,  url TEXT NOT NULL,  title TEXT, date LONG NOT NULL,  pid INTEGER);");
        db.execSQL("create table IF NOT EXISTS favorites(_id INTEGER PRIMARY KEY AUTOINCREMENT,  url TEXT NOT NULL,  title TEXT, date LONG NOT NULL,  pid INTEGER);");
        db.execSQL("create table IF NOT EXISTS photos(_id INTEGER PRIMARY KEY AUTOINCREMENT,  image TEXT NOT NULL, date LONG NOT NULL,  pid INTEGER);");
        return rootView;
    }
}
