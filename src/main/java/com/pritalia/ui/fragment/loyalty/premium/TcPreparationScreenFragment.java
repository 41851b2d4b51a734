/*
 * Shows a terms preparation step inside LoyaltyActivity's navigation graph, with branded or
 * non-branded copy chosen by Utils.isWestfield(). The Next CTA starts LoyaltyPremiumActivity with
 * the host's intent extras plus registration flags, then asks LoyaltyActivity to go back to its
 * container. The quit cross, given an enlarged touch area, opens a yes/no dialog: yes navigates to
 * CongratulationFragment, no just closes the dialog. Each user choice logs a
 * tcPreparationScreenEvent.
 */
package com.pritalia.ui.fragment.loyalty.premium;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.TouchDelegate;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.databinding.FragmentTcPreparationScreenBinding;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.activity.LoyaltyPremiumActivity;
import com.pritalia.ui.fragment.common.URFragment;

public class TcPreparationScreenFragment extends URFragment {

    private FragmentTcPreparationScreenBinding binding;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_tc_preparation_screen;
    }

    @Override
    protected void afterSetContentView() {


        // A null binding, or a detached fragment, ends setup early and leaves listeners and texts
        // unset.
        binding = DataBindingUtil.bind(getMainLayout());

        if (getActivity() == null || binding == null) {
            return;
        }

        ((LoyaltyActivity) getActivity()).hideActionBar();

        binding.tcPreparationScreenCta.setOnClickListener(v -> {
            Analytics.getInstance(getContext()).tcPreparationScreenEvent("Next");

            goToPremiumRegistration();
        });


        boolean isWestfield = Utils.isWestfield();
        // Passes the flag to the layout's binding variable; the texts below branch on the same
        // flag.
        binding.setIsWestfield(isWestfield);

        // Built once and reused; each cross click calls show(), which creates a new dialog from
        // the same settings.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(
                isWestfield ? "premium.popin.additional.branded.title" : "premium.popin.additional.not.branded.title")
        );
        builder.setPositiveButton(getString("label.yes"), (dialog, which) -> {
            Analytics.getInstance(getContext()).tcPreparationScreenEvent("Yes");
            displayCongratulationRegister();
        });
        builder.setNegativeButton(getString("label.no"), (dialog, which) -> {
            Analytics.getInstance(getContext()).tcPreparationScreenEvent("Cancel");
            dialog.cancel();
        });

        // Add touch delegation on quit button
        View parent = (View) binding.tcPreparationScreenQuit.getParent();
        // Posting defers the hit-rect read until after layout; before layout the rect would be
        // empty.
        parent.post(() -> {  // post view to the message queue as the UI will be available at that moment
            Rect rect = new Rect();
            binding.tcPreparationScreenQuit.getHitRect(rect);
            // The 125 is in raw pixels, not dp. For example, a 48×48 hit rect at (10,10) becomes
            // (-115,-115)–(183,183). Touches reach the delegate only where they land inside the
            // parent.
            rect.top -= 125;    // increase top hit area
            rect.left -= 125;   // increase left hit area
            rect.bottom += 125; // increase bottom hit area
            rect.right += 125;  // increase right hit area
            parent.setTouchDelegate(new TouchDelegate(rect, binding.tcPreparationScreenQuit));
        });

        binding.tcPreparationScreenQuit.setOnClickListener(v -> {
            Analytics.getInstance(getContext()).tcPreparationScreenEvent("Click on the cross");

            builder.show();
        });

        binding.tcPreparationScreenTitle.setText(getString(
                isWestfield ? "premium.popin.tc.branded.title" : "premium.popin.tc.not.branded.title")
        );
        binding.tcPreparationScreenDescription.setText(getString(
                isWestfield ? "premium.popin.tc.branded.description" : "premium.popin.tc.not.branded.description")
        );
        binding.tcPreparationScreenBlock1.setText(getString(
                isWestfield ? "premium.popin.tc.branded.block1.title" : "premium.popin.tc.not.branded.block1.title")
        );
        binding.tcPreparationScreenBlock2.setText(getString(
                isWestfield ? "premium.popin.tc.branded.block2.title" : "premium.popin.tc.not.branded.block2.title")
        );
        binding.tcPreparationScreenBlock3.setText(getString(
                isWestfield ? "premium.popin.tc.branded.block3.title" : "premium.popin.tc.not.branded.block3.title")
        );
        binding.tcPreparationScreenCta.setText(getString("label.next"));
    }

    private void displayCongratulationRegister() {
        if (getActivity() == null) return;

        Bundle args = new Bundle();
        args.putString("source", "basic_congratulation");
        // Resolves the controller from the host's nav host view. The action must exist from this
        // destination, or navigate throws.
        NavController navController = Navigation.findNavController(getActivity().findViewById(R.id.loyalty_nav_host_fragment));
        navController.navigate(R.id.action_TcPreparationScreenFragment_to_CongratulationFragment, args);
    }

    private void goToPremiumRegistration() {

        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), LoyaltyPremiumActivity.class);
            // Intent.getExtras returns a copy, so adding keys here does not change the host's own
            // intent. With no extras, the launch carries neither ORIGIN nor registration.
            Bundle args = getActivity().getIntent().getExtras();
            if (args != null) {
                args.putString("ORIGIN", "Account");
                args.putBoolean("registration", true);
                intent.putExtras(args);
            }
            // Started from the fragment with code 128; the host is then asked to return to the
            // container activity right after the launch.
            startActivityForResult(intent, 128);

            ((LoyaltyActivity) getActivity()).backToContainerActivity();
        }
    }

}
