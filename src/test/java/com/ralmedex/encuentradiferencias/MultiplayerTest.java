package com.ralmedex.encuentradiferencias;

import static com.ralmedex.encuentradiferencias.PlayActivityTest.score;
import static com.ralmedex.encuentradiferencias.PlayActivityTest.show;
import static com.ralmedex.encuentradiferencias.PlayActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralmedex.encuentradiferencias.utility.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void hostPlaysSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static String opened(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeOpensTheRulesAndTheirButtonStartsARunWithinRange() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layMultiPlayer).performClick();
        assertTrue(home.isFinishing());
        Intent intro = shadowOf(home).getNextStartedActivity();
        assertEquals(MultiIntroActivity.class.getName(), intro.getComponent().getClassName());
        MultiIntroActivity rules = Robolectric.buildActivity(MultiIntroActivity.class, intro).setup().get();
        assertTrue(((TextView) rules.findViewById(R.id.tvRules)).getText().toString().startsWith("Supera 3 retos"));
        Prefs.setTotalsPlayer1Pref(app, 7);
        Exits.expectExit(() -> rules.findViewById(R.id.btnPlayAgain).performClick());
        // Four levels and three challenges leave one start stage.
        assertEquals(1, Prefs.getStageMultiPref(app));
        assertEquals(0, Prefs.getTotalsPlayer1Pref(app));
        assertEquals(PlayMultiActivity.class.getName(), opened(rules));
    }

    @Test
    public void eachClearedStageLeadsToTheNextAndTheLastEndsTheRunWithAHint() {
        Prefs.clearMultiPref(app);
        for (int stage = 1; stage <= 3; stage++) {
            PlayMultiActivity play = show(Robolectric.buildActivity(PlayMultiActivity.class));
            tap(play, R.id.imgGamePhoto1, 80, 60);
            tap(play, R.id.imgGamePhoto2, 240, 180);
            assertEquals("Puntos : " + (stage * 3 - 1) + "/3", score(play));
            if (stage < 3) {
                Exits.expectExit(() -> tap(play, R.id.imgGamePhoto1, 160, 120));
                Intent between = shadowOf(play).getNextStartedActivity();
                assertEquals(NextGameActivity.class.getName(), between.getComponent().getClassName());
                NextGameActivity next = Robolectric.buildActivity(NextGameActivity.class, between).setup().get();
                assertEquals("Etapa " + (stage + 1) + "\nPuntuación total: " + stage * 3,
                        ((TextView) next.findViewById(R.id.tvNextGame)).getText().toString());
                next.findViewById(R.id.btnNext).performClick();
                assertTrue(next.isFinishing());
            } else {
                tap(play, R.id.imgGamePhoto1, 160, 120);
                AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(1, Prefs.getHintsPref(app));
                success.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(HomeActivity.class.getName(), opened(play));
            }
        }
    }

    @Test
    public void runningOutOfErrorsOpensTheLostScreen() {
        Prefs.setErrorsMultiPref(app, 1);
        PlayMultiActivity play = show(Robolectric.buildActivity(PlayMultiActivity.class));
        tap(play, R.id.imgGamePhoto1, 5, 5);
        assertEquals(LostActivity.class.getName(), opened(play));
    }
}
