/*
 * Builds the drag shadow for a Figure. The constructor copies the figure's cell size, spacing,
 * mask and lowest row once. The shadow is then drawn as one coloured square per filled mask cell
 * and sized to the figure's width.
 */
package com.garrivik.pentamania;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

public class DragShadowPenta extends View.DragShadowBuilder{

	private Figure mFigure;
	private int mSpacing;
	private int mColWidth;
	private int[][] mMatrix;
	private int mLowestRow;
	
	public DragShadowPenta (Figure figure) {
		
		//Instantiates the drag shadow builder.
		super();
		mFigure = figure;
		mSpacing = mFigure.getSpacing();
		mColWidth = mFigure.getColWidth();
		mMatrix = mFigure.getMask();
		mLowestRow = mFigure.getLowestRow();
	}
	
	@Override
	public void onDrawShadow(Canvas canvas) {
        super.onDrawShadow(canvas);
		
		Paint paint = new Paint();
	
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mFigure.getColor());
				
    	// The mask is walked as a square, and cell (i, j) starts at (colWidth + spacing) * j
    	// across; with width 40 and spacing 2, column 2 spans 84 to 124.
    	for (int i = 0; i < mMatrix.length; i++)
    		for (int j = 0; j < mMatrix.length; j++)
    			if (mMatrix[i][j] != 0){
    				float px = (mColWidth + mSpacing) * j;
    				float py = (mColWidth + mSpacing) * i;
    				float px2 = px + mColWidth;
    				float py2 = py + mColWidth;
    				canvas.drawRect(px, py, px2, py2, paint);
    			}
    			
	}
	

	@Override
    public void onProvideShadowMetrics (Point size, Point touch) {
		
		int width = mFigure.getFigureWidth();
		int height = width;
		int xTouch = width / 2;
		// The touch point is centred horizontally and sits on the lower edge of row mLowestRow-1;
		// with width 40, spacing 2 and mLowestRow 3, it is 42*3-2 = 124.
		int yTouch = (mColWidth + mSpacing) * mLowestRow - mSpacing;
				
		size.set(width, height);
		touch.set(xTouch, yTouch);
	}
}
