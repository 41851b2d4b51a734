/*
 * Lets a screen toggle the loader view of its host activity's layout.
 */
package com.pritalia.ui.fragment.common;

import android.view.View;

import com.pritalia.R;

/**
 * A screen that can show the activity's loader over itself.
 */
public abstract class URContainerFragment extends URFragment {

    public void showLoader() {
        setLoaderVisibility(View.VISIBLE);
    }

    public void removeLoader() {
        setLoaderVisibility(View.GONE);
    }

    private void setLoaderVisibility(int visibility) {
        // A detached fragment does nothing; an attached one needs an activity layout with a loader
        // view.
        if (getActivity() != null) {
            getActivity().findViewById(R.id.loader).setVisibility(visibility);
        }
    }
}
