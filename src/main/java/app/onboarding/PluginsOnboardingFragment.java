/*
 * Shows the plugins intro page, with a French preview image when the device language is French.
 * The add-feeds button swaps the intro for the feed selection: the intro block is hidden, the
 * frame is shown and a FeedsFragment is placed into it.
 */
package app.onboarding;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;

import fr.dalrovel.feedup.R;

import java.util.Locale;

public class PluginsOnboardingFragment extends Fragment {

    public LinearLayout linear_intro;

    /**
     * Uses the activity's fragment manager, so feeds_framelayout is found through the activity's
     * view tree, here inside this fragment's layout. The transaction is on the back stack, so Back
     * removes FeedsFragment, but the visibility changes above are not part of it and stay as set.
     */
    private void showFeeds(FrameLayout plugins_framelayout, View view) {
        // Transition Page
        linear_intro.setVisibility(View.GONE);
        linear_intro.invalidate();
        plugins_framelayout.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.feeds_framelayout, new FeedsFragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding_plugins, container, false);

        MaterialButton plugins_opensearch = rootView.findViewById(R.id.btn_add_feeds);
        ImageView plugins_preview = rootView.findViewById(R.id.plugins_preview);

        // Linear Intro
        linear_intro = rootView.findViewById(R.id.linear_intro);
        FrameLayout plugins_framelayout = rootView.findViewById(R.id.feeds_framelayout);
        // Other languages keep the preview image set by the layout.
        if (Locale.getDefault().getLanguage().equals("fr")) {
            plugins_preview.setImageResource(R.drawable.plugins_fr);
        }

        plugins_opensearch.setOnClickListener(v -> showFeeds(plugins_framelayout, v));
        return rootView;
    }
}
