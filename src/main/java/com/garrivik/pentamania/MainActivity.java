/*
 * Hosts the puzzle screen: an activity that owns the action bar, menu, theme, shake detection and
 * navigation, and a nested fragment that builds one game board and twelve figure views and
 * persists their state. Per-board state lives in the activity's private preferences under keys
 * built from the board number: "board<N>" holds the board matrix, and "f<type><N>" plus x, y, b or
 * m holds each figure's state. Sound, shake and background choices come from the default shared
 * preferences instead. Before moving to another board, opening the board list or leaving through
 * the back dialog, the fragment records whether the board is solved and then saves figure
 * positions, so reloading that board restores it. Shaking the device or confirming the refresh
 * dialog resets the current board through doRefresh, and the theme index 1–3 picks matching
 * drawables for the background, buttons, menu icons, figures and board.
 */
package com.garrivik.pentamania;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MainActivity extends Activity {
	
	/**
	 * Threshold for the smoothed acceleration change in m/s² above which a shake is reported.
	 */
	private static final int SHAKE_SENSITIVITY = 10;
	/**
	 * Number of solved boards at which the one-time rating prompt appears.
	 */
	private static final int MAX_BOARDS_SOLVED = 5;
	/**
	 * Sound pool ids are stored in static fields so they can be read without a reference to the
	 * activity. They are reassigned each time the fragment view is created.
	 */
	public static int soundIdDrop;
	public static int soundIdRefresh;
	private Menu mMenu;
	/**
	 * Each of these icon arrays is indexed by theme minus one, so a theme value must be 1, 2 or 3.
	 */
	private int[] mArrayNextImages = {R.drawable.ic_action_next_item, R.drawable.ic_action_next_item2,  R.drawable.ic_action_next_item3};
	private int[] mArrayPrevImages = {R.drawable.ic_action_previous_item, R.drawable.ic_action_previous_item2,  R.drawable.ic_action_previous_item3};
	private int[] mArrayHelpImages = {R.drawable.ic_action_help, R.drawable.ic_action_help2, R.drawable.ic_action_help3}; 
	private int[] mArrayRefreshImages = {R.drawable.ic_action_refresh, R.drawable.ic_action_refresh2, R.drawable.ic_action_refresh3}; 
	private int[] mArrayAchievementImages = {R.drawable.ic_action_achievement, R.drawable.ic_action_achievement2, R.drawable.ic_action_achievement3};
	private int[] mArraySettingsImages = {R.drawable.ic_action_settings, R.drawable.ic_action_settings2, R.drawable.ic_action_settings3};
	/**
	 * Holds the theme index that is currently applied. It is compared with the preference on
	 * resume so the screen is only repainted when the choice has changed.
	 */
	private int mCurrentTheme = 1;
	/**
	 * These flags are copied from the default preferences on each resume and are read statically
	 * by the shake and sound code.
	 */
	public static boolean sound;
	public static boolean shake;
	private SensorManager sensorManager;
	/**
	 * mAccel is a decaying sum of magnitude changes; mAccelCurrent and mAccelLast are the last two
	 * acceleration magnitudes.
	 */
	private float mAccel;
	private float mAccelLast;
	private float mAccelCurrent;
	/**
	 * Id of the selected figure, where 0 means none is selected. It is static, so it is shared by
	 * every instance, and loadBoard clears it.
	 */
	private static int activeFigureId = 0;
	/**
	 * Request codes tell the results of the board list, settings and achievement screens apart in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_HOME = 1;
	private static final int REQUEST_CODE_SETTINGS = 2;
	private static final int REQUEST_CODE_ACH = 3;

	private final SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {			
		}

		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			float x = sensorEvent.values[0];
	        float y = sensorEvent.values[1];
	        float z = sensorEvent.values[2];
	        
	        mAccelLast = mAccelCurrent;
	        // The magnitude of the acceleration vector includes gravity, so at rest it stays near
	        // 9.81 and the delta stays near 0.
	        mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
	        float delta = mAccelCurrent - mAccelLast;
	        // Each reading keeps 90% of the previous value and adds the new change, so slow drift
	        // fades while a sudden jump stands out. For example, from rest with mAccel 0, a
	        // magnitude jump from 9.81 to 22 gives a delta of 12.19, which is above 10 and
	        // triggers onShake. The next steady reading gives 12.19 × 0.9 − 0 ≈ 10.97, which can
	        // trigger again until the value decays below 10.
	        mAccel = mAccel * 0.9f + delta; 
	        
	        if (mAccel > SHAKE_SENSITIVITY) {
	        	onShake();
	        }			
		}
	}; 
	
	@Override
	protected void onResume() {		
		super.onResume();		  
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);	
		sound = pref.getBoolean("sound", true);
	    shake = pref.getBoolean("shake", true);
	    // The shake setting can change in the settings screen, so the listener is registered or
	    // removed here on every resume, not only in onCreate.
	    if (shake) {
		    sensorManager.registerListener(sensorListener, 
		            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
		            SensorManager.SENSOR_DELAY_UI);
	    }
	    else {
	    	sensorManager.unregisterListener(sensorListener);
	    }
		// смена фона
		int id = getCurrentThemeFromPrefs();
		// The background preference may have been changed in the settings screen while this
		// activity was paused.
		if (id != mCurrentTheme) {
			mCurrentTheme = id;
			updateBackground(mCurrentTheme);
		}
	}
	
	public static int getActiveFigureId() {
		return activeFigureId;
	}
		
	public static void setActiveFigureId(int figureId) {		
		activeFigureId = figureId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The theme has to be known before the fragment is created, because the fragment reads it
		// through getCurrentTheme in onCreateView.
		mCurrentTheme = getCurrentThemeFromPrefs();
		setContentView(R.layout.activity_main);
		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on the first creation.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.containerPref, new PlaceholderFragment()).commit();
		}
		
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);      	    
	    sensorManager.registerListener(sensorListener, 
	            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
	            SensorManager.SENSOR_DELAY_UI);

	    mAccel = 0.00f;
	    // Both magnitudes start at standard gravity so the first delta is close to zero and a
	    // device at rest does not count as a shake.
	    mAccelCurrent = SensorManager.GRAVITY_EARTH;
	    mAccelLast = SensorManager.GRAVITY_EARTH;
	    
	    GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	    analytics.newTracker(R.xml.app_tracker);
	    
	    //для включения home icon
	    ActionBar ab = getActionBar();
	    ab.setDisplayHomeAsUpEnabled(true); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		mMenu = menu;
		// mMenu is only available from this point on. Re-applying the theme here gives the menu
		// icons the current theme's images.
		updateBackground(mCurrentTheme);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		int id = mi.getItemId();
		if (id == R.id.action_settings) {
			Intent intent=new Intent();
			intent.setClass(MainActivity.this, PrefActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SETTINGS);
		}
		else if (id == android.R.id.home) {
				Intent intent=new Intent();
				intent.setClass(MainActivity.this, GameboardList.class);				
				PlaceholderFragment fragment = (PlaceholderFragment) getFragmentManager().findFragmentById(R.id.containerPref);				
				fragment.updateSolvedBoardsSet(fragment.getBoardId());
				fragment.updateFiguresPosition();
				ArrayList<String> solvedBoardList = fragment.getSolvedBoards();											
				intent.putStringArrayListExtra("solvedBoards", solvedBoardList);
				intent.putExtra("boardsCount", PlaceholderFragment.BOARDS_COUNT);
				// The list returns the chosen board in the "boardId" extra, which onActivityResult
				// handles.
				startActivityForResult(intent, REQUEST_CODE_HOME);
		}
		else if (id == R.id.action_achievement) {
			Intent intent=new Intent();
			intent.setClass(MainActivity.this, AchActivity.class);
			PlaceholderFragment fragment = (PlaceholderFragment) getFragmentManager().findFragmentById(R.id.containerPref);									
			ArrayList<String> solvedBoardList = fragment.getSolvedBoards();											
			intent.putStringArrayListExtra("solvedBoards", solvedBoardList);
			intent.putExtra("boardsCount", PlaceholderFragment.BOARDS_COUNT);
			intent.putExtra("currentTheme", getCurrentTheme());
			startActivityForResult(intent, REQUEST_CODE_ACH);
		}
		else if (id == R.id.action_site) {
            String url = getResources().getString(
                    R.string.action_site_address);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            // If no app can open the link, ActivityNotFoundException is caught and a short toast
            // is shown instead.
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(
                        MainActivity.this,
                        getResources().getString(
                                R.string.action_site_error),
                        Toast.LENGTH_SHORT).show();
            }
		}
		else if (id == R.id.action_star) {
			 String url = getResources().getString(
	                    R.string.action_site_app_address);
	            Intent i = new Intent(Intent.ACTION_VIEW);
	            i.setData(Uri.parse(url));
	            try {
	                startActivity(i);
	            } catch (ActivityNotFoundException e) {
	                Toast.makeText(
	                        MainActivity.this,
	                        getResources().getString(
	                                R.string.action_site_error),
	                        Toast.LENGTH_SHORT).show();
	            }
		}
		else if (id == R.id.action_info) {
	        Intent intent = new Intent(this, HelpActivity.class);
	        startActivity(intent);
		}
		else if (id == R.id.action_refresh) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getResources().getString(
					R.string.dialog_title1));
			alertDialog.setMessage(getResources().getString(
				R.string.dialog_text1));
			alertDialog.setPositiveButton(getResources().getString(
				R.string.dialog_button_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						PlaceholderFragment fragment = (PlaceholderFragment) getFragmentManager().findFragmentById(R.id.containerPref);
						doRefresh(fragment);
					}
				}														
		    );
			alertDialog.setNegativeButton(getResources().getString(
				R.string.dialog_button_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
			});
			alertDialog.show();
		}
		else return super.onOptionsItemSelected(mi);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Confirming exit records the current board's status and positions and stores the board id
		// and solved set. The same private preferences are read back by the fragment in
		// onCreateView.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getResources().getString(R.string.dialog_title2));
		alertDialog.setMessage(getResources().getString(R.string.dialog_text2));
		alertDialog.setPositiveButton(getResources().getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {				
					PlaceholderFragment fragment = (PlaceholderFragment) getFragmentManager().findFragmentById(R.id.containerPref);					
					int lastBoardID = fragment.boardId;					
					fragment.updateSolvedBoardsSet(lastBoardID);
					fragment.updateFiguresPosition();									
					SharedPreferences.Editor ed = getPreferences(MODE_PRIVATE).edit();
					ed.putInt("boardId", lastBoardID);
					ed.putStringSet("solved", fragment.mSolvedBoards);
					ed.commit();
		
					// Opens the home screen as a new task before finishing, so the user lands on
					// the launcher rather than in a previous activity.
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();							
				}
	    	}														
		);
		alertDialog.setNegativeButton(getResources().getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}
		);
		alertDialog.show();
	}	
		
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * Board ids run from 1 to BOARDS_COUNT, and the previous and next buttons wrap around at
		 * both ends.
		 */
		private static final int BOARDS_COUNT = 90;		//кол-во досок
		private static final int GAMEBOARD_ID = 100;	//любее значение, иначе идентификаторы фигурок на доске получат одинаковое значение
		private SharedPreferences sPreferences;
		private boolean dontAskForRating;
		private View rootView;
		private GameBoard gameBoardCurrent;
		private int[] mArrayOkImages = {R.drawable.ic_action_accept, R.drawable.ic_action_accept2, R.drawable.ic_action_accept3};
		private int fragmentTheme;
		/**
		 * Stores board numbers as decimal strings, for example "7". Membership in this set is what
		 * marks a board as solved.
		 */
		private Set<String> mSolvedBoards;		//коллекция решенных досок
		RelativeLayout layoutTop;
		RelativeLayout layoutCenter;
		public SoundPool mSoundPool;
		/**
		 * Defaults to 1. It is overwritten by the saved "boardId" when the view is created.
		 */
		int boardId = 1;	
		
		public PlaceholderFragment() {}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {	
			// The activity has already set its theme in onCreate before this fragment view is
			// built.
			fragmentTheme = ((MainActivity)getActivity()).getCurrentTheme();
			sPreferences =  getActivity().getPreferences(MODE_PRIVATE);
			dontAskForRating = sPreferences.getBoolean("dontAskForRating", false);
			boardId = sPreferences.getInt("boardId", 1);
			// A missing key yields an empty set, so a first launch starts with no solved boards.
			mSolvedBoards = sPreferences.getStringSet("solved", new HashSet<String>());	//если нет ключа, создаем пустую коллекцию

			// The pool plays at most four sounds at once on the music stream. It is released in
			// onDestroyView.
			mSoundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,0);
			soundIdDrop = mSoundPool.load(getActivity(), R.raw.sound, 0);
			soundIdRefresh = mSoundPool.load(getActivity(), R.raw.sound_refresh, 0);
			mSoundPool.load(getActivity(), R.raw.ding, 0);
			rootView = inflater.inflate(R.layout.fragment_main,
					container, false);	
			layoutTop = (RelativeLayout) rootView.findViewById(R.id.layoutTop);
			layoutCenter = (RelativeLayout) rootView.findViewById(R.id.layoutCenter);

			// заполняем gamebord
			gameBoardCurrent = new GameBoard(getActivity(), boardId, isBoardSolved(boardId));
			// The board's id must differ from the figure ids 1–12, because figures are looked up
			// with findViewById(i).
			gameBoardCurrent.setId(GAMEBOARD_ID);		
			setBoardMatrix(false);
			
			RelativeLayout.LayoutParams paramsB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsB.addRule(RelativeLayout.CENTER_HORIZONTAL);
			gameBoardCurrent.setLayoutParams(paramsB);
			gameBoardCurrent.setTheme(fragmentTheme);
			layoutCenter.addView(gameBoardCurrent);

			// заполняем заголовок и картинки значка решенности
			setTitle(layoutTop, getActivity());

			// параметры для вычисления позиции фигурок
			int centerWidth = getResources().getDisplayMetrics().widthPixels / 2;		//центр экрана
			int colWidth = getResources().getDimensionPixelSize(R.dimen.side);			//ширина фигурки
			int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);		//расстояние между фигурками
			int divider = getResources().getDimensionPixelSize(R.dimen.divider);		//расстояние между группами фигурок
			// w1 to w5 are the widths of one to five figure cells including spacing. They are used
			// as horizontal and vertical steps in the layout below.
			int w1 = (colWidth + spacing) * 1;
			int w2 = (colWidth + spacing) * 2;
			int w3 = (colWidth + spacing) * 3;
			int w4 = (colWidth + spacing) * 4;
			int w5 = (colWidth + spacing) * 5;
			// Figures start ten cells plus one divider below the top of the layout, which places
			// them under the board area.
			int layoutOffsetY = (colWidth + spacing) * 10 + divider;
			int layoutOffsetX = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) / 2;
			// заполняем фигурки
			int x = 0, y = 0;
			// The twelve figures are laid out in four rows of three. Row 1 holds figures 1–4, row
			// 2 holds 5–8, and row 3 holds 9–12. Figures 1 and 4 sit at y 0, while 2 and 3 sit one
			// cell lower. For example, with a cell of 40 px, a divider of 10 px and a centre of
			// 360 px, figure 1 gets x = 360 − 30 − 120 − 160 = 50 and y = 0 + 410 before the
			// margin offset is applied.
			for (int i = 1; i <= 12; i++) {
				switch (i) {
					case 1:	case 5:
						x = centerWidth - divider * 3 - w3 - w4;
						break;
					case 2: case 6: case 10:
						x = centerWidth - divider - w3;
						break;
					case 3: case 7: case 11:
						x = centerWidth + divider;
						break;
					case 4:
						x = centerWidth + divider * 2 + w3;
						break;
					case 8: case 12:
						x = centerWidth + divider * 3 + w3;
						break;
					case 9:
						x = centerWidth - divider * 3 - w3 - w5;
						break;
					default:
						break;
				}
				switch (i) {
					case 1:	case 4:
						y = 0;
					 	break;
					case 2: case 3:
						y = w1;
					 	break;
					case 5:
						y = w4 + divider * 2;
						break;
					case 6:	case 7 : case 8:
						y = w5 + divider * 2;
						break;
					case 9:	
						y = w4 * 2 + divider * 4;
						break;
					case 10:
					case 11:
					case 12:
						y = w4 * 2 + divider * 4 + w2;
						break;
					default:
						break;
				}
				// The same offsets are applied to every figure: shifted below the board and left
				// by half the horizontal margin.
				y += layoutOffsetY;
				x -= layoutOffsetX;
				// заполняем фигурки				
				Figure figure = new Figure(getActivity(), i, x, y);
				figure.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				figure.setId(i);
				figure.setTheme(fragmentTheme);
				layoutCenter.addView(figure);
				// Restores any saved position for this board; figures with no saved entry stay at
				// their initial spot.
				setFigurePosition(figure, false);
			}
	
			rootView.findViewById(R.id.buttonPrev).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {									
					// The current board's status and figures are saved before boardId changes,
					// because the preference keys include the board number.
					updateSolvedBoardsSet(boardId);
					updateFiguresPosition();
					// загружаем новую доску
					if (boardId > 1) {
						boardId--;
					}
					else {
						boardId = BOARDS_COUNT;
					}
					loadBoard(getActivity(), layoutCenter, false);
					setTitle(layoutTop, getActivity());
				}
			});
			rootView.findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateSolvedBoardsSet(boardId);
					updateFiguresPosition();
					// загружаем новую доску
					if (boardId < BOARDS_COUNT) {
						boardId++;
					}
					else {
						boardId = 1;
					}
					loadBoard(getActivity(), layoutCenter, false);
					setTitle(layoutTop, getActivity());
				}
			});
			return rootView;
		}
		
		@Override
		public void onDestroyView() {
			mSoundPool.release();
			super.onDestroyView();
		}
		
		//обработчик выбора из меню досок
		public void loadBoardById(int id) {
			// Unlike the arrow buttons, this does not save the current board first. The home menu
			// path saves before opening the list that leads here.
			boardId = id;					
			loadBoard(getActivity(), layoutCenter, false);
			setTitle(layoutTop, getActivity());
		}		
		
		/**
		 * Дополняем коллекцию решенных досок заданной
		 * @param id доски
		 */
		public void updateSolvedBoardsSet(int id) {
			// Reconciles the solved set with the board's own solved flag. A board that has become
			// solved is added, and one that is no longer solved is removed. When the flag and the
			// set already agree, nothing changes.
			boolean isCurrentBoardSolved = gameBoardCurrent.isSolved();	//GB решена	
		 	boolean containsInSolvedBoards = isBoardSolved(id);	//mSolvedBoards содержит
			if (isCurrentBoardSolved && !containsInSolvedBoards) {	
				mSolvedBoards.add("" + id);
				((ImageView)rootView.findViewById(R.id.imageStatusSolved)).setImageResource(mArrayOkImages[fragmentTheme - 1]);
				// The rating dialog is shown at most once, because the flag is set and committed
				// before the dialog appears.
				if (mSolvedBoards.size() >= MAX_BOARDS_SOLVED && !dontAskForRating) {
					dontAskForRating = true;
		            SharedPreferences.Editor ed = sPreferences.edit();
		            ed.putBoolean("dontAskForRating", true);
		            ed.commit();
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							getActivity());
					alertDialog.setMessage(getResources().getString(
							R.string.action_star_dialog_text));
					alertDialog.setPositiveButton(
						getResources().getString(
							R.string.dialog_button_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String url = getResources().getString(
										R.string.action_site_app_address);
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								try {
									startActivity(i);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(
											getActivity(),
											getResources().getString(
													R.string.action_site_error),
											Toast.LENGTH_SHORT).show();
								}
								// An analytics "Rate" event is sent whether or not the store link
								// could be opened.
								GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
							    Tracker myTracker = analytics.newTracker(R.xml.app_tracker);
							    myTracker.send(new HitBuilders.EventBuilder().setCategory("Rate").setAction("rate").build());								
							}
						}
					);
					alertDialog.setNegativeButton(
							getResources().getString(
								R.string.dialog_button_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					alertDialog.show();
				}
				 // send event
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
			    Tracker myTracker = analytics.newTracker(R.xml.app_tracker);
			    // A "Solved" event is sent only on the transition into the solved set, not for
			    // boards that were already recorded.
			    myTracker.send(new HitBuilders.EventBuilder().setCategory("Solved").setAction("board" + id).build());    	
			}
			if (!isCurrentBoardSolved && containsInSolvedBoards) {
				mSolvedBoards.remove("" + id);
				((ImageView)rootView.findViewById(R.id.imageStatusSolved)).setImageResource(R.drawable.ic_empty);
			}
		}
		
		/**
		 * Заполнить доску и фигурки данными				
		 */		
		public void loadBoard(Context c, RelativeLayout layout, boolean setInitialPosition) {
			// создаем новую доску
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gameBoardCurrent.getLayoutParams();
			layout.removeView(gameBoardCurrent);
			gameBoardCurrent = new GameBoard(c, boardId, isBoardSolved(boardId));		//создаем GameBoard
			gameBoardCurrent.setId(GAMEBOARD_ID);
			gameBoardCurrent.setLayoutParams(params);			
			gameBoardCurrent.setTheme(fragmentTheme);
			// The new board is inserted at index 0 so it draws beneath the twelve figure views
			// that were added after it.
			layout.addView(gameBoardCurrent, 0);
			// расставляем фигурки
			for (int i = 1; i <= 12; i++) {
				Figure figure = (Figure) layout.findViewById(i);
				// When setInitialPosition is true every figure returns to its start; otherwise
				// each figure gets its saved position for the new boardId.
				setFigurePosition(figure, setInitialPosition);				
			}	
			activeFigureId = 0;
			// заполняем gamebord
			setBoardMatrix(setInitialPosition);
		}		
		
		/**
		 * заполняем матрицу доски из данных
		 */
		public void setBoardMatrix(boolean setInitialPosition) {
			// устанавливаем матрицу
			if (!setInitialPosition) {
				String prefKeyMatrix = "board" + boardId;
				String matrixString = sPreferences.getString(prefKeyMatrix, "");
				// An empty string means no saved matrix, so the newly built board is left
				// unchanged.
				if (matrixString.length() != 0) gameBoardCurrent.boardFromString(matrixString);
			}
		}
		
		/**
		 * сохраняем позиции фигурок и матрицу доски
		 */
		public void updateFiguresPosition() {
			// All twelve figures and the board matrix are written in one editor and committed
			// together.
			SharedPreferences.Editor ed = sPreferences.edit();
			for (int i = 1; i <= 12; i++) {
				Figure figure = (Figure) layoutCenter.findViewById(i);
				String prefKey = "f";
				// The type is padded to two digits so keys cannot collide. Type 1 on board 12
				// becomes "f0112" and type 11 on board 2 becomes "f112", while without padding
				// both would be "f112".
				if (figure.getType() < 10) prefKey += "0";
				prefKey += figure.getType();
				prefKey += boardId;
				ed.putFloat(prefKey + "x", figure.getX());
				ed.putFloat(prefKey + "y", figure.getY());
				// For each figure the "x" and "y" entries hold its coordinates, "b" whether it is
				// on the board, and "m" its mask position.
				ed.putBoolean(prefKey + "b", figure.onBoard);
				ed.putInt(prefKey  + "m", figure.getMaskPosition());
			}
			String prefKeyMatrix = "board" + boardId;
			ed.putString(prefKeyMatrix, gameBoardCurrent.boardToString());							
            ed.commit();
		}
		
		/**
		 * устанавливаем позицию фигурки из pref
		 * @param figure
		 * @param setInitialPosition - берем позицию из pref или в перовначальную
		 */
		private void setFigurePosition(Figure figure, boolean setInitialPosition) {
			float posX, posY;
			int maskPosition;
			// Builds the same padded key as updateFiguresPosition, so reads match writes.
			String prefKey = "f";
			if (figure.getType() < 10) prefKey += "0";
			prefKey += figure.getType();
			prefKey += boardId;
			if (setInitialPosition) {
				figure.setPosition(figure.getInitX(), figure.getInitY());
				figure.onBoard = false;
				figure.setMaskPosition(0);
				figure.setMask(0);
			}
			else if (sPreferences.contains(prefKey + "x") && sPreferences.contains(prefKey + "y")) {
				posX = sPreferences.getFloat(prefKey + "x", figure.getInitX());
				posY = sPreferences.getFloat(prefKey + "y", figure.getInitY());
				figure.setPosition(posX, posY);
				figure.onBoard = sPreferences.getBoolean(prefKey + "b", false);
				maskPosition = sPreferences.getInt(prefKey + "m", 0);
				figure.setMaskPosition(maskPosition);
				figure.setMask(maskPosition);
			}
			else {
				figure.setPosition(figure.getInitX(), figure.getInitY());
				figure.onBoard = false;
				figure.setMaskPosition(0);
				figure.setMask(0);
			}
			// After positioning, the figure is deselected and its adapter gets the current mask so
			// the drawn shape matches the restored state.
			figure.isActive = false;	
			FigureAdapter adapter = (FigureAdapter) figure.getAdapter();
			adapter.setMask(figure.getMask());
			figure.setAdapter(adapter);
			figure.invalidateViews();		
		}
		/**
		 * заполняем заголовок и картинку значка решенности
		 */
		final void setTitle(RelativeLayout layoutTop, Context c) {
			// Looks up an optional string resource named "board" plus the number. getIdentifier
			// returns 0 when none exists, and then only the number is shown.
			int strId = c.getResources().getIdentifier("board" + boardId, "string", c.getPackageName());
			String title = c.getResources().getString(R.string.board_figure) + " " + boardId;
			if (strId != 0) title += " (" + c.getResources().getString(strId) + ")";
			int color = getResources().getColor(R.color.color_text_unsolved);
			((TextView) layoutTop.findViewById(R.id.titleText)).setTextColor(color);
			((TextView) layoutTop.findViewById(R.id.titleText)).setText(title);
			// The solved icon uses the theme's image, and an empty image is shown when the board
			// is not in the solved set.
			int imageId = (isBoardSolved(boardId)) ?
				mArrayOkImages[fragmentTheme - 1] :
				R.drawable.ic_empty;
			((ImageView)rootView.findViewById(R.id.imageStatusSolved)).setImageResource(imageId);			
		}
		
		public int getBoardId() {
			return boardId;
		}

		/**
		 * Проверяем решенный статус доски
		 * @param boardId
		 * @return true, если доска есть в коллекции решенных
		 */				
		private boolean isBoardSolved(int boardId) {
			 // Boards are compared as decimal strings, because the set stores ids in that form.
			 String str = "" + boardId;
			 return mSolvedBoards.contains(str);
		 }
		 
		 /**
		  * Задаем стиль фраментам
		  * @param fragmentTheme
		  */
		private void setFragmentTheme(int fragmentTheme) {
			 this.fragmentTheme = fragmentTheme;
			 setThemeToFiguresAndGameboard();					
			 // The solved icon is only refreshed when the board itself reports solved; otherwise
			 // the current image is kept.
			 if (gameBoardCurrent.isSolved()) ((ImageView)rootView.findViewById(R.id.imageStatusSolved)).setImageResource(mArrayOkImages[fragmentTheme - 1]);
		 }
		 
		 /**
		  * Задаем стили фигуркам и доске
		  */
		 private void setThemeToFiguresAndGameboard() {
			for (int i = 1; i <= 12; i++) {
				Figure figure = (Figure) layoutCenter.findViewById(i);
				figure.setTheme(fragmentTheme);
				// Setting the same adapter again makes each view rebuild its items, so the new
				// theme is drawn.
				figure.setAdapter(figure.getAdapter());
			}
			gameBoardCurrent.setTheme(fragmentTheme);
			gameBoardCurrent.setAdapter(gameBoardCurrent.getAdapter());
		 }
		 /**
		  * Получить коллекцию решенных досок в виде списка
		  */
		public ArrayList<String> getSolvedBoards() {
			// Copies the set into an ArrayList, because Intent.putStringArrayListExtra needs that
			// type.
			ArrayList<String> lst = new ArrayList<String>();
			for (String item: mSolvedBoards) {
				lst.add(item);
			}
			return lst;
		}
	}
	
	// сброс доски при встряхивании
	protected void onShake() {
		PlaceholderFragment fragment = (PlaceholderFragment) getFragmentManager().findFragmentById(R.id.containerPref);
		doRefresh(fragment);	  
		// The sound plays only when sound is enabled, through the fragment's pool and the refresh
		// sound id.
		if (MainActivity.sound) 
			fragment.mSoundPool.play(MainActivity.soundIdRefresh, 
				1f,1f,1,0,1f);			
	}
	
	//выполняем сброс фигурок
	protected void doRefresh(PlaceholderFragment fragment) {
		RelativeLayout layoutCenter = (RelativeLayout) findViewById(R.id.layoutCenter); 
		// The solved flag is cleared first so the next call removes this board from the solved set
		// and blanks its icon.
		fragment.gameBoardCurrent.setSolved(false);
		fragment.updateSolvedBoardsSet(fragment.getBoardId());
		// Passing true resets every figure to its start and skips the saved matrix. The reset is
		// not written to preferences until the next save.
		fragment.loadBoard(fragment.getActivity(), layoutCenter, true);
	}	
	
	@Override
    protected void onStop() {
        // Stopping the listener here means shakes are not detected while the activity is not
        // visible.
        sensorManager.unregisterListener(sensorListener);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    PlaceholderFragment fragment = (PlaceholderFragment)getFragmentManager().findFragmentById(R.id.containerPref);
	    // The ad view lives in the fragment's layout, so this depends on the fragment's view
	    // already existing when the activity starts.
	    AdView adView = (AdView) fragment.rootView.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	}
	
	private void updateBackground(int id) {
		// Theme ids other than 1–3 keep these defaults. The icon arrays further down would then be
		// indexed out of range, though, so only 1–3 are valid.
		int background_id = R.drawable.backgr1, actionBar_background_id = R.drawable.backgr2;
		ActionBar ab = getActionBar();
		switch (id) {
		case 1:
			background_id = R.drawable.backgr1;
			actionBar_background_id = R.drawable.ab_background;
			break;
		case 2:
			background_id = R.drawable.backgr2;
			actionBar_background_id = R.drawable.ab_background2;
			break;
		case 3:
			background_id = R.drawable.backgr3;
			actionBar_background_id = R.drawable.ab_background3;
			break;
		}
		ab.setBackgroundDrawable(getResources().getDrawable(actionBar_background_id));
	    // показываем и снова скрываем заголовок
		ab.setDisplayShowTitleEnabled(true);
	    ab.setDisplayShowTitleEnabled(false);
	    // The page background goes on the fragment container, while the arrow buttons get their
	    // theme images from the fragment's view.
	    findViewById(R.id.containerPref).setBackgroundResource(background_id);	    
	    // фон фрагмента
	    PlaceholderFragment fragment = ((PlaceholderFragment)getFragmentManager().findFragmentById(R.id.containerPref));
	    fragment.rootView.findViewById(R.id.buttonNext).setBackgroundResource(mArrayNextImages[id - 1]);
	    fragment.rootView.findViewById(R.id.buttonPrev).setBackgroundResource(mArrayPrevImages[id - 1]);
	    // фон фигурок
	    fragment.setFragmentTheme(id);
	    //иконки меню
	    if (mMenu != null) {
		    MenuItem mi;
		    mi = mMenu.findItem(R.id.action_info); 
		    if (mi != null) mi.setIcon(mArrayHelpImages[id - 1]);
		    mi = mMenu.findItem(R.id.action_refresh);
		    if (mi != null) mi.setIcon(mArrayRefreshImages[id - 1]);
		    mi = mMenu.findItem(R.id.action_achievement);
		    if (mi != null) mi.setIcon(mArrayAchievementImages[id - 1]);
		    mi = mMenu.findItem(R.id.action_settings);
		    if (mi != null) mi.setIcon(mArraySettingsImages[id - 1]);
	    }
	}
	public int getCurrentThemeFromPrefs() {
	    //фон из настроек
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);	
		// Any value containing "1" maps to theme 1, any other containing "2" maps to 2, and
		// everything else maps to 3. The default "1" gives theme 1.
		String back = pref.getString("background", "1");
		int id;
		if (back.contains("1")) id = 1;
		else if (back.contains("2")) id = 2;
		else id = 3;
		return id;
	}	
	
	public int getCurrentTheme() {		
		return mCurrentTheme;
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == REQUEST_CODE_HOME) {
	        if (resultCode == RESULT_OK) {
	        	// An id of 0, also used when the extra is missing, means no board was chosen, so
	        	// the current board stays.
	        	int id = data.getIntExtra("boardId", 0);
	        	if (id != 0) {
					PlaceholderFragment fragment = (PlaceholderFragment) getFragmentManager().findFragmentById(R.id.containerPref);
	        		fragment.loadBoardById(id);
	        	}
	        }
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
}
