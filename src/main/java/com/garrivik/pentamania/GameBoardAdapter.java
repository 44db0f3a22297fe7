/*
 * Supplies one square, clickable ImageView per board cell for a grid laid out row by row. The
 * column count comes from the first row, so the board needs at least one row. Nonzero cells are
 * shown transparent, while zero cells are gray on theme 1 or otherwise drawn with the current
 * background drawable, which setTheme may replace.
 */
package com.garrivik.pentamania;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class GameBoardAdapter extends BaseAdapter {
	private Context mContext;
	private int[][] mBoard;
	private int mColX;
	private int mColY;
	private int mColWidth;
	private int mTheme;
	private Drawable mDrawable;
	
	public GameBoardAdapter (Context c, GameBoard gameboard) {
		mContext = c;
		mBoard = gameboard.getBoard();
        mColX = mBoard[0].length;
        mColY = mBoard.length;
        mColWidth = gameboard.getColWidth();
        mDrawable = gameboard.getBackground();
        
	}
	@Override
	
	public int getCount() {
		return mColX * mColY;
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
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
	        imageView.setLayoutParams(new AbsListView.LayoutParams(mColWidth, mColWidth));
	        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	  
		} else {
	    	imageView = (ImageView) convertView;
	    }
		// With 8 columns, position 19 maps to row 2, column 3.
		int row = position / mColX;
		int col = position % mColX;
		if (mBoard[row][col] != 0) 
			imageView.setBackgroundColor(Color.TRANSPARENT);
		else if (mTheme == 1)
			imageView.setBackgroundColor(Color.LTGRAY);
		else imageView.setBackgroundDrawable(mDrawable);
	
		imageView.setClickable(true);
		return imageView;
	}
		
	public int getColX() {
		return mColX;
	}

	public int getColY() {
		return mColY;
	}
	
	public int getColWidth() {
		return mColWidth;
	}
	
	public void setTheme(int mTheme) {
		this.mTheme = mTheme;
		// Themes 2 and 3 load their own empty-cell drawable, and any other value keeps the
		// drawable taken from the gameboard.
		switch (this.mTheme) {
			case 2:
				mDrawable = mContext.getResources().getDrawable(R.drawable.sq2_empty);
				break;
			case 3:
				mDrawable = mContext.getResources().getDrawable(R.drawable.sq3_empty);
				break;		
		}
	}
}
