/*
 * Follows a multiplayer run: Home's entry opens the rules screen, its button starts
 * PlayMultiActivity, and the run moves stage by stage through NextGameActivity until clearing the
 * third stage ends it. It reuses the show, tap and score helpers from PlayActivityTest. It checks
 * the run's state kept in Prefs: start stage, player total, hints, time left and errors. Each
 * activity is driven by its controller, so leaving and coming back are played out as pause, stop,
 * restart and resume.
 */
package com.ralmedex.encuentradiferencias;

import static com.ralmedex.encuentradiferencias.PlayActivityTest.score;
import static com.ralmedex.encuentradiferencias.PlayActivityTest.show;
import static com.ralmedex.encuentradiferencias.PlayActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmedex.encuentradiferencias.utility.Common;
import com.ralmedex.encuentradiferencias.utility.Prefs;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void hostPlaysSounds() {
        // Every media source is given a 100 ms length with no preparation delay, so the sounds the
        // play screen loads can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static String opened(Activity from) {
        // This pops the next queued intent, so each call consumes one start.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeOpensTheRulesAndTheirButtonStartsARunWithinRange() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layMultiPlayer).performClick();
        // Home finishes itself when it opens the rules.
        assertTrue(home.isFinishing());
        Intent intro = shadowOf(home).getNextStartedActivity();
        assertEquals(MultiIntroActivity.class.getName(), intro.getComponent().getClassName());
        MultiIntroActivity rules = Robolectric.buildActivity(MultiIntroActivity.class, intro).setup().get();
        assertTrue(((TextView) rules.findViewById(R.id.tvRules)).getText().toString().startsWith("Supera 3 retos"));
        // The total is made non-zero first, so reading 0 afterwards shows that starting a run
        // clears it.
        Prefs.setTotalsPlayer1Pref(app, 7);
        Exits.expectExit(() -> rules.findViewById(R.id.btnPlayAgain).performClick());
        // Four levels and three challenges leave one start stage.
        assertEquals(1, Prefs.getStageMultiPref(app));
        assertEquals(0, Prefs.getTotalsPlayer1Pref(app));
        assertEquals(PlayMultiActivity.class.getName(), opened(rules));
    }

    /** Whether the first picture on screen is the given level's. */
    private boolean showsLevel(PlayMultiActivity play, int level) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) play.findViewById(R.id.imgGamePhoto1)).getDrawable()).getBitmap();
        // Pixels are compared against a fresh load of the asset, so the check holds even though
        // the view's bitmap is a different object.
        return shown.sameAs(Common.loadImageFromAsset(app, "niveles/" + level + "a.png"));
    }

    @Test
    public void eachClearedStageLeadsToTheNextLevelAndTheLastEndsTheRunWithAHint() {
        // Clearing the multiplayer preferences makes the run start from stage 1.
        Prefs.clearMultiPref(app);
        ActivityController<PlayMultiActivity> run = Robolectric.buildActivity(PlayMultiActivity.class);
        PlayMultiActivity play = show(run);
        for (int stage = 1; stage <= 3; stage++) {
            assertTrue(showsLevel(play, stage));
            tap(play, R.id.imgGamePhoto1, 80, 60);
            tap(play, R.id.imgGamePhoto2, 240, 180);
            // The same three points, (80, 60), (240, 180) and (160, 120), are differences on each
            // of levels 1 to 3. The score carries over from stage to stage, so after two hits it
            // reads 2, 5 and then 8, while the shown target stays 3.
            assertEquals("Puntos : " + (stage * 3 - 1) + "/3", score(play));
            tap(play, R.id.imgGamePhoto1, 160, 120);
            if (stage < 3) {
                Intent between = shadowOf(play).getNextStartedActivity();
                assertEquals(NextGameActivity.class.getName(), between.getComponent().getClassName());
                // The play screen is paused and stopped as it would be behind the next screen. It
                // is then restarted and handed a cancelled result before it resumes, as happens
                // when the between-stage screen finishes.
                run.pause().stop();
                NextGameActivity next = Robolectric.buildActivity(NextGameActivity.class, between).setup().get();
                // The screen names the coming stage and the total so far: stage 2 with 3 after the
                // first stage, stage 3 with 6 after the second.
                assertEquals("Etapa " + (stage + 1) + "\nPuntuación total: " + stage * 3,
                        ((TextView) next.findViewById(R.id.tvNextGame)).getText().toString());
                next.findViewById(R.id.btnNext).performClick();
                assertTrue(next.isFinishing());
                run.restart();
                shadowOf(play).receiveResult(between, Activity.RESULT_CANCELED, null);
                show(run.resume());
            } else {
                AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
                // Clearing the last stage leaves the stored hint count at 1.
                assertEquals(1, Prefs.getHintsPref(app));
                success.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(HomeActivity.class.getName(), opened(play));
            }
        }
    }

    @Test
    public void leavingMidStageKeepsItsLevelHitsAndTimeAndBackOnlyGoesHome() {
        Prefs.clearMultiPref(app);
        ActivityController<PlayMultiActivity> left = Robolectric.buildActivity(PlayMultiActivity.class);
        PlayMultiActivity play = show(left);
        tap(play, R.id.imgGamePhoto1, 80, 60);
        // The tap used 1200 ms and this adds 8800 ms, so 10 s of the run have passed and the time
        // left saved on stop is about 50000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8800));
        left.pause().stop();
        int timeLeft = Prefs.getResumeMultiPref(app);
        assertTrue(timeLeft > 49000 && timeLeft <= 50000);
        // These 10 s pass while the screen is stopped. The check after resume shows they are not
        // taken from the time left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        show(left.restart().resume());
        assertTrue(showsLevel(play, 1));
        assertEquals("Puntos : 1/3", score(play));
        // The time left runs on from where it was; no earlier timer ends the game at 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        // About 5 s of the saved 50 s still remain, so the game has not ended.
        assertFalse(play.isFinishing());
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(HomeActivity.class.getName(), opened(play));
        // Back starts one activity only: the call above took Home's intent, and the queue is now
        // empty.
        assertNull(shadowOf(play).getNextStartedActivity());
    }

    @Test
    public void runningOutOfErrorsOpensTheLostScreen() {
        Prefs.setErrorsMultiPref(app, 1);
        PlayMultiActivity play = show(Robolectric.buildActivity(PlayMultiActivity.class));
        // (5, 5) is the miss spot used across these tests, and with one error left a single miss
        // ends the game.
        tap(play, R.id.imgGamePhoto1, 5, 5);
        assertEquals(LostActivity.class.getName(), opened(play));
    }
}
