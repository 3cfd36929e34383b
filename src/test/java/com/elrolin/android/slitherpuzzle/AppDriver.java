/*
 * Runs the app under Robolectric. AsyncTasks are sent to a paused executor, so background work
 * waits until settle() runs it and then drains the main looper. The constructor clears
 * PuzzleControl's static fields and must run before any activity is built. startList and
 * openPuzzle build activities the way the app starts them, tapRow turns a list row into the intent
 * it starts, and tapEdge turns board edges into touch events, which solve1 uses to close puzzle
 * 1's loop.
 */
package com.elrolin.android.slitherpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TabHost;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as a user does and plays on its board. */
class AppDriver {
	// Puzzle no 1 (easy, 5x5) and the loop it was made from: vertical edges, then horizontal.
	static final int[][] VERTICAL_1 = { {0, 2}, {0, 4}, {1, 1}, {1, 3}, {2, 4}, {4, 1}, {4, 2}, {4, 4}, {5, 3}, {5, 4} };
	static final int[][] HORIZONTAL_1 = { {0, 2}, {0, 3}, {0, 4}, {0, 5}, {1, 1}, {1, 5}, {2, 1}, {2, 4}, {3, 1}, {3, 4},
			{4, 3}, {4, 5} };

	/**
	 * Background tasks queue here and run only in settle().
	 */
	final PausedExecutorService executor = new PausedExecutorService();

	AppDriver() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// Static state that outlives an activity, as in one process.
		for (String name : new String[] { "combination", "helpOpened" }) {
			Field f = PuzzleControl.class.getDeclaredField(name);
			f.setAccessible(true);
			// Boolean fields get false and any other field gets 0.
			f.set(null, f.getType() == boolean.class ? (Object) false : (Object) 0);
		}
	}

	void settle() {
		// Background work runs first so that the results it posts to the main thread are handled
		// by the idle that follows.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	ActivityController<PuzzleList> startList() {
		ActivityController<PuzzleList> list = Robolectric.buildActivity(PuzzleList.class).setup();
		// Lets the database fill or upgrade finish before the list is used.
		settle();
		return list;
	}

	static ListView rows(PuzzleList list) {
		return (ListView) list.findViewById(android.R.id.list);
	}

	static int position(PuzzleList list, int no) {
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			// Column 1 is the puzzle number in the list query.
			if (((Cursor) list.getListAdapter().getItem(i)).getInt(1) == no) {
				return i;
			}
		}
		// -1 when the puzzle is not listed on the current tab.
		return -1;
	}

	/** Taps the row of puzzle no on the given level's tab and returns the intent it starts. */
	Intent tapRow(PuzzleList list, int level, int no) {
		((TabHost) list.findViewById(R.id.tabhost)).setCurrentTab(level);
		// Switching tabs loads another level's rows, so the queue is drained before the row is
		// searched.
		settle();
		shadowOf(rows(list)).performItemClick(position(list, no));
		return shadowOf(list).getNextStartedActivity();
	}

	ActivityController<PuzzleControl> openPuzzle(int level, int no) {
		Intent intent = tapRow(startList().get(), level, no);
		ActivityController<PuzzleControl> puzzle = Robolectric.buildActivity(PuzzleControl.class, intent).setup();
		settle();
		return puzzle;
	}

	/** Taps next to edge (x, y) of the board, as a finger does. */
	static void tapEdge(PuzzleView board, boolean vertical, int x, int y) {
		int w = board.getWidth(), h = board.getHeight();
		PuzzleControl control = (PuzzleControl) board.getContext();
		// The cell is the shorter side divided by the cell count plus one, and half a cell is left
		// as a margin. For example, with 480 by 800 and sizeX 5, the cell is 80 and pad is 40, so
		// vertical edge (0, 2) is tapped at (41, 239).
		int cell = h > w ? w / (control.getSizeX() + 1) : h / (control.getSizeY() + 1);
		int pad = cell / 2;
		float px = pad + x * cell + (vertical ? 1 : cell / 2 - 1);
		float py = pad + y * cell + (vertical ? cell / 2 - 1 : 1);
		touch(board, MotionEvent.ACTION_DOWN, px, py);
		touch(board, MotionEvent.ACTION_UP, px, py);
	}

	static void touch(PuzzleView board, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		board.dispatchTouchEvent(e);
		e.recycle();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared by the owner's own class, not those it
		// inherits.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/**
	 * Taps every edge of the loop in VERTICAL_1, then every edge in HORIZONTAL_1.
	 */
	static void solve1(PuzzleView board) {
		for (int[] e : VERTICAL_1) {
			tapEdge(board, true, e[0], e[1]);
		}
		for (int[] e : HORIZONTAL_1) {
			tapEdge(board, false, e[0], e[1]);
		}
	}
}
