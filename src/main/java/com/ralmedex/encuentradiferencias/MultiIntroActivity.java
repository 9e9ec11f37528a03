/*
 * Multiplayer intro: it shows the rules text with the configured number of challenges. On start it
 * picks a random starting stage, clears the multiplayer Prefs, stores the new stage and opens the
 * multiplayer play screen.
 */
package com.ralmedex.encuentradiferencias;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralmedex.encuentradiferencias.utility.DifferencesXMLHandler;
import com.ralmedex.encuentradiferencias.utility.Prefs;

import java.io.InputStream;
import java.text.MessageFormat;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MultiIntroActivity extends Activity {

    TextView tvRules;
    Button btnPlayAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_intro);
        findId();
        String text=getResources().getString(R.string.multi_intro);
        // MessageFormat fills placeholders such as {0} in the rules string with the
        // numberofchallenges integer.
        tvRules.setText(MessageFormat.format(text, getResources().getInteger(R.integer.numberofchallenges)));


        btnPlayAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Random start index in [0, levels minus challenges). With 50 levels and 10
                // challenges, Math.random() times 40 truncates to 0 to 39, so the stored stage is
                // 1 to 40.
                int nNumero = (int) (Math.random()* (levelNumber(getResources().getString(R.string.imageLocation)) - getResources().getInteger(R.integer.numberofchallenges)));
                // Multiplayer prefs are cleared before the new start stage is written, so the
                // clear does not erase the stage.
                Prefs.clearMultiPref(getApplicationContext());
                Prefs.setStageMultiPref(getApplicationContext(), nNumero + 1);

                startActivity(new Intent(MultiIntroActivity.this, PlayMultiActivity.class));
                System.exit(0);
            }
        });

    }


    private void findId() {
        btnPlayAgain = (Button) findViewById(R.id.btnPlayAgain);
        tvRules = (TextView) findViewById(R.id.tvRules);
    }

    /**
     * Counts levels by parsing the whole XML asset; returns 0 if opening or parsing fails.
     */
    private int levelNumber(final String fileName) {
        int levelCount = 0;
        try {
            InputStream
                    inputStream = getBaseContext().getAssets().open(fileName);
            // create an instance to our saxparserfactory
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // create our parser via factory instance
            SAXParser parser = spf.newSAXParser();
            // xml reader from parser
            XMLReader xr = parser.getXMLReader();
            // our custom handler
            DifferencesXMLHandler xmlHandler = new DifferencesXMLHandler();
            // set our handler as contenthandler of the reader
            xr.setContentHandler(xmlHandler);
            // parse our xml from the given inputstream
            xr.parse(new InputSource(inputStream));
            levelCount = xmlHandler.getDiffList().size();
            inputStream.close();
        } catch (Exception e) {
            e.getStackTrace();
        }
        return levelCount;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled here; auto-repeat events from a held back key fall
        // through to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            startActivity(new Intent(MultiIntroActivity.this,HomeActivity.class));
            finish();
            return true;
         }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
