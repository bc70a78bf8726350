/*
 * Shows the onboarding feed choices: once the view exists, the string array passed in the
 * arguments is handed to a FeedsAdapter that renders and toggles each entry in the ListView.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import fr.dalrovel.feedup.R;

public class FeedsListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.model_onboarding_feeds_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be set with a string array under "array"; without arguments getArguments
        // returns null and this line throws.
        String[] websites = getArguments().getStringArray("array");
        ListView listView = view.findViewById(R.id.feeds_onboarding_listview);

        final FeedsAdapter sites = new FeedsAdapter(getContext(), websites);
        listView.setAdapter(sites);
    }
}
