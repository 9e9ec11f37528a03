/*
 * Main menu: it counts creations to decide when to show a rating prompt, sets up push
 * notifications and ads, and sends each menu row to single-player levels, resume, multiplayer, the
 * store or a video channel. Each game row first writes its target class into destination. If the
 * interstitial is loaded, the row shows it and onAdClosed starts that class; otherwise the row
 * starts the class itself. The creation counter lives in Prefs and is read and rewritten on each
 * onCreate, so the prompt appears only after a run of creations. The back key is caught to ask for
 * exit confirmation.
 */
package com.ralmedex.encuentradiferencias;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralmedex.encuentradiferencias.utility.Prefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OneSignal;

public class HomeActivity extends Activity {


    private LinearLayout laySingle, layResume, layMultiPlayer, layRateUs, layMoreApp, layYoutube;
    private InterstitialAd mInterstitialAd;
    /**
     * Target of the pending game row; onAdClosed reads it, so every row that may show the
     * interstitial must set it before calling show.
     */
    Class destination;
    /**
     * Level length taken from the levelDuration integer resource and multiplied by 1000 in
     * onCreate (a resource of 60 becomes 60000), so it can be compared with the stored resume
     * value.
     */
    private int levelDuration;
    /**
     * Creation counter mirrored in Prefs; onCreate overwrites this initial 1 with the stored value
     * before using it.
     */
    private int valorar = 1;

    /**
     * Rating prompt shown from onCreate; the positive button opens this app's store page through
     * the market scheme, and the negative button only dismisses the dialog.
     */
    public static class DP extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String xname = getString(R.string.app_name);
            final String xmessage = getString(R.string.mensajevalorar);
            final String xpositebtn = getString(R.string.valorarahora);
            final String xnegativebtn = getString(R.string.novalorar);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(xname + "💡");
            builder.setMessage(xmessage)
                    .setPositiveButton(xpositebtn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));

                        }
                    })
                    .setNegativeButton(xnegativebtn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            // Create the AlertDialog object and return it

            return builder.create();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        valorar = Prefs.getValorarPref(getApplicationContext());
        // At 20 or more the prompt is shown and the counter is saved as 0; otherwise it is
        // incremented and saved. Starting from 0, twenty creations bring it to 20, so the 21st
        // creation shows the prompt again.
        if (valorar >= 20) {
            DialogFragment newFragment = new DP();
            newFragment.show(getFragmentManager(), "MyDP");
            valorar = 0;
            Prefs.setValorarPref(getApplicationContext(), valorar);
        } else {
            valorar += 1;
            Prefs.setValorarPref(getApplicationContext(), valorar);
        }
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);
        levelDuration = getResources().getInteger(R.integer.levelDuration);
        levelDuration = levelDuration * 1000;
        findId();
        //*******************************     banner del Home ****************************************
        AdView adView = (AdView) findViewById(R.id.adview);
        displayBanner(adView);
        //**************************************************************************************************
        //*******************************     intersticial de Home    ************************************
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.fullSCreen));
        AdRequest.Builder dfbuilder = new AdRequest.Builder();
        dfbuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        // Closing the ad is what starts the chosen screen; without this listener a shown ad would
        // leave the user on Home.
        mInterstitialAd.setAdListener(new AdListener() {


            @Override
            public void onAdClosed() {
                startActivity(new Intent(HomeActivity.this, destination));
                if (destination == MultiIntroActivity.class) {
                    finish();
                }
            }
        });
        // Only one load is requested per creation and none follows a show, so after the ad has
        // been shown the rows take the direct path.
        mInterstitialAd.loadAd(dfbuilder.build());
        //**************************************************************************************************
        laySingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single player always resets the stage to 1 before the level grid opens.
                Prefs.setStagePref(getApplicationContext(), 1);

                destination = LevelActivity.class;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    startActivity(new Intent(HomeActivity.this, LevelActivity.class));

                }
            }
        });

        layResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destination = PlayActivity.class;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    startActivity(new Intent(HomeActivity.this, PlayActivity.class));
                    // Kills the process straight after the start request; after an ad,
                    // onAdClosed opens PlayActivity instead.
                    System.exit(0);
                }
            }
        });

        layMultiPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destination = MultiIntroActivity.class;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    startActivity(new Intent(HomeActivity.this, MultiIntroActivity.class));
                    // Home finishes here, as onAdClosed does after the ad.
                    finish();
                }
            }
        });

        layRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market URI first; if no activity handles it, the same page
                // opens over https instead.
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });


        layMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while starting the store search, such as having no handler for the
                // market scheme, is swallowed and the tap does nothing.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://search?q=pub:Example+Studio"));
                    startActivity(i);
                } catch (Exception e) {
                }
            }
        });


        layYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // As with the store search, a failure to open the video link is swallowed
                // silently.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://www.youtube.com/c/ExampleStudioChannel"));
                    startActivity(i);
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Must run before the listeners in onCreate are attached, because those listeners are set on
     * these fields.
     */
    private void findId() {
        laySingle = (LinearLayout) findViewById(R.id.laySingle);
        layResume = (LinearLayout) findViewById(R.id.layResume);
        layMultiPlayer = (LinearLayout) findViewById(R.id.layMultiPlayer);
        layRateUs = (LinearLayout) findViewById(R.id.layRateUs);
        layMoreApp = (LinearLayout) findViewById(R.id.layMoreApp);
        layYoutube = (LinearLayout) findViewById(R.id.layYoutube);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs only when Home comes back from stopped, not on first creation. It hides the resume
        // row when the stored resume value equals the full level duration in milliseconds; any
        // other value leaves the row as it was.
        if (Prefs.getResumePref(getApplicationContext()) == levelDuration) {
            layResume.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Requests a banner for the given view and makes the view visible only once an ad has loaded;
     * the listener is attached right after loadAd is called.
     */
    public void displayBanner(final AdView adview) {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        adview.loadAd(adRequest);
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adview.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by a confirmation dialog. OK finishes Home and opens the
        // device home screen; Cancel keeps the menu.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Salir")
                    .setMessage("Estás seguro?")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            // NEW_TASK makes the launcher intent open the home screen in its own
                            // task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                    }).show();
            return true;
        }
        // All other keys keep default handling.
        return super.onKeyDown(keyCode, event);
    }



    private static final  String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";





}
