/*
 * Runs one puzzle game: the board view, the timer, the save and load slots, sound effects and the
 * stored progress. onCreate reads the puzzle from a URI or from intent extras, restores saved
 * slots from the activity's preferences, and wires the buttons to onClick and onLongClick. onPause
 * and onResume stop and restart the Chronometer and the SoundPool, and they share the rule that
 * elapsedTime is zero while the clock runs and holds a frozen time otherwise. How progress is
 * stored depends on the static combination value. When it is 0, results go to PuzzleDatabase;
 * otherwise the time is kept in preferences under a key built from the caller's package name.
 */
package com.elrolin.android.slitherpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import puzzle.core.PuzzleDecoder;
import puzzle.core.UndoStack;

public class PuzzleControl extends Activity implements OnClickListener,
		OnLongClickListener, OnSharedPreferenceChangeListener {

	// 問題さんのデータさん
	private long puzzleNo = 0;
	/**
	 * Difficulty used by getRating; 0 and 1 map to their own time limits, and any other value
	 * falls to the default case. Puzzles opened from a URI always get 1.
	 */
	private int level;
	private int sizeX = 10;
	private int sizeY = 10;
	/**
	 * Encoded board passed in by the launcher or decoded from a URI; onPause sets it to null, and
	 * onResume refills it from the board before relaunching.
	 */
	private String puzzleData;
	// 効果音さん
	private SoundPool soundPool;
	private boolean soundEnabled = true;
	/**
	 * Sound handles loaded in onResume: index 0 is the click, 1 is the save sound and 2 is the
	 * load sound.
	 */
	private int[] soundIds = new int[3];
	// 処理的なさん
	private static boolean helpOpened;
	/**
	 * 0 for a normal game, which writes to the database; 1, 2 or 3 when started by another app; or
	 * the value passed in the slitherCombination extra.
	 */
	private static int combination;
	private boolean fullScreenPending = false;
	private CharSequence title = null;
	private UndoStack puzzleState;
	private boolean fromOtherApp = false;
	/**
	 * True only right after a plain load; an undo press then restores the snapshot that
	 * reloadPuzzle took instead of moving the cursor.
	 */
	private boolean undoAvailable = false;
	private PuzzleView boardView;
	private ImageButton loadButton;
	private ImageButton saveButton;
	private ImageButton zoomOutButton;
	private ImageButton undoButton;
	private ImageButton redoButton;
	private Chronometer elapsedClock;
	/**
	 * Zero while the Chronometer is running, so the real time comes from its base; non-zero holds
	 * a frozen or restored time in milliseconds.
	 */
	private long elapsedTime;
	/**
	 * 0 means unsolved; otherwise the 1–3 star rating from getRating, or the value passed in by
	 * the launcher.
	 */
	private int solvedState;
	private String packageName;

	/**
	 * Clears the lines and all save slots, then starts the clock from now. saveProgress(false)
	 * stores the board as unsolved when combination is 0.
	 */
	private void resetPuzzle() {
		boardView.resetLines();
		puzzleState.reset();
		puzzleState.showDefault();
		setSaveEnabled(true);
		setLoadEnabled(false);
		updateUndoRedo(false);
		saveProgress(false);
		solvedState = 0;
		// The setBase call restarts timing from the current moment; elapsedTime is then set to 0
		// so the rest of the class treats the clock as live.
		elapsedClock.setBase(elapsedTime = SystemClock.elapsedRealtime());
		elapsedClock.start();
		elapsedTime = 0;
	}

	/**
	 * Turns elapsedTime into stars against two limits scaled by board area. For example, 10x10 at
	 * level 0 gives a factor of 1.0, so the limits are 80000 and 120000 ms, and 90000 ms scores 2.
	 * A 15x10 board at level 1 has a factor of 1.5, so the limits are 270000 and 360000 ms.
	 */
	private int getRating() {
		// 時間の評価
		float sizeFactor = sizeX * sizeY / 100f;
		long timeUpperLimit, timeLowerLimit;// 2つ星,3つ星を達成するタイム
		switch (level) {
		case 1:
			timeUpperLimit = (long) (240000 * sizeFactor);
			timeLowerLimit = (long) (180000 * sizeFactor);
			break;
		case 2:
			timeUpperLimit = (long) (360000 * sizeFactor);
			timeLowerLimit = (long) (240000 * sizeFactor);
			break;
		default:
			timeUpperLimit = (long) (420000 * sizeFactor);
			timeLowerLimit = (long) (300000 * sizeFactor);
			break;
		case 0:
			timeUpperLimit = (long) (120000 * sizeFactor);
			timeLowerLimit = (long) (80000 * sizeFactor);
			break;
		}
		if (elapsedTime <= timeLowerLimit) {
			return 3;
		} else if (elapsedTime <= timeUpperLimit) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * Snapshots the current board so an undo can bring it back, then loads the saved board and
	 * points the hint at the recorded cell when the returned position is positive.
	 */
	private void reloadPuzzle() {
		puzzleState.saveSnapshot(boardView.getPuzzleData());
		final int pos = puzzleState.undo(boardView.getPuzzleData());
		if (pos > 0) {
			boardView.setHint(puzzleState.getPoint(),
					puzzleState.getOrientation(), puzzleState.getMark());
		}
		saveProgress(false);
	}

	private void showRetryDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.retry_label);
		dialogBuilder.setMessage(R.string.retry_lmessage2);
		dialogBuilder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						resetPuzzle();
					}
				});
		dialogBuilder.setNegativeButton(R.string.no_, null);
		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * Color 0 is the light theme; any other value gives a black background with white text.
	 */
	private void applyTheme(int color) {
		final LinearLayout mLayout = (LinearLayout) findViewById(R.id.LinearLayout01);
		final TextView mTime = (TextView) findViewById(R.id.time);
		final TextView mElapsedTime = (Chronometer) findViewById(R.id.elapsed_time);
		if (color == 0) {
			mLayout.setBackgroundColor(Color.WHITE);
			mTime.setTextColor(Color.BLACK);
			mElapsedTime.setTextColor(Color.BLACK);
		} else {
			mLayout.setBackgroundColor(Color.BLACK);
			mTime.setTextColor(Color.WHITE);
			mElapsedTime.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Turns the setting 0/1/2 into unspecified, portrait or landscape. Any other value leaves the
	 * current request unchanged.
	 */
	private void setOrientation(int orientation) {
		switch (orientation) {
		case 0:
			orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			break;
		case 1:
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case 2:
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		default:
			return;
		}
		setRequestedOrientation(orientation);
	}

	/**
	 * With updateTime true, freezes the clock, stores the measured time and rates it. With false,
	 * only the unsolved state is saved. The database is written only when combination is 0.
	 */
	public void saveProgress(boolean updateTime) {
		if (updateTime) {
			elapsedTime = SystemClock.elapsedRealtime()
					- elapsedClock.getBase();
			elapsedClock.stop();
			solvedState = getRating();
		}
		if (combination == 0) {
			// スライサーコンビネーション以外ではDBを保存
			PuzzleDatabase mPuzzles = new PuzzleDatabase(
					getApplicationContext(), null);
			if (updateTime) {
				mPuzzles.saveTime(puzzleNo, elapsedTime);
				mPuzzles.saveClearTime(puzzleNo, elapsedTime);
			} else {
				// Inside this branch a non-timed save always records the puzzle as unsolved, even
				// if it was solved before.
				solvedState = 0;
			}
			mPuzzles.saveSolved(puzzleNo, solvedState);
		}
	}

	/**
	 * A back press while another app is the launcher returns the result, releases the sound pool
	 * and finishes here. Returning false means the default back handling does not run.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN && combination > 0) {
			// This runs first because finishWithResult reads the clock and the board before the
			// activity is torn down.
			finishWithResult();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (soundPool != null) {
				soundPool.release();
				soundPool = null;
			}
			finish();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	public String getPuzzleData() {
		return puzzleData;
	}

	public int getSizeX() {
		return sizeX;
	}

	public int getSizeY() {
		return sizeY;
	}

	public boolean isSolved() {
		return solvedState > 0;
	}

	/**
	 * Builds m:ss, or h:mm:ss when the time reaches an hour. For example, 3725000 ms gives 3725 s,
	 * so mm=62 and ss=5; then hh=1 and mm=2, which gives "1:02:05". 65000 ms gives "1:05".
	 */
	public String formatTime() {
		long timeTemp = elapsedTime / 1000; // milliseconds → second
		long mm = timeTemp / 60;
		long ss = timeTemp - mm * 60;
		long hh;
		if (mm >= 60) {
			hh = mm / 60;
			mm -= 60 * hh;
		} else {
			hh = 0;
		}
		StringBuilder timeBuilder = new StringBuilder();
		timeBuilder.append(ss);
		if (timeBuilder.length() < 2) {
			timeBuilder.insert(0, "0");
		}
		timeBuilder.insert(0, mm + ":");
		if (hh > 0) {
			if (mm < 10) {
				timeBuilder.insert(0, "0");
			}
			timeBuilder.insert(0, hh + ":");
		}

		return timeBuilder.toString();
	}

	public void clearMarks() {
		puzzleState.setPending();
	}

	public void playClick() {
		if (soundEnabled && soundPool != null) {
			try {
				soundPool.play(soundIds[0], 1f, 1f, 0, 0, 1f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void markCell(int x, int y, int orientation, int mark) {
		puzzleState.recordPoint(x, y, orientation, mark);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		helpOpened = false;
	}

	/**
	 * Each button plays its sound first. Any exception from the handlers is caught and printed, so
	 * a failed action does not end the activity.
	 */
	public void onClick(View v) {
		try {
			// Perform a different action based on which button was pressed
			switch (v.getId()) {
			case R.id.undo_button:
				if (soundEnabled && soundPool != null) {
					soundPool.play(soundIds[0], 1f, 1f, 0, 0, 1f);
				}
				// After a load, undo puts back the board from before the load; otherwise it steps
				// the board cursor back and swaps the undo button for redo.
				if (undoAvailable) {
					puzzleState.restoreSnapshot(boardView.getPuzzleData());
					boardView.setHint(null, 0, 0);
					updateUndoRedo(false);
					undoAvailable = false;
				} else {
					boardView.cycleCursorBack();
					showRedoButton();
				}
				break;
			case R.id.redo_button:
				if (soundEnabled && soundPool != null) {
					soundPool.play(soundIds[0], 1f, 1f, 0, 0, 1f);
				}
				boardView.cycleCursorForward();
				updateUndoRedo(true);
				break;
			case R.id.load_button:
				if (soundEnabled && soundPool != null) {
					soundPool.play(soundIds[2], 1f, 1f, 0, 0, 1f);
				}
				if (solvedState > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.overwrite_title);
					builder.setMessage(R.string.confirm_overwrite);
					// The reload runs from the button labelled yes. The clock resumes from the
					// stored time rather than from zero, and elapsedTime is then zeroed to mark the
					// clock as live.
					builder.setPositiveButton(R.string.no_, null);
					builder.setNegativeButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									reloadPuzzle();
									setSaveEnabled(true);
									elapsedClock
											.setBase(SystemClock.elapsedRealtime()
													- elapsedTime);
									elapsedClock.start();
									elapsedTime = 0;
									solvedState = 0;
								}
							});
					builder.create();
					builder.show();
				} else {
					reloadPuzzle();
					// updateUndoRedo(true) clears undoAvailable, so undoAvailable must be set
					// after that call for the next undo to restore the snapshot.
					updateUndoRedo(true);
					undoAvailable = true;
				}
				break;
			case R.id.save_button:
				// push returns false when nothing was stored; the sound, the load button and the
				// toast then stay untouched.
				if (puzzleState.push(boardView.getPuzzleData())) {
					if (soundEnabled && soundPool != null) {
						soundPool.play(soundIds[1], 1f, 1f, 0, 0, 1f);
					}
					setLoadEnabled(true);
					Toast.makeText(this, puzzleState.getSaveText(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.zoomIn_button:
				if (soundEnabled && soundPool != null) {
					soundPool.play(soundIds[0], 1f, 1f, 0, 0, 1f);
				}
				boardView.zoomIn();
				setZoomOutEnabled(true);
				break;
			case R.id.zoomOut_button:
				// zoomOut returns false once the view can zoom out no further, and only then is
				// the button disabled; zoomIn turns it back on.
				if (boardView.zoomOut()) {
					if (soundEnabled && soundPool != null) {
						soundPool.play(soundIds[0], 1f, 1f, 0, 0, 1f);
					}
				} else {
					setZoomOutEnabled(false);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setOrientation(Settings.getOrientation(this));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		final Intent startIntent = this.getIntent();

		// A URI start takes one of two formats. With a problem parameter it is "X/Y/row.../row",
		// with exactly Y+2 fields, so "3/2/a/b" is valid. Otherwise the query is
		// "slither/X/Y/data" with at least four fields. Any bad field finishes the activity.
		if (startIntent.getData() != null) {
			puzzleNo = 0;
			level = 1;
			Uri link = startIntent.getData();
			if (link.getQueryParameter("problem") != null) {
				String[] loadData = link.getQueryParameter(
						"problem").split("/");
				if (loadData.length < 3) {
					finish();
					return;
				}
				try {
					sizeX = Integer.parseInt(loadData[0]);
					sizeY = Integer.parseInt(loadData[1]);
				} catch (NumberFormatException e) {
					finish();
					return;
				}
				if (sizeX <= 0 || sizeY <= 0 || loadData.length != sizeY + 2) {
					finish();
					return;
				}
				puzzleData = PuzzleDecoder.parseLines(sizeX, sizeY, loadData);
				if (puzzleData == null) {
					finish();
					return;
				}
			} else {
				String[] loadData;
				try {
					// getQuery returns null when the URI has no query, and the split then throws
					// the NullPointerException caught below.
					loadData = link.getQuery().split("/");
					if (!loadData[0].equals("slither") || loadData.length < 4) {
						finish();
						return;
					}
				} catch (NullPointerException e) {
					finish();
					return;
				}
				try {
					sizeX = Integer.parseInt(loadData[1]);
					sizeY = Integer.parseInt(loadData[2]);
				} catch (NumberFormatException e) {
					finish();
					return;
				}
				if (sizeX <= 0 || sizeY <= 0) {
					finish();
					return;
				}
				puzzleData = PuzzleDecoder.parseCompressed(sizeX, sizeY,
						loadData[3]);
				if (puzzleData == null) {
					finish();
					return;
				}
			}
			fromOtherApp = true;
		} else {
			puzzleNo = startIntent.getLongExtra("puzzleNo", 0);
			level = startIntent.getIntExtra("puzzleLevel", 0);
			sizeX = startIntent.getIntExtra("puzzleSizeX", 10);
			sizeY = startIntent.getIntExtra("puzzleSizeY", 10);
			puzzleData = startIntent.getStringExtra("puzzleData");
			if (puzzleData == null) {
				finish();
				return;
			}
		}
		// A fresh start takes the solved state and time from the intent; a recreated activity
		// takes them from its own saved bundle.
		if (savedInstanceState == null) {
			solvedState = startIntent.getIntExtra("puzzleSolved", 0);
			elapsedTime = startIntent.getLongExtra("puzzleTime", 0);
		} else {
			solvedState = savedInstanceState.getInt("puzzleSolved", 0);
			elapsedTime = savedInstanceState.getLong("puzzleTime", 0);
		}

		// 権限の確認
		PackageManager pm = getApplicationContext().getPackageManager();
		if (pm.checkPermission("android.permission.INTERNET", getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.permission_error_title);
			dialogBuilder.setMessage(R.string.permission_error_message);
			dialogBuilder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					});
			dialogBuilder.create().show();
		}
		title = startIntent.getCharSequenceExtra("title");
		// With no title extra, the caller's package decides combination: one fixed package name
		// maps to 1, a second to 2 and any other to 3. The caller's app label becomes the title.
		// With no calling activity, combination is 0.
		if (title == null) {
			// 他アプリから起動
			final ComponentName slicerInfo = this.getCallingActivity();
			if (slicerInfo != null) {
				packageName = slicerInfo.getPackageName();
				if (packageName.equals("com.example.android.slithermaker")) {
					combination = 1;
				} else if (packageName.equals("com.example.android.slitherpuzzle2")) {
					combination = 2;
				} else {
					combination = 3;
				}
				try {
					ApplicationInfo applicationInfo = pm
							.getActivityInfo(slicerInfo,
									PackageManager.GET_ACTIVITIES).applicationInfo;
					title = pm.getApplicationLabel(applicationInfo);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				combination = 0;
			}
		} else {
			// 内部起動
			combination = startIntent.getIntExtra("slitherCombination", 0);
		}

		if (puzzleNo > 0) {
			if (title == null) {
				title = getString(R.string.app_name);
			}
			this.setTitle(title + " - No." + puzzleNo);
		}
		puzzleState = new UndoStack();
		SharedPreferences retryData = this.getPreferences(Context.MODE_PRIVATE);
		int savedCount = 0;
		long prevNum = retryData.getLong("no", 0);
		int prevComb = retryData.getInt("comb", 0);
		// Saved slots are restored only for the same numbered puzzle and the same launcher that
		// onPause last recorded. URI puzzles have number 0 and so always start with empty slots.
		if (prevNum == puzzleNo && puzzleNo != 0
				&& combination == prevComb) {
			// リトライ可能
			savedCount = puzzleState.restore(retryData, sizeX, sizeY);
		} else {
			// リトライ不可能
			puzzleState.reset();
			SharedPreferences.Editor editor = retryData.edit();
			puzzleState.clearTempPrefs(editor);
			editor.commit();

		}
		// 画面の向き設定
		setOrientation(Settings.getOrientation(this));
		if (Settings.isFullScreenEnabled(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.puzzle_view);
		puzzleState.bindViews(this);
		// 広告を出す
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		final AdView mAdview = ((AdView) findViewById(R.id.adView));
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdview.loadAd(adRequest);

		// Initialize the puzzle board
		boardView = (PuzzleView) findViewById(R.id.puzzle_board);
		// Add listeners for the various control buttons
		loadButton = (ImageButton) findViewById(R.id.load_button);
		loadButton.setOnClickListener(this);
		loadButton.setOnLongClickListener(this);
		if (savedCount > 0) {
			puzzleState.showImage(savedCount);
		}
		// Load is only usable when restore found at least one saved slot.
		setLoadEnabled(savedCount > 0);
		saveButton = (ImageButton) findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);
		saveButton.setOnLongClickListener(this);
		if (solvedState != 0) {
			setSaveEnabled(false);
		}
		final ImageButton zoomIn = (ImageButton) findViewById(R.id.zoomIn_button);
		zoomIn.setOnClickListener(this);
		zoomOutButton = (ImageButton) findViewById(R.id.zoomOut_button);
		zoomOutButton.setOnClickListener(this);
		setZoomOutEnabled(false);

		undoButton = (ImageButton) findViewById(R.id.undo_button);
		undoButton.setOnClickListener(this);
		redoButton = (ImageButton) findViewById(R.id.redo_button);
		redoButton.setOnClickListener(this);
		updateUndoRedo(false);
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		settings.registerOnSharedPreferenceChangeListener(this);
		applyTheme(Settings.getBackgroundColor(this));
		// A puzzle that is already solved opens with an offer to start again.
		if (solvedState > 0) {
			showRetryDialog();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is removed here because it was registered in onCreate against the default
		// preferences.
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		if (boardView != null) {
			boardView.release();
			boardView = null;
		}
		puzzleState = null;
		packageName = null;
	}

	/**
	 * Long-pressing save calls startFresh on the slots. Long-pressing load undoes a load the same
	 * way the undo button does, and only when a load was just made.
	 */
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.save_button:
			if (soundEnabled && soundPool != null) {
				soundPool.play(soundIds[1], 1f, 1f, 0, 0, 1f);
			}
			puzzleState.startFresh();
			return true;
		case R.id.load_button:
			if (undoAvailable) {
				if (soundEnabled) {
					soundPool.play(soundIds[1], 1f, 1f, 0, 0, 1f);
				}
				puzzleState.restoreSnapshot(boardView.getPuzzleData());
				boardView.setHint(null, 0, 0);
				undoAvailable = false;
			}
			return true;
		default:
			return false;
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings:
			// The clock stops while settings are open; onResume sets its base from elapsedTime
			// again.
			elapsedClock.stop();
			startActivity(new Intent(PuzzleControl.this, Settings.class));
			return true;
		case R.id.check:
			boardView.checkPuzzle();
			// The check item runs the board check and then also passes the item to the superclass.
			return super.onOptionsItemSelected(item);
		case R.id.clear:
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.retry_label);
			dialogBuilder.setMessage(R.string.retry_message);
			dialogBuilder.setPositiveButton(R.string.no_, null);
			// The yes action is attached to the negative button, and no to the positive button,
			// matching the load-overwrite dialog.
			dialogBuilder.setNegativeButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							resetPuzzle();
						}
					});
			dialogBuilder.create();
			dialogBuilder.show();
			return true;
		case R.id.help:
			helpOpened = true;
			elapsedClock.stop();
			startActivityForResult(new Intent(PuzzleControl.this, Help.class), 0);
			return true;
		case R.id.exit:
			// Exit opens the home screen instead of finishing, so this activity stays in the back
			// stack.
			final Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// Check is only offered while the puzzle is unsolved.
		menu.findItem(R.id.check).setEnabled(solvedState == 0);
		return true;
	}

	/**
	 * Writes the save slots plus the puzzle number and combination, which onCreate compares before
	 * restoring slots. It freezes a running clock into elapsedTime and releases the sound pool,
	 * which onResume rebuilds.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		final SharedPreferences retryData = this.getPreferences(Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = retryData.edit();
		puzzleState.save(editor);
		editor.putLong("no", puzzleNo);
		editor.putInt("comb", combination);
		elapsedClock.stop();
		if (combination > 0) {
			// elapsedTime is 0 only while the clock runs, so this freezes the current time once
			// and does not overwrite an already frozen value.
			if (solvedState == 0 && elapsedTime == 0) {
				// 一時的に時刻を保存
				elapsedTime = SystemClock.elapsedRealtime()
						- elapsedClock.getBase();
				editor.putLong(packageName + "puzzleTime", elapsedTime);
			}
		} else {
			// スライサーコンビネーション以外ではDBを保存
			PuzzleDatabase mPuzzles = new PuzzleDatabase(
					getApplicationContext(), null);
			// A normal game stores the board each time it pauses, so PuzzleDatabase keeps the
			// latest position.
			mPuzzles.saveBoard(puzzleNo, boardView.getStrPuzzleData());
			if (solvedState == 0 && elapsedTime == 0) {
				// 一時的に時刻を保存
				elapsedTime = SystemClock.elapsedRealtime()
						- elapsedClock.getBase();
				mPuzzles.saveTime(puzzleNo, elapsedTime);
			}
		}
		editor.commit();
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		puzzleData = null;
	}

	public void onResume() {
		super.onResume();
		// The full-screen flag is only applied in onCreate, so a changed setting relaunches this
		// activity with CLEAR_TOP. The extras carry the state that onCreate's intent branch reads.
		if (fullScreenPending) {
			fullScreenPending = false;
			Intent i = new Intent(PuzzleControl.this, PuzzleControl.class);
			i.setAction(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("puzzleNo", puzzleNo);
			i.putExtra("puzzleLevel", level);
			i.putExtra("puzzleSolved", solvedState);
			i.putExtra("puzzleSizeX", sizeX);
			i.putExtra("puzzleSizeY", sizeY);
			i.putExtra("puzzleTime", elapsedTime);
			puzzleData = boardView.getStrPuzzleData();
			i.putExtra("puzzleData", puzzleData);
			i.putExtra("title", title);
			i.putExtra("slitherCombination", combination);
			startActivity(i);
		}
		// A game started by another app takes back the time that onPause stored in preferences,
		// when that time is positive.
		if(combination>0){
		// スライサーコンビネーションから復帰する場合の処理
		final SharedPreferences retryData = this.getPreferences(Context.MODE_PRIVATE);
		long prevElapsedTime = retryData.getLong(packageName + "puzzleTime", 0);
		if (prevElapsedTime > 0) {
			elapsedTime = prevElapsedTime;
		}
		}
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Maintain a reference to the system sound pool, and load the audio
		// clips at that time.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		soundIds[0] = soundPool.load(this, R.raw.click, 1);
		soundIds[1] = soundPool.load(this, R.raw.save, 1);
		soundIds[2] = soundPool.load(this, R.raw.load, 1);
		soundEnabled = Settings.isSoundEnabled(this);
		elapsedClock = (Chronometer) findViewById(R.id.elapsed_time);
		// The base is set to now minus the stored time, so the clock shows the time already spent;
		// elapsedTime is zeroed only when the clock is actually restarted.
		elapsedClock.setBase(SystemClock.elapsedRealtime() - elapsedTime);
		if (helpOpened == false && solvedState == 0) {
			elapsedTime = 0;
			elapsedClock.start();
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("slitherCombination", combination);
		outState.putCharSequence("title", title);
		outState.putInt("puzzleSolved", solvedState);
		outState.putLong("puzzleTime", elapsedTime);
	}

	/**
	 * Applies each setting as soon as it changes. A full-screen change is only queued for the next
	 * onResume, and only when combination is 0.
	 */
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		if (key.equals("cross")) {
			boardView.setUseCrossMark(sharedPreferences.getBoolean(key, true));
		} else if (key.equals("numberHelp")) {
			boardView.setNumberAssist(sharedPreferences.getBoolean(key, true));
		} else if (key.equals("endpoint")) {
			boardView.setEndpoint(sharedPreferences.getBoolean(key, true));
		} else if (key.equals("inOutHelp")) {
			boardView.setColorPanelAssist(Integer.parseInt(sharedPreferences
					.getString(key, "0")));
		} else if (key.equals("undoRedo")) {
			if (sharedPreferences.getBoolean(key, false)) {
				undoButton.setVisibility(View.VISIBLE);
			} else {
				// Turning undo off hides both buttons, which also makes updateUndoRedo(true)
				// return early and leave them hidden.
				undoButton.setVisibility(View.GONE);
				redoButton.setVisibility(View.GONE);
			}
		} else if (key.equals("soundEffect")) {
			soundEnabled = sharedPreferences.getBoolean(key, true);
		} else if (key.equals("backgroundColor")) {
			int color = Integer.parseInt(sharedPreferences.getString(key, "0"));
			boardView.setPaintColor(color);
			applyTheme(color);
		} else if (key.equals("fullScreen")) {
			if (combination == 0) {
				fullScreenPending = true;
			}
		} else if (key.equals("orientation")) {
			setOrientation(Integer.parseInt(sharedPreferences.getString(key,
					"0")));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The Chronometer reference is dropped here and looked up again in onResume.
		elapsedClock = null;
	}

	/**
	 * Saves the slots and puzzle number, and zeroes the stored time for this caller so the next
	 * onResume does not restore it. Unless the puzzle came from a URI, it also returns the time,
	 * number, board and solved state as the activity result.
	 */
	public void finishWithResult() {
		elapsedClock.stop();
		final SharedPreferences retryData = getPreferences(Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = retryData.edit();
		puzzleState.save(editor);
		editor.putLong(packageName + "puzzleTime", 0);
		editor.putInt("comb", combination);
		editor.putLong("no", puzzleNo).commit();
		if (fromOtherApp == false) {
			Intent returnIntent = new Intent();
			if (solvedState == 0 && elapsedTime == 0) {
				elapsedTime = SystemClock.elapsedRealtime()
						- elapsedClock.getBase();
			}
			returnIntent.putExtra("puzzleTime", elapsedTime);
			returnIntent.putExtra("puzzleNo", puzzleNo);
			returnIntent.putExtra("puzzleData", boardView.getStrPuzzleData());
			returnIntent.putExtra("puzzleSolved", solvedState);
			setResult(RESULT_OK, returnIntent);
		}
	}

	public void setLoadEnabled(boolean enabled) {
		loadButton.setEnabled(enabled);
	}

	public void showRedoButton() {
		undoButton.setVisibility(View.GONE);
		redoButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Disabling save also calls showFirst on the slot display.
	 */
	public void setSaveEnabled(boolean enabled) {
		saveButton.setEnabled(enabled);
		if (!enabled) {
			puzzleState.showFirst();
		}
	}

	/**
	 * With forceUndo false, undo is shown but disabled when the setting allows it. With true, any
	 * pending load-undo is dropped and undo is enabled, unless both buttons are hidden. Redo is
	 * hidden in either case once the call gets past the early return.
	 */
	public void updateUndoRedo(boolean forceUndo) {
		if (forceUndo) {
			undoAvailable = false;
			if (undoButton.getVisibility() == View.GONE
					&& redoButton.getVisibility() == View.GONE) {
				return;
			}
		}
		if (Settings.isUndoRedoEnabled(this)) {
			undoButton.setVisibility(View.VISIBLE);
			undoButton.setEnabled(forceUndo);
		}
		redoButton.setVisibility(View.GONE);
	}

	public void setZoomOutEnabled(boolean enabled) {
		zoomOutButton.setEnabled(enabled);
	}
}
