/*
 * The list of boards behind the home button. Each row shows the board's number, its rating and
 * whether it is solved; picking one ends the list with that board's number as "boardId".
 */
package com.garrivik.pentamania;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class GameboardList extends ListActivity {
	/**
	 * Rating of each board, 1 (easy) to 4 (hard); index i is board i+1.
	 */
	public static int[] mArrayBoardRating = {
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 2, 2, 1, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
		3, 3, 3, 3, 3, 3, 3, 4, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> solvedList = getIntent().getStringArrayListExtra("solvedBoards");
		int boardsCount = getIntent().getIntExtra("boardsCount", 0);
		String[] items = new String[boardsCount];
		for (int i = 1; i <= boardsCount; i++) {
			items[i - 1] = getString(R.string.board_figure) + " " + i;
			items[i - 1] += ", " + getString(R.string.list_rating, mArrayBoardRating[i - 1]);
			if (solvedList.contains("" + i)) items[i - 1] += ", " + getString(R.string.list_solved);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("boardId", position + 1);
		setResult(RESULT_OK, intent);
		finish();
	}
}
