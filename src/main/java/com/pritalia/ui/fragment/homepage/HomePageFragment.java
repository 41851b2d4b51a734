package com.pritalia.ui.fragment.homepage;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.ui.fragment.common.URFragment;

public class HomePageFragment extends URFragment {

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_home_page;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.pritalia_app_name);
    }
}
