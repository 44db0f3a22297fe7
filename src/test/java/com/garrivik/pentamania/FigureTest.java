/*
 * Checks Figure's masks and its touch handling under Robolectric. The first test builds each of
 * the twelve types and compares setMask's eight positions with the turn and mirror helpers, which
 * model a clockwise quarter turn and a left-to-right flip that both keep the shape against the top
 * left. The touch tests take a running MainActivity from GameBoardTest.start and send MotionEvents
 * through GameBoardTest.touch, so selecting, turning, passing a touch through and dragging are
 * checked as the activity lays the figures out.
 */
package com.garrivik.pentamania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FigureTest {

	/**
	 * Cell (i, j) moves to (j, height - 1 - i), height being the lowest filled row plus one; the
	 * vertical bar in column 0, rows 0 to 4, becomes row 0, columns 4 down to 0.
	 */
	private static int[][] turn(int[][] mask) {
		int[][] turned = new int[5][5];
		int height = 0;
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++)
				if (mask[i][j] != 0) height = Math.max(height, i + 1);
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++)
				if (mask[i][j] != 0) turned[j][height - 1 - i] = mask[i][j];
		return turned;
	}

	/**
	 * Columns flip inside the shape's width, so a shape that touches column 0 still touches it
	 * after the flip.
	 */
	private static int[][] mirror(int[][] mask) {
		int width = 0;
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++)
				if (mask[i][j] != 0) width = Math.max(width, j + 1);
		int[][] mirrored = new int[5][5];
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < width; j++)
				mirrored[i][width - 1 - j] = mask[i][j];
		return mirrored;
	}

	@Test
	public void eightPositionsAreTheTurnsAndMirrorsOfEachPentomino() {
		Context context = RuntimeEnvironment.getApplication();
		// distinct positions of F, L, N, I, P, T, U, V, W, X, Y, Z
		int[] distinct = {8, 8, 8, 2, 8, 4, 4, 4, 4, 1, 8, 4};
		for (int type = 1; type <= 12; type++) {
			Figure figure = new Figure(context, type, 0, 0);
			int[][][] masks = new int[8][][];
			HashSet<String> shapes = new HashSet<String>();
			for (int p = 0; p < 8; p++) {
				figure.setMask(p);
				// Each setMask call builds a new array, so the masks kept for the eight positions
				// stay apart.
				masks[p] = figure.getMask();
				shapes.add(Arrays.deepToString(masks[p]));
				int cells = 0, lowest = 0;
				for (int i = 0; i < 5; i++)
					for (int j = 0; j < 5; j++)
						if (masks[p][i][j] != 0) {
							cells++;
							lowest = i + 1;
						}
				assertEquals(5, cells);
				assertEquals(lowest, figure.getLowestRow());
			}
			assertEquals("type " + type, distinct[type - 1], shapes.size());
			// Position 4 is position 0 mirrored, and each step within 0 to 3 and within 4 to 7 is
			// one clockwise turn.
			assertArrayEquals(mirror(masks[0]), masks[4]);
			for (int p : new int[] {0, 1, 2, 4, 5, 6})
				assertArrayEquals("type " + type + " position " + p, turn(masks[p]), masks[p + 1]);
		}
	}

	private static void tap(Figure figure) {
		GameBoardTest.touch(figure, MotionEvent.ACTION_DOWN, 0);
		GameBoardTest.touch(figure, MotionEvent.ACTION_UP, 0);
	}

	@Test
	public void touchSelectsAndTapsTurnThroughAllPositions() {
		MainActivity activity = GameBoardTest.start();
		Figure first = GameBoardTest.figure(activity, 1);
		Figure second = GameBoardTest.figure(activity, 2);
		tap(first);
		assertTrue(first.isActive);
		assertEquals(1, MainActivity.getActiveFigureId());
		// The first tap only selects: a turn needs the figure to be active already when the finger
		// goes down.
		assertEquals(0, first.getMaskPosition());
		tap(second);
		assertTrue(second.isActive);
		assertFalse(first.isActive);
		assertEquals(0, second.getMaskPosition());
		for (int p = 1; p <= 8; p++) {
			tap(second);
			assertEquals(p % 8, second.getMaskPosition());
		}
		GameBoardTest.dropAt(GameBoardTest.board(activity), second, 0, 2);
		// Once the figure is on the board, a tap leaves its position as it is.
		tap(second);
		assertEquals(0, second.getMaskPosition());

		// the bar's square lies over the second figure, whose cell still takes the touch
		GameBoardTest.dropAt(GameBoardTest.board(activity), GameBoardTest.figure(activity, 4), 0, 0);
		tap(first);
		GameBoard board = GameBoardTest.board(activity);
		int pitch = first.getColWidth() + first.getSpacing();
		long now = SystemClock.uptimeMillis();
		// The touch lands mid-cell at board row 0, column 2, an empty cell of the inactive bar's
		// square but the top cell of the second figure at position 0, so the bar passes the down
		// event on.
		activity.findViewById(R.id.layoutCenter).dispatchTouchEvent(MotionEvent.obtain(now, now,
				MotionEvent.ACTION_DOWN, board.getX() + 2 * pitch + pitch / 2, board.getY() + pitch / 2, 0));
		assertTrue(second.isActive);
	}

	@Test
	public void pressAndMoveStartsADrag() {
		MainActivity activity = GameBoardTest.start();
		Figure figure = GameBoardTest.figure(activity, 5);
		GameBoardTest.touch(figure, MotionEvent.ACTION_DOWN, 0);
		// The 30 pixel move is beyond the touch slop here, and the drag's local state, read back
		// from the view root, is the figure itself.
		GameBoardTest.touch(figure, MotionEvent.ACTION_MOVE, 30);
		assertSame(figure, ReflectionHelpers.getField(figure.getViewRootImpl(), "mLocalDragState"));
	}
}
