/*
 * Preference category header whose title text is tinted with the stored "accent_color", falling
 * back to colorAccent.
 */
package fr.dalrovel.feedup.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import fr.dalrovel.feedup.R;

public class TitleCategory extends PreferenceCategory {
    public TitleCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        // Runs on every bind, so a changed accent colour appears once the list rebinds this row.
        title.setTextColor(getSharedPreferences().getInt("accent_color", getContext().getColor(R.color.colorAccent)));
    }
}
