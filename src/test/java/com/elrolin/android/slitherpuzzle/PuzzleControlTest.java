/*
 * Robolectric tests drive the puzzle screen through edge taps, buttons, menu items, dialogs,
 * settings and intents, then check the board's cell bytes, widget states, toasts and what the
 * database keeps. Each test opens a puzzle through AppDriver or a view link and acts on it. It
 * then lets queued main-looper work run with click, answer or pass before it asserts. Cells are
 * read as cells[y][x] for a tapEdge(board, flag, x, y): with flag true the state sits under mask
 * 48 (16 line, 32 cross, 0 empty), and with flag false under mask 0xc0 (64 line). Preferences are
 * written with setting while a screen is open, and the asserts expect the open screen to apply
 * them at once.
 */
package com.elrolin.android.slitherpuzzle;

import static com.elrolin.android.slitherpuzzle.AppDriver.field;
import static com.elrolin.android.slitherpuzzle.AppDriver.tapEdge;
import static com.elrolin.android.slitherpuzzle.AppDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import puzzle.core.BoardCodec;
import puzzle.core.BoardSolver;
import puzzle.core.PuzzleData;

@RunWith(RobolectricTestRunner.class)
public class PuzzleControlTest {
	/**
	 * Same application context the screens use, so preferences and database rows written here are
	 * the ones the activities read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// A fresh driver for each test keeps no opened screens from an earlier test.
		app = new AppDriver();
	}

	private static PuzzleView board(Activity control) {
		return (PuzzleView) control.findViewById(R.id.puzzle_board);
	}

	/**
	 * Drains the main looper after the click so posted work (toasts, sounds, dialog results) has
	 * run before the next assert.
	 */
	private static void click(Activity control, int id) {
		control.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Moves the paused looper clock forward, which both the chronometer and the stored play time
	 * follow; pass(10) before a solve gives the "0:10" message.
	 */
	private static void pass(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Presses a button on the newest alert dialog and drains the looper; which button confirms
	 * depends on the dialog, e.g. BUTTON_NEGATIVE for clear.
	 */
	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Booleans go in with putBoolean, anything else is cast to String, so list preferences such as
	 * "orientation" must be passed as their string values; commit writes at once, before the next
	 * assert.
	 */
	private static void setting(Context context, String key, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else {
			e.putString(key, (String) value);
		}
		e.commit();
	}

	/**
	 * A new helper reads the row, so it only sees what the screen wrote by its pause or destroy.
	 */
	private PuzzleData stored(int no) {
		return new PuzzleDatabase(context, null).getPuzzle(no);
	}

	/**
	 * setup runs create, start and resume, so the returned screen is already showing the linked
	 * puzzle.
	 */
	private ActivityController<PuzzleControl> link(String uri) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		return Robolectric.buildActivity(PuzzleControl.class, view).setup();
	}

	@Test
	public void tapCyclesLineCrossEmptyAndEnablesUndo() throws Exception {
		// Undo must be turned on before the screen opens so its button is in the layout.
		setting(context, "undoRedo", true);
		PuzzleControl control = app.openPuzzle(0, 1).get();
		byte[][] cells = board(control).getPuzzleData();
		assertFalse(control.findViewById(R.id.undo_button).isEnabled());
		tapEdge(board(control), true, 0, 0);
		assertEquals(16, cells[0][0] & 48);
		assertTrue(control.findViewById(R.id.undo_button).isEnabled());
		tapEdge(board(control), true, 0, 0);
		assertEquals(32, cells[0][0] & 48);
		tapEdge(board(control), false, 2, 3);
		assertEquals(64, cells[3][2] & 0xc0);
		tapEdge(board(control), true, 0, 0);
		assertEquals(0, cells[0][0] & 48);

		// With cross marks off a second tap clears the line.
		setting(context, "cross", false);
		tapEdge(board(control), false, 2, 3);
		assertEquals(0, cells[3][2] & 0xc0);
	}

	@Test
	public void solvingShowsTimeSavesRatingAndTheListShowsIt() throws Exception {
		ActivityController<PuzzleControl> c = app.openPuzzle(0, 1);
		pass(10);
		AppDriver.solve1(board(c.get()));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.congratulations, "0:10"), shadowOf(done).getMessage().toString());
		// After a solve, save and load are off so the finished board can no longer change.
		assertFalse(c.get().findViewById(R.id.save_button).isEnabled());
		assertFalse(c.get().findViewById(R.id.load_button).isEnabled());
		answer(DialogInterface.BUTTON_POSITIVE);
		// The positive button on the congratulation dialog closes the screen.
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();

		PuzzleData data = stored(1);
		assertEquals(3, data.getSolved());
		// The decoded stored board still holds the line tapped by solve1 at cells[2][0].
		assertEquals(16, BoardCodec.decodeBoard(5, 5, data.getData())[2][0] & 48);
		PuzzleList list = app.startList().get();
		View row = list.getListAdapter().getView(AppDriver.position(list, 1), null, AppDriver.rows(list));
		assertEquals("00:10", ((TextView) row.findViewById(R.id.Firstest)).getText().toString());
		assertEquals(R.drawable.crown,
				shadowOf(((ImageView) row.findViewById(R.id.Solved)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void checkTellsMismatchSeveralLoopsAndNoLoop() {
		PuzzleControl control = app.openPuzzle(0, 1).get();
		shadowOf(control).clickMenuItem(R.id.check);
		assertEquals(context.getString(R.string.unmatch_number), ShadowToast.getTextOfLatestToast());

		// A 3x3 puzzle with no clues: two unit squares, each closed last.
		PuzzleControl open = link("slitherpuzzle://open?slither/3/3/o").get();
		shadowOf(open).clickMenuItem(R.id.check);
		assertEquals(context.getString(R.string.loop_none), ShadowToast.getTextOfLatestToast());
		PuzzleView b = board(open);
		// Three edges of each unit square are drawn; the last edge of each is added only after the
		// next check.
		tapEdge(b, true, 0, 0);
		tapEdge(b, false, 0, 0);
		tapEdge(b, true, 1, 0);
		tapEdge(b, true, 2, 2);
		tapEdge(b, false, 2, 2);
		tapEdge(b, true, 3, 2);
		shadowOf(open).clickMenuItem(R.id.check);
		// Two open paths with no closed loop still report no loop.
		assertEquals(context.getString(R.string.loop_none), ShadowToast.getTextOfLatestToast());
		tapEdge(b, false, 0, 1);
		tapEdge(b, false, 2, 3);
		// Two separate closed squares are not a solution, and check names the several-loops case.
		assertFalse(b.getSolved());
		shadowOf(open).clickMenuItem(R.id.check);
		assertEquals(context.getString(R.string.loop_multiple), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveThenLoadMarksFirstMoveAndLongPressRestores() throws Exception {
		PuzzleControl control = app.openPuzzle(0, 1).get();
		byte[][] cells = board(control).getPuzzleData();
		assertFalse(control.findViewById(R.id.load_button).isEnabled());
		tapEdge(board(control), true, 0, 2);
		click(control, R.id.save_button);
		assertEquals("Save:1", ShadowToast.getTextOfLatestToast());
		// One stack image per save; stack_image1 visible means one save is held.
		assertEquals(View.VISIBLE, control.findViewById(R.id.stack_image1).getVisibility());
		assertTrue(control.findViewById(R.id.load_button).isEnabled());
		tapEdge(board(control), false, 1, 1);
		tapEdge(board(control), false, 2, 1);

		click(control, R.id.load_button);
		assertEquals(16, cells[2][0] & 48);
		assertEquals(0, cells[1][1] & 0xc0);
		assertEquals(0, cells[1][2] & 0xc0);
		// pendingPoint (1,1) with direction 1 matches the first edit after the save,
		// tapEdge(false, 1, 1).
		assertEquals(new Point(1, 1), field(board(control), "pendingPoint"));
		assertEquals(1, (int) (Integer) field(board(control), "pendingDirection"));

		// A long press on load puts back the board as it was before the load, both later edges
		// included, and drops the pending edge.
		control.findViewById(R.id.load_button).performLongClick();
		assertEquals(64, cells[1][1] & 0xc0);
		assertEquals(64, cells[1][2] & 0xc0);
		assertNull(field(board(control), "pendingPoint"));

		// A second save fills the stack further; a long press on save starts it afresh.
		click(control, R.id.save_button);
		assertEquals(View.VISIBLE, control.findViewById(R.id.stack_image2).getVisibility());
		control.findViewById(R.id.save_button).performLongClick();
		// After the long press on save only the first stack image is shown again.
		assertEquals(View.VISIBLE, control.findViewById(R.id.stack_image1).getVisibility());
	}

	@Test
	public void savesAreKeptWhenTheSamePuzzleIsReopened() throws Exception {
		ActivityController<PuzzleControl> c = app.openPuzzle(0, 1);
		tapEdge(board(c.get()), true, 0, 2);
		click(c.get(), R.id.save_button);
		tapEdge(board(c.get()), true, 0, 4);
		click(c.get(), R.id.save_button);
		c.pause().stop().destroy();

		PuzzleControl again = app.openPuzzle(0, 1).get();
		assertTrue(again.findViewById(R.id.load_button).isEnabled());
		assertEquals(View.VISIBLE, again.findViewById(R.id.stack_image2).getVisibility());
		// A tap made after reopening is discarded by the load, which restores the newer save (edge
		// at cells[4][0]).
		tapEdge(board(again), true, 0, 0);
		click(again, R.id.load_button);
		byte[][] cells = board(again).getPuzzleData();
		assertEquals(16, cells[4][0] & 48);
		assertEquals(0, cells[0][0] & 48);
	}

	@Test
	public void undoAndRedoStepTheLastEdge() {
		setting(context, "undoRedo", true);
		PuzzleControl control = app.openPuzzle(0, 1).get();
		byte[][] cells = board(control).getPuzzleData();
		tapEdge(board(control), false, 1, 1);
		click(control, R.id.undo_button);
		assertEquals(0, cells[1][1] & 0xc0);
		assertEquals(View.GONE, control.findViewById(R.id.undo_button).getVisibility());
		assertEquals(View.VISIBLE, control.findViewById(R.id.redo_button).getVisibility());
		click(control, R.id.redo_button);
		assertEquals(64, cells[1][1] & 0xc0);
		assertEquals(View.VISIBLE, control.findViewById(R.id.undo_button).getVisibility());

		// Undo right after a load brings back the board from before the load.
		click(control, R.id.save_button);
		tapEdge(board(control), false, 2, 1);
		click(control, R.id.load_button);
		assertEquals(0, cells[1][2] & 0xc0);
		// Undo after a load restores the pre-load board; with that, no earlier step remains, so
		// undo is disabled.
		click(control, R.id.undo_button);
		assertEquals(64, cells[1][2] & 0xc0);
		assertFalse(control.findViewById(R.id.undo_button).isEnabled());

		// Redo after a check, which drops the selected edge, changes no edge and shows undo again.
		tapEdge(board(control), false, 3, 1);
		click(control, R.id.undo_button);
		shadowOf(control).clickMenuItem(R.id.check);
		click(control, R.id.redo_button);
		// The undone edge stays empty: redo after a check has no edge to redo.
		assertEquals(0, cells[1][3] & 0xc0);
		assertEquals(View.VISIBLE, control.findViewById(R.id.undo_button).getVisibility());
	}

	@Test
	public void zoomButtonsPinchAndDrag() throws Exception {
		PuzzleControl control = app.openPuzzle(0, 1).get();
		PuzzleView b = board(control);
		View zoomOut = control.findViewById(R.id.zoomOut_button);
		assertFalse(zoomOut.isEnabled());
		click(control, R.id.zoomIn_button);
		assertEquals(1.2f, (Float) field(b, "zoom"), 0.001f);
		assertTrue(zoomOut.isEnabled());
		click(control, R.id.zoomOut_button);
		assertEquals(1.f, (Float) field(b, "zoom"), 0.001f);
		assertFalse(zoomOut.isEnabled());

		// Half-spans 60, 100, 150 spread the fingers from 120 to 300 pixels apart, which must zoom
		// past one button step.
		pinch(b, 60, 100, 150);
		float zoom = (Float) field(b, "zoom");
		assertTrue("zoom " + zoom, zoom > 1.2f);
		assertTrue(zoomOut.isEnabled());

		int offsetX = (Integer) field(b, "offsetX");
		// A 100-pixel drag to the left at the larger zoom must lower offsetX.
		touch(b, MotionEvent.ACTION_DOWN, 200, 100);
		touch(b, MotionEvent.ACTION_MOVE, 150, 100);
		touch(b, MotionEvent.ACTION_MOVE, 100, 100);
		touch(b, MotionEvent.ACTION_UP, 100, 100);
		assertTrue((Integer) field(b, "offsetX") < offsetX);

		// Pinching in never takes the board below its normal size.
		pinch(b, 159, 140, 115, 90);
		assertEquals(1.f, (Float) field(b, "zoom"), 0f);
	}

	/** Two fingers on a horizontal line, put down at the first half-span and moved to the others. */
	private static void pinch(View v, int... halfSpans) {
		// Events are 20 ms apart starting from now; each one is given a down time 500 ms before
		// its own time.
		long t = SystemClock.uptimeMillis();
		int last = halfSpans.length - 1;
		// Steps run from -1 to last + 2, so halfSpans.length + 3 events: one-finger down,
		// second-finger down, one move per further span, second-finger up, last finger up. For
		// pinch(v, 60, 100, 150) that is five events.
		for (int step = -1; step <= last + 2; step++) {
			// Only the first and last events carry a single pointer; all others carry both.
			int pointers = step == -1 || step == last + 2 ? 1 : 2;
			// The clamp makes the two down events use the first span and the two up events use the
			// last one.
			int half = halfSpans[Math.max(0, Math.min(step, last))];
			MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
			for (int i = 0; i < pointers; i++) {
				props[i] = new MotionEvent.PointerProperties();
				props[i].id = i;
				coords[i] = new MotionEvent.PointerCoords();
				// Finger 0 sits half a span left of centre and finger 1 half a span right, on the
				// vertical middle line.
				coords[i].x = v.getWidth() / 2 + (i == 0 ? -half : half);
				coords[i].y = v.getHeight() / 2;
			}
			// The pointer index 1 is shifted into the action's pointer-index bits so POINTER_DOWN
			// and POINTER_UP refer to the second finger.
			int action = step == -1 ? MotionEvent.ACTION_DOWN : step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << 8)
					: step <= last ? MotionEvent.ACTION_MOVE : step == last + 1 ? MotionEvent.ACTION_POINTER_UP | (1 << 8)
					: MotionEvent.ACTION_UP;
			t += 20;
			MotionEvent e = MotionEvent.obtain(t - 500, t, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
			v.dispatchTouchEvent(e);
			// Recycled right after dispatch because obtain takes it from a shared pool.
			e.recycle();
		}
	}

	@Test
	public void clearRemovesLinesAndRestartsClock() throws Exception {
		PuzzleControl control = app.openPuzzle(0, 1).get();
		tapEdge(board(control), true, 0, 2);
		pass(30);
		shadowOf(control).clickMenuItem(R.id.clear);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, board(control).getPuzzleData()[2][0] & 48);
		// The chronometer base must be within 200 ms of now, so the clock starts again from zero.
		assertEquals(SystemClock.elapsedRealtime(),
				((android.widget.Chronometer) control.findViewById(R.id.elapsed_time)).getBase(), 200);
	}

	@Test
	public void settingsShowSummariesAndApplyToTheOpenPuzzle() throws Exception {
		ActivityController<PuzzleControl> c = app.openPuzzle(0, 1);
		PuzzleControl control = c.get();
		// The menu only starts the settings activity; it is built by hand from the recorded
		// intent.
		shadowOf(control).clickMenuItem(R.id.settings);
		Intent open = shadowOf(control).getNextStartedActivity();
		assertEquals(Settings.class.getName(), open.getComponent().getClassName());
		Settings screen = Robolectric.buildActivity(Settings.class, open).setup().get();
		ListPreference orientation = (ListPreference) screen.findPreference("orientation");
		// List preference summaries append the chosen entry in parentheses.
		assertEquals(context.getString(R.string.summary_orientation_preference) + "(As the device)",
				orientation.getSummary().toString());

		// Two taps leave a cross; turning crosses off must remove it from the open board, not only
		// from later taps.
		tapEdge(board(control), true, 0, 0);
		tapEdge(board(control), true, 0, 0);
		setting(context, "cross", false);
		assertEquals(0, board(control).getPuzzleData()[0][0] & 48);
		setting(context, "backgroundColor", "1");
		// Background value "1" paints the root layout opaque black.
		assertEquals(0xff000000,
				((ColorDrawable) control.findViewById(R.id.LinearLayout01).getBackground()).getColor());
		setting(context, "undoRedo", true);
		assertEquals(View.VISIBLE, control.findViewById(R.id.undo_button).getVisibility());
		setting(context, "numberHelp", false);
		setting(context, "endpoint", false);
		assertFalse((Boolean) field(board(control), "numberAssist") || (Boolean) field(board(control), "endpointAssist"));
		// Orientation "2" requests landscape on the open screen.
		setting(context, "orientation", "2");
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, control.getRequestedOrientation());

		// Full screen is applied only on resume, by starting the screen again, and the new screen
		// has FLAG_FULLSCREEN set.
		setting(context, "fullScreen", true);
		c.pause().resume();
		Intent relaunch = shadowOf(control).getNextStartedActivity();
		assertEquals(PuzzleControl.class.getName(), relaunch.getComponent().getClassName());
		PuzzleControl full = Robolectric.buildActivity(PuzzleControl.class, relaunch).setup().get();
		assertTrue((full.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void helpStopsTheClockUntilItCloses() throws Exception {
		ActivityController<PuzzleControl> c = app.openPuzzle(0, 1);
		pass(5);
		shadowOf(c.get()).clickMenuItem(R.id.help);
		Intent help = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Help.class.getName(), help.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(Help.class, help).setup().get().findViewById(android.R.id.content));
		c.pause();
		pass(60);
		// Help returns with RESULT_CANCELED, and the clock restarts only on the following resume.
		shadowOf(c.get()).receiveResult(help, Activity.RESULT_CANCELED, null);
		c.resume();
		pass(3);
		c.pause();
		assertEquals(8000, stored(1).getTime(), 200);
	}

	@Test
	public void leavingSavesBoardAndTimeAndASolvedPuzzleOffersRetry() throws Exception {
		ActivityController<PuzzleControl> c = app.openPuzzle(0, 1);
		tapEdge(board(c.get()), true, 0, 2);
		pass(7);
		// A recreated screen goes on with the time so far.
		c.recreate();
		assertEquals(SystemClock.elapsedRealtime() - 7000,
				((android.widget.Chronometer) c.get().findViewById(R.id.elapsed_time)).getBase(), 200);
		shadowOf(c.get()).clickMenuItem(R.id.exit);
		// Exit sends the user to the home screen.
		assertTrue(shadowOf(c.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		c.pause().stop().destroy();

		// Reopening from the list carries the stored time (7000 ms) and board in the intent.
		Intent reopen = app.tapRow(app.startList().get(), 0, 1);
		assertEquals(7000, reopen.getLongExtra("puzzleTime", 0), 200);
		PuzzleControl again = Robolectric.buildActivity(PuzzleControl.class, reopen).setup().get();
		assertEquals(16, board(again).getPuzzleData()[2][0] & 48);

		// Stored solved state 2 makes the next open ask about a retry before play.
		new PuzzleDatabase(context, null).saveSolved(1, 2);
		PuzzleControl solved = app.openPuzzle(0, 1).get();
		assertEquals(context.getString(R.string.retry_label),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(solved.findViewById(R.id.save_button).isEnabled());
		// Accepting the retry clears the board, enables save and sets the stored solved state back
		// to 0.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(solved.findViewById(R.id.save_button).isEnabled());
		assertEquals(0, board(solved).getPuzzleData()[2][0] & 48);
		assertEquals(0, stored(1).getSolved());
	}

	@Test
	public void aLoadOnASolvedPuzzleGoesOnFromItsTime() {
		ActivityController<PuzzleControl> c = app.openPuzzle(0, 1);
		tapEdge(board(c.get()), true, 0, 2);
		click(c.get(), R.id.save_button);
		c.pause().stop().destroy();
		PuzzleDatabase db = new PuzzleDatabase(context, null);
		db.saveSolved(1, 2);
		db.saveTime(1, 10000);

		c = app.openPuzzle(0, 1);
		answer(DialogInterface.BUTTON_NEGATIVE);
		click(c.get(), R.id.load_button);
		answer(DialogInterface.BUTTON_NEGATIVE);
		pass(5);
		c.pause();
		assertEquals(15000, stored(1).getTime(), 200);
	}

	@Test
	public void linkOpensItsPuzzleAndAMalformedLinkCloses() {
		// A well-formed link opens a puzzle three cells wide; the asserts check the clues read
		// back from the first cells.
		PuzzleControl control = link("slitherpuzzle://open?problem=3/2/1.2.0./......").get();
		assertFalse(control.isFinishing());
		assertEquals(3, control.getSizeX());
		byte[][] cells = board(control).getPuzzleData();
		assertEquals(1, PuzzleView.getClue(cells[0][0]));
		assertEquals(2, PuzzleView.getClue(cells[0][1]));
		assertEquals(8, PuzzleView.getClue(cells[1][0]));

		// Each malformed or empty query makes create finish the screen before it is shown.
		for (String bad : new String[] { "problem=3/2/1.2.0.", "problem=x/2/1.2.0./......", "slither/3/3/1",
				"maker/3/3/o", "" }) {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("slitherpuzzle://open?" + bad));
			assertTrue(bad, Robolectric.buildActivity(PuzzleControl.class, view).create().get().isFinishing());
		}
	}

	@Test
	public void anotherAppGetsTimeBoardAndStateBack() throws Exception {
		PuzzleData data = stored(1);
		Intent start = new Intent(context, PuzzleControl.class).putExtra("puzzleNo", 1L).putExtra("puzzleSizeX", 5)
				.putExtra("puzzleSizeY", 5).putExtra("puzzleData", data.getData());
		ActivityController<PuzzleControl> c = Robolectric.buildActivity(PuzzleControl.class, start);
		// The caller must be set before setup so the screen sees it while being created.
		shadowOf(c.get()).setCallingActivity(new ComponentName("org.example.caller", "org.example.caller.Main"));
		c.setup();
		tapEdge(board(c.get()), true, 0, 2);
		pass(4);
		c.pause();
		// Paused play time goes into the activity's own preferences under the caller's package
		// name plus "puzzleTime".
		assertEquals(4000, c.get().getPreferences(Context.MODE_PRIVATE).getLong("org.example.callerpuzzleTime", 0), 200);
		c.resume();
		pass(2);

		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(c.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		Intent result = shadowOf(c.get()).getResultIntent();
		// Back finishes with RESULT_OK; 4 s before the pause plus 2 s after it gives 6000 ms.
		assertEquals(6000, result.getLongExtra("puzzleTime", 0), 200);
		assertEquals(1, result.getLongExtra("puzzleNo", 0));
		assertEquals(0, result.getIntExtra("puzzleSolved", -1));
		assertEquals(16, BoardCodec.decodeBoard(5, 5, result.getStringExtra("puzzleData"))[2][0] & 48);
		// The caller's progress stays out of the database.
		assertEquals(0, stored(1).getTime());
	}

	@Test
	public void soundsPlayOnTapSaveAndLoadUnlessTurnedOff() throws Exception {
		PuzzleControl control = app.openPuzzle(0, 1).get();
		tapEdge(board(control), true, 0, 2);
		click(control, R.id.save_button);
		click(control, R.id.load_button);
		// The screen's SoundPool is read from its private field to query the shadow's played list.
		SoundPool pool = field(control, "soundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.save));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.load));

		setting(context, "soundEffect", false);
		// Clearing the played list first means any later hit would come from actions after the
		// setting changed.
		shadowOf(pool).clearPlayed();
		tapEdge(board(control), true, 0, 4);
		click(control, R.id.save_button);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click));
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.save));
	}

	@Test
	public void adBannerStandInAndInternetPermissionCheck() throws Exception {
		PuzzleControl control = app.openPuzzle(0, 1).get();
		assertTrue(control.findViewById(R.id.adView) instanceof AdView);
		String refused = context.getString(R.string.permission_error_title);
		assertFalse(refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.requestedPermissions = new String[0];
		PuzzleControl denied = app.openPuzzle(0, 2).get();
		assertEquals(refused, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(denied.isFinishing());
	}

	@Test
	public void aSlowSolveRatesOneAndKeepsTheShorterBestTime() {
		new PuzzleDatabase(context, null).saveClearTime(1, 5000);
		ActivityController<PuzzleControl> c = app.openPuzzle(0, 1);
		pass(40);
		AppDriver.solve1(board(c.get()));
		assertEquals(context.getString(R.string.congratulations, "0:40"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		c.pause().stop().destroy();
		assertEquals(1, stored(1).getSolved());
		PuzzleList list = app.startList().get();
		View row = list.getListAdapter().getView(AppDriver.position(list, 1), null, AppDriver.rows(list));
		assertEquals("00:05", ((TextView) row.findViewById(R.id.Firstest)).getText().toString());
	}

	@Test
	public void loadWalksBackThroughTheLastThreeSaves() {
		PuzzleControl control = app.openPuzzle(0, 1).get();
		byte[][] cells = board(control).getPuzzleData();
		for (int x = 0; x < 4; x++) {
			tapEdge(board(control), true, x, 0);
			click(control, R.id.save_button);
		}
		// The toast counts all four saves, while the stack shows at most three images.
		assertEquals("Save:4", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, control.findViewById(R.id.stack_image3).getVisibility());
		tapEdge(board(control), true, 4, 0);
		// Newest save first, kept after an edit; then one older each time, never past the oldest.
		int[] newest = { 3, 2, 1, 1 };
		for (int n : newest) {
			click(control, R.id.load_button);
			for (int x = 0; x <= 4; x++) {
				assertEquals("load to save " + n + ", edge " + x, x <= n ? 16 : 0, cells[0][x] & 48);
			}
		}
		assertEquals(View.VISIBLE, control.findViewById(R.id.stack_image1).getVisibility());
	}

	@Test
	public void inOutHelpColoursCellsBesideLinesAndCrosses() throws Exception {
		// An older version stored the help as a boolean: on reads as level 2, and the settings
		// screen rewrites it as a level.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("inOutHelp", true).commit();
		PuzzleControl control = app.openPuzzle(0, 1).get();
		// The old boolean true reads as level 2 on the board.
		assertEquals(2, (int) (Integer) field(board(control), "inOutHelp"));
		// Opening the settings screen rewrites the stored boolean as the string "2".
		Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(context).getString("inOutHelp", null));
		assertEquals(context.getString(R.string.summary_inout_preference) + "(Level 2)",
				screen.findPreference("inOutHelp").getSummary().toString());

		// At level 1 a line beside the cell makes BoardSolver.getCell(1, 3) give 2, and the cross
		// from the second tap makes it give 1.
		setting(context, "inOutHelp", "1");
		tapEdge(board(control), true, 0, 2);
		assertEquals(2, BoardSolver.getCell(1, 3));
		tapEdge(board(control), true, 0, 2);
		assertEquals(1, BoardSolver.getCell(1, 3));
	}
}
