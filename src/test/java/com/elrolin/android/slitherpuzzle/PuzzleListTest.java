/*
 * Robolectric tests drive the puzzle list screen: first start and background upgrade of the
 * database, level tabs and swipes, opening a row, row and menu actions, and list filters. Each
 * test reads the shown rows through the list adapter's cursors and checks them against what
 * PuzzleDatabase stores. Database state is set up directly before a list is started, and the
 * screen's confirmation dialogs are accepted through answerYes. The upgrade test builds a
 * version-1 database by hand and compares the upgraded result with a freshly created one row by
 * row.
 */
package com.elrolin.android.slitherpuzzle;

import static com.elrolin.android.slitherpuzzle.AppDriver.position;
import static com.elrolin.android.slitherpuzzle.AppDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import puzzle.core.PuzzleData;

@RunWith(RobolectricTestRunner.class)
public class PuzzleListTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	/**
	 * Reads one int column from every cursor row the adapter holds; gives an empty list while no
	 * adapter is set. Index 1 holds the puzzle number, 2 the solved state and 5 the best time in
	 * the asserts below.
	 */
	private static List<Integer> column(PuzzleList list, int index) {
		List<Integer> values = new ArrayList<>();
		ListAdapter rows = list.getListAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			values.add(((Cursor) rows.getItem(i)).getInt(index));
		}
		return values;
	}

	private static int level(PuzzleList list) {
		return ((TabHost) list.findViewById(R.id.tabhost)).getCurrentTab();
	}

	/**
	 * The list's confirmation dialogs accept on their negative button.
	 */
	private void answerYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PuzzleDatabase database() {
		return new PuzzleDatabase(context, null);
	}

	@Test
	public void firstStartFillsAllSetsBehindProgressAndListsEasy() {
		// On a first start the list fills the database behind a progress dialog that closes once
		// loading has finished.
		ActivityController<PuzzleList> c = Robolectric.buildActivity(PuzzleList.class).setup();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		app.settle();
		assertTrue(!progress.isShowing());
		PuzzleList list = c.get();
		assertEquals("Slither Puzzle 1.28", list.getTitle().toString());
		List<Integer> numbers = column(list, 1);
		// The easy tab lists 48 puzzles, while the table holds 192 in all.
		assertEquals(48, numbers.size());
		assertEquals(1, (int) numbers.get(0));
		assertEquals(Integer.valueOf(5), column(list, 3).get(0));
		assertEquals(192, android.database.DatabaseUtils.queryNumEntries(database().getReadableDatabase(), "puzzles"));
		for (int no = 1; no <= 192; no++) {
			assertTrue("puzzle " + no, database().getPuzzle(no) != null);
		}
	}

	@Test
	public void tabsAndSwipesChangeLevelAndTheLevelIsKept() {
		ActivityController<PuzzleList> c = app.startList();
		PuzzleList list = c.get();
		((TabHost) list.findViewById(R.id.tabhost)).setCurrentTab(1);
		// The tab at index 1 starts at puzzle 3, with 6 as its first value in column 3.
		assertEquals(Integer.valueOf(3), column(list, 1).get(0));
		assertEquals(Integer.valueOf(6), column(list, 3).get(0));

		// A swipe from right to left moves up one level, and from left to right moves down one;
		// three swipes back from level 2 stop at 0.
		swipe(list, 250, 50);
		assertEquals(2, level(list));
		assertEquals(Integer.valueOf(5), column(list, 1).get(0));
		swipe(list, 50, 250);
		swipe(list, 50, 250);
		swipe(list, 50, 250);
		assertEquals(0, level(list));
		swipe(list, 250, 50);
		c.pause().stop().destroy();

		PuzzleList again = app.startList().get();
		// The level shown when the screen was closed (1) is shown again on the next start.
		assertEquals(1, level(again));
		assertEquals(Integer.valueOf(3), column(again, 1).get(0));
	}

	private static void swipe(PuzzleList list, float fromX, float toX) {
		// A single finger goes down and comes up 50 ms later, 200 px apart horizontally and 10 px
		// vertically, with no move events between.
		long t = SystemClock.uptimeMillis();
		View rows = rows(list);
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 110, 0);
		rows.dispatchTouchEvent(down);
		rows.dispatchTouchEvent(up);
	}

	@Test
	public void openingAPuzzleCarriesItsSavedBoardAndMarksTheRow() {
		database().saveTime(10, 4200);
		ActivityController<PuzzleList> c = app.startList();
		PuzzleList list = c.get();
		Intent open = app.tapRow(list, 0, 10);
		assertEquals(PuzzleControl.class.getName(), open.getComponent().getClassName());
		assertEquals(10, open.getLongExtra("puzzleNo", 0));
		assertEquals(4200, open.getLongExtra("puzzleTime", 0));
		assertEquals(database().getPuzzle(10).getData(), open.getStringExtra("puzzleData"));
		PuzzleControl control = Robolectric.buildActivity(PuzzleControl.class, open).setup().get();
		assertEquals("Slither Puzzle - No.10", control.getTitle().toString());

		// After returning, the puzzle last opened is shown bold italic and the others in normal
		// style.
		c.pause().stop().restart().start().resume();
		app.settle();
		View row = list.getListAdapter().getView(position(list, 10), null, rows(list));
		assertEquals(Typeface.BOLD_ITALIC, ((TextView) row.findViewById(R.id.No)).getTypeface().getStyle());
		View other = list.getListAdapter().getView(position(list, 9), null, rows(list));
		assertEquals(Typeface.NORMAL, ((TextView) other.findViewById(R.id.No)).getTypeface().getStyle());
	}

	@Test
	public void clearSolvedFromTheRowMenuKeepsOnlyTheBestTime() {
		PuzzleDatabase db = database();
		db.getReadableDatabase();
		String fresh = db.getPuzzle(2).getData();
		db.saveSolved(2, 2);
		// Changes the stored board so the reset back to the original board can be seen.
		db.saveBoard(2, fresh.replaceFirst("08", "18"));
		db.saveTime(2, 5000);
		db.saveClearTime(2, 5000);
		PuzzleList list = app.startList().get();
		View row = rows(list).getChildAt(position(list, 2));
		rows(list).showContextMenuForChild(row);
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 of the row's context menu is the clear action, followed by its confirmation.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		answerYes();

		PuzzleData cleared = database().getPuzzle(2);
		assertEquals(0, cleared.getSolved());
		assertEquals(0, cleared.getTime());
		assertEquals(fresh, cleared.getData());
		assertEquals(Integer.valueOf(5000), column(list, 5).get(position(list, 2)));
		assertEquals(Integer.valueOf(0), column(list, 2).get(position(list, 2)));
	}

	@Test
	public void resetClearsEveryPuzzleOfTheShownLevelOnly() {
		PuzzleDatabase db = database();
		db.saveSolved(1, 3);
		db.saveClearTime(1, 9000);
		db.saveSolved(3, 1);
		PuzzleList list = app.startList().get();
		shadowOf(list).clickMenuItem(R.id.reset);
		answerYes();
		assertEquals(Integer.valueOf(0), column(list, 2).get(0));
		assertEquals(Integer.valueOf(0), column(list, 5).get(0));
		assertEquals(1, database().getPuzzle(3).getSolved());
	}

	@Test
	public void aboutShowsNameAndVersion() {
		PuzzleList list = app.startList().get();
		shadowOf(list).clickMenuItem(R.id.about);
		Intent about = shadowOf(list).getNextStartedActivity();
		About screen = Robolectric.buildActivity(About.class, about).setup().get();
		assertEquals("Slither Puzzle 1.28", ((TextView) screen.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void listSettingsChooseWhichPuzzlesAreShown() {
		database().saveSolved(2, 1);
		ActivityController<PuzzleList> c = app.startList();
		PuzzleList list = c.get();
		shadowOf(list).clickMenuItem(R.id.list_settings);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ListSettings.class.getName(), open.getComponent().getClassName());
		ListSettings screen = Robolectric.buildActivity(ListSettings.class, open).setup().get();
		ListPreference option = (ListPreference) screen.findPreference("queryOption");
		assertEquals(context.getString(R.string.summary_list_preference) + "(All)", option.getSummary().toString());

		// The list rereads its filter on restart, so the value is changed while the screen is
		// stopped.
		c.pause().stop();
		option.setValue("2");
		c.restart().start().resume();
		assertEquals(List.of(2), column(list, 1));
		option.setValue("1");
		c.pause().stop().restart().start().resume();
		assertEquals(47, column(list, 1).size());
		assertTrue(!column(list, 1).contains(2));
	}

	/** A version-1 database holding set 1, with puzzle 1 solved; extra columns may follow. */
	private void versionOne(String extraColumns) {
		// Version 1 has no board, time or best-time columns; setting version 1 makes the helper
		// run its upgrade on the next open.
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("puzzles.db"), null);
		v1.execSQL("CREATE TABLE puzzles (_id INTEGER PRIMARY KEY, no INTEGER NOT NULL, level INTEGER NOT NULL, "
				+ "sizeX INTEGER NOT NULL, sizeY INTEGER NOT NULL, puzzle TEXT NOT NULL, solved INTEGER NOT NULL DEFAULT 0"
				+ extraColumns + ")");
		database().insertPuzzleSet1(v1);
		v1.execSQL("UPDATE puzzles SET solved = 2 WHERE no = 1");
		v1.setVersion(1);
		v1.close();
	}

	@Test
	public void anOlderDatabaseIsUpgradedInTheBackgroundKeepingProgress() {
		// Version 1 with puzzle 1 solved: the upgrade runs in the background, reports the added
		// puzzles and keeps the solved state.
		versionOne("");

		ActivityController<PuzzleList> c = Robolectric.buildActivity(PuzzleList.class).setup();
		// No adapter is set while the upgrade is running.
		assertNull(c.get().getListAdapter());
		app.settle();
		assertEquals(context.getString(R.string.added_puzzle), ShadowToast.getTextOfLatestToast());
		assertEquals(48, column(c.get(), 1).size());
		assertEquals(Integer.valueOf(2), column(c.get(), 2).get(0));
		c.pause().stop().destroy();
		String upgraded = dump();

		context.deleteDatabase("puzzles.db");
		PuzzleDatabase fresh = database();
		fresh.saveSolved(1, 2);
		// A fresh database given the same progress must dump the same schema, indexes and rows as
		// the upgraded one.
		assertEquals(upgraded, dump());

		// An upgrade whose step fails is not reported as added.
		context.deleteDatabase("puzzles.db");
		// A board column already in the version-1 table makes an upgrade step fail, and no toast
		// is shown.
		versionOne(", board TEXT");
		int toasts = ShadowToast.shownToastCount();
		Robolectric.buildActivity(PuzzleList.class).setup();
		app.settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/** The schema, indexes and every row's puzzle and progress. */
	private String dump() {
		// Each value of every row of the three queries is written followed by '|', one line per
		// row.
		SQLiteDatabase db = database().getReadableDatabase();
		StringBuilder out = new StringBuilder();
		for (String query : new String[] { "PRAGMA table_info(puzzles)",
				"SELECT name, sql FROM sqlite_master WHERE type = 'index' ORDER BY name",
				"SELECT no, level, sizeX, sizeY, puzzle, solved, board, time, firstest FROM puzzles ORDER BY no" }) {
			Cursor q = db.rawQuery(query, null);
			while (q.moveToNext()) {
				for (int i = 0; i < q.getColumnCount(); i++) {
					out.append(q.getString(i)).append('|');
				}
				out.append('\n');
			}
			q.close();
		}
		return out.toString();
	}
}
