/*
 * Defeat screen: both the play-again button and the back key lead to the home menu. Play again
 * starts Home and then ends the process. Back starts Home, finishes this screen and still passes
 * the key on to default handling.
 */
package com.ralmedex.encuentradiferencias;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class LostActivity extends Activity {

    Button btnPlayAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost);
        btnPlayAgain = (Button) findViewById(R.id.btnPlayAgain);
        btnPlayAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LostActivity.this,HomeActivity.class));
                System.exit(0);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this,HomeActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
