/*
 * Supplies one square ImageView per cell of a Figure's n-by-n mask, for a grid that must itself be
 * that Figure, since getView casts its parent. Each cell is styled from the mask and from the
 * figure's isActive flag and theme. setColor and setMask swap the data used the next time cells
 * are built.
 */
package com.garrivik.pentamania;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class FigureAdapter extends BaseAdapter {
	private Context mContext;
	private int[][] mMask;
	private int mColor;
	private int mNumColSide;
	private int mColWidth;
	private ShapeDrawable mRect;
	/**
	 * This stays null, and empty cells are given it, so any outline image left on a recycled view
	 * is cleared.
	 */
	private ShapeDrawable mRectNull;
	
	public FigureAdapter (Context c, Figure figure) {
        mContext = c;
        mColor = figure.getColor();
        mNumColSide = figure.getNumColSide();
        mMask = figure.getMask();
        mColWidth = figure.getColWidth();
        mRect = new ShapeDrawable(new RectShape());
        mRect.setIntrinsicHeight(mColWidth);
        mRect.setIntrinsicWidth(mColWidth);
        mRect.getPaint().setColor(figure.getColorRect());
        mRect.getPaint().setStrokeWidth(figure.getmStrokeWidth());
        mRect.getPaint().setStyle(Paint.Style.STROKE);
        mRectNull = null;
	}
	
	@Override
	public int getCount() {
		return mNumColSide * mNumColSide;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Figure figure = (Figure) parent;
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(mColWidth, mColWidth));
	  
		} else {
	    	imageView = (ImageView) convertView;
	    }
		// Cells are mapped row by row: with 5 cells a side, position 12 is row 2, column 2.
		int row = position / mNumColSide;
		int col = position % mNumColSide;
		if (mMask[row][col] == 0) {
			// An active figure shows its empty cells as half-transparent gray and not clickable;
			// otherwise they are transparent and clickable.
			if (figure.isActive) {
				imageView.setBackgroundColor(Color.LTGRAY);
				imageView.setAlpha(0.5f);
				imageView.setClickable(false);
			}
			else {
				imageView.setBackgroundColor(Color.TRANSPARENT);
				imageView.setClickable(true);
			}
			imageView.setImageDrawable(mRectNull);
		}
		else {
			// Theme 1 fills cells with the plain colour, and any other theme uses the figure's
			// background drawable.
			if (figure.getTheme() == 1)
				imageView.setBackgroundColor(mColor);
			else {
				Drawable drawable = figure.getBackground();
				imageView.setBackgroundDrawable(drawable);
			}
			// Only an active figure gets the stroked outline rectangle and full opacity.
			if (figure.isActive) {
				imageView.setImageDrawable(mRect);
				imageView.setAlpha(1.0f);
			}
			imageView.setClickable(false);
		}
		
		return imageView;
	}
	
	public void setColor (int color) {
		mColor = color;
	}

	public void setMask (int[][] mask) {
		mMask = mask;
	}

}
