/*
 * Drives HomeActivity under Robolectric and checks its menu: the six entries it shows on start,
 * the launch counter kept in Prefs that brings up a rating prompt, the pages the link entries
 * open, and the two-step exit on back. Started activities are not run but read back from the
 * shadow's queue of intents. The main looper is idled after each dialog click so that the work the
 * click posts takes effect before the assertions.
 */
package com.ralmedex.encuentradiferencias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.ralmedex.encuentradiferencias.utility.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * setup runs create, start and resume, so the counter update and any prompt have already
     * happened when the test looks.
     */
    private HomeActivity start() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void startShowsTheSixEntriesInTheBundledFontAndCountsTheLaunch() {
        HomeActivity home = start();
        int[] entries = {R.id.laySingle, R.id.layResume, R.id.layMultiPlayer, R.id.layRateUs, R.id.layMoreApp, R.id.layYoutube};
        for (int id : entries) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // One launch on fresh preferences leaves the counter at 2.
        assertEquals(2, Prefs.getValorarPref(home));
        // Captions draw in the bundled font.
        MyFontcaption caption = (MyFontcaption) ((LinearLayout) home.findViewById(R.id.laySingle)).getChildAt(0);
        assertEquals("Un jugador", caption.getText().toString());
        // Robolectric's shadow typeface records the asset path the font was created from, so the
        // check matches on the end of that path.
        assertTrue(shadowOf(caption.getTypeface()).getFontDescription().getFamilyName().endsWith("LobsterTwo-BoldItalic.otf"));
    }

    @Test
    public void twentiethLaunchShowsTheRatingPromptAndResetsTheCounter() {
        // The counter is written before the activity starts, so this launch is the one that reads
        // 20.
        Prefs.setValorarPref(RuntimeEnvironment.getApplication(), 20);
        HomeActivity home = start();
        assertEquals(0, Prefs.getValorarPref(home));
        // The prompt is a DialogFragment added under the tag MyDP, of HomeActivity's nested DP
        // type.
        DialogFragment prompt = (DialogFragment) home.getFragmentManager().findFragmentByTag("MyDP");
        assertTrue(prompt instanceof HomeActivity.DP);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.ralmedex.encuentradiferencias",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void linkEntriesOpenTheirPagesAndRateUsFallsBackToTheWebStore() {
        HomeActivity home = start();
        home.findViewById(R.id.layMoreApp).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("market://search"));
        home.findViewById(R.id.layYoutube).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("https://www.youtube.com/"));
        // With no app for market: links but a browser, rate us opens the store's web page.
        String webStore = "https://play.google.com/store/apps/details?id=com.ralmedex.encuentradiferencias";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        // A browser is registered for this exact web-store URL only, so no other intent resolves
        // to an activity.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webStore)), browser);
        // With activity checking on, starting an intent that no activity resolves fails. The
        // market: attempt therefore cannot go through, and the intent that reaches the queue is
        // the handler's web-store fallback.
        shadowOf(home.getApplication()).checkActivities(true);
        home.findViewById(R.id.layRateUs).performClick();
        assertEquals(webStore, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksFirstThenLeavesToTheLauncher() {
        HomeActivity home = start();
        // The key handler is called directly. The first press only opens a confirmation dialog and
        // leaves the activity running.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        Intent launcher = shadowOf(home).getNextStartedActivity();
        // Confirming both finishes HomeActivity and starts the device's home screen.
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
    }
}
