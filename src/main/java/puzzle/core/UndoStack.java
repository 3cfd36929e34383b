/*
 * Keeps up to three recent board copies in a ring so the player can step back, shows how many are
 * held through a set of stack images, and saves the ring to SharedPreferences. push stores a board
 * at head and advances head; undo copies an older board back into the caller's array. saveSnapshot
 * and restoreSnapshot put back the board and counters from just before an undo. The boards, head
 * and counters are static and shared by all instances, while the recorded points, the recording
 * state and the views belong to each instance. bindViews must run before any call that shows an
 * image.
 */
package puzzle.core;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.elrolin.android.slitherpuzzle.PuzzleControl;
import com.elrolin.android.slitherpuzzle.R;

import java.util.Arrays;

public class UndoStack
{
    /**
     * Counts every stored push; saved under the key maxCnt and shown by getSaveText.
     */
    private static int saveCount;
    /**
     * The ring slot that the next push writes; the newest stored board sits one slot behind it.
     */
    private static int head;
    /**
     * True when the live board has moved on from the newest stored board, so the next undo returns
     * to that board without dropping it.
     */
    private static boolean undoPending;
    /**
     * Number of boards undo can step through; push caps it at MAX_UNDO_DEPTH and undo never takes
     * it below 1.
     */
    private static int count;
    private static int maxCount;

    private static final int MAX_UNDO_DEPTH = 3;
    private static byte[][][] history = new byte[MAX_UNDO_DEPTH][][];
    private static byte[][] snapshot = null;
    /**
     * Copy of undoPending taken by saveSnapshot, which tells restoreSnapshot whether the undo in
     * between dropped a slot.
     */
    private boolean pendingAtSnapshot = false;

    /**
     * 1 after push or undo, 2 while a point is being recorded, 0 when recordPoint ignores calls.
     */
    private int state = 0;
    private Point[] points = new Point[UndoStack.MAX_UNDO_DEPTH];
    private int[] orientations = new int[UndoStack.MAX_UNDO_DEPTH];
    private int[] marks = new int[UndoStack.MAX_UNDO_DEPTH];

    private ImageView imageDisabled;
    private ImageView image0;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;

    private void clearPoint()
    {
        points[currentIndex()] = null;
    }

    /**
     * Slot of the newest stored board: head minus one, wrapped, so head 0 gives 2.
     */
    private int currentIndex()
    {
        int i;

        if ((i = head - 1) < 0)
        {
            i = MAX_UNDO_DEPTH - 1;
        }
        return i;
    }

    private boolean isSameAsLast(byte[][] fieldCell)
    {
        int i;

        if (count == 0)
        {
            return false;
        }
        i = head - 1;
        if (i < 0)
        {
            i = MAX_UNDO_DEPTH - 1;
        }
        if (!Arrays.deepEquals(UndoStack.history[i], fieldCell))
        {
            return false;
        }
        return true;
    }

    private void copyToHistory(int cnt, byte[][] fieldCell)
    {
        int h = fieldCell.length;
        UndoStack.history[cnt] = new byte[h][];
        for (int y = 0; y < h; y++)
        {
            UndoStack.history[cnt][y] = new byte[fieldCell[y].length];
            System.arraycopy(fieldCell[y], 0, UndoStack.history[cnt][y], 0, fieldCell[y].length);
        }
    }

    /**
     * A count of 0 makes the next restore load no boards; a null editor is ignored.
     */
    public void clearTempPrefs(SharedPreferences.Editor e)
    {
        if (e != null)
        {
            e.putInt("puzzleTempCnt", 0);
        }
    }

    public void reset()
    {
        head = 0;
        count = 0;
        maxCount = 0;
        saveCount = 0;
        undoPending = false;
        for (int i = 0; i < MAX_UNDO_DEPTH; i++)
        {
            if (UndoStack.history[i] != null)
            {
                for (int j = 0, s = UndoStack.history[i].length; j < s; j++)
                {
                    UndoStack.history[i][j] = null;
                }
                UndoStack.history[i] = null;
            }
        }
        if (UndoStack.snapshot != null)
        {
            for (int i = 0, s = UndoStack.snapshot.length; i < s; i++)
            {
                UndoStack.snapshot[i] = null;
            }
            UndoStack.snapshot = null;
        }
    }

    /**
     * For example, "Save:5" after five stored pushes.
     */
    public String getSaveText()
    {
        return "Save:" + saveCount;
    }

    /**
     * Reads the newest slot; getOrientation and getPoint read the same slot.
     */
    public int getMark()
    {
        return marks[currentIndex()];
    }

    public int getOrientation()
    {
        return orientations[currentIndex()];
    }

    public Point getPoint()
    {
        return points[currentIndex()];
    }

    public int restore(SharedPreferences pref, int width, int height)
    {
        saveCount = pref.getInt("maxCnt", 0);
        count = pref.getInt("puzzleTempCnt", 0);
        // Boards were saved newest first, so key count-i-1 goes into slot i. With count 3, slots
        // 0, 1 and 2 get puzzleTemp2, 1 and 0, which leaves the newest board in slot 2.
        for (int i = 0; i < UndoStack.count; i++)
        {
            copyToHistory(i, BoardCodec.decodeBoard(
                width, height, pref.getString("puzzleTemp" + (UndoStack.count - i - 1), null)));
            int p = pref.getInt("firstPntX" + (UndoStack.count - i - 1), -1);
            if (p != -1)
            {
                points[i] = new Point();
                points[i].x = p;
                points[i].y = pref.getInt("firstPntY" + (UndoStack.count - i - 1), -1);
                orientations[i] = pref.getInt("firstOrient" + (UndoStack.count - i - 1), 0);
                marks[i] = pref.getInt("firstMark" + (UndoStack.count - i - 1), 1);
            }
        }
        // head ends up just after the newest slot; a full ring of three wraps it to 0.
        head = count;
        maxCount = count;
        if (count == MAX_UNDO_DEPTH)
        {
            head = 0;
        }

        return count;
    }

    public void showDefault()
    {
        imageDisabled.setVisibility(View.GONE);
        image0.setVisibility(View.VISIBLE);
        image1.setVisibility(View.GONE);
        image2.setVisibility(View.GONE);
        image3.setVisibility(View.GONE);
    }

    /**
     * Requires an earlier saveSnapshot, since snapshot is null until one runs.
     */
    public void restoreSnapshot(byte[][] fieldCell)
    {
        int h = UndoStack.snapshot.length;

        for (int y = 0; y < h; y++)
        {
            System.arraycopy(UndoStack.snapshot[y], 0, fieldCell[y], 0, UndoStack.snapshot[y].length);
        }

        // With no undo pending at snapshot time, the undo since then lowered head and count, so
        // both move forward again. Example: count 3 and head 0 become count 2 and head 2 after the
        // undo, and this restores count 3 and head 0.
        if (!pendingAtSnapshot)
        {
            if (++head == MAX_UNDO_DEPTH)
            {
                head = 0;
            }
            if (count < UndoStack.MAX_UNDO_DEPTH)
            {
                UndoStack.count++;
                if (UndoStack.count > UndoStack.maxCount)
                {
                    UndoStack.maxCount = UndoStack.count;
                }
            }
        }

        undoPending = pendingAtSnapshot;
        showImage(count);
    }

    /**
     * Marks the live board as changed since the newest push, so undo first brings back that stored
     * board.
     */
    public void setPending()
    {
        UndoStack.undoPending = true;
    }

    /**
     * Returns the count after any drop plus one: with three boards and nothing pending, it drops
     * the newest board, restores the middle one and returns 3.
     */
    public int undo(byte[][] fieldCell)
    {
        int h;

        state = 1;
        int cnt = count, pos = head;
        // The newest stored board comes back and count stays as it is.
        if (undoPending)
        {
            if (cnt > 0)
            {
                if (--pos < 0)
                {
                    pos = UndoStack.MAX_UNDO_DEPTH - 1;
                }
            }
            undoPending = false;
        }
        else
        {
            // The newest board is dropped only while more than one remains; with a single board,
            // undo restores that board again.
            if (cnt > 1)
            {
                UndoStack.count--;
                cnt--;
                if (--pos < 0)
                {
                    pos = UndoStack.MAX_UNDO_DEPTH - 1;
                }
                head = pos;
            }
            if (--pos < 0)
            {
                pos = UndoStack.MAX_UNDO_DEPTH - 1;
            }
        }
        // An empty slot leaves fieldCell untouched and returns 0.
        if (history[pos] == null)
        {
            return 0;
        }
        h = history[pos].length;

        for (int y = 0; y < h; y++)
        {
            System.arraycopy(history[pos][y], 0, fieldCell[y], 0, history[pos][y].length);
        }
        showImage(cnt);

        return cnt + 1;
    }

    /**
     * Keeps the first point touched after a push or undo for the newest slot. Later calls at the
     * same point and orientation update only the mark, and any other point stops recording until
     * the next push or undo.
     */
    public void recordPoint(int x, int y, int orientation, int mark)
    {
        int i;

        i = currentIndex();

        if (state == 1)
        {
            if (points[i] == null)
            {
                points[i] = new Point(x, y);
            }
            else
            {
                points[i].x = x;
                points[i].y = y;
            }
            orientations[i] = orientation;
            marks[i] = mark;
            state = 2;
        }
        else if (state == 2)
        {
            if (points[i].x != x || points[i].y != y || orientations[i] != orientation)
            {
                state = 0;
            }
            else
            {
                marks[i] = mark;
            }
        }
    }

    public boolean push(byte[][] fieldCell)
    {
        // A duplicate push returns false and changes nothing, not even saveCount.
        if (isSameAsLast(fieldCell))
        {
            return false;
        }

        // If boards were stored earlier but count is 0, head skips one slot and count rises by one
        // before the board is stored.
        if (UndoStack.maxCount > 0 && UndoStack.count == 0)
        {
            UndoStack.count++;
            if ((++head) == MAX_UNDO_DEPTH)
            {
                head = 0;
            }
        }

        int h = fieldCell.length;

        if (history[head] == null)
        {
            history[head] = new byte[h][];
        }
        for (int y = 0; y < h; y++)
        {
            if (history[head][y] == null)
            {
                history[head][y] = new byte[fieldCell[y].length];
            }
            System.arraycopy(fieldCell[y], 0, history[head][y], 0, fieldCell[y].length);
        }
        // Example from reset: pushing A, B and C fills slots 0, 1 and 2 and leaves head 0 and
        // count 3. A fourth push overwrites A in slot 0, and count stays 3.
        if ((++head) == MAX_UNDO_DEPTH)
        {
            head = 0;
        }
        // saveCount counts every stored push and has no cap.
        UndoStack.saveCount++;
        if (UndoStack.count < UndoStack.MAX_UNDO_DEPTH)
        {
            UndoStack.count++;
            if (UndoStack.count > UndoStack.maxCount)
            {
                UndoStack.maxCount = UndoStack.count;
            }
        }
        showImage(UndoStack.count);
        state = 1;
        // The new slot starts with no point, so getPoint returns null until recordPoint runs.
        clearPoint();

        return true;
    }

    public void save(SharedPreferences.Editor e)
    {
        if (e == null)
        {
            return;
        }

        int cnt = count;
        int pos = head;
        // With count 0, only the board at head is written, as one entry.
        if (cnt == 0 && history[pos] != null)
        {
            e.putInt("puzzleTempCnt", 1);
            e.putString("puzzleTemp0", BoardCodec.toHex(history[head]));
            if (points[pos] != null)
            {
                e.putInt("firstPntX0", points[pos].x);
                e.putInt("firstPntY0", points[pos].y);
                e.putInt("firstOrient0", orientations[pos]);
                e.putInt("firstMark0", marks[pos]);
            }
        }
        else
        {
            e.putInt("puzzleTempCnt", cnt);
            e.putInt("maxCnt", UndoStack.saveCount);
            // Walks back from head, so key 0 holds the newest board; restore reverses this order.
            for (int i = 0; i < count; i++)
            {
                if (--pos < 0)
                {
                    pos = UndoStack.MAX_UNDO_DEPTH - 1;
                }
                e.putString("puzzleTemp" + i, BoardCodec.toHex(history[pos]));
                if (points[pos] != null)
                {
                    e.putInt("firstPntX" + i, points[pos].x);
                    e.putInt("firstPntY" + i, points[pos].y);
                    e.putInt("firstOrient" + i, orientations[pos]);
                    e.putInt("firstMark" + i, marks[pos]);
                }
            }
        }
    }

    /**
     * Sets count to 1 without touching head or the stored boards.
     */
    public void startFresh()
    {
        count = 1;
        showImage(1);
    }

    /**
     * Existing rows are reused, so the board must keep the same dimensions between calls.
     */
    public void saveSnapshot(byte[][] fieldCell)
    {
        int h = fieldCell.length;
        if (UndoStack.snapshot == null)
        {
            UndoStack.snapshot = new byte[h][];
        }
        for (int y = 0; y < h; y++)
        {
            if (UndoStack.snapshot[y] == null)
            {
                UndoStack.snapshot[y] = new byte[fieldCell[y].length];
            }
            System.arraycopy(fieldCell[y], 0, UndoStack.snapshot[y], 0, fieldCell[y].length);
        }
        pendingAtSnapshot = undoPending;
    }

    public void showFirst()
    {
        if (image0.getVisibility() == View.VISIBLE)
        {
            imageDisabled.setVisibility(View.VISIBLE);
            image0.setVisibility(View.GONE);
        }
    }

    /**
     * Hides all five images, then shows one by count: 0 or 1 shows image1, 2 shows image2, 3 shows
     * image3, and any other value leaves all of them hidden.
     */
    public void showImage(int visualCount)
    {
        imageDisabled.setVisibility(View.GONE);
        image0.setVisibility(View.GONE);
        image1.setVisibility(View.GONE);
        image2.setVisibility(View.GONE);
        image3.setVisibility(View.GONE);

        switch (visualCount)
        {
            case 0:
            case 1:
                image1.setVisibility(View.VISIBLE);
                break;
            case 2:
                image2.setVisibility(View.VISIBLE);
                break;
            case 3:
                image3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Looks up the five images in the activity's layout; a null activity leaves them unset.
     */
    public void bindViews(PuzzleControl activity)
    {
        if (activity == null)
        {
            return;
        }

        imageDisabled = (ImageView) activity.findViewById(R.id.stack_image0_disable);
        image0 = (ImageView) activity.findViewById(R.id.stack_image0);
        image1 = (ImageView) activity.findViewById(R.id.stack_image1);
        image2 = (ImageView) activity.findViewById(R.id.stack_image2);
        image3 = (ImageView) activity.findViewById(R.id.stack_image3);
    }
}
