/*
 * The home screen, titled with the app name; its discover-premium button opens
 * DiscoverPremiumFragment.
 */
package com.pritalia.ui.fragment.homepage;

import android.content.Context;
import android.os.Bundle;

import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.loyalty.premium.DiscoverPremiumFragment;

public class HomePageFragment extends URFragment {

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_home_page;
    }

    @Override
    protected void afterSetContentView() {
        // The handler casts the host, so this fragment must live in ContainerActivity; pushing
        // onto the back stack lets Back return home.
        getMainLayout().findViewById(R.id.button_discover_premium).setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putBoolean("ORIGIN_IN_APP", true);
            DiscoverPremiumFragment fragment = new DiscoverPremiumFragment();
            fragment.setArguments(args);
            ((ContainerActivity) requireActivity()).changeMainFragment(fragment, true);
        });
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.pritalia_app_name);
    }
}
