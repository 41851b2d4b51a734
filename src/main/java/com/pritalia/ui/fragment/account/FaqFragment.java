/*
 * Inflates the FAQ layout with no setup and the default title.
 */
package com.pritalia.ui.fragment.account;

import com.pritalia.R;
import com.pritalia.ui.fragment.common.URFragment;

public class FaqFragment extends URFragment {

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_faq;
    }
}
