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
import com.ralmedex.encuentradiferencias.db.LockInfoDB;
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

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Single-player game on the level saved as the stage, levels in file order. Leaving midway saves
 * the remaining time, hits and errors, so that Home's resume entry continues the same level.
 */
public class PlayActivity extends Activity {
	/**
	 * gameResumeAt is the milliseconds left on the level; onPause saves it and onResume starts a
	 * new timer from it.
	 */
	int gameResumeAt, currentStage, gameLevelDuration;
	private TouchImage imgGamePhoto1, imgGamePhoto2;
	RelativeLayout layMainPlay1, layMainPlay2;
	private SaundProgressBar timperProgressBar;
	private DifferencesInfo differencesInfo;
	private Animation animateHit;
	private CountDownTimer countDownTimer;
	private RotateAnimation animateError;
	/**
	 * numOfErrors counts the errors still allowed, not those made; the level is lost once it drops
	 * below 1.
	 */
	private int hitHeight, hitWidth, numOfErrors, numOfDifferencs, numOfHints;
	ImageView imgSound, imgError1, imgError2, imgHint;
	/**
	 * pauseFlag is set once the level is won or lost, so onResume starts no timer and onPause
	 * saves no progress for a finished level.
	 */
	private boolean pauseFlag, playSound;
	/**
	 * Ids of the differences found so far; its size is the score shown.
	 */
	private ArrayList<Integer> hitPoints;
	private RelativeLayout.LayoutParams errorLParams;
	private Bitmap bitmapImage1, bitmapImage2;
	/**
	 * Shown size of the pictures in view pixels; 0 until the first pre-draw measures it or a
	 * resumed level reads it back.
	 */
	int scaledWidth, scaledHeight;
	TextView tvCountPlayer1, tvhintCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_multi);
		// levelDuration is in seconds; 60 would give 60000 ms, both the bar's maximum and a fresh
		// level's time.
		gameLevelDuration = getResources().getInteger(R.integer.levelDuration) * 1000;
		// Marker size from hitCircle in dp; 40 dp at density 2 gives 80 px.
		hitHeight = hitWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				getResources().getInteger(R.integer.hitCircle), getResources().getDisplayMetrics());
		gameResumeAt = Prefs.getResumePref(getApplicationContext());
		currentStage = Prefs.getStagePref(getApplicationContext());
		hitPoints = Prefs.getPointsPref(getApplicationContext());
		playSound = Prefs.getSoundPref(getApplicationContext());
		numOfErrors = Prefs.getErrorsPref(getApplicationContext());
		numOfHints = Prefs.getHintsPref(getApplicationContext());
		scaledHeight = Prefs.getScaleHPref(getApplicationContext());
		scaledWidth = Prefs.getScaleWPref(getApplicationContext());
		// Needs currentStage, read above, to pick the level.
		parseXML(getResources().getString(R.string.imageLocation));
		findId();
		allClickListener();
		// Needs the views from findId and the level from parseXML.
		setGameImages();
	}

	private void findId() {
		timperProgressBar = (SaundProgressBar) findViewById(R.id.timperProgressBar);
		timperProgressBar.setMax(gameLevelDuration);
		layMainPlay1 = (RelativeLayout) findViewById(R.id.layMainPlay1);
		layMainPlay2 = (RelativeLayout) findViewById(R.id.layMainPlay2);
		imgSound = (ImageView) findViewById(R.id.imgSound);
		tvCountPlayer1 = (TextView) findViewById(R.id.tvCountPlayer1);
		imgError1 = (ImageView) findViewById(R.id.imgError1);
		imgError2 = (ImageView) findViewById(R.id.imgError2);
		tvhintCount = (TextView) findViewById(R.id.tvhintCount);
		imgHint = (ImageView) findViewById(R.id.imgHint);
		// Both error images share these params, so AnimateError moves them together.
		errorLParams = (RelativeLayout.LayoutParams) imgError1.getLayoutParams();
		imgGamePhoto1 = (TouchImage) findViewById(R.id.imgGamePhoto1);
		imgGamePhoto2 = (TouchImage) findViewById(R.id.imgGamePhoto2);
	}

	private void allClickListener() {
		animateError = new RotateAnimation(0F, 360.0F * getResources().getInteger(R.integer.errorNumRotations),
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		animateError.setDuration(getResources().getInteger(R.integer.errorDuration));
		animateError.setAnimationListener(new errorAnimation());
		animateHit = AnimationUtils.loadAnimation(this, R.anim.scale_down);
		animateHit.setAnimationListener(new levelClearedAnimation());
		// Both pictures are judged alike: a tap on either marks the difference on both.
		OnTouchListener pictureTouch = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the press counts, so a move or a lift neither scores again nor costs
				// another error.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DifferencePoint differencePoint = CheckForDetection((int) event.getX(), (int) event.getY());
					if (differencePoint != null) {
						AnimateHit(differencePoint);
					} else {
						// A miss costs one allowed error; the loss check waits for the error
						// animation to end.
						numOfErrors--;
						AnimateError((int) event.getX(), (int) event.getY());
					}
					// The press still reaches the view's own handling, while returning true keeps
					// the whole gesture here.
					v.onTouchEvent(event);
				}
				return true;
			}
		};
		imgGamePhoto1.setOnTouchListener(pictureTouch);
		imgGamePhoto2.setOnTouchListener(pictureTouch);

		imgSound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound = !playSound;
				SetGameStatusOnScreen();
				Prefs.setSoundPref(getApplicationContext(), playSound);
			}
		});

		imgHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Difference ids run from 1 in file order; a hint reveals the first one not found.
				for (int id = 1; numOfHints > 0 && id <= numOfDifferencs; id++) {
					DifferencePoint differencePoint = differencesInfo.getPoint(id);
					if (!differencePoint.isDetected()) {
						differencePoint.setDetected(true);
						// Saved at once, since hints are shared state and not part of the level's
						// progress.
						numOfHints--;
						Prefs.setHintsPref(getApplicationContext(), numOfHints);
						AnimateHit(differencePoint);
						return;
					}
				}
			}
		});
	}

	private void playSaund(int saund) {
		if (playSound) {
			// A new player per sound, released when it completes, so overlapping sounds each play
			// out.
			MediaPlayer mpSaund = MediaPlayer.create(this, saund);
			mpSaund.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mpSaund.start();
		}
	}

	private void AnimateHit(DifferencePoint differencePoint) {
		// Added before the markers are made, so the last difference's markers see the full count.
		hitPoints.add(differencePoint.getID());
		playSaund(R.raw.hit);
		SetGameStatusOnScreen();
		AnimateHit(layMainPlay1, bitmapImage1, differencePoint.getPosX(), differencePoint.getPosY(), true);
		AnimateHit(layMainPlay2, bitmapImage2, differencePoint.getPosX(), differencePoint.getPosY(), true);
	}

	/**
	 * Adds a marker on the point, scaled from picture pixels to the shown size; animated markers
	 * of the last difference end the level when their animation ends.
	 */
	private void AnimateHit(RelativeLayout layMainPlay, Bitmap bitmapImage, int posX, int posY, boolean animate) {
		// Picture pixels to view pixels: a picture 800 wide shown 400 wide gives 0.5, so x 300
		// lands at 150.
		float ratioX = (float) scaledWidth / (float) bitmapImage.getWidth();
		float ratioY = (float) scaledHeight / (float) bitmapImage.getHeight();
		int left = (int) (ratioX * posX);
		int top = (int) (ratioY * posY);
		ImageView imgTarget = new ImageView(PlayActivity.this);
		imgTarget.setImageResource(R.drawable.hit);
		LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// Margins centre the marker on (left, top); with an 80 px marker and left 150 the left
		// margin is 110.
		lParams.setMargins(left - hitWidth / 2, top - hitHeight / 2, scaledWidth - (hitWidth / 2 + left),
				scaledHeight - (hitHeight / 2 + top));
		imgTarget.setLayoutParams(lParams);
		if (animate)
			imgTarget.startAnimation(hitPoints.size() >= numOfDifferencs ? animateHit
					: AnimationUtils.loadAnimation(PlayActivity.this, R.anim.scale_down));
		layMainPlay.addView(imgTarget);
	}

	private void setGameImages() {
		// Set before the resumed hits below so the status line shows the right total.
		numOfDifferencs = differencesInfo.getPointsCount();
		bitmapImage1 = Common.loadImageFromAsset(PlayActivity.this, differencesInfo.getImageLocation1());
		bitmapImage2 = Common.loadImageFromAsset(PlayActivity.this, differencesInfo.getImageLocation2());
		setImageViewBitmap(imgGamePhoto1, bitmapImage1);
		setImageViewBitmap(imgGamePhoto2, bitmapImage2);
		// On a resumed level the saved hits are found again and shown without animation.
		for (int id : hitPoints) {
			DifferencePoint differencePoint = differencesInfo.getPoint(id);
			differencePoint.setDetected(true);
			AnimateHit(layMainPlay1, bitmapImage1, differencePoint.getPosX(), differencePoint.getPosY(), false);
			AnimateHit(layMainPlay2, bitmapImage2, differencePoint.getPosX(), differencePoint.getPosY(), false);
		}
		SetGameStatusOnScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The timer counts down from the remaining milliseconds, and stops while the screen is left.
		if (!pauseFlag) {
			// Ticks every 100 ms, so the bar and the saved time move ten times a second.
			InitializeGameTimer(gameResumeAt, 100L);
			countDownTimer.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Always stopped here; onResume builds a new timer from the remaining time.
		countDownTimer.cancel();
		if (!pauseFlag) {
			Prefs.setResumePref(getApplicationContext(), gameResumeAt);
			Prefs.setPointsPref(getApplicationContext(), hitPoints);
			Prefs.setErrorsPref(getApplicationContext(), numOfErrors);
			// Keeping the shown size lets a resumed level map touches before its first pre-draw.
			Prefs.setScaleHPref(getApplicationContext(), scaledHeight);
			Prefs.setScaleWPref(getApplicationContext(), scaledWidth);
		}
	}

	private void SetGameStatusOnScreen() {
		tvhintCount.setText(Integer.toString(numOfHints));
		tvCountPlayer1.setText(getResources().getString(R.string.player1score) + " : "
				+ Integer.toString(hitPoints.size()) + "/" + Integer.toString(numOfDifferencs));
		imgSound.setImageResource(playSound ? R.drawable.sound : R.drawable.mute);
	}

	/** Maps the touch from view pixels to picture pixels and marks the difference found there. */
	private DifferencePoint CheckForDetection(int posX, int posY) {
		// The inverse of the marker ratio: shown 400 wide for an 800 wide picture, a touch at 150
		// maps to 300.
		float ratioX = (float) bitmapImage1.getWidth() / (float) scaledWidth;
		float ratioY = (float) bitmapImage1.getHeight() / (float) scaledHeight;
		return differencesInfo.isPointInRadius((int) (ratioX * posX), (int) (ratioY * posY), true);
	}

	private void AnimateError(int posX, int posY) {
		// Centres the error image on the touch, in view pixels.
		errorLParams.leftMargin = posX - (imgError1.getWidth() / 2);
		errorLParams.topMargin = posY - (imgError1.getHeight() / 2);
		imgError1.setLayoutParams(errorLParams);
		imgError1.startAnimation(animateError);
		// The second picture shows the error at the same spot.
		imgError2.setLayoutParams(errorLParams);
		imgError2.startAnimation(animateError);
	}

	private void InitializeGameTimer(long gameResumeAt, long interval) {
		countDownTimer = new CountDownTimer(gameResumeAt, interval) {
			@Override
			public void onTick(long millisUntilFinished) {
				timperProgressBar.setProgress((int) millisUntilFinished);
				// Kept as an int for onPause to save.
				PlayActivity.this.gameResumeAt = (int) millisUntilFinished;
			}

			@Override
			public void onFinish() {
				levelLost();
			}
		};
	}

	/** The level is over and not in progress any more; Home hides resume for it. */
	private void levelLost() {
		// Set first, so a later animation end or onPause does nothing more for this level.
		pauseFlag = true;
		countDownTimer.cancel();
		// Only the level's progress is cleared; the stage stays, so the same level is played
		// again.
		Prefs.clearPref2(getApplicationContext());
		startActivity(new Intent(PlayActivity.this, LostActivity.class));
		finish();
	}

	class errorAnimation implements AnimationListener {
		@Override
		public void onAnimationStart(Animation paramAnimation) {
			playSaund(R.raw.error);
			imgError1.setVisibility(View.VISIBLE);
			imgError2.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationEnd(Animation paramAnimation) {
			imgError1.setVisibility(View.INVISIBLE);
			imgError2.setVisibility(View.INVISIBLE);
			// The loss waits for the animation to end so the last error is seen.
			if (numOfErrors < 1)
				levelLost();
		}

		@Override
		public void onAnimationRepeat(Animation paramAnimation) {
		}
	}

	class levelClearedAnimation implements AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Both markers of the last difference share this animation; pauseFlag lets the level
			// be cleared at most once, and never after a loss.
			if (hitPoints.size() >= numOfDifferencs && !pauseFlag)
				levelCleared();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Stores the score, opens the next level in the grid, clears the level's progress and shows
	 * the success dialog, which leads back to the grid.
	 */
	private void levelCleared() {
		pauseFlag = true;
		countDownTimer.cancel();
		// Time taken in whole seconds: 60000 minus 42500 left is 17500 ms, stored as 17.
		int duration = (gameLevelDuration - gameResumeAt) / 1000;
		StatusInfoDB statusInfoDB = new StatusInfoDB(getApplicationContext());
		statusInfoDB.open();
		// Score rows are keyed by stage minus 1.
		Cursor c = statusInfoDB.getScore(currentStage - 1);
		// The record is written on the first completion, or when this run is no slower.
		boolean record = c.getCount() == 0 || c.getInt(c.getColumnIndex("duration")) >= duration;
		c.close();
		statusInfoDB.close();
		if (record)
			DBHelper.setScore(getApplicationContext(), currentStage - 1,
					new SimpleDateFormat("dd.MM.yyyy").format(new Date()), duration,
					getResources().getInteger(R.integer.errorsAllowed) - numOfErrors);
		// The lock row of this level opens the next one.
		LockInfoDB lockInfoDB = new LockInfoDB(getApplicationContext());
		lockInfoDB.open();
		Cursor lock = lockInfoDB.getLockInfoByLevel(currentStage);
		// level is the primary key, so an existing row is updated, not inserted again.
		if (lock.getCount() > 0)
			lockInfoDB.updateLockInfo(currentStage - 1, currentStage, 0);
		else
			lockInfoDB.createLockInfo(currentStage - 1, currentStage, 0);
		lock.close();
		lockInfoDB.close();
		// Cleared so Home offers no resume for a finished level.
		Prefs.clearPref2(getApplicationContext());

		AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this);
		builder.setMessage(getString(R.string.success));
		builder.setTitle(getString(R.string.success_title));
		builder.setIcon(R.drawable.win);
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(PlayActivity.this, LevelActivity.class));
				finish();
			}
		});
		builder.show();
	}

	private void setImageViewBitmap(final TouchImage imgView, Bitmap imageBitmap) {
		// The drawable bounds, the shown size of the picture, are final only at the first pre-draw.
		imgView.setImageBitmap(imageBitmap);
		// Removed at its first call so the size is taken once; returning true lets that draw go
		// on.
		imgView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				imgView.getViewTreeObserver().removeOnPreDrawListener(this);
				Drawable imgViewDrawable = imgView.getDrawable();
				Rect imgViewBounds = imgViewDrawable.getBounds();
				// Both pictures write the same fields, so the last one measured sets the size.
				scaledHeight = imgViewBounds.height();
				scaledWidth = imgViewBounds.width();
				return true;
			}
		});
	}

	private void parseXML(String source) {
		try {
			InputStream inputSource = getBaseContext().getAssets().open(source);
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			DifferencesXMLHandler gameDiffsXMLHandler = new DifferencesXMLHandler();
			xr.setContentHandler(gameDiffsXMLHandler);
			xr.parse(new InputSource(inputSource));
			// Levels keep the file order, so stage n is the n-th level.
			differencesInfo = gameDiffsXMLHandler.getDiffList().get(currentStage - 1);
			inputSource.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leads to Home; onPause then saves the progress that Home's resume entry
			// continues.
			startActivity(new Intent(PlayActivity.this, HomeActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
