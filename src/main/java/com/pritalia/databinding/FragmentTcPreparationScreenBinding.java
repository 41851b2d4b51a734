/*
 * Holds the views of the T&C preparation screen layout, looked up once by bind from an inflated
 * root view, and a branded flag that setIsWestfield stores. Callers inflate the layout, call bind
 * on its root, then reach the title, description, three blocks, call-to-action text and quit view
 * through the public fields.
 */
package com.pritalia.databinding;

import android.view.View;
import android.widget.TextView;

import com.pritalia.R;

/**
 * Binding of layout fragment_tc_preparation_screen, as the data-binding compiler generates it.
 */
public class FragmentTcPreparationScreenBinding {

    public final TextView tcPreparationScreenBlock1;
    public final TextView tcPreparationScreenBlock2;
    public final TextView tcPreparationScreenBlock3;
    public final TextView tcPreparationScreenCta;
    public final TextView tcPreparationScreenDescription;
    /**
     * Typed as plain View, unlike the other fields, so the quit element need not be a TextView.
     */
    public final View tcPreparationScreenQuit;
    public final TextView tcPreparationScreenTitle;

    /**
     * Written only by setIsWestfield; false until it is called.
     */
    private boolean mBranded;

    private FragmentTcPreparationScreenBinding(TextView tcPreparationScreenBlock1, TextView tcPreparationScreenBlock2,
            TextView tcPreparationScreenBlock3, TextView tcPreparationScreenCta, TextView tcPreparationScreenDescription,
            View tcPreparationScreenQuit, TextView tcPreparationScreenTitle) {
        this.tcPreparationScreenBlock1 = tcPreparationScreenBlock1;
        this.tcPreparationScreenBlock2 = tcPreparationScreenBlock2;
        this.tcPreparationScreenBlock3 = tcPreparationScreenBlock3;
        this.tcPreparationScreenCta = tcPreparationScreenCta;
        this.tcPreparationScreenDescription = tcPreparationScreenDescription;
        this.tcPreparationScreenQuit = tcPreparationScreenQuit;
        this.tcPreparationScreenTitle = tcPreparationScreenTitle;
    }

    public void setIsWestfield(boolean branded) {
        this.mBranded = branded;
    }

    /**
     * Each lookup is by id under the given root; an id missing from that layout leaves its field
     * null rather than failing here.
     */
    public static FragmentTcPreparationScreenBinding bind(View view) {
        return new FragmentTcPreparationScreenBinding(
                view.findViewById(R.id.tc_preparation_screen_block1),
                view.findViewById(R.id.tc_preparation_screen_block2),
                view.findViewById(R.id.tc_preparation_screen_block3),
                view.findViewById(R.id.tc_preparation_screen_cta),
                view.findViewById(R.id.tc_preparation_screen_description),
                view.findViewById(R.id.tc_preparation_screen_quit),
                view.findViewById(R.id.tc_preparation_screen_title));
    }
}
