/*
 * Shows per-difficulty progress. Each time the screen resumes, it reads the solved board numbers
 * and the board total from the launching intent. It then counts the boards of each rating from 1
 * to 4 in GameboardList.mArrayBoardRating, and how many of those are solved. It writes "solved /
 * total" into five text views, the fifth being the overall count.
 */
package com.garrivik.pentamania;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;

public class AchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ach);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_background2));
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		switch (item.getItemId()) {
			// The home (up) button only finishes this activity, and the item is still passed on to
			// the superclass.
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		Intent intent = getIntent();
		ArrayList<String> solvedList = intent.getStringArrayListExtra("solvedBoards");
		int boardsCount = intent.getIntExtra("boardsCount", 0);
		
		int total1 = 0;
		int total2 = 0;
		int total3 = 0;
		int total4 = 0;
		
		int solved1 = 0;
		int solved2 = 0;
		int solved3 = 0;
		int solved4 = 0;
		
		// Index i is board number i+1, because solved boards are kept as 1-based number strings;
		// for example, index 0 counts as solved only if "1" is in the list. Ratings other than 1
		// to 4 are counted nowhere.
		for (int i = 0; i < GameboardList.mArrayBoardRating.length; i++) {
			switch (GameboardList.mArrayBoardRating[i]) {
				case 1:
					total1++;
					if (solvedList.contains(Integer.toString(i+1)))
						solved1++;
					break;
				case 2:
					total2++;
					if (solvedList.contains(Integer.toString(i+1)))
						solved2++;
					break;
				case 3:
					total3++;
					if (solvedList.contains(Integer.toString(i+1)))
						solved3++;
					break;
				case 4:
					total4++;
					if (solvedList.contains(Integer.toString(i+1)))
						solved4++;
					break;
			}
		}

		TextView ach1 = (TextView) findViewById(R.id.ach1);
		ach1.setText(solved1 + " / " + total1);
		
		TextView ach2 = (TextView) findViewById(R.id.ach2);
		ach2.setText(solved2 + " / " + total2);
		
		TextView ach3 = (TextView) findViewById(R.id.ach3);
		ach3.setText(solved3 + " / " + total3);
		
		TextView ach4 = (TextView) findViewById(R.id.ach4);
		ach4.setText(solved4 + " / " + total4);
		
		TextView ach5 = (TextView) findViewById(R.id.ach5);
		// The overall total comes from the boardsCount extra, which is 0 if absent, not from the
		// four rating totals.
		ach5.setText((solved1 + solved2 + solved3 + solved4) + " / " + boardsCount);
		
		super.onResume();
	}
		
}
