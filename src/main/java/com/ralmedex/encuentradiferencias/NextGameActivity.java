package com.ralmedex.encuentradiferencias;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralmedex.encuentradiferencias.utility.Prefs;

/**
 * Between two multiplayer stages: shows the stage reached and the total score that
 * PlayMultiActivity saved, and its button returns there to play that stage.
 */
public class NextGameActivity extends Activity {

    TextView tvNextGame;
    Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_game);
        tvNextGame = (TextView) findViewById(R.id.tvNextGame);
        btnNext = (Button) findViewById(R.id.btnNext);
        // Shows the stage to be played and player 1's running total, in that order, as last saved
        // in the preferences.
        tvNextGame.setText(getString(R.string.next_game, Prefs.getStageMultiPref(getApplicationContext()),
                Prefs.getTotalsPlayer1Pref(getApplicationContext())));
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes, so the screen below on the back stack comes up again instead of a
                // new copy.
                finish();
            }
        });
    }
}
