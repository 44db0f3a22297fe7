/*
 * Tests GameBoard's stored boards, its string form and its drop handling, and holds the helpers
 * the other tests use. The helpers find views by id (a figure's id is its type, the board's is
 * 100), read a board's stored solution, turn a figure into the position that covers one type's
 * cells, and drive a whole drag: touch down and move on the figure, then drag start, drop and end
 * sent through the board's view root. solve chains these to fill a board with its stored solution.
 */
package com.garrivik.pentamania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.ViewRootImpl;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static Figure figure(Activity activity, int type) {
		return (Figure) activity.findViewById(R.id.layoutCenter).findViewById(type);
	}

	static GameBoard board(Activity activity) {
		return (GameBoard) activity.findViewById(R.id.layoutCenter).findViewById(100);
	}

	static String solution(int boardId) {
		return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.boards)[boardId - 1];
	}

	/** The cells {row, column} of one type in a stored solution. */
	static List<int[]> cells(String solution, int type) {
		List<int[]> cells = new ArrayList<int[]>();
		String[] rows = solution.split("/");
		for (int i = 0; i < rows.length; i++)
			for (int j = 0; j < rows[i].length(); j++)
				if (rows[i].charAt(j) == Character.forDigit(type, 16)) cells.add(new int[] {i, j});
		return cells;
	}

	/** The top row and left column {row, column} of the cells. */
	static int[] corner(List<int[]> cells) {
		int[] corner = {99, 99};
		for (int[] cell : cells) {
			corner[0] = Math.min(corner[0], cell[0]);
			corner[1] = Math.min(corner[1], cell[1]);
		}
		return corner;
	}

	/** Turns the figure to the position whose mask covers the cells; -1 if none does. */
	static int fit(Figure figure, List<int[]> cells) {
		int[] corner = corner(cells);
		int top = corner[0], left = corner[1];
		for (int position = 0; position < 8; position++) {
			figure.setMask(position);
			int filled = 0;
			for (int[] cell : cells)
				if (cell[0] - top < 5 && cell[1] - left < 5 && figure.getMask()[cell[0] - top][cell[1] - left] != 0) filled++;
			if (filled == 5) {
				// setMask leaves the stored position alone, so it is set here, and the adapter
				// takes the new mask and is set again to redraw.
				figure.setMaskPosition(position);
				((FigureAdapter) figure.getAdapter()).setMask(figure.getMask());
				figure.setAdapter(figure.getAdapter());
				return position;
			}
		}
		return -1;
	}

	/** Touches the figure on its first filled cell, moved dx to the right. */
	static void touch(Figure figure, int action, float dx) {
		int pitch = figure.getColWidth() + figure.getSpacing();
		int[][] mask = figure.getMask();
		int i = 0, j = 0;
		// Every mask has five filled cells, so this row-major search stops; for type 1 at position
		// 0 it stops at row 0, column 1.
		while (mask[i][j] == 0) {
			j++;
			if (j == 5) {
				j = 0;
				i++;
			}
		}
		long now = SystemClock.uptimeMillis();
		// The coordinates are the figure's own and hit the middle of the found cell, such as x =
		// pitch + pitch / 2 for column 1.
		MotionEvent event = MotionEvent.obtain(now, now, action, j * pitch + pitch / 2 + dx, i * pitch + pitch / 2, 0);
		figure.dispatchTouchEvent(event);
	}

	/** Drags the figure and drops it so that its mask's top left lands on the cell. */
	static void dropAt(GameBoard board, Figure figure, int row, int col) {
		int pitch = figure.getColWidth() + figure.getSpacing();
		// x and y undo the board's drop sums: col * pitch + figureWidth / 2, less figureWidth / 2
		// and divided by pitch, gives col back, and y less pitch * lowestRow plus spacing gives
		// row * pitch.
		float x = col * pitch + figure.getFigureWidth() / 2;
		float y = row * pitch + pitch * figure.getLowestRow() - figure.getSpacing();
		shadowOf(Looper.getMainLooper()).idle();
		int[] location = new int[2];
		board.getLocationInWindow(location);
		touch(figure, MotionEvent.ACTION_DOWN, 0);
		// Down and move start a real drag on the figure; the drag events below are then sent by
		// hand.
		touch(figure, MotionEvent.ACTION_MOVE, 30);
		ViewRootImpl root = board.getViewRootImpl();
		root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(figure).build());
		root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
				.setX(location[0] + x).setY(location[1] + y).setLocalState(figure).build());
		shadowOf(Looper.getMainLooper()).idle();
		root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED)
				.setResult(figure.onBoard).setLocalState(figure).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the board that the activity shows with its stored solution. */
	static void solve(Activity activity, int boardId) {
		for (int type = 1; type <= 12; type++) {
			List<int[]> cells = cells(solution(boardId), type);
			Figure figure = figure(activity, type);
			fit(figure, cells);
			// In a stored solution each cell has one type, so each drop of this loop lands on free
			// cells.
			dropAt(board(activity), figure, corner(cells)[0], corner(cells)[1]);
		}
	}

	@Test
	public void everyBoardIsTheTwelveFiguresInSixtyCells() {
		Context context = RuntimeEnvironment.getApplication();
		String[] boards = context.getResources().getStringArray(R.array.boards);
		assertEquals(90, boards.length);
		HashSet<String> regions = new HashSet<String>();
		for (int id = 1; id <= boards.length; id++) {
			String[] rows = boards[id - 1].split("/");
			assertTrue("board " + id, rows.length <= 10 && rows[0].length() <= 20);
			// Sixty cells are the twelve figures of five cells each; dots and slashes are left out
			// of the count.
			assertEquals("board " + id, 60, boards[id - 1].replaceAll("[./]", "").length());
			for (int type = 1; type <= 12; type++) {
				List<int[]> cells = cells(boards[id - 1], type);
				assertEquals("board " + id + " type " + type, 5, cells.size());
				assertTrue("board " + id + " type " + type, fit(new Figure(context, type, 0, 0), cells) >= 0);
			}
			// With the figures zeroed, each board's outline must differ from every other one.
			assertTrue("board " + id, regions.add(boards[id - 1].replaceAll("[1-9a-c]", "0")));
		}
		HashSet<Integer> ratings = new HashSet<Integer>();
		for (int rating : GameboardList.mArrayBoardRating) ratings.add(rating);
		assertEquals(90, GameboardList.mArrayBoardRating.length);
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4)), ratings);
	}

	@Test
	public void boardStringRoundTripKeepsFreeFilledAndMissingCells() {
		Context context = RuntimeEnvironment.getApplication();
		for (int id = 1; id <= 90; id++) {
			String solution = solution(id);
			if (!solution.contains(".")) continue;
			GameBoard board = new GameBoard(context, id, false);
			assertEquals(solution.replaceAll("[1-9a-c]", "0"), board.boardToString());
			int dot = solution.indexOf('.');
			// Splitting with limit -1 keeps a trailing empty piece, so a dot just after a slash
			// still counts its row: for "ab/.c" the prefix "ab/" gives two pieces, so row 1, and
			// the column is 3 - 2 - 1 = 0.
			int row = solution.substring(0, dot).split("/", -1).length - 1;
			int col = dot - solution.lastIndexOf('/', dot) - 1;
			assertEquals(-1, board.getBoard()[row][col]);
			board.boardFromString(solution);
			assertEquals(solution, board.boardToString());
			// Only the first board that has a missing cell is checked.
			return;
		}
	}

	@Test
	public void dropSnapsWhereItFitsAndGoesBackElsewhere() {
		MainActivity activity = start();
		GameBoard board = board(activity);
		Figure bar = figure(activity, 4);
		dropAt(board, bar, 0, 0);
		assertTrue(bar.onBoard);
		assertEquals(board.getX(), bar.getX(), 0.1);
		assertEquals(board.getY(), bar.getY(), 0.1);
		for (int i = 0; i < 5; i++) assertEquals(4, board.getBoard()[i][0]);
		assertTrue(shadowOf(((MainActivity.PlaceholderFragment) activity.getFragmentManager()
				.findFragmentById(R.id.containerPref)).mSoundPool).wasResourcePlayed(R.raw.sound));

		Figure other = figure(activity, 2);
		dropAt(board, other, 0, 2);
		assertTrue(other.onBoard);
		// Lifting frees the figure's cells before the drop is tried, so the failed drop onto the
		// bar's column leaves them free.
		dropAt(board, other, 0, 0);
		assertFalse(other.onBoard);
		assertEquals(other.getInitX(), other.getX(), 0.1);
		assertEquals(0, board.getBoard()[0][2]);
		int rows = board.getBoard().length;
		// At position 0 the second figure is four rows tall, so from rows - 2 it runs off the
		// bottom.
		dropAt(board, other, rows - 2, 1);
		assertFalse(other.onBoard);
		assertEquals(other.getInitY(), other.getY(), 0.1);
		assertEquals(0, board.getBoard()[rows - 1][1]);
	}

	@Test
	public void fillingTheLastCellSolvesAndLiftingUnsolves() {
		MainActivity activity = start();
		ImageView mark = (ImageView) activity.findViewById(R.id.imageStatusSolved);
		solve(activity, 1);
		assertTrue(board(activity).isSolved());
		assertEquals(R.drawable.ic_action_accept, shadowOf(mark.getDrawable()).getCreatedFromResId());

		Figure figure = figure(activity, 7);
		// Row and column -5 put the whole mask off the board, so the drop fails after the lift has
		// already unsolved the board.
		dropAt(board(activity), figure, -5, -5);
		assertFalse(figure.onBoard);
		assertFalse(board(activity).isSolved());
		assertEquals(R.drawable.ic_empty, shadowOf(mark.getDrawable()).getCreatedFromResId());
	}
}
