/*
 * Level picker: it parses the level list from the XML asset named by the imageLocation string,
 * merges in lock state from LockInfoDB and shows one grid cell per level. parseXML must run before
 * readUnlockList and before the adapter, since both read levelListNumber. Tapping an unlocked cell
 * stores that level as the stage in Prefs and opens the play screen. The reset button relocks
 * every level except the first and clears Prefs; lock state is read again, and the grid redrawn,
 * when a result returns.
 */
package com.ralmedex.encuentradiferencias;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmedex.encuentradiferencias.db.LockInfoDB;
import com.ralmedex.encuentradiferencias.utility.DifferencesInfo;
import com.ralmedex.encuentradiferencias.utility.DifferencesXMLHandler;
import com.ralmedex.encuentradiferencias.utility.Prefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LevelActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Button btnReset = null;
	private LevelAdapter levelAdp = null;
	private GridView gridViewLevel = null;
	/**
	 * Levels in asset order; after a reset, index 0 is the only unlocked level.
	 */
	private ArrayList<DifferencesInfo> levelListNumber;
	TextView txtLevel;
	private ImageView ivMap;
	private Button buttonComprobar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level);
		parseXML(getResources().getString(R.string.imageLocation));
		readUnlockList();
		btnReset = (Button) findViewById(R.id.btnReset);
		btnReset.setOnClickListener(this);
		gridViewLevel = (GridView) findViewById(R.id.gridViewLevel);
		gridViewLevel.setOnItemClickListener(this);

		levelAdp = new LevelAdapter(this);
		gridViewLevel.setAdapter(levelAdp);

		//*********************************       banner de nivel     ********************
		AdView adView = (AdView) findViewById(R.id.adview);
		displayBanner(adView);
//***********************************************************************************************
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-reads lock state from the database whenever an activity started for a result returns,
		// whatever the request and result codes.
		readUnlockList();
		levelAdp.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		// Reset gives every level a row with last argument 1, updating the row if one exists and
		// creating it otherwise. In memory, only index 0 stays unlocked. Any exception ends the
		// reset silently.
		if (v.equals(btnReset)) {
			try {
				LockInfoDB lockInfoDB = new LockInfoDB(LevelActivity.this);
				lockInfoDB.open();
				for (int i = 0; i < levelListNumber.size(); i++) {
					DifferencesInfo info = levelListNumber.get(i);
					Cursor cursor = lockInfoDB.getLockInfoByLevel(info.nLevel);

					if (cursor == null) {
						lockInfoDB.createLockInfo(info.nLevel - 1, info.nLevel, 1);
						levelListNumber.get(i).setUnlocked((i == 0));
					} else if (cursor.getCount() > 0) {
						levelListNumber.get(i).setUnlocked((i == 0));
						lockInfoDB.updateLockInfo(info.nLevel - 1, info.nLevel, 1);
						cursor.close();

					} else {
						lockInfoDB.createLockInfo(info.nLevel - 1, info.nLevel, 1);
						levelListNumber.get(i).setUnlocked((i == 0));
						cursor.close();
					}
				}
				lockInfoDB.close();
				// Prefs are cleared only after the loop has written every row.
				Prefs.clearPref(getApplicationContext());
				levelAdp.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Fills levelListNumber from the asset; any I/O or parse exception is swallowed and the field
	 * keeps its previous value.
	 */
	private void parseXML(final String fileName) {
		try {
			InputStream inputStream = getBaseContext().getAssets().open(fileName);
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

			levelListNumber = xmlHandler.getDiffList();

			inputStream.close();
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Each level's row decides whether the following level is unlocked, so unlock state runs one
	 * step ahead of the row read. Example: a row with locked 0 at index 2 unlocks index 3; with
	 * locked 1, index 3 stays locked. Missing rows are created with last argument 1 and leave only
	 * index 0 unlocked.
	 */
	private void readUnlockList() {
		try {
			LockInfoDB lockInfoDB = new LockInfoDB(LevelActivity.this);
			lockInfoDB.open();
			for (int i = 0; i < levelListNumber.size(); i++) {
				DifferencesInfo info = levelListNumber.get(i);
				Cursor cursor = lockInfoDB.getLockInfoByLevel(info.nLevel);
				if (cursor == null) {
					lockInfoDB.createLockInfo(info.nLevel - 1, info.nLevel, 1);
					levelListNumber.get(i).setUnlocked((i == 0));
				} else if (cursor.getCount() > 0) {
					// A locked column of 1 means locked; any other value unlocks the following
					// level, which the last level does not have.
					if (i + 1 < levelListNumber.size())
						levelListNumber.get(i + 1).setUnlocked(!(cursor.getInt(cursor.getColumnIndex("locked")) == 1));
					// Index 0 is set unlocked each time a row is found.
					levelListNumber.get(0).setUnlocked(true);
					cursor.close();
				} else {
					lockInfoDB.createLockInfo(info.nLevel - 1, info.nLevel, 1);
					levelListNumber.get(i).setUnlocked((i == 0));
					cursor.close();
				}
			}
			lockInfoDB.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs only for unlocked cells, because setLevelStatus makes a locked cell's text clickable,
	 * and a clickable child takes the touch before the grid sees it. Stores the level number, not
	 * the grid position, as the stage, then opens the play screen and ends the process.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 Prefs.setStagePref(getApplicationContext(), levelListNumber.get(position).nLevel);
		Prefs.clearPref2(getApplicationContext());
		startActivity(new Intent(this, PlayActivity.class));

		System.exit(0);
	}

	class GridItemView extends LinearLayout {

		TextView txtLevel;

		public GridItemView(Context context) {
			super(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.grid_item_view, null);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			addView(layout);
			txtLevel = (TextView) layout.findViewById(R.id.txtLevel);
		}

		/**
		 * Shows the level number. A locked cell gets the lock background, grey text and clickable
		 * text that blocks the grid's item click; an unlocked cell gets the unlock background and
		 * the second colour.
		 */
		public void setLevelStatus(int level, boolean isLock) {
			txtLevel.setText(String.valueOf(level));
			txtLevel.setBackgroundResource(isLock ? R.drawable.level_lock : R.drawable.level_unlock);
			txtLevel.setTextColor(Color.parseColor(isLock ? "#d2d1d1" : "#99191A"));
			txtLevel.setClickable(isLock);
		}

	}

	class LevelAdapter extends BaseAdapter {
		private Context context;

		public LevelAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return levelListNumber.size();
		}

		@Override
		public Object getItem(int position) {

			return levelListNumber.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemView itemView;
			// Recycled views can always be cast to GridItemView, because this adapter creates no
			// other view type.
			if (convertView == null) {
				itemView = new GridItemView(context);
			} else {
				itemView = (GridItemView) convertView;
			}
			DifferencesInfo info = levelListNumber.get(position);
			// The flag is negated because setLevelStatus takes whether the level is locked.
			itemView.setLevelStatus(info.nLevel, !info.isUnlocked());
			return itemView;
		}
	}

	/**
	 * Same banner loading as the home menu: the view becomes visible only after an ad loads.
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Goes back to the Home below rather than a new one, then default back handling runs
			// as well because false is not returned early.
			startActivity(new Intent(LevelActivity.this, HomeActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		}
		return super.onKeyDown(keyCode, event);
	}
}
