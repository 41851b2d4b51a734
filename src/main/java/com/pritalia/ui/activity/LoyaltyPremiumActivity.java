package com.pritalia.ui.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Premium registration and bank account association.
 */
public class LoyaltyPremiumActivity extends FragmentActivity {
}
