/*
 * Opens LoyaltyActivity with a "home" premium source and checks its first navigation destination,
 * the T&C preparation screen, under branded and unbranded configurations. launch sets the branded
 * flag before building the activity, stores the activity in the field that text and openQuitDialog
 * read, and returns the NavController of loyalty_nav_host_fragment so that tests can follow
 * destinations. After each click the main looper is idled through TestData.idle, so posted work
 * runs before anything is asserted. The Next button hands over to premium registration, and the
 * quit cross opens a dialog that either moves on to a congratulation screen or keeps the current
 * screen.
 */
package com.pritalia;

import static com.pritalia.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.activity.LoyaltyPremiumActivity;
import com.urw.proxyclient.ProxyClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The T&C preparation screen, start of LoyaltyActivity's navigation graph. */
@RunWith(RobolectricTestRunner.class)
public class TcPreparationScreenTest {

    /**
     * Set only by launch, so launch must run before text or openQuitDialog.
     */
    private LoyaltyActivity activity;

    private NavController launch(boolean branded) {
        ProxyClient.INSTANCE.setAppConfiguration(TestData.config(branded));
        // The "home" source set here is expected back on the LoyaltyPremiumActivity intent once
        // Next is clicked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoyaltyActivity.class).putExtra("loyalty_premium_source", "home");
        activity = Robolectric.buildActivity(LoyaltyActivity.class, intent).setup().get();
        return Navigation.findNavController(activity, R.id.loyalty_nav_host_fragment);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void brandedTextsWithoutActionBar() {
        NavController nav = launch(true);
        assertEquals(R.id.TcPreparationScreenFragment, nav.getCurrentDestination().getId());
        // The branded screen must hide the action bar; only the branded test checks this.
        assertFalse(activity.getActionBar().isShowing());
        // The branded flag from TestData.config selects the branded string resources for title and
        // block 3.
        assertEquals(activity.getString(R.string.premium_popin_tc_branded_title), text(R.id.tc_preparation_screen_title));
        assertEquals(activity.getString(R.string.premium_popin_tc_branded_block3_title), text(R.id.tc_preparation_screen_block3));
    }

    @Test
    public void unbrandedTexts() {
        launch(false);
        assertEquals(activity.getString(R.string.premium_popin_tc_not_branded_title), text(R.id.tc_preparation_screen_title));
        assertEquals(activity.getString(R.string.premium_popin_tc_not_branded_description), text(R.id.tc_preparation_screen_description));
        assertEquals(activity.getString(R.string.label_next), text(R.id.tc_preparation_screen_cta));
    }

    @Test
    public void nextStartsPremiumRegistrationAndReturnsToContainer() {
        launch(true);
        activity.findViewById(R.id.tc_preparation_screen_cta).performClick();
        idle();
        // Two activities are started: ContainerActivity first, then LoyaltyPremiumActivity.
        // getNextStartedActivity takes them off in that order, so these two calls must stay in
        // this order.
        assertEquals(ContainerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoyaltyPremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("home", premium.getStringExtra("loyalty_premium_source"));
        assertEquals("Account", premium.getStringExtra("ORIGIN"));
        // The premium intent carries origin "Account" and registration true besides the source
        // passed to launch.
        assertTrue(premium.getBooleanExtra("registration", false));
        // The preparation screen's activity finishes itself after handing over.
        assertTrue(activity.isFinishing());
        // Analytics events take the form "screen: button", and the last one recorded is the Next
        // click.
        assertEquals("tc_preparation_screen: Next", TestData.lastEvent());
    }

    /**
     * Clicks the cross, runs the posted work, and checks that the latest alert dialog shows the
     * branded additional title before returning it, so callers must launch with branded true.
     */
    private AlertDialog openQuitDialog() {
        activity.findViewById(R.id.tc_preparation_screen_quit).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.premium_popin_additional_branded_title), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void crossThenYesShowsBasicCongratulation() {
        NavController nav = launch(true);
        openQuitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(R.id.CongratulationFragment, nav.getCurrentDestination().getId());
        // The congratulation destination receives "basic_congratulation" as its source argument.
        assertEquals("basic_congratulation", nav.getCurrentBackStackEntry().getArguments().getString("source"));
        assertEquals("tc_preparation_screen: Yes", TestData.lastEvent());
    }

    @Test
    public void crossThenNoKeepsTheScreen() {
        NavController nav = launch(true);
        AlertDialog dialog = openQuitDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel closes the dialog and leaves navigation on the same destination.
        assertFalse(dialog.isShowing());
        assertEquals(R.id.TcPreparationScreenFragment, nav.getCurrentDestination().getId());
        assertEquals("tc_preparation_screen: Cancel", TestData.lastEvent());
    }
}
