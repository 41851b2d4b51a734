package com.pritalia.ui.fragment.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base screen: inflates getMainLayoutId(), then lets the screen set it up in afterSetContentView().
 */
public abstract class URFragment extends Fragment {

    private View mainLayout;

    public abstract int getMainLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainLayout = inflater.inflate(getMainLayoutId(), container, false);
        afterSetContentView();
        return mainLayout;
    }

    public View getMainLayout() {
        return mainLayout;
    }

    protected void afterSetContentView() {
    }

    public String getTitle(Context context) {
        return "";
    }

    /**
     * Returns true when the screen handled the back press itself.
     */
    public boolean overrideBackPressed() {
        return false;
    }

    /**
     * The text of a wording key: the string resource named by the key with '.' replaced by '_',
     * or the key itself when there is none.
     */
    public String getString(String key) {
        int id = getResources().getIdentifier(key.replace('.', '_'), "string", requireContext().getPackageName());
        return id == 0 ? key : getString(id);
    }
}
