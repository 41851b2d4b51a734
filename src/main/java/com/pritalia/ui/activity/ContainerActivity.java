/*
 * Hosts the app's main screens: each is a URFragment swapped into main_container, and the action
 * bar title follows whichever one is shown. Back first asks the shown fragment whether it handled
 * the press.
 */
package com.pritalia.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pritalia.R;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.UBSharedPreferencesHelper;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.homepage.HomePageFragment;

/**
 * The launcher: one main fragment under the action bar, and a loader above it.
 */
public class ContainerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any fragment is added, so getConnectedUser has a context to read from.
        UBSharedPreferencesHelper.init(this);
        setContentView(R.layout.activity_container);
        // Back pops the stack without changeMainFragment: the title follows the shown fragment.
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateTitle);
        // On recreation the fragment manager restores the shown fragment, so home is set only on a
        // fresh start.
        if (savedInstanceState == null) {
            changeMainFragment(new HomePageFragment(), false);
        }
    }

    public void changeMainFragment(URFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment);
        if (addToBackStack) {
            // With the back stack, Back restores the replaced fragment instead of leaving the
            // activity.
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // Runs the commit now so that findFragmentById in updateTitle already sees the new
        // fragment.
        getSupportFragmentManager().executePendingTransactions();
        updateTitle();
    }

    private void updateTitle() {
        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Other fragment types leave the title as it was.
        if (mainFragment instanceof URFragment) {
            getActionBar().setTitle(((URFragment) mainFragment).getTitle(this));
        }
    }

    @Override
    public void onBackPressed() {
        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        // A fragment returning true keeps the activity from popping the stack or finishing.
        if (mainFragment instanceof URFragment && ((URFragment) mainFragment).overrideBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public static boolean isUserConnected() {
        return getConnectedUser() != null;
    }

    public static User getConnectedUser() {
        return UBSharedPreferencesHelper.getConnectedUser();
    }
}
