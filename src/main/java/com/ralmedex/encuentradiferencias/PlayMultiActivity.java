/*
 * Runs a timed spot-the-difference round on two images, advancing through a series of stages.
 * Startup reads tuning values from resources, restores saved progress from Prefs, parses the level
 * list from an XML asset, marks finished and unlocked levels from the score database, then loads
 * the current stage and starts a countdown. A touch on either image is mapped to bitmap
 * coordinates and checked against the stage's differences: a hit stores the point ID and marks
 * both images, while a miss costs an error and spins an error icon, ending the game when none
 * remain. Finding every difference saves the result, advances the stage and either opens
 * NextGameActivity or, after the last stage, shows a success dialog. Setup must run in order:
 * resources, then prefs, then views, then listeners, then images.
 */
package com.ralmedex.encuentradiferencias;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ralmedex.encuentradiferencias.db.DBHelper;
import com.ralmedex.encuentradiferencias.db.StatusInfoDB;
import com.ralmedex.encuentradiferencias.utility.Common;
import com.ralmedex.encuentradiferencias.utility.DifferencePoint;
import com.ralmedex.encuentradiferencias.utility.DifferencesInfo;
import com.ralmedex.encuentradiferencias.utility.DifferencesXMLHandler;
import com.ralmedex.encuentradiferencias.utility.Prefs;
import com.ralmedex.encuentradiferencias.utility.SaundProgressBar;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PlayMultiActivity extends Activity {
	/**
	 * gameResumeAt holds the milliseconds left on the current stage's timer and equals
	 * gameLevelDuration when a stage starts fresh; currentStage counts from 1.
	 */
	int gameResumeAt, currentStage, scoreIncrement,
			gameLevelDuration, levelMultiNum, levelPass;
	private float rotateFrom, rotateTo;
	private TouchImage imgGamePhoto1, imgGamePhoto2;
	RelativeLayout layMainPlay1, layMainPlay2;
	private SaundProgressBar timperProgressBar;
	String sourceXML;
	/**
	 * Levels parsed from the XML asset, indexed from 0 while currentStage counts from 1.
	 */
	private ArrayList<DifferencesInfo> differencesInfos;
	private DifferencesInfo differencesInfo;
	private DifferencePoint differencePoint;
	private Animation animateHit;
	private CountDownTimer countDownTimer;
	private RotateAnimation animateError;
	/**
	 * numOfErrors counts down the misses still allowed; numOfDifferencs is the point count of the
	 * loaded stage.
	 */
	private int hitHeight, hitWidth, numOfErrors, numOfDifferencs, numOfHints;
	ImageView imgSound,imgError1,imgError2,imgHint;
	/**
	 * pauseFlag is set while NextGameActivity is open or the activity is leaving, so a timer that
	 * finishes then does not count as a loss.
	 */
	private boolean pauseFlag, playSound;
	/**
	 * IDs of the differences found in the current stage; its size also tells how many marker views
	 * sit at the end of each layout.
	 */
	private ArrayList<Integer> hitPoints;
	private RelativeLayout.LayoutParams errorLParams;
	private Bitmap bitmapImage1, bitmapImage2;
	/**
	 * Size of the displayed drawable bounds, which both the touch-to-bitmap and bitmap-to-screen
	 * conversions divide by or multiply with.
	 */
	int scaledWidth, scaledHeight, totalScorePlayer1;
	TextView tvCountPlayer1, tvhintCount; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_multi);
		levelPass= 1;
		numOfDifferencs= 0;
		numOfErrors= 0;
		totalScorePlayer1= 0;
		numOfHints= 0;
		currentStage= 0;
		
		// initData sets defaults from resources, then allSharePrefData overwrites values such as
		// numOfErrors and currentStage with saved ones, so swapping the two calls would discard
		// saved progress.
		initData();
		allSharePrefData();
		findId();
		allClickListener();
		setGameImages(currentStage);
	}

	private void initData() {
		pauseFlag= false;
		rotateFrom= 0F;
		// Total spin angle of the error icon; for example 3 rotations gives 1080 degrees.
		rotateTo= (360.0F * getResources().getInteger(R.integer.errorNumRotations));
		sourceXML= getResources().getString(R.string.imageLocation);
		scoreIncrement= getResources().getInteger(R.integer.scoreIncrement);
		gameLevelDuration= getResources().getInteger(R.integer.levelDuration);
		levelMultiNum= getResources().getInteger(R.integer.numberofchallenges);
		// The resource value is in seconds and the timer works in milliseconds, so 60 becomes
		// 60000.
		gameLevelDuration*=1000;
		// Converts the marker size from dp to pixels; for example 20 dp at a density of 2 gives 40
		// px.
		hitHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				getResources().getInteger(R.integer.hitCircle), getResources().getDisplayMetrics());
		hitWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				getResources().getInteger(R.integer.hitCircle), getResources().getDisplayMetrics());
		numOfErrors= getResources().getInteger(R.integer.errorsAllowed);
	}



	private void allSharePrefData(){
		gameResumeAt = Prefs
				.getResumeMultiPref(getApplicationContext());
		currentStage = Prefs.getStageMultiPref(getApplicationContext());
		hitPoints= Prefs.getPointsMultiPref(getApplicationContext());
		playSound = Prefs.getSoundPref(getApplicationContext());
		numOfErrors = Prefs.getErrorsMultiPref(getApplicationContext());
		numOfHints= Prefs.getHintsPref(getApplicationContext());
		scaledHeight= Prefs.getScaleHPref(getApplicationContext());
		scaledWidth= Prefs.getScaleWPref(getApplicationContext());
		totalScorePlayer1= Prefs.getTotalsPlayer1Pref(getApplicationContext());
	}
	
	private void findId() {
		// parseXML must run before readDBData, which loops over the parsed level list.
		parseXML(getResources().getString(R.string.imageLocation));
		readDBData();
		timperProgressBar = (SaundProgressBar) findViewById(R.id.timperProgressBar);
		// The maximum is in milliseconds so the timer's remaining time can be passed to
		// setProgress directly.
		timperProgressBar.setMax(gameLevelDuration);
		
		layMainPlay1 = (RelativeLayout) findViewById(R.id.layMainPlay1);
		layMainPlay2 = (RelativeLayout) findViewById(R.id.layMainPlay2);
		imgSound= (ImageView) findViewById(R.id.imgSound);
		tvCountPlayer1= (TextView) findViewById(R.id.tvCountPlayer1);
		imgError1= (ImageView)findViewById(R.id.imgError1);
		imgError2= (ImageView)findViewById(R.id.imgError2);
		tvhintCount= (TextView) findViewById(R.id.tvhintCount);
		imgHint= (ImageView) findViewById(R.id.imgHint);
		// One LayoutParams object is shared by both error icons, so they always get the same
		// margins.
		errorLParams = (RelativeLayout.LayoutParams) imgError1.getLayoutParams();
		imgGamePhoto1 = (TouchImage)findViewById(R.id.imgGamePhoto1);
		imgGamePhoto2 = (TouchImage)findViewById(R.id.imgGamePhoto2);
	}

	/**
	 * Builds the error spin and the final-hit animation before wiring the touch handlers; only
	 * animateHit carries freeHintAnimation, so stage-ending logic runs only where that instance is
	 * started.
	 */
	private void allClickListener() {
		// A pivot relative to the icon at 0.5/0.5 spins the error icon about its own centre.
		animateError = new RotateAnimation(rotateFrom, rotateTo, Animation.RELATIVE_TO_SELF,
				0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		animateError.setDuration(getResources().getInteger(R.integer.errorDuration));
		animateError.setRepeatCount(0);
		animateError.setAnimationListener(new errorAnimation());
		animateHit= AnimationUtils.loadAnimation(this, R.anim.scale_down);
		animateHit.setAnimationListener(new freeHintAnimation());
		imgGamePhoto1.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the initial press is judged; returning true for every event keeps the
				// gesture coming to this listener.
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					differencePoint = CheckForDetection(bitmapImage1, bitmapImage2, (int) event.getX(), (int) event.getY());
					if (differencePoint != null)
					{
						// A hit adds one to the running score and stores the ID so it can be saved
						// and later counted against the stage total.
						hitPoints.add(differencePoint.getID());
						totalScorePlayer1++;
						AnimateHit(differencePoint, true,1);
					} else
					{
						// A miss uses up one allowed error; the loss check happens when the error
						// animation ends.
						numOfErrors--;
						AnimateError((int) event.getX(), (int)event.getY());
					}
					
					// Passes the press on to the TouchImage's own handling after the game has
					// judged it.
					v.onTouchEvent(event);
			       	
				}
						
				return true;
			}
		});
		// Mirrors the first photo's listener; both scale with bitmapImage1, so the same spot on
		// either photo gives the same bitmap position.
		imgGamePhoto2.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					differencePoint = CheckForDetection(bitmapImage1, bitmapImage2, (int) event.getX(), (int) event.getY());
					if (differencePoint != null)
					{
						hitPoints.add(differencePoint.getID());
						totalScorePlayer1++;
						AnimateHit(differencePoint, true, 2);
					} else
					{
						numOfErrors--;
						AnimateError((int) event.getX(), (int)event.getY());
					}
					
					v.onTouchEvent(event);
			       	
				}
						
				return true;
			}
		});

		imgSound.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The toggled choice is saved at once, not only on pause.
				playSound = !playSound;
				if (playSound)
					imgSound.setImageResource(R.drawable.sound);
				else
					imgSound.setImageResource(R.drawable.mute);
				Prefs.setSoundPref(getApplicationContext(), playSound);
			}
		});

		
	}

	/**
	 * Plays the hit sound with a player that releases itself when done, refreshes the status text,
	 * then draws a marker at the same bitmap position on both layouts.
	 */
	private void AnimateHit(DifferencePoint point, boolean animate, int imgPosion) {
		if (playSound)
		{
			MediaPlayer mpSaund=MediaPlayer.create(this, R.raw.hit);
			mpSaund.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mpSaund.start();
		}
		SetGameStatusOnScreen();
		AnimateHit(layMainPlay1, bitmapImage1, point.getPosX(), point.getPosY(), animate);
		AnimateHit(layMainPlay2, bitmapImage2, point.getPosX(), point.getPosY(), animate);
	}

	/**
	 * Converts a bitmap position to screen pixels; with scaledWidth 400 and a bitmap 800 wide,
	 * ratioX is 0.5 and posX 200 gives left 100.
	 */
	private void AnimateHit(RelativeLayout layMainPlay, Bitmap bitmapImage,
			int posX, int posY, boolean animate)
	{
		float ratioX = (float) scaledWidth / (float) bitmapImage.getWidth();
		float ratioY = (float) scaledHeight / (float) bitmapImage.getHeight();
		int left = (int) (ratioX * posX);
		int top = (int) (ratioY * posY);
		ImageView imgTarget = new ImageView(PlayMultiActivity.this);
		imgTarget.setImageResource(R.drawable.hit);
		LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// Margins centre the marker on the point; with hitWidth 40 and left 100 the left margin is
		// 80 and the right margin is 400 - (20 + 100) = 280.
		lParams.setMargins(left - hitWidth / 2,top - hitHeight / 2,
				(int) (bitmapImage.getWidth() * ratioX) - (hitWidth / 2 + left),
				(int) (bitmapImage.getHeight() * ratioY) - (hitHeight / 2 + top));

		imgTarget.setLayoutParams(lParams);
		if (animate)
		{
			// When this hit completes the stage, the shared animateHit is used so its listener can
			// finish the stage; earlier hits get a fresh animation with no listener.
			if (hitPoints.size() >= numOfDifferencs)
				imgTarget.startAnimation(animateHit);
			else
				imgTarget.startAnimation(AnimationUtils.loadAnimation(PlayMultiActivity.this,
						R.anim.scale_down));
		}
		// The marker is appended last, which the stage-end removal relies on when it deletes the
		// final hitPoints.size() children.
		layMainPlay.addView(imgTarget);
	}
	
	/**
	 * Places the marker exactly as the five-argument overload does; imgPosion does not change the
	 * result.
	 */
	private void AnimateHit(RelativeLayout layMainPlay, Bitmap bitmapImage,
			int posX, int posY, boolean animate, int imgPosion)
	{
		float ratioX = (float) scaledWidth / (float) bitmapImage.getWidth();
		float ratioY = (float) scaledHeight / (float) bitmapImage.getHeight();
		int left = (int) (ratioX * posX);
		int top = (int) (ratioY * posY);
		ImageView imgTarget = new ImageView(PlayMultiActivity.this);
		imgTarget.setImageResource(R.drawable.hit);
		LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lParams.setMargins(left - hitWidth / 2,top - hitHeight / 2,
				(int) (bitmapImage.getWidth() * ratioX) - (hitWidth / 2 + left),
				(int) (bitmapImage.getHeight() * ratioY) - (hitHeight / 2 + top));

		imgTarget.setLayoutParams(lParams);
		if (animate)
		{
			if (hitPoints.size() >= numOfDifferencs)
				imgTarget.startAnimation(animateHit);
			else
				imgTarget.startAnimation(AnimationUtils.loadAnimation(PlayMultiActivity.this,
						R.anim.scale_down));
		}
		layMainPlay.addView(imgTarget);
	}

	private void setGameImages(int i)
	{
		// On a fresh stage start, the last hitPoints.size() children of each layout, the earlier
		// markers, are removed.
		if (gameResumeAt == gameLevelDuration) {
			layMainPlay1.removeViewsInLayout(layMainPlay1.getChildCount()
					- hitPoints.size(), hitPoints.size());
			layMainPlay2.removeViewsInLayout(layMainPlay2.getChildCount()
					- hitPoints.size(), hitPoints.size());
		}
		// Stages are 1-based while the level list is 0-based, so stage 1 reads element 0.
		differencesInfo = differencesInfos.get(i - 1);
		numOfDifferencs= differencesInfo.getPointsCount();
		bitmapImage1 = Common.loadImageFromAsset(PlayMultiActivity.this,
				differencesInfo.getImageLocation1());
		bitmapImage2 = Common.loadImageFromAsset(PlayMultiActivity.this,
				differencesInfo.getImageLocation2());
		setImageViewBitmap(imgGamePhoto1, bitmapImage1);
		setImageViewBitmap(imgGamePhoto2, bitmapImage2);
		// When resuming mid-stage, the saved IDs are marked detected on the stage's points so
		// earlier hits carry over.
		if(gameResumeAt!= gameLevelDuration)
		for (int j = 0; j < hitPoints.size(); j++) {
			differencePoint = differencesInfo.getPoint(hitPoints.get(j));
			differencesInfo.getPoint(hitPoints.get(j)).setDetected(true);
		}
		
		SetGameStatusOnScreen();
		// The timer counts down from the remaining milliseconds rather than the full duration. For
		// example, with a 60 s level and 42000 ms saved, the bar starts at 42000 of a maximum of
		// 60000. A timer left from an earlier start is stopped first.
		if (countDownTimer != null)
			countDownTimer.cancel();
		// The timer ticks every 100 ms.
		InitializeGameTimer(gameResumeAt, 100L);
		countDownTimer.start();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Saves all progress fields so onRestart can rebuild the stage where it stopped.
		SaveSharedPreferences();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Reruns the whole setup sequence, reading back what onPause saved.
		initData();
		allSharePrefData();
		findId();
		allClickListener();
		setGameImages(currentStage);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Clears the multi-player prefs, then writes back only the stage and running score.
		Intent i= new Intent(PlayMultiActivity.this, NextGameActivity.class);
		Prefs.clearMultiPref(getApplicationContext());
		Prefs.setStageMultiPref(getApplicationContext(), currentStage);
		Prefs.setTotalsPlayer1Pref(getApplicationContext(), totalScorePlayer1);
		allSharePrefData();
		pauseFlag= true;
		PlayMultiActivity.this.startActivityForResult(i,0);
	}
	
	@Override
	protected void onActivityResult(int requestCode ,int resultCode, Intent intent)
	{
		// Both launches of NextGameActivity use request code 0; the result code is ignored and the
		// stage held in currentStage is loaded.
		if(requestCode==0)
		{
			setGameImages(currentStage);
			pauseFlag= false;
		}
	}
	private void SetGameStatusOnScreen()
	{
		// totalScorePlayer1 carries over between stages (it is saved again after clearMultiPref),
		// so the fraction shown is the running total over this stage's count.
		tvhintCount.setText(Integer.toString(numOfHints));
		tvCountPlayer1.setText(getResources().getString(R.string.player1score) + " : "
				+ Integer.toString(totalScorePlayer1) + "/" + Integer.toString(numOfDifferencs));
		if (playSound)
		{
			imgSound.setImageResource(R.drawable.sound);
		} else
		{
			imgSound.setImageResource(R.drawable.mute);
		}
	}

	private void SaveSharedPreferences() {
		// Stores every field that allSharePrefData reads back.
		Prefs.setMultiResumePref(getApplicationContext(), gameResumeAt);
		Prefs.setStageMultiPref(getApplicationContext(), currentStage);
		Prefs.setSoundPref(getApplicationContext(), playSound);
		Prefs.setPointsMultiPref(getApplicationContext(), hitPoints);
		Prefs.setErrorsMultiPref(getApplicationContext(), numOfErrors);
		Prefs.setHintsPref(getApplicationContext(), numOfHints);
		Prefs.setScaleHPref(getApplicationContext(), scaledHeight);
		Prefs.setScaleWPref(getApplicationContext(), scaledWidth);
		Prefs.setTotalsPlayer1Pref(getApplicationContext(), totalScorePlayer1);
	}

	
	/**
	 * Maps a view touch to bitmap coordinates; with a bitmap 800 wide and scaledWidth 400, a touch
	 * at x 100 becomes 200.
	 */
	private DifferencePoint CheckForDetection(Bitmap bitmapImage1,
			Bitmap bitmapImage2, int posX, int posY) {
		// map the touch position from view coordinates to bitmap coordinates
		float ratioX = (float) bitmapImage1.getWidth() / (float) scaledWidth;
		float ratioY = (float) bitmapImage1.getHeight() / (float) scaledHeight;
		int left = (int) (ratioX * posX);
		int top = (int) (ratioY * posY);
		// A null result means no difference matched, which the touch listeners treat as a miss.
		return differencesInfo.isPointInRadius(left, top,
				true);
	}
	
	private void AnimateError(int posX, int posY)
	{
		// Centres the error icon on the touch; the same margins move the icon on both panels.
		errorLParams.leftMargin = posX
				- (imgError1.getWidth() / 2);
		errorLParams.topMargin = posY
				- (imgError1.getHeight() / 2);

		imgError1.setLayoutParams(errorLParams);
		imgError1.startAnimation(animateError);
		imgError2.setLayoutParams(errorLParams);
		imgError2.startAnimation(animateError);
		
	}

	/**
	 * The parameter shadows the field of the same name; the timer counts down from the remaining
	 * time passed in.
	 */
	private void InitializeGameTimer(long gameResumeAt, long interval) {
		countDownTimer = new CountDownTimer(gameResumeAt, interval) {
			@Override
			public void onTick(long millisUntilFinished) {
				timperProgressBar.setProgress((int) millisUntilFinished);
				// Keeping the field current lets onPause save the exact time left.
				PlayMultiActivity.this.gameResumeAt = (int) millisUntilFinished;
			}

			@Override
			public void onFinish()
			{
				// A timer finishing while pauseFlag is set is ignored instead of sending the
				// player to LostActivity.
				if(!pauseFlag){
					Prefs.setStageMultiPref(PlayMultiActivity.this.getApplicationContext(),currentStage);
					allSharePrefData();
					PlayMultiActivity.this.startActivity(new Intent(PlayMultiActivity.this,
								LostActivity.class));
					
					PlayMultiActivity.this.finish();
				}
			}
		};
	}

	/**
	 * Shows both error icons while spinning and, once the spin ends, ends the game if no errors
	 * are left.
	 */
	class errorAnimation implements AnimationListener
	{
		@Override
		public void onAnimationStart(Animation paramAnimation)
		{
			if (playSound)
			{
				MediaPlayer mpSaund=MediaPlayer.create(PlayMultiActivity.this, R.raw.error);
				mpSaund.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mpSaund.start();
				
			}
			imgError1.setVisibility(View.VISIBLE);
			imgError2.setVisibility(View.VISIBLE);		
		}

		@Override
		public void onAnimationEnd(Animation paramAnimation) {
			imgError1.setVisibility(View.INVISIBLE); 
			imgError2.setVisibility(View.INVISIBLE); 		
			// Fewer than one remaining error ends the game, checked only after the spin completes.
			if (numOfErrors < 1) {
			    allSharePrefData();
				countDownTimer.cancel();
				PlayMultiActivity.this.startActivity(new Intent(PlayMultiActivity.this,
						LostActivity.class));
				PlayMultiActivity.this.finish();
			}
		}

		@Override
		public void onAnimationRepeat(Animation paramAnimation) {

		}
	}

	class freeHintAnimation implements AnimationListener
	{

		@Override
		public void onAnimationStart(Animation animation)
		{
			
		}

		/**
		 * Runs when the final-hit animation ends: stores the result, clears the markers and moves
		 * to the next stage or finishes the series.
		 */
		@Override
		public void onAnimationEnd(Animation animation)
		{
			if (hitPoints.size() >= numOfDifferencs)
			{
				// Elapsed seconds; for example 60000 - 42000 = 18000 ms gives 18.
				int elapsed = gameLevelDuration - gameResumeAt;
				elapsed= elapsed/1000;
				
				// The result is recorded for a first completion, or when the stored duration is at
				// least the new one, so a slower replay keeps the earlier record.
				if (!differencesInfos.get(currentStage - 1)
						.isCompleted()
						|| differencesInfos.get(
								currentStage - 1).getDuration() >= elapsed)
				{
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"dd.MM.yyyy");
					differencesInfos.get(currentStage - 1)
							.setCompleted(true);
					differencesInfos.get(currentStage - 1)
							.setDatePlayed(dateFormat.format(new Date()));
					differencesInfos.get(currentStage - 1)
							.setDuration(elapsed);
					// Errors made equal the allowance minus what is left; 5 allowed with 3 left
					// stores 2.
					differencesInfos.get(currentStage - 1)
							.setErrors(
									getResources()
											.getInteger(
													R.integer.errorsAllowed)
											- numOfErrors);
					DBHelper.setScore(getApplicationContext(),
							currentStage - 1, differencesInfos.get(
									currentStage - 1).getDatePlayed(),
							differencesInfos.get(currentStage - 1)
									.getDuration(), differencesInfos.get(
									currentStage - 1).getErrors());
				}
				// Removes the final hitPoints.size() children of each layout, one marker per hit.
				layMainPlay1.removeViewsInLayout(layMainPlay1.getChildCount()
						- hitPoints.size(), hitPoints.size());
				layMainPlay2.removeViewsInLayout(layMainPlay2.getChildCount()
						- hitPoints.size(), hitPoints.size());
				// The timer is stopped before the stage changes so it cannot finish and report a
				// loss.
				countDownTimer.cancel();
				hitPoints.clear();
				currentStage++;
				levelPass++;

				// With 10 challenges, finishing stage 10 makes currentStage 11, which ends the
				// series.
				if (currentStage > levelMultiNum)
				{
					String title = getString(R.string.success_title);
					String message = getString(R.string.success); 
					
					// Completing every stage grants one hint, saved at once.
					numOfHints++;
					Prefs.setHintsPref(getApplicationContext(),numOfHints);
			        
					AlertDialog.Builder  builder= new AlertDialog.Builder(PlayMultiActivity.this);
					   
					   builder.setMessage(message);
					   builder.setTitle(title);
					   builder.setIcon(R.drawable.win);

					   
					   builder.setNeutralButton("OK",
					   new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
					      //when the button is clicked!


						   PlayMultiActivity.this.startActivity(new Intent(
								 PlayMultiActivity.this, HomeActivity.class));
						   
						  PlayMultiActivity.this.finish();
					      } //end onClick
					   });

					   builder.show();
					   allSharePrefData();

				} else
				{
					Intent i=new Intent(PlayMultiActivity.this, NextGameActivity.class);
					// Clears the multi-player progress, keeping the new stage, hints and running
					// score for the next round.
					Prefs.clearMultiPref(getApplicationContext());
					Prefs.setStageMultiPref(getApplicationContext(), currentStage);
					Prefs.setHintsPref(getApplicationContext(), numOfHints);
					Prefs.setTotalsPlayer1Pref(getApplicationContext(), totalScorePlayer1);
					allSharePrefData();
					// Blocks the loss path while NextGameActivity is open; onActivityResult clears
					// it.
					pauseFlag= true;
					PlayMultiActivity.this.startActivityForResult(i,0);
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}
	}
	
	/**
	 * Sets the bitmap and, just before the next draw, records the drawable's bounds as scaledWidth
	 * and scaledHeight.
	 */
	private void setImageViewBitmap(final TouchImage imgView, Bitmap imageBitmap)
	{
		imgView.setImageBitmap(imageBitmap);
		ViewTreeObserver vto = imgView.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
		    public boolean onPreDraw() {
		        // The listener removes itself so the size is read once per bitmap.
		        imgView.getViewTreeObserver().removeOnPreDrawListener(this);
		        Drawable imgViewDrawable = imgView.getDrawable();
	        	Rect imgViewBounds = imgViewDrawable.getBounds();
	            scaledHeight = imgViewBounds.height();
	            scaledWidth = imgViewBounds.width();
            	
	        // Returning true lets the draw go ahead.
	        return true;
		    }
		});
	}
	
	/**
	 * Walks levels in order: each with a stored score gets its date, duration and errors and is
	 * marked completed and unlocked; the first without one is unlocked and the walk stops.
	 */
	private void readDBData()
	{
		try
		{
			StatusInfoDB statusInfoDB = new StatusInfoDB(getApplicationContext());
			statusInfoDB.open();
			for (int i = 0; i < differencesInfos.size(); i++)
			{
				Cursor c = statusInfoDB.getScore(i);
				// A null cursor skips that level and moves to the next.
				if (c != null)
				{
					if (c.getCount() > 0)
					{
						differencesInfos.get(i).setDatePlayed(c.getString(c.getColumnIndex("updateDate")));
						differencesInfos.get(i).setDuration(c.getInt(c.getColumnIndex("duration")));
						differencesInfos.get(i).setErrors(c.getInt(c.getColumnIndex("errors")));
						differencesInfos.get(i).setCompleted(true);
						differencesInfos.get(i).setUnlocked(true);
						c.close();
					} else
					{
						differencesInfos.get(i).setUnlocked(true);
						c.close();
						// Setting the index to the list size ends the loop after the first
						// unplayed level.
						i = differencesInfos.size();
					}
				}
			}

			statusInfoDB.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Reads the level list from an asset through a SAX parser and DifferencesXMLHandler; any
	 * exception is caught and differencesInfos is then left unassigned.
	 */
	private void parseXML(String source)
	{
		try
		{
			InputStream inputSource = getBaseContext().getAssets().open(source);

			/** Handling XML */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();

			/** Create handler to handle XML Tags */
			DifferencesXMLHandler gameDiffsXMLHandler = new DifferencesXMLHandler();
			xr.setContentHandler(gameDiffsXMLHandler);
			xr.parse(new InputSource(inputSource));
			differencesInfos = gameDiffsXMLHandler.getDiffList();
			inputSource.close();
		} catch (Exception e)
		{
			e.getStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key goes straight to HomeActivity, setting pauseFlag so a finishing timer does
		// not report a loss.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			pauseFlag=true;
			startActivity(new Intent(PlayMultiActivity.this,
							HomeActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
