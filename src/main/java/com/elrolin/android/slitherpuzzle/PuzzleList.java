/*
 * Shows the stored puzzles of one difficulty in a tabbed list and opens the chosen puzzle in
 * PuzzleControl. The list is only filled through reloadList, which queries PuzzleDatabase,
 * installs a fresh cursor adapter and can restore the saved scroll position; tab changes, swipes,
 * the clear and reset actions, onStart and both background tasks call it. The level, scroll
 * position and last opened puzzle number live in the activity's private preferences: onPause,
 * saveListState, onTabChanged and onListItemClick write them, and onStart and reloadList read them
 * back. onStop keeps the database open while either background task is recorded.
 */
package com.elrolin.android.slitherpuzzle;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import puzzle.core.DbUpgradeTask;
import puzzle.core.PuzzleData;

/**
 * Lists the puzzles of one difficulty (0 to 3), with one tab per level and horizontal swipes to
 * switch between them. The dialog and task fields are static so a task started before the activity
 * is recreated is still seen by the new instance, and a finished task reloads shownList, the
 * newest instance.
 */
public class PuzzleList extends ListActivity {
	/**
	 * Replaced on every reload; rows are bound through RowViewBinder.
	 */
	private PuzzleCursorAdapter adapter;
	/**
	 * Current level, 0 to 3, equal to the tab index; swipes and onStart keep it in that range.
	 */
	private int difficulty = 0;
	private PuzzleDatabase database = null;
	/**
	 * Puzzle number of the row whose context menu was opened, read later by the clear and reset
	 * actions.
	 */
	private int contextPuzzleNo;
	private static ProgressDialog progressDialog;
	private static DbInitTask initTask;
	private static DbUpgradeTask addTask;
	private static PuzzleList shownList;
	
	/**
	 * Cursor behind the current adapter; reloadList closes the one it replaces, and onStop closes
	 * this one.
	 */
	private Cursor cursor = null;
	/**
	 * Position of the last ACTION_DOWN, compared with the release point to detect a swipe.
	 */
	private float touchDownX;
	private float touchDownY;

	/**
	 * The field is cleared only when dismiss returns normally; if dismiss throws
	 * IllegalArgumentException, the reference is kept.
	 */
	private void dismissProgressDialog() {
		if( progressDialog != null ) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (IllegalArgumentException ex) {
			}
		}
	}

	/**
	 * Scrolls to the row index and pixel offset saved by saveListState or onPause, or to the top
	 * when nothing was saved.
	 */
	private void restoreScrollPosition() {
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		int lastIndex = settings.getInt( "POSITION", 0 );
		int lastTop = settings.getInt( "POSITION_Y", 0 );
		ListView listView = (ListView)findViewById( android.R.id.list );
		listView.setSelectionFromTop(lastIndex, lastTop);
	}

	/**
	 * Records the level, the first visible row and that row's top offset, so the next reloadList
	 * with need_position true returns to the same spot. With no child views, the old POSITION_Y
	 * stays in place.
	 */
	private void saveListState() {
		ListView listView = (ListView)findViewById( android.R.id.list );
		SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();

		editor.putInt( "DIFFICULTY", difficulty );
		editor.putInt( "POSITION", listView.getFirstVisiblePosition() );
		View v = listView.getChildAt(0);
		if( v != null ) {
			int top = v.getTop();
			editor.putInt( "POSITION_Y", top );
		}
		editor.commit();
	}
	
	/**
	 * Queries the puzzles of the given level with the filter from ListSettings and shows them in a
	 * new adapter. When the query returns null, the current cursor and adapter stay as they are. A
	 * NullPointerException anywhere in the sequence is caught and ends the reload.
	 */
	private void reloadList(int level, boolean need_position) {
		String[] from = new String[] { "no", "solved", "sizeX", "sizeY", "firstest" };
		int[] to = new int[] { R.id.No, R.id.Solved, R.id.SizeX, R.id.SizeY, R.id.Firstest };
		Context context = getApplicationContext();
		
		try {
			if( database == null ) {
				database = new PuzzleDatabase(getApplicationContext(), this);
			}
			// Kept so it is closed only after the new adapter has replaced it.
			Cursor previous = cursor;
			cursor = database.getPuzzleCursor(level, ListSettings.getQueryOption(this));
			if( cursor == null ) {
				return;
			}
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			// Number of the last opened puzzle, written by onListItemClick; that row is drawn in
			// bold italic.
			long puzzleId = settings.getLong("no", 0);
			adapter = new PuzzleCursorAdapter(context, R.layout.puzzle_row, cursor, from, to, puzzleId);
			setListAdapter(adapter);
			// The replaced adapter's cursor is no longer shown.
			if( previous != null ) {
				previous.close();
			}
			adapter.notifyDataSetChanged();
			
			if(need_position == true) {
				restoreScrollPosition();
			}
		} catch (NullPointerException ex) {
		}
	}
	
	/**
	 * Runs on the UI thread from onProgressUpdate; it has no effect while no dialog is shown, such
	 * as after onPause dismissed it.
	 */
	private void updateProgress(Integer progress) {
		if( progressDialog != null ) {
			progressDialog.setProgress(progress);
		}
	}

	private void showProgressDialog() {
		progressDialog = new ProgressDialog( PuzzleList.this );
		progressDialog.setMessage( getString(R.string.makedb) );
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Matches the last value DbInitTask publishes, so the bar is full once the final puzzle
		// set is inserted.
		progressDialog.setMax(300);
		// The back key cannot close it, so it stays until onPostExecute or onPause dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Acts only while an add task is recorded. Clearing it lets onStop close the database again.
	 * The toast shows only when every upgrade step ran.
	 */
	public void onPuzzleAdded(boolean added) {
		if( addTask != null ) {
			addTask = null;
			shownList.reloadList(shownList.difficulty, false);
			if( added ) {
				Toast.makeText( this, R.string.added_puzzle, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds the database on a worker thread: initDatabase first, then the 24 puzzle sets in
	 * order, each followed by progress 80, 85 and 90, then steps of 10 up to 300.
	 */
	public class DbInitTask extends AsyncTask<SQLiteDatabase, Integer, Boolean> {
		/**
		 * True from onPreExecute until onPostExecute; onCreate and onPause read it to show or
		 * dismiss the dialog across recreation.
		 */
		protected boolean running = false;
		
		@Override
		protected void onPreExecute() {
			running = true;
			showProgressDialog();
		}
		@Override
		protected Boolean doInBackground(SQLiteDatabase... arg) {
			// The task itself is passed in so initDatabase can post progress through
			// reportProgress while it runs.
			database.initDatabase(arg[0], initTask);
			database.insertPuzzleSet1(arg[0]);
			publishProgress(80);
			database.insertPuzzleSet2(arg[0]);
			publishProgress(85);
			database.insertPuzzleSet3(arg[0]);
			publishProgress(90);
			database.insertPuzzleSet4(arg[0]);
			publishProgress(100);
			database.insertPuzzleSet5(arg[0]);
			publishProgress(110);
			database.insertPuzzleSet6(arg[0]);
			publishProgress(120);
			database.insertPuzzleSet7(arg[0]);
			publishProgress(130);
			database.insertPuzzleSet8(arg[0]);
			publishProgress(140);
			database.insertPuzzleSet9(arg[0]);
			publishProgress(150);
			database.insertPuzzleSet10(arg[0]);
			publishProgress(160);
			database.insertPuzzleSet11(arg[0]);
			publishProgress(170);
			database.insertPuzzleSet12(arg[0]);
			publishProgress(180);
			database.insertPuzzleSet13(arg[0]);
			publishProgress(190);
			database.insertPuzzleSet14(arg[0]);
			publishProgress(200);
			database.insertPuzzleSet15(arg[0]);
			publishProgress(210);
			database.insertPuzzleSet16(arg[0]);
			publishProgress(220);
			database.insertPuzzleSet17(arg[0]);
			publishProgress(230);
			database.insertPuzzleSet18(arg[0]);
			publishProgress(240);
			database.insertPuzzleSet19(arg[0]);
			publishProgress(250);
			database.insertPuzzleSet20(arg[0]);
			publishProgress(260);
			database.insertPuzzleSet21(arg[0]);
			publishProgress(270);
			database.insertPuzzleSet22(arg[0]);
			publishProgress(280);
			database.insertPuzzleSet23(arg[0]);
			publishProgress(290);
			database.insertPuzzleSet24(arg[0]);
			publishProgress(300);
			return true;
		}
		@Override
		protected void onProgressUpdate(Integer... arg) {
			updateProgress(arg[0]);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			dismissProgressDialog();
			// Reloads shownList rather than this task's outer activity, which may have been
			// replaced while the task ran.
			shownList.reloadList(shownList.difficulty, false);
			running = false;
			// Clearing the static reference lets onStop close the database and keeps onCreate from
			// showing the dialog again.
			initTask = null;
		}
		/**
		 * publishProgress is protected in AsyncTask, so this wrapper lets code outside the task
		 * post updates.
		 */
		public void reportProgress(Integer arg) {
			publishProgress(arg);
		}
	}
	
	/**
	 * Cursor adapter whose binder formats the no, firstest and solved columns; any other column
	 * gets SimpleCursorAdapter's default binding.
	 */
	static class PuzzleCursorAdapter extends SimpleCursorAdapter {
		class RowViewBinder implements ViewBinder {
			/**
			 * Puzzle number whose row is highlighted.
			 */
			private long puzzleId;
			public RowViewBinder(long puzzleId) {
				this.puzzleId = puzzleId;
			}
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				long time;
				TextView textView;
				String s;
				// Columns are matched by name, so the binder does not depend on the order of the
				// from array.
				if( cursor.getColumnIndex("no") == columnIndex ) {
					int v = cursor.getInt(columnIndex);
					textView = (TextView)view;
					textView.setTypeface(v == puzzleId ? Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC) : Typeface.DEFAULT );
					s = "" + v;
				} else {
					if( cursor.getColumnIndex("firstest") == columnIndex ) {
						textView = (TextView)view;
						// Converted to whole seconds; zero or less returns false, so
						// SimpleCursorAdapter sets the column's raw text instead.
						time = cursor.getLong(columnIndex)/1000;
						if( time <= 0 ) {
							return false;
						} else {
							s = "";
							// The hour part appears only from 3600 seconds up. For 3725 seconds:
							// hour is 1 and time becomes 125, giving 1:02:05. For 125 seconds,
							// only 02:05 is built.
							if( time >= 3600 ) {
								long hour = time/3600;
								time %= 3600;

								s = hour + ":";
							}
							s += String.format("%1$02d", time/60)
									+ ":" + String.format("%1$02d", time%60);
						}
					} else {
						if( cursor.getColumnIndex("solved") == columnIndex ) {
							ImageView imageView = (ImageView)view;
							int v = cursor.getInt(columnIndex);
							// Values 0 to 3 each pick an icon; any other value leaves the image as
							// it was, and true is still returned, so no default binding runs.
							switch( v ) {
							case 0:
								imageView.setImageResource(R.drawable.not_solved);
								break;
							case 1:
								imageView.setImageResource(R.drawable.solved);
								break;
							case 2:
								imageView.setImageResource(R.drawable.tiara);
								break;
							case 3:
								imageView.setImageResource(R.drawable.crown);
								break;
							default:
								break;
							}
							return true;
						} else {
							// Returning false hands the column to SimpleCursorAdapter's default
							// binding.
							return false;
						}
					}
				}
				textView.setText(s);
				return true;
			}
		}
		
		public PuzzleCursorAdapter(Context context, int layout, Cursor c, String[] from,
				int[] to, long id) {
			super(context, layout, c, from, to);
			setViewBinder(new RowViewBinder(id));
		}
	};

	/**
	 * Switches level on a drag over the list that is longer than 50 pixels and wider than it is
	 * tall.
	 */
	private class SwipeListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			double dist_x;
			double dist_y;
			TabHost tabHost;
			
			switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		    	touchDownX = event.getX();
			    touchDownY = event.getY();
		    	break;
		    case MotionEvent.ACTION_UP:
		    	tabHost = (TabHost) findViewById(R.id.tabhost);
		        // Positive when the finger moved left. A drag from x=300 to x=200 gives 100 and
		        // moves to the next level; at level 3, or at level 0 for a rightward drag, the
		        // break leaves the event unconsumed.
		        dist_x = touchDownX - event.getX();
		        dist_y = touchDownY - event.getY();
		        if( Math.abs( dist_x ) > 50
		        		&& Math.abs( dist_x ) > Math.abs( dist_y ) ) {
		        	if( dist_x < 0 && difficulty > 0 ) {
		        		difficulty--;
		        	} else if( dist_x > 0 && difficulty < 3 ) {
		        		difficulty++;
		        	} else {
		        		break;
		        	}
		        	// Changing the tab also invokes the tab listener, which stores the new level.
		        	tabHost.setCurrentTab(difficulty);
					reloadList(difficulty, false);
		            // Consuming the release keeps the list's own touch handling from treating the
		            // swipe as a click.
		            return true;
		        }
		    	break;
		    // A cancelled gesture is judged by the same rules, using its last position.
		    case MotionEvent.ACTION_CANCEL:
		    	tabHost = (TabHost) findViewById(R.id.tabhost);
		        dist_x = touchDownX - event.getX();
		        dist_y = touchDownY - event.getY();
		        if( Math.abs( dist_x ) > 50
		        		&& Math.abs( dist_x ) > Math.abs( dist_y ) ) {
		        	if( dist_x < 0 && difficulty > 0 ) {
		        		difficulty--;
		        	} else if( dist_x > 0 && difficulty < 3 ) {
		        		difficulty++;
		        	} else {
		        		break;
		        	}
		        	tabHost.setCurrentTab(difficulty);
					reloadList(difficulty, false);
		            return true;
		        }
		    	break;
		    }
		    return false;
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before the content view is set, otherwise the window rejects it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		// Set first so the static tasks reload this instance from now on.
		shownList = this;
		setContentView(R.layout.puzzle_list);
		
		TabHost tabHost = (TabHost)findViewById(R.id.tabhost);
		tabHost.setup();
		
		TabHost.TabSpec tabSpec;
		// All four tabs share one content view; only the cursor behind the list changes.
		tabSpec = tabHost.newTabSpec("easy").setIndicator("Easy", getResources().getDrawable(R.drawable.easy)).setContent(R.id.LinearLayout00);
		tabHost.addTab(tabSpec);
		tabSpec = tabHost.newTabSpec("normal").setIndicator("Normal", getResources().getDrawable(R.drawable.normal)).setContent(R.id.LinearLayout00);
		tabHost.addTab(tabSpec);
		tabSpec = tabHost.newTabSpec("hard").setIndicator("Hard", getResources().getDrawable(R.drawable.hard)).setContent(R.id.LinearLayout00);
		tabHost.addTab(tabSpec);
		tabSpec = tabHost.newTabSpec("veryhard").setIndicator("Very Hard", getResources().getDrawable(R.drawable.veryhard)).setContent(R.id.LinearLayout00);
		tabHost.addTab(tabSpec);
		
		tabHost.setCurrentTab(0);
		
		// Maps the tab tag to a level, stores it, and restores the scroll position only when the
		// new level is the one whose position was saved.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String newTabTag) {
				boolean need_position = false;

				if(newTabTag.equals("easy")) {
					difficulty = 0;
				} else if(newTabTag.equals("normal")) {
					difficulty = 1;
				} else if(newTabTag.equals("hard")) {
					difficulty = 2;
				} else if(newTabTag.equals("veryhard")) {
					difficulty = 3;
				}
				if( difficulty == getPreferences(Context.MODE_PRIVATE).getInt("DIFFICULTY", 0) ) {
					need_position = true;					
				}
				SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
				editor.putInt( "DIFFICULTY", difficulty );
				editor.commit();
				reloadList(difficulty, need_position);
			}
		});
		
		PackageManager pm = getPackageManager();
		PackageInfo info;
		try {
			// Used only for the title; if the package is not found, the default title stays.
			info = pm.getPackageInfo("com.elrolin.android.slitherpuzzle", 0);
			setTitle( getString(R.string.app_name) + " " + info.versionName );
		} catch (PackageManager.NameNotFoundException ex) {
		}

		setProgressBarIndeterminateVisibility(false);
		ListView listView = (ListView)findViewById( android.R.id.list );
		registerForContextMenu(listView);
		listView.setOnTouchListener( new SwipeListener() );
		
		// A setup task that outlived the previous instance gets a new dialog here, because onPause
		// dismissed the old one.
		if( initTask != null && initTask.running ) {
			showProgressDialog();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		Cursor c;
		// Each row item is the adapter's cursor moved to that row; a null item gives no menu.
		if( (c = (Cursor)getListAdapter().getItem(info.position)) == null ) return;
		contextPuzzleNo = c.getInt( c.getColumnIndex("no") );

		menu.setHeaderTitle( "No." + contextPuzzleNo );
		// Choosing the cancel item matches no case below and just closes the menu.
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.clear_solved);
		menu.add(Menu.NONE, Menu.FIRST+2, Menu.NONE, R.string.cancel);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			AlertDialog.Builder builder = new AlertDialog.Builder(PuzzleList.this);
			builder.setTitle(R.string.clear_solved);
			builder.setMessage(R.string.retry_message);
			// The button with the R.string.no_ label is the positive one and only closes the
			// dialog; the clear runs from the negative button.
			builder.setPositiveButton(R.string.no_, null);
			builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PuzzleDatabase database = new PuzzleDatabase( getApplicationContext(), null);
					database.clearSolved(contextPuzzleNo);
					// The scroll position is saved first, so the reload below returns to the same
					// row.
					saveListState();
					reloadList(difficulty, true);					
				}
			});
			builder.create().show();
			break;
		case Menu.FIRST+1:
			PuzzleDatabase database = new PuzzleDatabase( getApplicationContext(), null);
			database.resetPuzzle(contextPuzzleNo);
			saveListState();
			reloadList(difficulty, true);
			break;
		}

		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_menu, menu);
		return true;
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		
		// Column 1 of the row is taken as the puzzle number.
		cursor.moveToPosition(position);
		long puzzleNo = cursor.getLong(1);
		
		SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
		// Stored so this row is highlighted the next time the list is loaded.
		editor.putLong( "no", puzzleNo).commit();
		
		PuzzleDatabase database = new PuzzleDatabase(getApplicationContext(), this);
		
		PuzzleData data = database.getPuzzle(puzzleNo);
		// If no puzzle is found for that number, the list stays open and PuzzleControl is not
		// started.
		if( data == null ) return;
		
		Intent intent = new Intent(
	            PuzzleList.this,
	            PuzzleControl.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("puzzleNo", puzzleNo);
		intent.putExtra("puzzleLevel", difficulty);
		intent.putExtra("puzzleSolved", data.getSolved());
		intent.putExtra("puzzleSizeX", data.getSizeX());
		intent.putExtra("puzzleSizeY", data.getSizeY());
		intent.putExtra("puzzleTime", data.getTime());
		intent.putExtra("puzzleData", data.getData());
		
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case R.id.about:
        	startActivity( new Intent(this, About.class) );
        	return true;
		case R.id.reset:
			AlertDialog.Builder builder = new AlertDialog.Builder(PuzzleList.this);
			builder.setTitle( R.string.reset_label );
			builder.setMessage( R.string.reset_message );
			builder.setPositiveButton( R.string.no_, null);
			builder.setNegativeButton( R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PuzzleDatabase database = new PuzzleDatabase( getApplicationContext(), null);
					// Resets only the level of the current tab.
					database.resetLevel(difficulty);
					reloadList(difficulty, true);
				}
			});
			builder.create().show();
        	return true;
        case R.id.list_settings:
        	startActivity( new Intent(this, ListSettings.class) );
        	return true;
        default:
        	return super.onOptionsItemSelected(item);
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		ListView listView = (ListView)findViewById( android.R.id.list );
		SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();

		editor.putInt( "DIFFICULTY", difficulty );
		editor.putInt( "POSITION", listView.getFirstVisiblePosition() );
		View v = listView.getChildAt(0);
		if( v != null ) {
			int top = v.getTop();
			editor.putInt( "POSITION_Y", top );
		}
		editor.commit();

		// Dismissed while the window is paused; if the task is still running in a recreated
		// activity, onCreate shows a new dialog.
		if( initTask != null && initTask.running ) {
			dismissProgressDialog();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Created again here because onStop closes it whenever no task holds it.
		if( database == null ) {
			database = new PuzzleDatabase(getApplicationContext(), this);
		}
		if( database == null ) {
			return;
		}
		
		// A stored level outside 0 to 3 falls back to 0, so the tab index is valid.
		difficulty = getPreferences(Context.MODE_PRIVATE).getInt("DIFFICULTY", 0);
		if( difficulty < 0 || difficulty > 3 ) {
			difficulty = 0;
		}

		TabHost tabHost = (TabHost)findViewById(R.id.tabhost);
		int tabNo = tabHost.getCurrentTab();
		// setCurrentTab invokes the tab listener only when the tab actually changes, so the list
		// is loaded directly when it already shows the saved level.
		tabHost.setCurrentTab(difficulty);
		if( tabNo == difficulty ) {
			reloadList(difficulty, true);
		}
	}

	@Override
	protected void onStop() {
		// Closed on every stop; the next onStart loads a new one.
		if( cursor != null ) {
			cursor.close();
			cursor = null;
		}

		// Keep the database open while a background task still uses it
		if( initTask == null && addTask == null ) {
			if( database != null ) {
				database.close();
				database = null;
			}
		}
		super.onStop();
	}

	/**
	 * Shows or hides the title bar spinner requested in onCreate.
	 */
	public void setLoadingIndicator(boolean visible) {
		setProgressBarIndeterminateVisibility(visible);
	}
	
	/**
	 * Starts the database build on a worker thread; the static field lets a recreated activity
	 * find the task.
	 */
	public void startDbInit(SQLiteDatabase db) {
		initTask = new DbInitTask();
		initTask.execute(db);
	}

	/**
	 * Records the upgrade task so onStop keeps the database open until onPuzzleAdded clears it.
	 */
	public void startAddPuzzle(SQLiteDatabase db, int oldVersion, int newVersion) {
		addTask = new DbUpgradeTask(PuzzleList.this, database); 
		addTask.execute(db, oldVersion, newVersion);
	}

}
