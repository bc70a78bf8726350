package app.feed.adapter;

import androidx.fragment.app.Fragment;

import fr.dalrovel.feedup.MainActivity;

/**
 * A page of the activities pager that is MainActivity's RefreshListener while it is the page
 * shown: the pager tells only that page that it is visible.
 */
public abstract class RefreshingPage extends Fragment implements MainActivity.RefreshListener {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the page becoming visible registers itself; a page being hidden leaves the listener
        // alone until another page takes it.
        if (isVisibleToUser && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setRefreshListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page still shown registers again on resume, so it is the listener on return to the
        // activity.
        if (getUserVisibleHint()) {
            ((MainActivity) requireActivity()).setRefreshListener(this);
        }
    }
}
