/*
 * Inflates the congratulation layout, with no setup and the default empty title.
 */
package com.pritalia.ui.fragment.loyalty.premium;

import com.pritalia.R;
import com.pritalia.ui.fragment.common.URFragment;

public class CongratulationFragment extends URFragment {

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_congratulation;
    }
}
