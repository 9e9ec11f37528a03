package com.ralmedex.encuentradiferencias;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, under Robolectric as its host: the manifest's
 * MAIN/LAUNCHER activity goes through its lifecycle, then the text its screen shows is printed.
 * Run by the README's start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        // The launcher activity is resolved from the manifest rather than named, so the start
        // follows whatever the manifest marks MAIN/LAUNCHER.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo entry = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo;
        // The intent gets the resolved component, as a started activity's intent carries one.
        launcher.setClassName(entry.packageName, entry.name);
        Activity screen = Robolectric.buildActivity(Class.forName(entry.name).asSubclass(Activity.class), launcher)
                .setup().get();
        System.out.println("== " + screen.getTitle() + " (" + entry.name + ")");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden views and everything under them are skipped, whether they are GONE or INVISIBLE.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  [" + ((TextView) view).getText() + "]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
