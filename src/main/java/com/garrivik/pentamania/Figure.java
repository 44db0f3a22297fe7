/*
 * One of the twelve pentominoes, drawn as a grid of 5 by 5 cells by its FigureAdapter. The mask
 * holds the current position: 0 to 3 are the quarter turns, 4 to 7 the same turns mirrored, and
 * the shape always starts at the top left cell. A touch selects the figure, a tap on the selected
 * figure turns it, and pressing and moving it starts a drag that the GameBoard takes.
 */
package com.garrivik.pentamania;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

public class Figure extends GridView {
	private static final int NUM_COL_SIDE = 5;
	// position 0 of each type, rows split by '/'
	private static final String[] SHAPES = {
		".##/##./.#.", "#./#./#./##", ".#/.#/##/#.", "#/#/#/#/#", "##/##/#.", "###/.#./.#.",
		"#.#/###", "#../#../###", "#../##./.##", ".#./###/.#.", ".#/##/.#/.#", "##./.#./.##"};
	private static final int[] COLORS = {
		0xFFE53935, 0xFFFB8C00, 0xFFF9A825, 0xFF43A047, 0xFF00ACC1, 0xFF1E88E5,
		0xFF3949AB, 0xFF8E24AA, 0xFFD81B60, 0xFF6D4C41, 0xFF7CB342, 0xFF546E7A};
	private int mType;
	private int mInitX;
	private int mInitY;
	private int mColWidth;
	private int mSpacing;
	private int mStrokeWidth;
	private int[][] mMask;
	private int mMaskPosition;
	private int mTheme = 1;
	private Drawable mCellDrawable;
	private float mDownX;
	private float mDownY;
	private boolean mWasActive;
	private boolean mDragStarted;
	public boolean isActive;
	public boolean onBoard;

	public Figure(Context context, int type, int x, int y) {
		super(context);
		mType = type;
		mInitX = x;
		mInitY = y;
		mColWidth = getResources().getDimensionPixelSize(R.dimen.side);
		mSpacing = getResources().getDimensionPixelSize(R.dimen.spacing);
		mStrokeWidth = mSpacing * 2;
		setMask(0);
		setNumColumns(NUM_COL_SIDE);
		setColumnWidth(mColWidth);
		setHorizontalSpacing(mSpacing);
		setVerticalSpacing(mSpacing);
		setStretchMode(NO_STRETCH);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setPosition(x, y);
		setAdapter(new FigureAdapter(context, this));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int spec = MeasureSpec.makeMeasureSpec(getFigureWidth(), MeasureSpec.EXACTLY);
		super.onMeasure(spec, spec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// An empty cell of a figure that is not active lets the touch through to the figure below.
		int pitch = mColWidth + mSpacing;
		int row = (int) (event.getY() / pitch), col = (int) (event.getX() / pitch);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !isActive
				&& (row >= NUM_COL_SIDE || col >= NUM_COL_SIDE || mMask[row][col] == 0))
			return false;
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				mWasActive = isActive;
				mDragStarted = false;
				if (!isActive) activate();
				break;
			case MotionEvent.ACTION_MOVE:
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (!mDragStarted && Math.abs(event.getX() - mDownX) + Math.abs(event.getY() - mDownY) > slop) {
					mDragStarted = true;
					startDrag(null, new DragShadowPenta(this), this, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
				// only the selected figure turns, and only off the board
				if (mWasActive && !mDragStarted && !onBoard) {
					mMaskPosition = (mMaskPosition + 1) % 8;
					setMask(mMaskPosition);
					FigureAdapter adapter = (FigureAdapter) getAdapter();
					adapter.setMask(mMask);
					setAdapter(adapter);
				}
				break;
		}
		return true;
	}

	/**
	 * Makes this figure the active one; the one active before goes back to normal.
	 */
	private void activate() {
		View parent = (View) getParent();
		Figure active = (Figure) parent.findViewById(MainActivity.getActiveFigureId());
		if (active != null) {
			active.isActive = false;
			active.setAdapter(active.getAdapter());
		}
		isActive = true;
		MainActivity.setActiveFigureId(getId());
		setAdapter(getAdapter());
	}

	public void setPosition(float x, float y) {
		setX(x);
		setY(y);
	}

	/**
	 * Sets the mask of a position: quarter turns clockwise, mirrored first from 4 to 7.
	 */
	public void setMask(int position) {
		String[] rows = SHAPES[mType - 1].split("/");
		int[][] mask = new int[NUM_COL_SIDE][NUM_COL_SIDE];
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < rows[i].length(); j++) {
				if (rows[i].charAt(j) != '#') continue;
				int h = rows.length, w = rows[i].length();
				int r = i, c = (position >= 4) ? w - 1 - j : j;
				for (int t = 0; t < position % 4; t++) {
					int turned = h - 1 - r;
					r = c;
					c = turned;
					int side = h;
					h = w;
					w = side;
				}
				mask[r][c] = 1;
			}
		}
		mMask = mask;
	}

	public int[][] getMask() {
		return mMask;
	}

	public void setMaskPosition(int maskPosition) {
		mMaskPosition = maskPosition;
	}

	public int getMaskPosition() {
		return mMaskPosition;
	}

	/**
	 * The number of mask rows down to the lowest filled one.
	 */
	public int getLowestRow() {
		int lowest = 0;
		for (int i = 0; i < NUM_COL_SIDE; i++)
			for (int j = 0; j < NUM_COL_SIDE; j++)
				if (mMask[i][j] != 0) lowest = i + 1;
		return lowest;
	}

	public void setTheme(int theme) {
		mTheme = theme;
		mCellDrawable = null;
		if (theme != 1) {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(getColor());
			// theme 2 has rounded cells, theme 3 round ones
			if (theme == 2) drawable.setCornerRadius(mColWidth / 4f);
			else drawable.setShape(GradientDrawable.OVAL);
			mCellDrawable = drawable;
		}
	}

	public int getTheme() {
		return mTheme;
	}

	@Override
	public Drawable getBackground() {
		return (mCellDrawable != null) ? mCellDrawable : super.getBackground();
	}

	public int getType() {
		return mType;
	}

	public int getColor() {
		return COLORS[mType - 1];
	}

	public int getColorRect() {
		return Color.BLACK;
	}

	public int getmStrokeWidth() {
		return mStrokeWidth;
	}

	public int getInitX() {
		return mInitX;
	}

	public int getInitY() {
		return mInitY;
	}

	public int getNumColSide() {
		return NUM_COL_SIDE;
	}

	public int getColWidth() {
		return mColWidth;
	}

	public int getSpacing() {
		return mSpacing;
	}

	public int getFigureWidth() {
		return NUM_COL_SIDE * mColWidth + (NUM_COL_SIDE - 1) * mSpacing;
	}
}
