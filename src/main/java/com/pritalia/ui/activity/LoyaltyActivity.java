/*
 * Hosts the loyalty screens in its layout and lets them hide the action bar or return to
 * ContainerActivity.
 */
package com.pritalia.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pritalia.R;

/**
 * Hosts the loyalty navigation graph, which starts at the T&C preparation screen.
 */
public class LoyaltyActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty);
    }

    public void hideActionBar() {
        getActionBar().hide();
    }

    public void backToContainerActivity() {
        // Starts a fresh ContainerActivity and finishes this one, so Back from home does not
        // return to loyalty.
        startActivity(new Intent(this, ContainerActivity.class));
        finish();
    }
}
