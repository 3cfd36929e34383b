package com.elrolin.android.slitherpuzzle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import puzzle.core.DbUpgradeTask;
import puzzle.core.PuzzleData;
import puzzle.core.PuzzleDecoder;

/**
 * The puzzles and the player's progress, one row per puzzle in the table puzzles. Numbers (no) are
 * unique over all levels. puzzle holds the puzzle in the hex form BoardCodec.decodeBoard reads,
 * board the board the player left (null when there is none), time the time spent so far and
 * firstest the best clear time, both in milliseconds (0 when there is none), and solved the rating,
 * 0 for not solved and 1 to 3 once solved.
 *
 * Version 1 made the table as
 * CREATE TABLE puzzles (_id INTEGER PRIMARY KEY, no INTEGER NOT NULL, level INTEGER NOT NULL,
 * sizeX INTEGER NOT NULL, sizeY INTEGER NOT NULL, puzzle TEXT NOT NULL,
 * solved INTEGER NOT NULL DEFAULT 0)
 * and held set 1. Each later version adds its columns at the end of the table, so an upgraded
 * table ends with the same columns, in the same order, as CREATE_TABLE makes. There were no
 * versions 3 and 18, so DbUpgradeTask has no step for them.
 */
public class PuzzleDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "puzzles.db";
	private static final int DATABASE_VERSION = 28;
	private static final String TABLE = "puzzles";
	private static final String CREATE_TABLE = "CREATE TABLE puzzles (_id INTEGER PRIMARY KEY, "
			+ "no INTEGER NOT NULL, level INTEGER NOT NULL, sizeX INTEGER NOT NULL, "
			+ "sizeY INTEGER NOT NULL, puzzle TEXT NOT NULL, solved INTEGER NOT NULL DEFAULT 0, "
			+ "board TEXT, time INTEGER NOT NULL DEFAULT 0, firstest INTEGER NOT NULL DEFAULT 0)";
	private static final String CREATE_NO_INDEX = "CREATE UNIQUE INDEX puzzles_no ON puzzles (no)";
	private static final String CREATE_LEVEL_INDEX =
			"CREATE INDEX puzzles_level ON puzzles (level, no)";
	// PuzzleList reads column 1 as the puzzle number, and SimpleCursorAdapter needs _id.
	private static final String[] LIST_COLUMNS =
			new String[] { "_id", "no", "solved", "sizeX", "sizeY", "firstest" };

	private PuzzleList list;

	/**
	 * Runs the steps of DbUpgradeTask on the calling thread. The task itself is never executed.
	 */
	private static class UpgradeSteps extends DbUpgradeTask {
		UpgradeSteps(PuzzleDatabase helper) {
			super(null, helper);
		}

		void run(SQLiteDatabase db, int oldVersion, int newVersion) {
			doInBackground(db, oldVersion, newVersion);
		}
	}

	/**
	 * With a list, filling a new database and upgrading an old one run in the list's background
	 * tasks. With no list (null) both run at once on the calling thread.
	 */
	public PuzzleDatabase(Context context, PuzzleList list) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.list = list;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		if (list != null) {
			// DbInitTask calls initDatabase and inserts the 24 sets.
			list.startDbInit(db);
		} else {
			initDatabase(db, null);
			insertPuzzleSet1(db);
			insertPuzzleSet2(db);
			insertPuzzleSet3(db);
			insertPuzzleSet4(db);
			insertPuzzleSet5(db);
			insertPuzzleSet6(db);
			insertPuzzleSet7(db);
			insertPuzzleSet8(db);
			insertPuzzleSet9(db);
			insertPuzzleSet10(db);
			insertPuzzleSet11(db);
			insertPuzzleSet12(db);
			insertPuzzleSet13(db);
			insertPuzzleSet14(db);
			insertPuzzleSet15(db);
			insertPuzzleSet16(db);
			insertPuzzleSet17(db);
			insertPuzzleSet18(db);
			insertPuzzleSet19(db);
			insertPuzzleSet20(db);
			insertPuzzleSet21(db);
			insertPuzzleSet22(db);
			insertPuzzleSet23(db);
			insertPuzzleSet24(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (list != null) {
			list.startAddPuzzle(db, oldVersion, newVersion);
		} else {
			// Executing the task and waiting for it would deadlock, since the open transaction
			// holds the connection.
			new UpgradeSteps(this).run(db, oldVersion, newVersion);
		}
	}

	/**
	 * The part of the first fill before the puzzle sets: the indexes. Progress goes up to 80, where
	 * DbInitTask goes on.
	 */
	public void initDatabase(SQLiteDatabase db, PuzzleList.DbInitTask task) {
		db.execSQL(CREATE_NO_INDEX);
		if (task != null) {
			task.reportProgress(40);
		}
		db.execSQL(CREATE_LEVEL_INDEX);
		if (task != null) {
			task.reportProgress(80);
		}
	}

	// Version 2: the board the player left (board), and set 2.
	public void upgradeTo2(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE puzzles ADD COLUMN board TEXT");
		insertPuzzleSet2(db);
	}

	// Version 4: the time spent so far (time), and set 3.
	public void upgradeTo4(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE puzzles ADD COLUMN time INTEGER NOT NULL DEFAULT 0");
		insertPuzzleSet3(db);
	}

	// Version 5: set 4. DbUpgradeTask runs this step again after upgradeTo19, and the second run
	// finds every number present and adds nothing.
	public void upgradeTo5(SQLiteDatabase db) {
		insertPuzzleSet4(db);
	}

	// Version 6: the best clear time (firstest), and set 5.
	public void upgradeTo6(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE puzzles ADD COLUMN firstest INTEGER NOT NULL DEFAULT 0");
		insertPuzzleSet5(db);
	}

	// Version 7: set 6.
	public void upgradeTo7(SQLiteDatabase db) {
		insertPuzzleSet6(db);
	}

	// Version 8: set 7.
	public void upgradeTo8(SQLiteDatabase db) {
		insertPuzzleSet7(db);
	}

	// Version 9: set 8.
	public void upgradeTo9(SQLiteDatabase db) {
		insertPuzzleSet8(db);
	}

	// Version 10: set 9.
	public void upgradeTo10(SQLiteDatabase db) {
		insertPuzzleSet9(db);
	}

	// Version 11: set 10.
	public void upgradeTo11(SQLiteDatabase db) {
		insertPuzzleSet10(db);
	}

	// Version 12: set 11.
	public void upgradeTo12(SQLiteDatabase db) {
		insertPuzzleSet11(db);
	}

	// Version 13: set 12.
	public void upgradeTo13(SQLiteDatabase db) {
		insertPuzzleSet12(db);
	}

	// Version 14: set 13.
	public void upgradeTo14(SQLiteDatabase db) {
		insertPuzzleSet13(db);
	}

	// Version 15: set 14.
	public void upgradeTo15(SQLiteDatabase db) {
		insertPuzzleSet14(db);
	}

	// Version 16: set 15.
	public void upgradeTo16(SQLiteDatabase db) {
		insertPuzzleSet15(db);
	}

	// Version 17: set 16.
	public void upgradeTo17(SQLiteDatabase db) {
		insertPuzzleSet16(db);
	}

	// Version 19: set 17.
	public void upgradeTo19(SQLiteDatabase db) {
		insertPuzzleSet17(db);
	}

	// Version 20: the unique index on no, which getPuzzle and the save methods look up by.
	public void upgradeTo20(SQLiteDatabase db) {
		db.execSQL(CREATE_NO_INDEX);
	}

	// Version 21: set 18.
	public void upgradeTo21(SQLiteDatabase db) {
		insertPuzzleSet18(db);
	}

	// Version 22: set 19.
	public void upgradeTo22(SQLiteDatabase db) {
		insertPuzzleSet19(db);
	}

	// Version 23: set 20.
	public void upgradeTo23(SQLiteDatabase db) {
		insertPuzzleSet20(db);
	}

	// Version 24: set 21.
	public void upgradeTo24(SQLiteDatabase db) {
		insertPuzzleSet21(db);
	}

	// Version 25: set 22.
	public void upgradeTo25(SQLiteDatabase db) {
		insertPuzzleSet22(db);
	}

	// Version 26: set 23.
	public void upgradeTo26(SQLiteDatabase db) {
		insertPuzzleSet23(db);
	}

	// Version 27: set 24.
	public void upgradeTo27(SQLiteDatabase db) {
		insertPuzzleSet24(db);
	}

	// Version 28: the index on level and no, which the list query filters and sorts by.
	public void upgradeTo28(SQLiteDatabase db) {
		db.execSQL(CREATE_LEVEL_INDEX);
	}

	/**
	 * option 0 lists every puzzle of the level, 1 only those not solved, 2 only the solved ones.
	 * Returns null while a background upgrade has not yet brought the table to these columns.
	 */
	public Cursor getPuzzleCursor(int level, int option) {
		String selection;
		switch (option) {
		case 1:
			selection = "level = ? AND solved = 0";
			break;
		case 2:
			selection = "level = ? AND solved > 0";
			break;
		default:
			selection = "level = ?";
			break;
		}
		SQLiteDatabase db = getWritableDatabase();
		try {
			return db.query(TABLE, LIST_COLUMNS, selection,
					new String[] { String.valueOf(level) }, null, null, "no");
		} catch (SQLiteException ex) {
			return null;
		}
	}

	/**
	 * The data is the board the player left if there is one, else the puzzle itself. Returns null
	 * for an unknown number.
	 */
	public PuzzleData getPuzzle(long no) {
		Cursor c = getWritableDatabase().query(TABLE,
				new String[] { "solved", "sizeX", "sizeY", "time", "board", "puzzle" },
				"no = ?", new String[] { String.valueOf(no) }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			String data = c.isNull(4) ? c.getString(5) : c.getString(4);
			return new PuzzleData(c.getInt(0), c.getInt(1), c.getInt(2), c.getLong(3), data);
		} finally {
			c.close();
		}
	}

	private void updatePuzzle(long no, ContentValues values) {
		getWritableDatabase().update(TABLE, values, "no = ?", new String[] { String.valueOf(no) });
	}

	public void saveBoard(long no, String hex) {
		ContentValues values = new ContentValues();
		values.put("board", hex);
		updatePuzzle(no, values);
	}

	public void saveTime(long no, long ms) {
		ContentValues values = new ContentValues();
		values.put("time", ms);
		updatePuzzle(no, values);
	}

	/**
	 * Keeps the best time: ms is stored only when there is no best time yet (0) or it is shorter.
	 */
	public void saveClearTime(long no, long ms) {
		ContentValues values = new ContentValues();
		values.put("firstest", ms);
		getWritableDatabase().update(TABLE, values, "no = ? AND (firstest <= 0 OR firstest > ?)",
				new String[] { String.valueOf(no), String.valueOf(ms) });
	}

	public void saveSolved(long no, int solved) {
		ContentValues values = new ContentValues();
		values.put("solved", solved);
		updatePuzzle(no, values);
	}

	// The best time is kept.
	public void clearSolved(long no) {
		ContentValues values = new ContentValues();
		values.put("solved", 0);
		values.putNull("board");
		values.put("time", 0);
		updatePuzzle(no, values);
	}

	public void resetPuzzle(long no) {
		ContentValues values = new ContentValues();
		values.putNull("board");
		values.put("time", 0);
		updatePuzzle(no, values);
	}

	// Every puzzle of the level goes back to new, best times too.
	public void resetLevel(int level) {
		ContentValues values = new ContentValues();
		values.put("solved", 0);
		values.putNull("board");
		values.put("time", 0);
		values.put("firstest", 0);
		getWritableDatabase().update(TABLE, values, "level = ?",
				new String[] { String.valueOf(level) });
	}

	/**
	 * Writes only the columns version 1 had, so fresh installs and every upgrade step insert the
	 * same rows. A number already present is skipped, so running a step twice adds nothing.
	 */
	private void insertPuzzle(SQLiteDatabase db, int no, int level, int sizeX, int sizeY,
			String compressed) {
		if (DatabaseUtils.queryNumEntries(db, TABLE, "no = ?",
				new String[] { String.valueOf(no) }) > 0) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("no", no);
		values.put("level", level);
		values.put("sizeX", sizeX);
		values.put("sizeY", sizeY);
		values.put("puzzle", PuzzleDecoder.parseCompressed(sizeX, sizeY, compressed));
		db.insert(TABLE, null, values);
	}

	// The puzzle sets. Set n holds numbers 8n-7 to 8n: two easy (level 0, 5x5 or 6x5), two normal
	// (level 1, 6x6 and 7x7), two hard (level 2, 8x8 or 9x8) and two very hard (level 3, 10x10 or
	// 10x12). Each puzzle is given as width, height and the compressed text PuzzleDecoder reads.
	// They were made by a generator tool that is not part of the project: it grows a random region
	// of cells with no holes and no two cells touching only at a corner, so the region's boundary
	// is one closed loop; each clue counts the sides of its cell on that loop, and some clues are
	// hidden at random, more at the higher levels (about 35%, 50%, 60% and 65% from easy to very
	// hard). The tool checked that the loop meets every shown clue and passes the same solved check
	// as PuzzleView. A puzzle may have other solutions besides that loop.

	public void insertPuzzleSet1(SQLiteDatabase db) {
		insertPuzzle(db, 1, 0, 5, 5, "5110ck631623227");
		insertPuzzle(db, 2, 0, 5, 5, "g262d56621d201b");
		insertPuzzle(db, 3, 1, 6, 6, "h23725bc211136220b1ch6");
		insertPuzzle(db, 4, 1, 7, 7, "g165a2c621bcjc1311dj7a62");
		insertPuzzle(db, 5, 2, 8, 8, "l3305c11ai0bh7ag6181182801cg6ai66");
		insertPuzzle(db, 6, 2, 8, 8, "c2bi02b5al52bcg1652227aich60b0");
		insertPuzzle(db, 7, 3, 10, 10, "l70al0a2cgcj2dcgciah00582dhbcc2dh0ag061ahag5");
		insertPuzzle(db, 8, 3, 10, 12, "h116c010ag3ch0agcgaga201151106b67ch272712bh61bgagbgai0al0aaj0a");
	}

	public void insertPuzzleSet2(SQLiteDatabase db) {
		insertPuzzle(db, 9, 0, 5, 5, "372221672bg736510");
		insertPuzzle(db, 10, 0, 5, 5, "bg622283283b7832");
		insertPuzzle(db, 11, 1, 6, 6, "00b0ad6012626d2bc162");
		insertPuzzle(db, 12, 1, 7, 7, "1di02ch57361d620377bh66cb");
		insertPuzzle(db, 13, 2, 8, 8, "ial000512bjbi3111adg1672d2bg271b");
		insertPuzzle(db, 14, 2, 8, 8, "ob65cj50agag52bgbhaj5aj00");
		insertPuzzle(db, 15, 3, 10, 10, "gagbh05a10130ah0ag0b0ai7a6bhambg7b151cai11c577c");
		insertPuzzle(db, 16, 3, 10, 10, "g0010677bj0chch68536ajb183d0a206ch50agbgchb2cjbh");
	}

	public void insertPuzzleSet3(SQLiteDatabase db) {
		insertPuzzle(db, 17, 0, 5, 5, "061ch703230718d1");
		insertPuzzle(db, 18, 0, 5, 5, "01227361022b06200a");
		insertPuzzle(db, 19, 1, 6, 6, "g161aa0cg6bgac1ag100");
		insertPuzzle(db, 20, 1, 7, 7, "i21am17123275chbai36111c");
		insertPuzzle(db, 21, 2, 8, 8, "h11173bagbagag61agbgah15acg505bi0");
		insertPuzzle(db, 22, 2, 9, 8, "hag5a0ak65akdi101027176002bh01ac1cg0");
		insertPuzzle(db, 23, 3, 10, 10, "hagd200agcmdg53b6ah21bk113bg0552a605bakb06al");
		insertPuzzle(db, 24, 3, 10, 10, "0611765dm1bh76agbg07a5b8557aa5da0ag156agcajcg");
	}

	public void insertPuzzleSet4(SQLiteDatabase db) {
		insertPuzzle(db, 25, 0, 5, 5, "132807110181131ah12");
		insertPuzzle(db, 26, 0, 6, 5, "3813610130c5112cg00115");
		insertPuzzle(db, 27, 1, 6, 6, "j001dh2cg666711528262");
		insertPuzzle(db, 28, 1, 7, 7, "g1216317112237232bdhah605222b536");
		insertPuzzle(db, 29, 2, 8, 8, "g5831b57cm53baich508aid6000733");
		insertPuzzle(db, 30, 2, 8, 8, "2bgdga81agakaag1521a3bg63773ba010");
		insertPuzzle(db, 31, 3, 10, 10, "halbg0aalag215a072biag15b50bkbjah5a00cj162");
		insertPuzzle(db, 32, 3, 10, 12, "1aka800500287aaj1a010abhbh56ab028ahch0651b7bhag11500a871bi3");
	}

	public void insertPuzzleSet5(SQLiteDatabase db) {
		insertPuzzle(db, 33, 0, 5, 5, "8cb600112a220018");
		insertPuzzle(db, 34, 0, 5, 5, "186a011d10233c16");
		insertPuzzle(db, 35, 1, 6, 6, "2678181125105b521215di");
		insertPuzzle(db, 36, 1, 7, 7, "g013260057000ag105cg52a7660bh222");
		insertPuzzle(db, 37, 2, 8, 8, "l0aka022b172ag2a0ag1bg51878cag6");
		insertPuzzle(db, 38, 2, 8, 8, "5716abdbg2bbjc0agcg06ch133bjb");
		insertPuzzle(db, 39, 3, 10, 10, "mbgai7651adjb31ajcag712a6627am052151agagc500");
		insertPuzzle(db, 40, 3, 10, 10, "j2270aah8agcg60622011aj521ac662bh15a57ai132bj5127205");
	}

	public void insertPuzzleSet6(SQLiteDatabase db) {
		insertPuzzle(db, 41, 0, 5, 5, "5ah066222116112b");
		insertPuzzle(db, 42, 0, 5, 5, "0122262a621000800132");
		insertPuzzle(db, 43, 1, 6, 6, "h600aib01212005ag011862");
		insertPuzzle(db, 44, 1, 7, 7, "icg1002cbg27b1bg111cbg15500a");
		insertPuzzle(db, 45, 2, 8, 8, "ag01aicg618b21ag1ah6615d51ad5bj");
		insertPuzzle(db, 46, 2, 9, 8, "h1027c737053011005cia350c6da11b5aja0a0");
		insertPuzzle(db, 47, 3, 10, 10, "71cbg6b061110bj115bhc5ci010ah55625aag150050aga0ah00500");
		insertPuzzle(db, 48, 3, 10, 10, "ajahbg2c017cgb2bja01dh02a10582b56cj371610511bcjb");
	}

	public void insertPuzzleSet7(SQLiteDatabase db) {
		insertPuzzle(db, 49, 0, 5, 5, "0006b37220332cg0123");
		insertPuzzle(db, 50, 0, 5, 5, "h31ag775120172170");
		insertPuzzle(db, 51, 1, 6, 6, "g1623bcb10a215b10000b0");
		insertPuzzle(db, 52, 1, 7, 7, "gcg001c1a6d6ba1111b22711ab5");
		insertPuzzle(db, 53, 2, 8, 8, "h81b0631a2cgbha3275ah37bjc6bad");
		insertPuzzle(db, 54, 2, 8, 8, "0ad2ag3b052cl0a7ah2bgbh6c2bg3122");
		insertPuzzle(db, 55, 3, 10, 10, "kc6ah8a517c56bj10cbh61ci0bi20a5ahb005511215agcg");
		insertPuzzle(db, 56, 3, 10, 12, "hcgb5bhc1cag272c00137dg5agb50ahak7ahbgchch5cg3bga0bgam0");
	}

	public void insertPuzzleSet8(SQLiteDatabase db) {
		insertPuzzle(db, 57, 0, 5, 5, "b12031560602dg060");
		insertPuzzle(db, 58, 0, 6, 5, "832106bh67017852a0");
		insertPuzzle(db, 59, 1, 6, 6, "56ah27bbah616bj0");
		insertPuzzle(db, 60, 1, 7, 7, "gb1276053180127cg107a10dh6ba0");
		insertPuzzle(db, 61, 2, 8, 8, "050agaga05agahc711700dda0cacg16b");
		insertPuzzle(db, 62, 2, 8, 8, "761210bh606ag2ai6618116aiagamag");
		insertPuzzle(db, 63, 3, 10, 10, "j0bag56bgbicbj2cg7bg720bid512bb53dha2bld1616");
		insertPuzzle(db, 64, 3, 10, 10, "1dta0cg60b86a1a6bhahbjag6al280551aiaj0");
	}

	public void insertPuzzleSet9(SQLiteDatabase db) {
		insertPuzzle(db, 65, 0, 5, 5, "01a138661c53771");
		insertPuzzle(db, 66, 0, 5, 5, "h161362bc2850100");
		insertPuzzle(db, 67, 1, 6, 6, "g55aaj11068226bdg71");
		insertPuzzle(db, 68, 1, 7, 7, "121220515cdi77a151b61385006232");
		insertPuzzle(db, 69, 2, 8, 8, "55al05006326aic36ag12800bgb0ag6612");
		insertPuzzle(db, 70, 2, 9, 8, "b000ajai7010601c8ckbgdbhbk62111660");
		insertPuzzle(db, 71, 3, 10, 10, "hag0000dga6121agdg226bibch3bj0bg36bah6ag12b3bg78ci7");
		insertPuzzle(db, 72, 3, 10, 10, "g666dgch21alamai513681ag2cg3bh101c1ci1b1621bm0");
	}

	public void insertPuzzleSet10(SQLiteDatabase db) {
		insertPuzzle(db, 73, 0, 5, 5, "05000150132bg1123116");
		insertPuzzle(db, 74, 0, 5, 5, "010131372b32a211833");
		insertPuzzle(db, 75, 1, 6, 6, "dh32105d01021cha2di10");
		insertPuzzle(db, 76, 1, 7, 7, "g6ci58ag13ah66b8ai052bi");
		insertPuzzle(db, 77, 2, 8, 8, "g5a0ahb006bg100chbbag1210012316ahci1");
		insertPuzzle(db, 78, 2, 8, 8, "ai500aj0am2a067ai8a220c0c81c");
		insertPuzzle(db, 79, 3, 10, 10, "g0ag1ch0523710556ag5c5b01dadhba5bg0051dh005bnbk2");
		insertPuzzle(db, 80, 3, 10, 12, "agbbg1dhd0581cga761bdj51cg01ag76ahah000aicbjbdg0ah110550505");
	}

	public void insertPuzzleSet11(SQLiteDatabase db) {
		insertPuzzle(db, 81, 0, 5, 5, "21131770327081002315");
		insertPuzzle(db, 82, 0, 5, 5, "hcg721016bb8220");
		insertPuzzle(db, 83, 1, 6, 6, "ga0610631di6a3110511226");
		insertPuzzle(db, 84, 1, 7, 7, "hb115673066110125a51060012ch0600");
		insertPuzzle(db, 85, 2, 8, 8, "gcg01582cbbbg06100201360aib60023bl6");
		insertPuzzle(db, 86, 2, 8, 8, "hdjb5aob315ah15ah66052agbi");
		insertPuzzle(db, 87, 3, 10, 10, "i6dga5cibbgbgaj27a8b65bh107dcjbhaag2805ahdg0");
		insertPuzzle(db, 88, 3, 10, 10, "abaai0ahagcag8ah0ajch0dh605dic5bjaag50bi112");
	}

	public void insertPuzzleSet12(SQLiteDatabase db) {
		insertPuzzle(db, 89, 0, 5, 5, "12310222bi813232b3");
		insertPuzzle(db, 90, 0, 6, 5, "g0165136111d031bhch");
		insertPuzzle(db, 91, 1, 6, 6, "61bg23315bg51002170116bh");
		insertPuzzle(db, 92, 1, 7, 7, "6bhd2320111di06720ab10babh");
		insertPuzzle(db, 93, 2, 8, 8, "11cg177bh2855bhbcidbc681ai005001");
		insertPuzzle(db, 94, 2, 9, 8, "g5511aj2220ag20bh6bi00bi27000bhdaj11612");
		insertPuzzle(db, 95, 3, 10, 10, "idg1ba7bj160107050a18aj61agdibhb06chah83155ba050");
		insertPuzzle(db, 96, 3, 10, 10, "h0alabchbcbh6bgab1ci0bgbg781agaj010cb0ad1b6");
	}

	public void insertPuzzleSet13(SQLiteDatabase db) {
		insertPuzzle(db, 97, 0, 5, 5, "g0051111121122101337211");
		insertPuzzle(db, 98, 0, 5, 5, "00b0223171360532b2");
		insertPuzzle(db, 99, 1, 6, 6, "6558bg326151d7060d117");
		insertPuzzle(db, 100, 1, 7, 7, "7116d57bh205c605b70bg7013c1");
		insertPuzzle(db, 101, 2, 8, 8, "l1ch0ag6djbi506ah0bh005256ah7");
		insertPuzzle(db, 102, 2, 8, 8, "n155b66aa8bl6ac5abh0agag");
		insertPuzzle(db, 103, 3, 10, 10, "0ahaaai00akbgcg286c0aj5552160ai01a5dg15ag6ag1cg5");
		insertPuzzle(db, 104, 3, 10, 12, "hb767dcg5b66526ci6dblbb1bh53cib8bdb1a1ah5aga1a00501a0");
	}

	public void insertPuzzleSet14(SQLiteDatabase db) {
		insertPuzzle(db, 105, 0, 5, 5, "22215a121621dj11");
		insertPuzzle(db, 106, 0, 5, 5, "g2233120110ch17200110");
		insertPuzzle(db, 107, 1, 6, 6, "i7a0120c51cgd6ch510");
		insertPuzzle(db, 108, 1, 7, 7, "g12220ah8aiaj2bg001233100agcg2");
		insertPuzzle(db, 109, 2, 8, 8, "h6dh22bg065ag760bcickag22cgah05");
		insertPuzzle(db, 110, 2, 8, 8, "adbaciag06ag56aj0a2baj2505a");
		insertPuzzle(db, 111, 3, 10, 10, "iaha00bn82c2cbdgbaj315aj0aidh51326b05bch6b");
		insertPuzzle(db, 112, 3, 10, 10, "gd5agch500086bg5367ag088160003bh70a05agaagakccg1176b");
	}

	public void insertPuzzleSet15(SQLiteDatabase db) {
		insertPuzzle(db, 113, 0, 5, 5, "510002321220123651c2");
		insertPuzzle(db, 114, 0, 5, 5, "2ch0188c21305180");
		insertPuzzle(db, 115, 1, 6, 6, "h1bh100106ah167bj1b");
		insertPuzzle(db, 116, 1, 7, 7, "h2211ch570268521160623c0163bi10");
		insertPuzzle(db, 117, 2, 8, 8, "2d1aj100ag11agak50dhach126ag215a");
		insertPuzzle(db, 118, 2, 9, 8, "g6b238aj22180bh3c8cgb3760a201aahag50005");
		insertPuzzle(db, 119, 3, 10, 10, "gagakag60011bh72cl75bhbh000ajbg6b633dibjcbc1");
		insertPuzzle(db, 120, 3, 10, 10, "o0582dg0527bh000dh1bg75228ab7bhdm602601258cg02222dg");
	}

	public void insertPuzzleSet16(SQLiteDatabase db) {
		insertPuzzle(db, 121, 0, 5, 5, "6231332216b60721b");
		insertPuzzle(db, 122, 0, 6, 5, "i132000b0bg113b102822");
		insertPuzzle(db, 123, 1, 6, 6, "g16ca2605cgbjdhbg");
		insertPuzzle(db, 124, 1, 7, 7, "g0ch127cd0adg665a8101c12cg0");
		insertPuzzle(db, 125, 2, 8, 8, "hbhaia06b2dgcbn0agb1a2631112b");
		insertPuzzle(db, 126, 2, 8, 8, "g32b70131agalbicchc51610ah60aag");
		insertPuzzle(db, 127, 3, 10, 10, "ci50517dg006dh20ag50080bajb0ag00bpahbl7ag72250");
		insertPuzzle(db, 128, 3, 10, 12, "k0aaah000a05an5566aanahbch06dla6di0ak557cgbg6");
	}

	public void insertPuzzleSet17(SQLiteDatabase db) {
		insertPuzzle(db, 129, 0, 5, 5, "712c05211121176531");
		insertPuzzle(db, 130, 0, 5, 5, "gd677b2a02766");
		insertPuzzle(db, 131, 1, 6, 6, "h1a5813ai07b6a11782");
		insertPuzzle(db, 132, 1, 7, 7, "00adga6000b1a215abg0602852cg");
		insertPuzzle(db, 133, 2, 8, 8, "g11blah3bi26b5601bhb213111bbg5ag0");
		insertPuzzle(db, 134, 2, 8, 8, "k1bhb0bi5bj0ca022a3biad500060");
		insertPuzzle(db, 135, 3, 10, 10, "o06c8d23211227bbj210551a1a0bjbd216cj061biah100a");
		insertPuzzle(db, 136, 3, 10, 10, "h1bpd5c618acg711bgb3278132ai51a1ch0a2cagak6bg");
	}

	public void insertPuzzleSet18(SQLiteDatabase db) {
		insertPuzzle(db, 137, 0, 5, 5, "07cg531311232bbh");
		insertPuzzle(db, 138, 0, 5, 5, "222333111612700ag006");
		insertPuzzle(db, 139, 1, 6, 6, "di2djbg22710110aj00");
		insertPuzzle(db, 140, 1, 7, 7, "g0ah0000agbh12c27ch3ca11711112");
		insertPuzzle(db, 141, 2, 8, 8, "2bg5506651522c11136212da137101cibh5bg0");
		insertPuzzle(db, 142, 2, 9, 8, "g0518225adgah1agac01bg70018di22785b2cg113");
		insertPuzzle(db, 143, 3, 10, 10, "bj6ci5agbi566518ajbich662cg68bi05bh500bkah");
		insertPuzzle(db, 144, 3, 10, 10, "ibhagc655001ah0cg0b53b0bh3b1adk71522bahb2aagd1a0");
	}

	public void insertPuzzleSet19(SQLiteDatabase db) {
		insertPuzzle(db, 145, 0, 5, 5, "i7100211016686250");
		insertPuzzle(db, 146, 0, 5, 5, "01100187081dg2c26");
		insertPuzzle(db, 147, 1, 6, 6, "000aa1811bgd11c3150b6");
		insertPuzzle(db, 148, 1, 7, 7, "g1bg0b2ch2ch78002dai85113250");
		insertPuzzle(db, 149, 2, 8, 8, "0666712aak0b12d1b222d27115bal55");
		insertPuzzle(db, 150, 2, 8, 8, "7dh320bg32cg05c25b5cja151aj055005");
		insertPuzzle(db, 151, 3, 10, 10, "hbagahbgaj2bagciak0ahc15ajc5a0aj50bgag1665");
		insertPuzzle(db, 152, 3, 10, 12, "5aaah3bh5b7bh867ch83b120cbahaibg5ak5512bhahbbhbdi1bg");
	}

	public void insertPuzzleSet20(SQLiteDatabase db) {
		insertPuzzle(db, 153, 0, 5, 5, "2121a1251613265050");
		insertPuzzle(db, 154, 0, 6, 5, "i17113c1cg080ahag");
		insertPuzzle(db, 155, 1, 6, 6, "626cai1ai26ai0627");
		insertPuzzle(db, 156, 1, 7, 7, "hdi5026b021500bbi72811b3b5");
		insertPuzzle(db, 157, 2, 8, 8, "kb68ag61561djaj6ad15516ah5000");
		insertPuzzle(db, 158, 2, 8, 8, "cj7b51dcb51bi5cg8agc5dg1005bg0");
		insertPuzzle(db, 159, 3, 10, 10, "h050ah25b00523c50501560055ck0bh0006ag656ak611376aj76");
		insertPuzzle(db, 160, 3, 10, 10, "i62b5bh365abagaahaah2bg0011280b5bmbag1daaa0ag");
	}

	public void insertPuzzleSet21(SQLiteDatabase db) {
		insertPuzzle(db, 161, 0, 5, 5, "i236227b06bh50");
		insertPuzzle(db, 162, 0, 5, 5, "111bg7221516185311");
		insertPuzzle(db, 163, 1, 6, 6, "232bg6231ch56b1ah766");
		insertPuzzle(db, 164, 1, 7, 7, "dh1b6b26a228ch6b01ah5ai");
		insertPuzzle(db, 165, 2, 8, 8, "m07bh021chacgadkbai023cc661");
		insertPuzzle(db, 166, 2, 9, 8, "hbg675ag13c012227c6cj1bgaia0ai650ag6");
		insertPuzzle(db, 167, 3, 10, 10, "cmb5011b05abha663c0721a06d22ah2bg67bi55ah0055bh0");
		insertPuzzle(db, 168, 3, 10, 10, "h77a52bidbahb1817201al2051dg51bi0adk3c1dhb17bg");
	}

	public void insertPuzzleSet22(SQLiteDatabase db) {
		insertPuzzle(db, 169, 0, 5, 5, "5055a2dg2066117");
		insertPuzzle(db, 170, 0, 5, 5, "311212102162c22513100");
		insertPuzzle(db, 171, 1, 6, 6, "i2211b1766223271067100a0");
		insertPuzzle(db, 172, 1, 7, 7, "6bg0727ahdg371550cj070511700");
		insertPuzzle(db, 173, 2, 8, 8, "jag506000agdah71b52c65biah171b6");
		insertPuzzle(db, 174, 2, 8, 8, "ga5600ajag1ag0bg3011bg7728b71167ccg");
		insertPuzzle(db, 175, 3, 10, 10, "i1bj2b10ag1173bicbg6bh5ah7315bg62261553bgcibi0006263");
		insertPuzzle(db, 176, 3, 10, 12, "g7bak2ag50bjahcg5diag70526510ah8a005270bj60ch0bkdgadi100");
	}

	public void insertPuzzleSet23(SQLiteDatabase db) {
		insertPuzzle(db, 177, 0, 5, 5, "gaab522222107b2");
		insertPuzzle(db, 178, 0, 5, 5, "6000d0062b12133272");
		insertPuzzle(db, 179, 1, 6, 6, "7bc018101c1cg6chb000");
		insertPuzzle(db, 180, 1, 7, 7, "i3ci311311616cgdlag2ab600");
		insertPuzzle(db, 181, 2, 8, 8, "ahbi1ap27al0ai6bk2cg5a");
		insertPuzzle(db, 182, 2, 8, 8, "gah60058551cgbk1a6b0aj555110050122");
		insertPuzzle(db, 183, 3, 10, 10, "lag50b5ag12dgah2ch0b6bgahcgcicib665bldj11223");
		insertPuzzle(db, 184, 3, 10, 10, "q00a717aacg58211385bhbcg0501bah06b6biag15727c121");
	}

	public void insertPuzzleSet24(SQLiteDatabase db) {
		insertPuzzle(db, 185, 0, 5, 5, "0aicb511bh82");
		insertPuzzle(db, 186, 0, 6, 5, "016001212102107501300211310");
		insertPuzzle(db, 187, 1, 6, 6, "g11bg10611c701153550105000");
		insertPuzzle(db, 188, 1, 7, 7, "226112cha0611bgcj7165660ag00");
		insertPuzzle(db, 189, 2, 8, 8, "hah51ah0ciaabg10622ag3cbgci7dg21");
		insertPuzzle(db, 190, 2, 9, 8, "lah56505113c5ck27cjagal55761b2");
		insertPuzzle(db, 191, 3, 10, 10, "0ag50bi533dgbcq21315000ah1ah2052asah1ck28b");
		insertPuzzle(db, 192, 3, 10, 10, "ibg6cg7ci0b2bh6111ah86ba61cj006bg75ab2abh8am");
	}
}
