/*
 * Runs a range of database upgrade steps on a background thread and shows the list's loading
 * indicator while it works. doInBackground calls the helper's upgradeTo steps in ascending order,
 * choosing each step whose version lies between the old and new versions. onPostExecute hides the
 * indicator and passes the outcome to the list.
 */
package puzzle.core;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.elrolin.android.slitherpuzzle.PuzzleDatabase;
import com.elrolin.android.slitherpuzzle.PuzzleList;

public class DbUpgradeTask extends AsyncTask<Object, Integer, Boolean>
{
    /**
     * May be null; then neither the indicator nor the list is touched.
     */
    private PuzzleList puzzleList;
    /**
     * Supplies every upgrade step that is run below.
     */
    private PuzzleDatabase helper;

    public DbUpgradeTask(PuzzleList activity, PuzzleDatabase databaseHelper)
    {
        this.puzzleList = activity;
        this.helper = databaseHelper;
    }

    /**
     * Runs on the UI thread before doInBackground starts.
     */
    @Override
    protected void onPreExecute()
    {
        if (puzzleList != null)
        {
            puzzleList.setLoadingIndicator(true);
        }
    }

    @Override
    protected Boolean doInBackground(Object... params)
    {
        // execute must receive the database, the old version and the new version, in that order.
        SQLiteDatabase db = (SQLiteDatabase) params[0];
        int oldVer = (Integer) params[1];
        int newVer = (Integer) params[2];
        try
        {
            // Step N runs when oldVer is at most N-1 and newVer is at least N. For example, going
            // from version 3 to 6 runs only upgradeTo5 and upgradeTo6.
            if (oldVer <= 1 && newVer >= 2)
            {
                this.helper.upgradeTo2(db);
            }
            // A database starting at version 3 skips this step.
            if (oldVer <= 2 && newVer >= 4)
            {
                this.helper.upgradeTo4(db);
            }
            // Apart from its usual range, upgradeTo5 runs whenever the target is 7, whatever
            // oldVer is, so an upgrade from 6 to 7 also runs it before upgradeTo7.
            if ((oldVer <= 4 && newVer >= 5) || newVer == 7)
            {
                this.helper.upgradeTo5(db);
            }
            if (oldVer <= 5 && newVer >= 6)
            {
                this.helper.upgradeTo6(db);
            }
            if (oldVer <= 6 && newVer >= 7)
            {
                this.helper.upgradeTo7(db);
            }
            if (oldVer <= 7 && newVer >= 8)
            {
                this.helper.upgradeTo8(db);
            }
            if (oldVer <= 8 && newVer >= 9)
            {
                this.helper.upgradeTo9(db);
            }
            if (oldVer <= 9 && newVer >= 10)
            {
                this.helper.upgradeTo10(db);
            }
            if (oldVer <= 10 && newVer >= 11)
            {
                this.helper.upgradeTo11(db);
            }
            if (oldVer <= 11 && newVer >= 12)
            {
                this.helper.upgradeTo12(db);
            }
            if (oldVer <= 12 && newVer >= 13)
            {
                this.helper.upgradeTo13(db);
            }
            if (oldVer <= 13 && newVer >= 14)
            {
                this.helper.upgradeTo14(db);
            }
            if (oldVer <= 14 && newVer >= 15)
            {
                this.helper.upgradeTo15(db);
            }
            if (oldVer <= 15 && newVer >= 16)
            {
                this.helper.upgradeTo16(db);
            }
            if (oldVer <= 16 && newVer >= 17)
            {
                this.helper.upgradeTo17(db);
            }

            // Any range that spans 19 runs upgradeTo19 and then runs upgradeTo5 once more.
            if (oldVer <= 18 && newVer >= 19)
            {
                this.helper.upgradeTo19(db);
                this.helper.upgradeTo5(db);
            }

            if (oldVer <= 19 && newVer >= 20)
            {
                this.helper.upgradeTo20(db);
            }

            if (oldVer <= 20 && newVer >= 21)
            {
                this.helper.upgradeTo21(db);
            }

            if (oldVer <= 21 && newVer >= 22)
            {
                this.helper.upgradeTo22(db);
            }
            if (oldVer <= 22 && newVer >= 23)
            {
                this.helper.upgradeTo23(db);
            }
            if (oldVer <= 23 && newVer >= 24)
            {
                this.helper.upgradeTo24(db);
            }
            if (oldVer <= 24 && newVer >= 25)
            {
                this.helper.upgradeTo25(db);
            }

            if (oldVer <= 25 && newVer >= 26)
            {
                this.helper.upgradeTo26(db);
            }
            if (oldVer <= 26 && newVer >= 27)
            {
                this.helper.upgradeTo27(db);
            }
            if (oldVer <= 27 && newVer >= 28)
            {
                this.helper.upgradeTo28(db);
            }
        }
        catch (Exception e)
        {
            // The first failing step stops all later ones, and FALSE is returned.
            e.printStackTrace();
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * Runs on the UI thread after doInBackground returns.
     */
    @Override
    protected void onPostExecute(Boolean success)
    {
        // The indicator is hidden and the list refreshed whether or not every step ran; the list
        // says puzzles were added only when they all did.
        if (puzzleList != null)
        {
            puzzleList.setLoadingIndicator(false);
            puzzleList.onPuzzleAdded(success);
        }
    }
}
