package fr.dalrovel.feedup.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;

import b.v.m;

import fr.dalrovel.feedup.R;

public class TitleCategory extends PreferenceCategory {
    public TitleCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(m root) {
        super.onBindViewHolder(root);
        TextView title = (TextView) root.a(android.R.id.title);
        title.setTextColor(getSharedPreferences().getInt("accent_color", R.color.colorAccent));
    }
}
