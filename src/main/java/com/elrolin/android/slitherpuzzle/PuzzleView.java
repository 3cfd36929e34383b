/*
 * Draws an interactive loop puzzle on a grid of numbered cells and turns taps into edge edits.
 * onSingleTapUp maps a touch to the nearest grid edge and cycles that edge through empty, line
 * and, optionally, cross in the cells byte array. It then tells the hosting PuzzleControl,
 * rebuilds the inside/outside panels through fillPanels and runs isSolved. Panel state lives in
 * BoardSolver's static grid, which is sized in the constructor and indexed one higher in each axis
 * than cells. onDraw renders edges, panels, clue colours, the last check result, a pending hint
 * and the cursor at the current cellSize and offsets, which zooming and scrolling change within
 * clamp bounds. traceX and traceY are walking state shared by traceStep, checkLoop and
 * drawLoopPath.
 */
package com.elrolin.android.slitherpuzzle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import puzzle.core.BoardCodec;
import puzzle.core.BoardSolver;

public class PuzzleView extends View {

	/**
	 * Hosting activity, cast from the Context. It receives click sounds, edge marks and undo/redo
	 * or button state updates, and release sets it to null.
	 */
	private PuzzleControl control;
	/**
	 * Indexed [y][x] with y up to rows and x up to columns, one slot per grid point. Each slot
	 * holds a clue in the low bits, the vertical edge running down from that point and the
	 * horizontal edge running right from it.
	 */
	private byte[][] cells;
	/**
	 * Set when the loop is completed. While it is set, onSingleTapUp ignores taps; resetLines and
	 * setHint clear it.
	 */
	private boolean solved;
	/**
	 * 0 draws black ink on a white background; any other value draws white ink on black.
	 */
	private int colorMode;
	private boolean crossMarkEnabled;
	private boolean numberAssist;
	private boolean endpointAssist;
	/**
	 * 0 turns inside/outside panels off; 1 to 4 enable more fill passes in fillPanels.
	 */
	private int inOutHelp;
	/**
	 * Hint edge from setHint, as a grid point. pendingKind 2 draws a cross and any other kind a
	 * line; pendingDirection 0 means vertical and anything else horizontal.
	 */
	private Point pendingPoint;
	private int pendingKind;
	private int pendingDirection;

	private Paint.FontMetrics fontMetrics;
	/**
	 * Outcome of checkPuzzle: 0 none, 1 a clue is unmet, 2 a closed loop leaves other edges
	 * unused, 3 any other outcome. drawBoard and drawClue read it.
	 */
	private int checkResult;
	/**
	 * State returned by the last next/prev state call for the cursor edge: its edge bits plus 1
	 * for a vertical edge or 4 for a horizontal one.
	 */
	private byte selectedState;
	/**
	 * Slot of the edge that traceStep is walking. checkLoop and drawLoopPath each set it before
	 * they walk.
	 */
	private int traceX;
	private int traceY;
	private int viewWidth;
	private int viewHeight;

	private int padding = 15;
	private int columns = 10;
	private int rows = 10;
	/**
	 * Pixel position of grid point (0,0). Zooming, scrolling and layout move it within
	 * clampOffsetX/clampOffsetY.
	 */
	private int offsetX = padding;
	private int offsetY = padding;
	/**
	 * Cell size at zoom 1. onSizeChanged recomputes it; 30 applies only until the first layout.
	 */
	private int baseCellSize = 30;
	private int cellSize = baseCellSize;
	private float zoom = 1.0f;

	private boolean landscape = false;
	private Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	private Paint pointPaint = new Paint();
	private Paint outerPanelPaint = new Paint();
	private Paint innerPanelPaint = new Paint();
	/**
	 * x of -1 means no edge is selected.
	 */
	private Point cursor = new Point(-1, -1);
	/**
	 * Dash pattern of 3 pixels on and 4 off, used for the pending hint.
	 */
	private DashPathEffect dashEffect = new DashPathEffect(new float[] { 3, 4 }, 0);
	private GestureDetector gestureDetector;
	private ZoomDetector zoomDetector;

	public PuzzleView(Context c, AttributeSet attrs) {
		super(c, attrs);

		// The Context must be a PuzzleControl, otherwise the cast throws.
		control = (PuzzleControl) c;
		columns = control.getSizeX();
		rows = control.getSizeY();
		cells = BoardCodec.decodeBoard(columns, rows, control.getPuzzleData());
		solved = control.isSolved();

		Context cont = getContext();
		crossMarkEnabled = Settings.isCrossEnabled(cont);
		numberAssist = Settings.isNumberHelpEnabled(cont);
		endpointAssist = Settings.isEndpointEnabled(cont);
		setPaintColor(Settings.getBackgroundColor(cont));
		inOutHelp = Settings.getInOutHelp(cont);

		// BoardSolver is used through static calls and needs the size before fillPanels runs
		// below.
		BoardSolver.setSize(columns, rows);

		if (inOutHelp >= 1) {
			fillPanels(inOutHelp);
		}
		linePaint.setStyle(Style.FILL);
		linePaint.setStrokeWidth(2);

		pointPaint.setStyle(Style.FILL);
		pointPaint.setStrokeWidth(2);

		outerPanelPaint.setStyle(Style.FILL);
		innerPanelPaint.setStyle(Style.FILL);

		numberPaint.setStyle(Paint.Style.FILL);
		// Digits are three quarters of a cell high. The metrics are cached for drawClue's vertical
		// centring and are refreshed each time the text size changes.
		numberPaint.setTextSize(cellSize * 0.75f);
		numberPaint.setTextScaleX(1.f);
		numberPaint.setTextAlign(Paint.Align.CENTER);
		fontMetrics = numberPaint.getFontMetrics();

		// Read once here. The clamp bounds and onScroll reserve extra pixels in landscape.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscape = true;
		}

		gestureDetector = new GestureDetector(control, this.gestureListener);
		zoomDetector = ZoomDetector.create(c, new PuzzleZoomListener());
	}

	/**
	 * Keeps the grid's left edge no further right than padding and its right edge at least padding
	 * inside the view. Example: viewWidth 480, padding 25, cellSize 51 and 10 columns give a bound
	 * of 480-25-510 = -55, so -80 becomes -55 and 30 becomes 25. Callers clamp only when the grid
	 * is wider than the view, because otherwise the bound lies above padding.
	 */
	private int clampOffsetX(int x) {
		if (x >= padding)
			return padding;
		int maxNegX = viewWidth - padding - cellSize * columns;
		if (landscape)
			maxNegX -= 60;
		if (x < maxNegX)
			return maxNegX;
		return x;
	}

	/**
	 * Same rule as clampOffsetX for the vertical axis, with 105 extra pixels reserved in
	 * landscape.
	 */
	private int clampOffsetY(int y) {
		if (y >= padding)
			return padding;
		int maxNegY = viewHeight - padding - cellSize * rows;
		if (landscape)
			maxNegY -= 105;
		if (y < maxNegY)
			return maxNegY;
		return y;
	}

	/**
	 * Counts lines on the left, top, right and bottom sides of cell (x,y), then subtracts exclude.
	 * With the clue passed as exclude, 0 means met, a negative result means too few lines and a
	 * positive one too many.
	 */
	private int countNeighborEdges(int x, int y, int exclude) {
		int count = 0;
		if (hasVerticalLine(cells[y][x])) {
			++count;
		}
		if (hasHorizontalLine(cells[y][x])) {
			++count;
		}
		if (hasVerticalLine(cells[y][x + 1])) {
			++count;
		}
		if (hasHorizontalLine(cells[y + 1][x])) {
			++count;
		}
		return count - exclude;
	}

	/**
	 * Only clues 0 to 4 are checked; a larger value in the clue bits is not a number and is
	 * skipped.
	 */
	private boolean allCluesSatisfied() {
		for (int y = 0; y < rows; ++y) {
			for (int x = 0; x < columns; ++x) {
				int clue = getClue(cells[y][x]);
				if (clue <= 4) {
					if (countNeighborEdges(x, y, clue) != 0) {
						return false;
					}
				}
			}
		}
		return true;
	}

	// Follows the line one step from (traceX, traceY). Directions: 1 up, 2 down, 3 left, 4 right.
	// Returns the next direction, 5 when the line branches, 0 when it ends.
	private int traceStep(int prevDir) {
		int count = 0;
		int nextDir = 0;
		int dx = 0;
		int dy = 0;

		// (traceX, traceY) is the slot that stores the edge just walked, and prevDir is the way it
		// was walked. Each case looks at the edges meeting the far end of that edge. For example,
		// after walking vertical slot [y][x] upward, the end is point (x,y), and the next edge may
		// be horizontal [y][x], vertical [y-1][x] or horizontal [y][x-1].
		switch (prevDir) {
		case 1:
			if (hasHorizontalLine(cells[traceY][traceX])) {
				++count;
				nextDir = 4;
			}
			if (traceY > 0 && hasVerticalLine(cells[traceY - 1][traceX])) {
				++count;
				nextDir = 1;
				dy = -1;
			}
			if (traceX > 0 && hasHorizontalLine(cells[traceY][traceX - 1])) {
				++count;
				nextDir = 3;
				dx = -1;
			}
			break;
		case 2:
			if (traceY < rows && hasHorizontalLine(cells[traceY + 1][traceX])) {
				++count;
				nextDir = 4;
				dy = 1;
			}
			if (traceY < rows - 1 && hasVerticalLine(cells[traceY + 1][traceX])) {
				++count;
				nextDir = 2;
				dy = 1;
			}
			if (traceX > 0 && traceY < rows && hasHorizontalLine(cells[traceY + 1][traceX - 1])) {
				++count;
				nextDir = 3;
				dx = -1;
				dy = 1;
			}
			break;
		case 3:
			if (hasVerticalLine(cells[traceY][traceX])) {
				++count;
				nextDir = 2;
			}
			if (traceY > 0 && hasVerticalLine(cells[traceY - 1][traceX])) {
				++count;
				nextDir = 1;
				dy = -1;
			}
			if (traceX > 0 && hasHorizontalLine(cells[traceY][traceX - 1])) {
				++count;
				nextDir = 3;
				dx = -1;
			}
			break;
		case 4:
			if (traceX < columns && hasHorizontalLine(cells[traceY][traceX + 1])) {
				++count;
				nextDir = 4;
				dx = 1;
			}
			if (traceX < columns + 1 && hasVerticalLine(cells[traceY][traceX + 1])) {
				++count;
				nextDir = 2;
				dx = 1;
			}
			if (traceX < columns + 1 && traceY > 0 && hasVerticalLine(cells[traceY - 1][traceX + 1])) {
				++count;
				nextDir = 1;
				dx = 1;
				dy = -1;
			}
			break;
		default:
			break;
		}
		// When several continuations match, their offsets add up. Callers stop on the 5 that
		// follows, so that position is never used.
		traceX += dx;
		traceY += dy;
		return count >= 2 ? 5 : nextDir;
	}

	// 0: one closed loop using every edge, 1: a closed loop with edges left over, 2: no closed loop.
	private int checkLoop(int edgeCount) {
		// The walk starts from the first vertical line in row-major order, because any closed loop
		// contains a vertical edge.
		int sx = 0;
		int sy = 0;
		check_all: for (; sy < rows; ++sy) {
			for (sx = 0; sx < columns + 1; ++sx) {
				if (hasVerticalLine(cells[sy][sx])) {
					break check_all;
				}
			}
		}
		// No vertical line means no loop, reported as 2.
		if (sy >= rows)
			return 2;

		traceX = sx;
		traceY = sy;
		// The start edge is treated as walked upward, so the loop has closed once the walk arrives
		// on the same slot moving up again. Example: a 1x1 square goes [0][0] up, [0][0] right,
		// [0][1] down, [1][0] left and back to [0][0] up at i = 4. If the board has only those 4
		// edges, the result is 0.
		int direction = 1;
		for (int i = 1; i <= edgeCount; ++i) {
			switch (direction = traceStep(direction)) {
			case 0:
			case 5:
				return 2;
			default:
				break;
			}
			if (direction == 1) {
				if (traceX == sx && traceY == sy) {
					if (i == edgeCount) {
						return 0;
					} else {
						return 1;
					}
				}
			}
		}
		return 2;
	}

	/**
	 * Clears only slots whose edge holds a cross; lines and clues stay.
	 */
	private void clearCrossMarks() {
		for (int y = 0; y < rows + 1; ++y) {
			for (int x = 0; x < columns + 1; ++x) {
				if (hasVerticalCross(cells[y][x])) {
					cells[y][x] = clearVerticalEdge(cells[y][x]);
				}
				if (hasHorizontalCross(cells[y][x])) {
					cells[y][x] = clearHorizontalEdge(cells[y][x]);
				}
			}
		}
	}

	/**
	 * Vertical slots in the last row and horizontal slots in the last column lie outside the
	 * board, so they are skipped.
	 */
	private int countEdges() {
		int edgeCount = 0;
		for (int y = 0; y < rows + 1; ++y) {
			for (int x = 0; x < columns + 1; ++x) {
				if (y < rows && hasVerticalLine(cells[y][x])) {
					++edgeCount;
				}
				if (x < columns && hasHorizontalLine(cells[y][x])) {
					++edgeCount;
				}
			}
		}
		return edgeCount;
	}

	/**
	 * Draws each grid point as a 5-pixel plus and skips rows or columns outside the view.
	 */
	private void drawGridPoints(Canvas canvas, Paint paint, int cols, int rws) {
		for (int row = 0; row < rws + 1; ++row) {
			int py = offsetY + row * cellSize;
			if (py < -1 || py > viewHeight)
				continue;
			for (int col = 0; col < cols + 1; ++col) {
				int px = offsetX + col * cellSize;
				if (px < -1 || px > viewWidth)
					continue;
				canvas.drawPoint(px, py, paint);
				canvas.drawPoint(px - 1, py, paint);
				canvas.drawPoint(px + 1, py, paint);
				canvas.drawPoint(px, py - 1, paint);
				canvas.drawPoint(px, py + 1, paint);
			}
		}
	}

	/**
	 * Grid points and frame come first, so they still show after release has cleared cells.
	 */
	private void drawBoard(Canvas canvas) {
		drawGridPoints(canvas, pointPaint, columns, rows);
		drawFrame(canvas, pointPaint, columns, rows);

		// Result 3 turns every line red and thick. setPaintColor, reached through resetCheckState,
		// restores the colour and width.
		if (checkResult == 3) {
			linePaint.setColor(Color.RED);
			linePaint.setStrokeWidth(4.0f);
		}

		if (cells == null)
			return;

		// Indices run to rows and columns so the right and bottom border edges are drawn. Slots
		// whose cell lies wholly off-screen are skipped.
		for (int row = 0; row < rows + 1; ++row) {
			int py = offsetY + row * cellSize;
			if (py + cellSize < 0 || py > viewHeight)
				continue;
			for (int col = 0; col < columns + 1; ++col) {
				int px = offsetX + col * cellSize;
				if (px + cellSize < 0 || px > viewWidth)
					continue;

				boolean atPanel = false;
				// The solver grid is indexed one higher than cells. Value 2 fills with the inner
				// colour and 1 with the outer; atPanel makes drawClue use black digits.
				if (inOutHelp >= 1 && col < columns && row < rows) {
					byte state = BoardSolver.getCell(col + 1, row + 1);
					switch (state) {
					case 2:
						canvas.drawRect(px + 3, py + 3, px + cellSize - 3, py + cellSize - 3, innerPanelPaint);
						atPanel = true;
						break;
					case 1:
						canvas.drawRect(px + 3, py + 3, px + cellSize - 3, py + cellSize - 3, outerPanelPaint);
						atPanel = true;
						break;
					default:
						break;
					}
				}

				drawClue(canvas, col, row, px, py, atPanel);
				drawCellEdges(canvas, px, py, cells[row][col]);
				if (endpointAssist) {
					drawEndpoint(canvas, px, py, col, row);
				}
			}
		}

		if (checkResult == 2) {
			drawLoopPath(canvas);
		}
	}

	/**
	 * Draws a rectangle a third of a cell outside the grid with linePaint. With cellSize 30 the
	 * gap is 10 pixels.
	 */
	private void drawFrame(Canvas canvas, Paint paint, int cols, int rws) {
		int gap = cellSize / 3;
		int left = offsetX;
		int top = offsetY;
		int right = cols * cellSize + left + gap;
		int bottom = rws * cellSize + top + gap;
		canvas.drawLine(left - gap, top - gap, right, top - gap, linePaint);
		canvas.drawLine(right, top - gap, right, bottom, linePaint);
		canvas.drawLine(right, bottom, left - gap, bottom, linePaint);
		canvas.drawLine(left - gap, bottom, left - gap, top - gap, linePaint);
	}

	/**
	 * Each arm reaches cellSize/12 from the centre, but at least 3 pixels; cellSize 48 gives 4.
	 */
	private void drawCross(Canvas canvas, int cx, int cy, Paint paint) {
		int half = cellSize / 12;
		if (half < 3) {
			half = 3;
		}
		canvas.drawLine(cx - half, cy - half, cx + half + 1, cy + half + 1, paint);
		canvas.drawLine(cx - half, cy + half + 1, cx + half + 1, cy - half, paint);
	}

	/**
	 * Counts the lines meeting grid point (col,row): down, right, left and up. Exactly one line
	 * marks a loose end, which gets a dot of radius cellSize/16.
	 */
	private void drawEndpoint(Canvas canvas, int px, int py, int col, int row) {
		int count = 0;
		if (hasVerticalLine(cells[row][col])) {
			++count;
		}
		if (hasHorizontalLine(cells[row][col])) {
			++count;
		}

		if (col > 0 && hasHorizontalLine(cells[row][col - 1])) {
			++count;
		}
		if (row > 0 && hasVerticalLine(cells[row - 1][col])) {
			++count;
		}

		if (count == 1) {
			canvas.drawCircle(px, py, cellSize / 16, linePaint);
		}
	}

	/**
	 * Borrows linePaint for a red dashed stroke and afterwards restores its colour, a width of 2
	 * and no dash. Otherwise later board lines would draw dashed.
	 */
	private void drawPendingHint(Canvas canvas) {
		if (pendingPoint == null)
			return;

		int savedColor = linePaint.getColor();
		linePaint.setColor(Color.RED);
		linePaint.setStrokeWidth(4);
		linePaint.setPathEffect(dashEffect);

		int px = offsetX + pendingPoint.x * cellSize;
		int py = offsetY + pendingPoint.y * cellSize;
		int size = cellSize;

		switch (pendingKind) {
		case 2:
			// the cross is drawn at double size
			cellSize = size * 2;
			if (pendingDirection == 0) {
				py += size / 2;
			} else {
				px += size / 2;
			}
			drawCross(canvas, px, py, linePaint);
			cellSize = size;
			break;
		default:
		case 1:
			if (pendingDirection == 0) {
				canvas.drawLine(px, py, px, py + cellSize, linePaint);
			} else {
				canvas.drawLine(px, py, px + cellSize, py, linePaint);
			}
			break;
		}

		linePaint.setColor(savedColor);
		linePaint.setStrokeWidth(2);
		linePaint.setPathEffect(null);
	}

	/**
	 * Redraws the selected edge 4 pixels wide over the board. A cross is shown only while crosses
	 * are enabled.
	 */
	private void drawCursor(Canvas canvas) {
		if (cursor.x == -1)
			return;

		int px = offsetX + cursor.x * cellSize;
		int py = offsetY + cursor.y * cellSize;

		if (hasVerticalLine(selectedState)) {
			linePaint.setStrokeWidth(4);
			canvas.drawLine(px, py, px, py + cellSize, linePaint);
			linePaint.setStrokeWidth(2);
		} else if (crossMarkEnabled && hasVerticalCross(selectedState)) {
			pointPaint.setStrokeWidth(4);
			drawCross(canvas, px, py + cellSize / 2, pointPaint);
			pointPaint.setStrokeWidth(2);
		}

		if (hasHorizontalLine(selectedState)) {
			linePaint.setStrokeWidth(4);
			canvas.drawLine(px, py, px + cellSize, py, linePaint);
			linePaint.setStrokeWidth(2);
		} else if (crossMarkEnabled && hasHorizontalCross(selectedState)) {
			pointPaint.setStrokeWidth(4);
			drawCross(canvas, px + cellSize / 2, py, pointPaint);
			pointPaint.setStrokeWidth(2);
		}
	}

	/**
	 * A line takes precedence over a cross on the same edge.
	 */
	private void drawCellEdges(Canvas canvas, int px, int py, byte state) {
		if (hasVerticalLine(state)) {
			canvas.drawLine(px, py, px, py + cellSize, linePaint);
		} else if (hasVerticalCross(state)) {
			drawCross(canvas, px, py + cellSize / 2, pointPaint);
		}

		if (hasHorizontalLine(state)) {
			canvas.drawLine(px, py, px + cellSize, py, linePaint);
		} else if (hasHorizontalCross(state)) {
			drawCross(canvas, px + cellSize / 2, py, pointPaint);
		}
	}

	private void drawClue(Canvas canvas, int col, int row, int px, int py, boolean atPanel) {
		int clue = getClue(cells[row][col]);
		if (clue > 4)
			return;

		// Digits use the normal ink when the clue is met, or when there has been no failed check
		// and number assist is off. Otherwise a clue with too few lines is grey, unless a check
		// has just failed. Every remaining mismatch is red, so after a failed check every unmet
		// clue shows red.
		if (checkResult != 1 && !numberAssist || countNeighborEdges(col, row, clue) == 0) {
			if (colorMode != 0 && !atPanel) {
				numberPaint.setColor(Color.WHITE);
			} else {
				numberPaint.setColor(Color.BLACK);
			}
		} else if (checkResult != 1 && countNeighborEdges(col, row, clue) < 0) {
			numberPaint.setColor(Color.GRAY);
		} else {
			numberPaint.setColor(Color.RED);
		}

		// fontMetrics.top is negative, so this subtraction moves the baseline down and centres the
		// glyphs on the cell.
		float textY = py + cellSize / 2 - (fontMetrics.top + fontMetrics.descent) / 2;
		canvas.drawText(String.valueOf(getClue(cells[row][col])), px + cellSize / 2, textY, numberPaint);
	}

	/**
	 * Draws the loop found from the same start edge that checkLoop uses, in red at width 4, and
	 * stops at a dead end or branch. The paint stays red until resetCheckState runs.
	 */
	private void drawLoopPath(Canvas canvas) {
		int edgeCount = 0;
		int sx = 0;
		int sy = 0;
		check_all: for (; sy < rows; ++sy) {
			for (sx = 0; sx < columns + 1; ++sx) {
				if (hasVerticalLine(cells[sy][sx])) {
					break check_all;
				}
			}
		}
		if (sy >= rows)
			return;

		linePaint.setColor(Color.RED);
		linePaint.setStrokeWidth(4);
		traceX = sx;
		traceY = sy;
		int direction = 1;
		do {
			int py = offsetY + traceY * cellSize;
			int px = offsetX + traceX * cellSize;
			if (hasVerticalLine(cells[traceY][traceX])) {
				canvas.drawLine(px, py, px, py + cellSize, linePaint);
			}
			if (hasHorizontalLine(cells[traceY][traceX])) {
				canvas.drawLine(px, py, px + cellSize, py, linePaint);
			}
			++edgeCount;
			switch (direction = traceStep(direction)) {
			case 0:
			case 5:
				return;
			default:
				break;
			}
		} while (edgeCount <= 3 || direction != 1 || traceX != sx || traceY != sy);
	}

	// Cell layout: bits 0-3 clue, bits 4-5 vertical edge (16 line, 32 cross),
	// bits 6-7 horizontal edge (64 line, 128 cross).
	private static byte clearHorizontalEdge(byte val) {
		return (byte) (val & 63);
	}

	/**
	 * val is a state from a next/prev call. It returns 2 when a cross bit of either orientation is
	 * set and 1 for a line or an empty edge; for example 132 stored as byte -124 gives 2.
	 */
	private int edgeKind(int val) {
		if ((val & ~0x7f) != -128 && (val & 32) != 32) {
			return 1;
		}
		return 2;
	}

	public static int getClue(byte val) {
		return val & 15;
	}

	private static byte clearVerticalEdge(byte val) {
		return (byte) (val & 207);
	}

	private static boolean hasHorizontalCross(byte val) {
		// A byte with bit 7 set is sign-extended, so a cross with bit 6 clear compares equal to
		// -128 rather than 128.
		return (val & ~0x3f) == -128;
	}

	private static boolean hasHorizontalLine(byte val) {
		// The value equals 64 only when bit 6 is set and bit 7 is clear; both bits set gives -64.
		return (val & ~0x3f) == 64;
	}

	private static boolean hasVerticalCross(byte val) {
		// Bits 4 and 5 never reach the sign bit, so the plain values 32 (cross) and 16 (line)
		// compare directly.
		return (val & 48) == 32;
	}

	private static boolean hasVerticalLine(byte val) {
		return (val & 48) == 16;
	}

	/**
	 * Cycles the horizontal edge at (col,row) through 0, 64 (line) and 128 (cross), and skips the
	 * cross while crosses are off. Example: clue 3 with a line (67) becomes 131 with crosses on,
	 * or 3 with them off. The result carries the new edge bits plus 4 to mark horizontal.
	 */
	private byte nextHorizontalState(int col, int row) {
		byte cell = cells[row][col];
		short nibble = (short) (cell & ~0x3f);
		// Masking with 255 removes the sign extension, so the step arithmetic sees 0, 64, 128 or
		// 192.
		nibble &= 255;
		nibble += 64;
		if (!crossMarkEnabled && nibble > 64 || nibble > 128) {
			nibble = 0;
		}
		cell = (byte) (cell & 63 | nibble);
		cells[row][col] = cell;
		return (byte) (nibble | 4);
	}

	/**
	 * Cycles the vertical edge through 0, 16 (line) and 32 (cross) the same way. Bit 0 of the
	 * result marks the state as vertical for the cursor.
	 */
	private byte nextVerticalState(int col, int row) {
		byte cell = cells[row][col];
		byte nibble = (byte) (cell & 48);
		nibble = (byte) (nibble + 16);
		if (!crossMarkEnabled && nibble > 16 || nibble > 32) {
			nibble = 0;
		}
		cell = (byte) (cell & 207 | nibble);
		cells[row][col] = cell;
		return (byte) (nibble | 1);
	}

	/**
	 * Reverse cycle: 128 goes to 64 and then to 0, and 0 wraps to 128 with crosses on or to 64
	 * with them off.
	 */
	private byte prevHorizontalState(int col, int row) {
		byte cell = cells[row][col];
		short nibble = (short) (cell & ~0x3f);
		nibble &= 255;
		nibble = nibble != 0 ? (short) (nibble - 64) : (short) (crossMarkEnabled ? 128 : 64);
		cell = (byte) (cell & 63 | nibble);
		cells[row][col] = cell;
		return (byte) (nibble | 4);
	}

	private byte prevVerticalState(int col, int row) {
		byte cell = cells[row][col];
		byte nibble = (byte) (cell & 48);
		nibble = nibble != 0 ? (byte) (nibble - 16) : (byte) (crossMarkEnabled ? 32 : 16);
		cell = (byte) (cell & 207 | nibble);
		cells[row][col] = cell;
		return (byte) (nibble | 1);
	}

	/**
	 * Clears the check outcome and restores normal ink and stroke width after the red drawing for
	 * results 2 and 3.
	 */
	private void resetCheckState() {
		checkResult = 0;
		setPaintColor(colorMode);
	}

	/**
	 * Spreads this cell's known solver value (1 or 2) when its clue is 1 and one side has a line.
	 * The other three sides are treated as open, so each in-board neighbour across them gets the
	 * same value if empty. Example: col 2, row 3 with a top line and value 2 sets solver cells
	 * (2,4), (4,4) and (3,5). The result counts the changes.
	 */
	private int fillAroundOne(int col, int row) {
		int gx = col + 1;
		int gy = row + 1;
		byte fill = BoardSolver.getCell(gx, gy);
		if (fill == 0)
			return 0;

		int filled = 0;
		if (hasHorizontalLine(cells[row][col])) {
			if (col > 0) {
				filled += BoardSolver.setCellIfEmpty(col, gy, fill);
			}
			if (col < columns - 1) {
				filled += BoardSolver.setCellIfEmpty(col + 2, gy, fill);
			}
			if (row < rows - 1) {
				filled += BoardSolver.setCellIfEmpty(gx, row + 2, fill);
			}
		} else if (hasHorizontalLine(cells[row + 1][col])) {
			if (col > 0) {
				filled += BoardSolver.setCellIfEmpty(col, gy, fill);
			}
			if (col < columns - 1) {
				filled += BoardSolver.setCellIfEmpty(col + 2, gy, fill);
			}
			if (row > 0) {
				filled += BoardSolver.setCellIfEmpty(gx, row, fill);
			}
		} else if (hasVerticalLine(cells[row][col])) {
			if (row > 0) {
				filled += BoardSolver.setCellIfEmpty(gx, row, fill);
			}
			if (col < columns - 1) {
				filled += BoardSolver.setCellIfEmpty(col + 2, gy, fill);
			}
			if (row < rows - 1) {
				filled += BoardSolver.setCellIfEmpty(gx, row + 2, fill);
			}
		} else if (hasVerticalLine(cells[row][col + 1])) {
			if (row > 0) {
				filled += BoardSolver.setCellIfEmpty(gx, row, fill);
			}
			if (col > 0) {
				filled += BoardSolver.setCellIfEmpty(col, gy, fill);
			}
			if (row < rows - 1) {
				filled += BoardSolver.setCellIfEmpty(gx, row + 2, fill);
			}
		}
		return filled;
	}

	/**
	 * When two lines meet at one corner of the cell, the neighbours across the two opposite sides
	 * get this cell's solver value if they are empty and inside the board.
	 */
	private int fillAroundTwo(int col, int row) {
		int gx = col + 1;
		int gy = row + 1;
		byte fill = BoardSolver.getCell(gx, gy);

		int filled = 0;
		if (hasHorizontalLine(cells[row][col]) && hasVerticalLine(cells[row][col])) {
			if (col < columns - 1) {
				filled += BoardSolver.setCellIfEmpty(col + 2, gy, fill);
			}
			if (row < rows - 1) {
				filled += BoardSolver.setCellIfEmpty(gx, row + 2, fill);
			}
		} else if (hasHorizontalLine(cells[row + 1][col]) && hasVerticalLine(cells[row][col])) {
			if (col < columns - 1) {
				filled += BoardSolver.setCellIfEmpty(col + 2, gy, fill);
			}
			if (row > 0) {
				filled += BoardSolver.setCellIfEmpty(gx, row, fill);
			}
		} else if (hasHorizontalLine(cells[row][col]) && hasVerticalLine(cells[row][col + 1])) {
			if (col > 0) {
				filled += BoardSolver.setCellIfEmpty(col, gy, fill);
			}
			if (row < rows - 1) {
				filled += BoardSolver.setCellIfEmpty(gx, row + 2, fill);
			}
		} else if (hasHorizontalLine(cells[row + 1][col]) && hasVerticalLine(cells[row][col + 1])) {
			if (col > 0) {
				filled += BoardSolver.setCellIfEmpty(col, gy, fill);
			}
			if (row > 0) {
				filled += BoardSolver.setCellIfEmpty(gx, row, fill);
			}
		}
		return filled;
	}

	/**
	 * Three lines leave one open side, and the cells on either side of it share a value. A known
	 * value here is copied across that side. An unknown value here is copied from the neighbour
	 * instead. If the open side faces the border and this cell is unknown, it becomes 1, the value
	 * drawn with the outer panel colour.
	 */
	private int fillAroundThree(int col, int row) {
		int gx = col + 1;
		int gy = row + 1;
		byte fill = BoardSolver.getCell(gx, gy);

		int filled = 0;
		if (hasHorizontalLine(cells[row][col]) && hasVerticalLine(cells[row][col]) && hasVerticalLine(cells[row][col + 1])) {
			if (row < rows - 1) {
				filled += fill == 0 ? BoardSolver.setCellIfEmpty(gx, gy, BoardSolver.getCell(gx, row + 2)) : BoardSolver.setCellIfEmpty(gx, row + 2, fill);
			} else if (fill == 0) {
				filled += BoardSolver.setCellIfEmpty(gx, row + 1, (byte) 1);
			}
		} else if (hasHorizontalLine(cells[row + 1][col]) && hasVerticalLine(cells[row][col]) && hasVerticalLine(cells[row][col + 1])) {
			if (row > 0) {
				filled += fill == 0 ? BoardSolver.setCellIfEmpty(gx, row + 1, BoardSolver.getCell(gx, row)) : BoardSolver.setCellIfEmpty(gx, row, fill);
			} else if (fill == 0) {
				filled += BoardSolver.setCellIfEmpty(gx, row + 1, (byte) 1);
			}
		} else if (hasVerticalLine(cells[row][col]) && hasHorizontalLine(cells[row][col]) && hasHorizontalLine(cells[row + 1][col])) {
			if (col < columns - 1) {
				filled += fill == 0 ? BoardSolver.setCellIfEmpty(gx, gy, BoardSolver.getCell(col + 2, gy)) : BoardSolver.setCellIfEmpty(col + 2, gy, fill);
			} else if (fill == 0) {
				filled += BoardSolver.setCellIfEmpty(gx, row + 1, (byte) 1);
			}
		} else if (hasVerticalLine(cells[row][col + 1]) && hasHorizontalLine(cells[row][col]) && hasHorizontalLine(cells[row + 1][col])) {
			if (col > 0) {
				filled += fill == 0 ? BoardSolver.setCellIfEmpty(gx, gy, BoardSolver.getCell(col, gy)) : BoardSolver.setCellIfEmpty(col, gy, fill);
			} else if (fill == 0) {
				filled += BoardSolver.setCellIfEmpty(gx, row + 1, (byte) 1);
			}
		}
		return filled;
	}

	/**
	 * Arguments are an interior grid point; the solver cells around it are (col,row), (col+1,row),
	 * (col,row+1) and (col+1,row+1). When two lines there form a bend, one cell is cut off. The
	 * cell diagonally opposite it takes the value that its two neighbours share, but only if that
	 * value is known.
	 */
	private int fillAcrossCorner(int col, int row) {
		int filled = 0;
		if (hasVerticalLine(cells[row][col]) && hasHorizontalLine(cells[row][col])) {
			if (BoardSolver.getCell(col + 1, row) == BoardSolver.getCell(col, row + 1) && BoardSolver.getCell(col + 1, row) != 0) {
				filled += BoardSolver.setCellIfEmpty(col, row, BoardSolver.getCell(col + 1, row));
			}
		} else if (hasVerticalLine(cells[row - 1][col]) && hasHorizontalLine(cells[row][col - 1])) {
			if (BoardSolver.getCell(col + 1, row) == BoardSolver.getCell(col, row + 1) && BoardSolver.getCell(col + 1, row) != 0) {
				filled += BoardSolver.setCellIfEmpty(col + 1, row + 1, BoardSolver.getCell(col + 1, row));
			}
		} else if (hasVerticalLine(cells[row - 1][col]) && hasHorizontalLine(cells[row][col])) {
			if (BoardSolver.getCell(col, row) == BoardSolver.getCell(col + 1, row + 1) && BoardSolver.getCell(col, row) != 0) {
				filled += BoardSolver.setCellIfEmpty(col, row + 1, BoardSolver.getCell(col, row));
			}
		} else if (hasVerticalLine(cells[row][col]) && hasHorizontalLine(cells[row][col - 1])) {
			if (BoardSolver.getCell(col, row) == BoardSolver.getCell(col + 1, row + 1) && BoardSolver.getCell(col, row) != 0) {
				filled += BoardSolver.setCellIfEmpty(col + 1, row, BoardSolver.getCell(col, row));
			}
		}
		return filled;
	}

	/**
	 * Recomputes the layout after zoom has grown. The offset moves left or up by a tenth of the
	 * grid's zoom-1 size, half the growth of a 0.2 step, so the centre stays roughly in place.
	 * Example: baseCellSize 43 and 10 columns give a shift of -43 while the width grows by 80.
	 */
	private void applyZoom() {
		cellSize = (int) (baseCellSize * zoom);
		padding = cellSize / 2;

		if (viewWidth - padding > cellSize * columns) {
			offsetX = padding;
		} else {
			int scrollOffset = -baseCellSize * columns / 10;
			offsetX += scrollOffset;
			offsetX = clampOffsetX(offsetX);
		}

		if (viewHeight - padding > cellSize * rows) {
			offsetY = padding;
		} else {
			int scrollOffset = -baseCellSize * rows / 10;
			offsetY += scrollOffset;
			offsetY = clampOffsetY(offsetY);
		}

		numberPaint.setTextSize(cellSize * 0.75f);
		fontMetrics = numberPaint.getFontMetrics();
		invalidate();
	}

	/**
	 * Layout for a shrinking or unchanged zoom. At zoom 1 or below the grid snaps to the top-left
	 * padding and zoom-out is disabled; otherwise the offset moves right or down by the same
	 * tenth.
	 */
	private void applyZoomClamped() {
		cellSize = (int) (baseCellSize * zoom);
		padding = cellSize / 2;

		if (zoom <= 1.f) {
			offsetY = offsetX = padding;
			control.setZoomOutEnabled(false);
		} else {
			if (viewWidth - padding > cellSize * columns) {
				offsetX = padding;
			} else {
				int scrollOffset = baseCellSize * columns / 10;
				offsetX += scrollOffset;
				offsetX = clampOffsetX(offsetX);
			}

			if (viewHeight - padding > cellSize * rows) {
				offsetY = padding;
			} else {
				int scrollOffset = baseCellSize * rows / 10;
				offsetY += scrollOffset;
				offsetY = clampOffsetY(offsetY);
			}
		}

		numberPaint.setTextSize(cellSize * 0.75f);
		fontMetrics = numberPaint.getFontMetrics();
		invalidate();
	}

	/**
	 * Returns to zoom 1 so the whole board is visible, as checkPuzzle and the solved dialog need.
	 */
	private void clampZoom() {
		if (zoom > 1.f) {
			zoom = 1.f;
			applyZoomClamped();
		} else {
			invalidate();
		}
	}

	/**
	 * Returns true while the zoom is still above 1, so the caller can keep zoom-out available.
	 */
	public boolean zoomOut() {
		if (zoom > 1.f) {
			zoom -= 0.2f;
			applyZoomClamped();
			if (zoom > 1.f) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fewer than 4 edges cannot form a loop. The clue check runs before the costlier walk.
	 */
	public boolean isSolved() {
		int edgeCount = countEdges();
		if (edgeCount < 4)
			return false;
		if (!allCluesSatisfied())
			return false;
		return checkLoop(edgeCount) == 0;
	}

	/**
	 * Clears the hint and cursor, records the outcome for drawing and toasts it. checkLoop results
	 * 0 and 2 both set 3.
	 */
	public void checkPuzzle() {
		checkResult = 0;
		pendingPoint = null;
		cursor.x = -1;

		if (!allCluesSatisfied()) {
			checkResult = 1;
			Toast.makeText(control, R.string.unmatch_number, Toast.LENGTH_LONG).show();
		} else if (checkLoop(countEdges()) == 1) {
			checkResult = 2;
			Toast.makeText(control, R.string.loop_multiple, Toast.LENGTH_LONG).show();
		} else {
			checkResult = 3;
			Toast.makeText(control, R.string.loop_none, Toast.LENGTH_LONG).show();
		}

		clampZoom();
		invalidate();
	}

	/**
	 * Keeps only the clue bits in every slot. It rebuilds panels whatever the assist level and
	 * reopens the board for taps.
	 */
	public void resetLines() {
		pendingPoint = null;
		cursor.x = -1;
		for (int y = 0; y < rows + 1; ++y) {
			for (int x = 0; x < columns + 1; ++x) {
				cells[y][x] = (byte) getClue(cells[y][x]);
			}
		}
		fillPanels(inOutHelp);
		invalidate();
		solved = false;
	}

	/**
	 * Returns the live array, so changes made through it show in the view.
	 */
	public byte[][] getPuzzleData() {
		return cells;
	}

	public boolean getSolved() {
		return solved;
	}

	public String getStrPuzzleData() {
		return BoardCodec.toHex(cells);
	}

	/**
	 * Shows a hint edge or cross. Crosses are stripped first if the setting is now off, and panels
	 * are rebuilt before the redraw.
	 */
	public void setHint(Point p, int direction, int kind) {
		if (!Settings.isCrossEnabled(getContext())) {
			clearCrossMarks();
		}
		if (inOutHelp >= 1) {
			fillPanels(inOutHelp);
		}
		pendingPoint = p;
		pendingDirection = direction;
		pendingKind = kind;
		cursor.x = -1;
		resetCheckState();
		invalidate();
		solved = false;
	}

	/**
	 * Steps the cursor edge's state forward; bit 0 of selectedState chooses the vertical or
	 * horizontal cycle. Nothing happens without a cursor.
	 */
	public void cycleCursorForward() {
		if (cursor.x == -1)
			return;
		selectedState = (selectedState & 1) > 0 ? nextVerticalState(cursor.x, cursor.y) : nextHorizontalState(cursor.x, cursor.y);
		if (inOutHelp >= 1) {
			fillPanels(inOutHelp);
		}
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(colorMode == 0 ? Color.WHITE : Color.BLACK);
		drawBoard(canvas);
		drawPendingHint(canvas);
		drawCursor(canvas);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable bundle) {
		Bundle data = (Bundle) bundle;
		cells = BoardCodec.decodeBoard(columns, rows, data.getString("puzzleData"));
		zoom = data.getFloat("zoomState", 1.f);
		if (zoom > 1.f) {
			zoomDetector.setScale(zoom);
			control.setZoomOutEnabled(true);
		}
		offsetX = data.getInt("offsetX", padding);
		offsetY = data.getInt("offsetY", padding);
		super.onRestoreInstanceState(data.getParcelable("viewState"));
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable parent = super.onSaveInstanceState();
		Bundle data = new Bundle();
		data.putString("puzzleData", BoardCodec.toHex(cells));
		data.putFloat("zoomState", zoom);
		data.putInt("offsetX", offsetX);
		data.putInt("offsetY", offsetY);
		data.putParcelable("viewState", parent);
		return data;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		viewWidth = width;
		viewHeight = height;

		baseCellSize = viewHeight > viewWidth ? viewWidth / (columns + 1) : viewHeight / (rows + 1);
		cellSize = (int) (baseCellSize * zoom);
		padding = cellSize / 2;

		// 15 is the field's initial value, so the first layout snaps to padding. A grid narrower
		// than the view also snaps; otherwise the saved offset is clamped to the new size.
		if (offsetX == 15 || width - padding > cellSize * columns) {
			offsetX = padding;
		} else {
			offsetX = clampOffsetX(offsetX);
		}

		if (offsetY == 15) {
			offsetY = padding;
		} else if (viewHeight - padding > cellSize * rows) {
			offsetY = padding;
		} else {
			offsetY = clampOffsetY(offsetY);
		}

		if (inOutHelp >= 1) {
			fillPanels(inOutHelp);
		}

		numberPaint.setTextSize(cellSize * 0.75f);
		fontMetrics = numberPaint.getFontMetrics();
		super.onSizeChanged(width, height, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector == null) {
			return false;
		}
		if (!gestureDetector.onTouchEvent(event)) {
			zoomDetector.onTouchEvent(event);
			return true;
		}
		return true;
	}

	public void release() {
		// Afterwards onTouchEvent ignores input, fillPanels does nothing, and drawBoard stops
		// after the grid points and frame.
		control = null;
		gestureDetector = null;
		zoomDetector = null;
		cells = null;
	}

	/**
	 * Level 0 leaves the solver grid as it is; drawBoard just stops showing panels.
	 */
	public void setColorPanelAssist(int level) {
		inOutHelp = level;
		if (level >= 1) {
			fillPanels(level);
		}
		invalidate();
	}

	public void setEndpoint(boolean enabled) {
		endpointAssist = enabled;
		invalidate();
	}

	public void setNumberAssist(boolean enabled) {
		numberAssist = enabled;
		invalidate();
	}

	/**
	 * Also resets the line stroke width to 2, which undoes the thick red lines left by a check.
	 */
	public void setPaintColor(int mode) {
		colorMode = mode;
		if (mode == 0) {
			linePaint.setColor(Color.BLACK);
			pointPaint.setColor(Color.BLACK);
		} else {
			linePaint.setColor(Color.WHITE);
			pointPaint.setColor(Color.WHITE);
		}
		linePaint.setStrokeWidth(2);

		Resources res = getResources();
		outerPanelPaint.setColor(res.getColor(R.color.outerPanelColor));
		innerPanelPaint.setColor(res.getColor(R.color.innerPanelColor));
		invalidate();
	}

	// Repeats the fill passes until no panel changes any more.
	public void fillPanels(int level) {
		if (cells == null)
			return;

		// Each rebuild starts from BoardSolver.initBorders and then repeats the passes below.
		BoardSolver.initBorders();

		int changed;
		do {
			changed = 0;
			// Horizontal sweeps pass each slot's vertical edge bits to the solver, left to right
			// and then right to left including the right border. Solver indices are one higher
			// than cells.
			for (int row = 0; row < rows; ++row) {
				for (int col = 0; col < columns; ++col) {
					changed += BoardSolver.propagateLeft(col + 1, row + 1, (byte) (cells[row][col] & 48));
				}
				for (int col = columns; col >= 0; --col) {
					changed += BoardSolver.propagateRight(col + 1, row + 1, (byte) (cells[row][col] & 48));
				}
			}
			for (int col = 0; col < columns; ++col) {
				for (int row = 0; row < rows;) {
					// row is incremented inside the call, so solver row row+1 receives the
					// horizontal edge bits of slot [row][col].
					changed += BoardSolver.propagateDown(col + 1, ++row, cells[row - 1][col] & ~0x3f);
				}
				for (int row = rows; row >= 0; --row) {
					changed += BoardSolver.propagateUp(col + 1, row + 1, cells[row][col] & ~0x3f);
				}
			}
			// Only interior grid points are visited, so fillAcrossCorner may read the row and
			// column before them.
			for (int row = 1; row < rows; ++row) {
				for (int col = 1; col < columns; ++col) {
					changed += fillAcrossCorner(col, row);
				}
			}
			// Clue-driven passes are gated by level: clue 0 always runs, clue 1 from level 2, clue
			// 2 and corner pairs from level 3, and clue 3 from level 4.
			for (int row = 0; row < rows; ++row) {
				for (int col = 0; col < columns; ++col) {
					int clue = getClue(cells[row][col]);
					switch (clue) {
					case 0:
						changed += BoardSolver.extendLine(col + 1, row + 1);
						break;
					case 1:
						if (level >= 2) {
							changed += fillAroundOne(col, row);
						}
						if (level >= 3) {
							changed += fillAroundTwo(col, row);
						}
						break;
					case 2:
						if (level >= 3) {
							changed += fillAroundTwo(col, row);
						}
						break;
					case 3:
						if (level >= 4) {
							changed += fillAroundThree(col, row);
						}
						break;
					default:
						break;
					}
				}
			}
		} while (changed > 0);
	}

	/**
	 * Turning crosses off strips every existing cross. Turning them on changes only the next edge
	 * cycles.
	 */
	public void setUseCrossMark(boolean enabled) {
		crossMarkEnabled = enabled;
		if (!enabled) {
			clearCrossMarks();
			invalidate();
		}
	}

	/**
	 * Values below 1 are ignored, as is any call after release.
	 */
	public void setZoom(float val) {
		if (zoomDetector != null && val >= 1.f) {
			zoomDetector.setScale(val);
		}
	}

	/**
	 * Mirror of cycleCursorForward using the reverse cycles.
	 */
	public void cycleCursorBack() {
		if (cursor.x != -1) {
			selectedState = (selectedState & 1) > 0 ? prevVerticalState(cursor.x, cursor.y) : prevHorizontalState(cursor.x, cursor.y);
			if (inOutHelp >= 1) {
				fillPanels(inOutHelp);
			}
			invalidate();
		}
	}

	/**
	 * Each button press adds 0.2 and re-centres through applyZoom.
	 */
	public void zoomIn() {
		zoom += 0.2f;
		applyZoom();
	}

	private final OnGestureListener gestureListener = new OnGestureListener() {

		// Marking solved first blocks further taps; save, load and undo/redo are switched off
		// before the progress is saved.
		private void showSolvedDialog() {
			solved = true;
			control.setSaveEnabled(false);
			control.setLoadEnabled(false);
			control.updateUndoRedo(false);
			clampZoom();
			// Saving the result stops the clock and sets the time that the dialog shows.
			control.saveProgress(true);

			AlertDialog.Builder dialog = new AlertDialog.Builder(control);
			dialog.setTitle(R.string.completed_title);
			dialog.setMessage(control.getString(R.string.congratulations, control.formatTime()));
			dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int w) {
					// OK closes the activity.
					control.finish();
				}
			});
			dialog.create();
			dialog.show();
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
			if (zoomDetector.isScaling())
				return false;
			if (Math.abs(dx) < 1.2f && Math.abs(dy) < 1.2f)
				return false;

			if ((landscape ? viewWidth - padding - 70 : viewWidth - padding - padding) < cellSize * columns) {
				offsetX -= dx;
				offsetX = clampOffsetX(offsetX);
			}

			if (viewHeight - padding - padding < cellSize * rows) {
				offsetY -= dy;
				offsetY = clampOffsetY(offsetY);
			}
			invalidate();
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (solved)
				return false;
			resetCheckState();
			float fx = e.getX() - offsetX;
			float fy = e.getY() - offsetY;
			int orientation = 0;

			int cx = (int) (fx / cellSize + 0.5f);
			// A tap more than half a cell beyond the grid changes nothing.
			if (cx < 0 || cx >= columns + 1)
				return true;

			int cy = (int) (fy / cellSize + 0.5f);
			if (cy < 0 || cy >= rows + 1)
				return true;

			float rx = fx - (int) (fx / cellSize) * cellSize;
			boolean right = rx >= cellSize / 2.0;
			if (right) {
				rx = cellSize - rx;
			}

			float ry = fy - (int) (fy / cellSize) * cellSize;
			boolean bottom = ry >= cellSize / 2.0;
			if (bottom) {
				ry = cellSize - ry;
			}

			int screenRow;
			if (rx < ry) {
				int lx = cx;
				// In the lower half of a cell, cy was rounded up, so the edge row is cy-1; both
				// halves give floor(fy/cellSize). A row of rows or more has no vertical edge.
				int ly = screenRow = (bottom && cy > 0) ? cy - 1 : cy;
				if (lx < 0 || ly < 0 || screenRow >= rows) {
					return false;
				}
				// playClick comes before the cell changes and markCell after it, with 0 for a
				// vertical and 1 for a horizontal edge.
				control.playClick();
				byte newState = nextVerticalState(cx, screenRow = (bottom && cy > 0) ? cy - 1 : cy);
				orientation = 0;
				pendingPoint = null;
				control.markCell(cx, screenRow, orientation, edgeKind(newState));
				cursor.x = cx;
				cursor.y = screenRow;
				selectedState = newState;
			} else {
				// The same folding chooses column floor(fx/cellSize). An index of columns or more
				// lies past the right border, which has no horizontal edge.
				int lx = screenRow = (right && cx > 0) ? cx - 1 : cx;
				int ly = cy;
				if (lx < 0 || ly < 0 || screenRow >= columns) {
					return false;
				}
				control.playClick();
				orientation = 1;
				byte newState = nextHorizontalState((right && cx > 0) ? cx - 1 : cx, cy);
				pendingPoint = null;
				control.markCell((right && cx > 0) ? cx - 1 : cx, screenRow = cy, orientation, edgeKind(newState));
				cursor.x = (right && cx > 0) ? cx - 1 : cx;
				cursor.y = cy;
				selectedState = newState;
			}
			// The edit is recorded before panels are rebuilt and the solve check runs. An unsolved
			// board clears the activity's marks and redraws.
			control.updateUndoRedo(true);

			if (inOutHelp >= 1) {
				fillPanels(inOutHelp);
			}
			if (isSolved()) {
				showSolvedDialog();
			} else {
				control.clearMarks();
				invalidate();
			}
			return true;
		}
	};

	/**
	 * During a pinch the clamped layout is used and zoom-out is disabled at 1 or below. When the
	 * pinch ends, the zoom is re-centred with applyZoom and zoom-out is enabled.
	 */
	private class PuzzleZoomListener implements ZoomDetector.ZoomListener {
		@Override
		public void onZoomChanged(float newZoom) {
			zoom = newZoom;
			applyZoomClamped();
			if (zoom <= 1.f) {
				control.setZoomOutEnabled(false);
			}
		}

		@Override
		public void onZoomEnded(float newZoom) {
			zoom = newZoom;
			applyZoom();
			control.setZoomOutEnabled(true);
		}
	}
}
