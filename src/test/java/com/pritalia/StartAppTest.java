/*
 * Starts whichever activity the package manager names as the launch activity, as a launcher would,
 * and checks that it shows HomePageFragment in main_container with the app name as the action bar
 * title. printVisibleTexts then walks the window's view tree depth first and prints every
 * non-empty text of a visible view, so the screen can be read in the test output.
 */
package com.pritalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritalia.ui.fragment.homepage.HomePageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherShowsHomePage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent's component, so the test follows the manifest
        // instead of naming an activity itself.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent is passed in, so the activity receives the same intent a launcher
        // would give it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomePageFragment);
        CharSequence title = activity.getActionBar().getTitle();
        assertEquals(context.getString(R.string.pritalia_app_name), title.toString());

        System.out.println("Started " + launcher.getName() + ", title: " + title);
        printVisibleTexts(activity.getWindow().getDecorView());
    }

    private static void printVisibleTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, since an
        // invisible or gone parent hides its children too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text on screen: " + ((TextView) view).getText());
        }
        // Only ViewGroups have children; the recursion visits them in index order, so texts print
        // in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printVisibleTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
