/*
 * The grid of one board's cells, drawn by GameBoardAdapter. A cell is 0 when free, the type of
 * the figure that covers it, or NO_CELL when it is not part of the board. The board takes the
 * drags of figures in the layout that holds it: a lifted figure frees its cells, and a dropped
 * one snaps onto free cells where it fits or goes back to its slot.
 */
package com.garrivik.pentamania;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;

public class GameBoard extends GridView implements View.OnDragListener {
	private static final int NO_CELL = -1;
	private int[][] mBoard;
	private boolean mSolved;
	private int mColWidth;
	private int mSpacing;

	public GameBoard(Context context, int boardId, boolean solved) {
		super(context);
		mSolved = solved;
		mColWidth = getResources().getDimensionPixelSize(R.dimen.side);
		mSpacing = getResources().getDimensionPixelSize(R.dimen.spacing);
		// the boards are kept as one of their solutions, so every figure's cell becomes free
		boardFromString(getResources().getStringArray(R.array.boards)[boardId - 1]);
		for (int[] row : mBoard)
			for (int j = 0; j < row.length; j++)
				if (row[j] > 0) row[j] = 0;
		setNumColumns(mBoard[0].length);
		setColumnWidth(mColWidth);
		setHorizontalSpacing(mSpacing);
		setVerticalSpacing(mSpacing);
		setStretchMode(NO_STRETCH);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setAdapter(new GameBoardAdapter(context, this));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int pitch = mColWidth + mSpacing;
		super.onMeasure(MeasureSpec.makeMeasureSpec(pitch * mBoard[0].length - mSpacing, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(pitch * mBoard.length - mSpacing, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The finger may be beside the board while the figure is on it, so the board takes the
		// drags of the whole layout that holds it.
		((View) getParent()).setOnDragListener(this);
	}

	@Override
	public boolean onDrag(View layout, DragEvent event) {
		Figure figure = (Figure) event.getLocalState();
		switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
				if (figure.onBoard) {
					setCells(figure.getType(), 0);
					figure.onBoard = false;
					updateSolved();
				}
				break;
			case DragEvent.ACTION_DROP:
				return drop(figure, event.getX() - getX(), event.getY() - getY());
			case DragEvent.ACTION_DRAG_ENDED:
				if (!event.getResult()) figure.setPosition(figure.getInitX(), figure.getInitY());
				break;
		}
		return true;
	}

	/**
	 * Puts the figure on the cells under it, the finger being at DragShadowPenta's touch point.
	 * @return false, if a filled cell of its mask is not on a free cell
	 */
	private boolean drop(Figure figure, float x, float y) {
		int pitch = mColWidth + mSpacing;
		int col = Math.round((x - figure.getFigureWidth() / 2) / pitch);
		int row = Math.round((y - pitch * figure.getLowestRow() + mSpacing) / pitch);
		int[][] mask = figure.getMask();
		for (int i = 0; i < mask.length; i++)
			for (int j = 0; j < mask.length; j++)
				if (mask[i][j] != 0 && (row + i < 0 || row + i >= mBoard.length || col + j < 0
						|| col + j >= mBoard[0].length || mBoard[row + i][col + j] != 0))
					return false;
		for (int i = 0; i < mask.length; i++)
			for (int j = 0; j < mask.length; j++)
				if (mask[i][j] != 0) mBoard[row + i][col + j] = figure.getType();
		figure.setPosition(getX() + col * pitch, getY() + row * pitch);
		figure.onBoard = true;
		MainActivity.PlaceholderFragment fragment = getFragment();
		if (MainActivity.sound)
			fragment.mSoundPool.play(MainActivity.soundIdDrop, 1f, 1f, 1, 0, 1f);
		updateSolved();
		return true;
	}

	private void setCells(int from, int to) {
		for (int[] row : mBoard)
			for (int j = 0; j < row.length; j++)
				if (row[j] == from) row[j] = to;
	}

	/**
	 * The board is solved when no free cell is left; the fragment follows at once.
	 */
	private void updateSolved() {
		mSolved = true;
		for (int[] row : mBoard)
			for (int cell : row)
				if (cell == 0) mSolved = false;
		invalidateViews();
		MainActivity.PlaceholderFragment fragment = getFragment();
		fragment.updateSolvedBoardsSet(fragment.getBoardId());
	}

	private MainActivity.PlaceholderFragment getFragment() {
		return (MainActivity.PlaceholderFragment) ((Activity) getContext()).getFragmentManager().findFragmentById(R.id.containerPref);
	}

	/**
	 * The cells as rows split by '/', one character a cell: '.' for NO_CELL, else the hex digit.
	 */
	public String boardToString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mBoard.length; i++) {
			if (i > 0) sb.append('/');
			for (int cell : mBoard[i])
				sb.append((cell == NO_CELL) ? '.' : Character.forDigit(cell, 16));
		}
		return sb.toString();
	}

	/**
	 * Fills the cells from boardToString's form, into the same array that the adapter shows.
	 */
	public void boardFromString(String s) {
		String[] rows = s.split("/");
		if (mBoard == null) mBoard = new int[rows.length][rows[0].length()];
		for (int i = 0; i < rows.length; i++)
			for (int j = 0; j < rows[i].length(); j++)
				mBoard[i][j] = (rows[i].charAt(j) == '.') ? NO_CELL : Character.digit(rows[i].charAt(j), 16);
	}

	public int[][] getBoard() {
		return mBoard;
	}

	public int getColWidth() {
		return mColWidth;
	}

	public boolean isSolved() {
		return mSolved;
	}

	public void setSolved(boolean solved) {
		mSolved = solved;
	}

	public void setTheme(int theme) {
		((GameBoardAdapter) getAdapter()).setTheme(theme);
	}
}
