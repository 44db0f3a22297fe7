/*
 * Tests MainActivity under Robolectric the way a user drives it: moving between boards, refresh by
 * menu and by shake, the sound and shake settings, achievements, the menu links, the state saved
 * on back, the rating prompt, picking a board from the list and the background setting. Figures
 * are placed with GameBoardTest's drag helpers, dialogs are answered through the latest
 * AlertDialog, and state that outlives an activity is checked by starting a fresh one with
 * GameBoardTest.start.
 */
package com.garrivik.pentamania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioPlaybackConfiguration;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.titleText)).getText().toString();
	}

	private static MainActivity.PlaceholderFragment fragment(Activity activity) {
		// The fragment in containerPref holds the sound pool and the solved boards that the tests
		// inspect.
		return (MainActivity.PlaceholderFragment) activity.getFragmentManager().findFragmentById(R.id.containerPref);
	}

	private static void answerYes() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is idled so that work posted by the button runs before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void shake(Activity activity) {
		SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Three accelerometer readings of rising z go to the registered listeners; the tests treat
		// this run as one shake.
		for (float z : new float[] {15, 20, 25})
			shadowOf(manager).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {0, 0, z}).build());
	}

	@Test
	public void startShowsBoardOneWithTheTwelveFigures() {
		MainActivity activity = GameBoardTest.start();
		assertEquals("Board 1", title(activity));
		assertEquals(6, GameBoardTest.board(activity).getBoard().length);
		for (int type = 1; type <= 12; type++)
			assertEquals(type, GameBoardTest.figure(activity, type).getType());
	}

	@Test
	public void nextAndPrevKeepEachBoardAndWrapAround() {
		MainActivity activity = GameBoardTest.start();
		Figure bar = GameBoardTest.figure(activity, 4);
		GameBoardTest.dropAt(GameBoardTest.board(activity), bar, 0, 1);
		float x = bar.getX();
		activity.findViewById(R.id.buttonNext).performClick();
		assertEquals("Board 2", title(activity));
		assertFalse(GameBoardTest.figure(activity, 4).onBoard);
		activity.findViewById(R.id.buttonPrev).performClick();
		assertEquals("Board 1", title(activity));
		// Coming back shows board 1 as it was left: the bar on the board at the same x, with its
		// cells marked by type 4.
		assertTrue(GameBoardTest.figure(activity, 4).onBoard);
		assertEquals(x, GameBoardTest.figure(activity, 4).getX(), 0.1);
		assertEquals(4, GameBoardTest.board(activity).getBoard()[0][1]);
		// Prev from board 1 wraps to the last board, 90, and next from 90 wraps back to 1.
		activity.findViewById(R.id.buttonPrev).performClick();
		assertEquals("Board 90", title(activity));
		activity.findViewById(R.id.buttonNext).performClick();
		assertEquals("Board 1", title(activity));
	}

	@Test
	public void refreshPutsEveryFigureBackAndUnsolves() {
		MainActivity activity = GameBoardTest.start();
		GameBoardTest.solve(activity, 1);
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		// Refresh asks first; the checks below follow the yes answer.
		answerYes();
		assertFalse(GameBoardTest.board(activity).isSolved());
		assertFalse(fragment(activity).getSolvedBoards().contains("1"));
		for (int type = 1; type <= 12; type++) {
			Figure figure = GameBoardTest.figure(activity, type);
			assertFalse(figure.onBoard);
			assertEquals(figure.getInitX(), figure.getX(), 0.1);
			assertEquals(figure.getInitY(), figure.getY(), 0.1);
		}
		assertEquals(0, GameBoardTest.board(activity).getBoard()[0][0]);
	}

	@Test
	public void shakeRefreshesWithSoundUnlessTurnedOff() {
		MainActivity activity = GameBoardTest.start();
		Figure bar = GameBoardTest.figure(activity, 4);
		GameBoardTest.dropAt(GameBoardTest.board(activity), bar, 0, 0);
		// With the default settings a shake clears the board and plays the refresh sound.
		shake(activity);
		assertFalse(bar.onBoard);
		assertEquals(0, GameBoardTest.board(activity).getBoard()[0][0]);
		assertTrue(shadowOf(fragment(activity).mSoundPool).wasResourcePlayed(R.raw.sound_refresh));

		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("shake", false).putBoolean("sound", false).commit();
		activity = GameBoardTest.start();
		// The record of played sounds is cleared so that only what this activity plays counts.
		shadowOf(fragment(activity).mSoundPool).clearPlayed();
		bar = GameBoardTest.figure(activity, 4);
		GameBoardTest.dropAt(GameBoardTest.board(activity), bar, 0, 0);
		shake(activity);
		assertTrue(bar.onBoard);
		// With sound off, the drop that dropAt made plays nothing.
		assertFalse(shadowOf(fragment(activity).mSoundPool).wasResourcePlayed(R.raw.sound));

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		SoundPool pool = fragment(controller.get()).mSoundPool;
		// Recreating the activity releases the pool of the fragment it had before.
		controller.recreate();
		assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED, (int) ReflectionHelpers.getField(pool, "mState"));
	}

	@Test
	public void achievementsCountSolvedBoardsByRating() {
		MainActivity activity = GameBoardTest.start();
		GameBoardTest.solve(activity, 1);
		shadowOf(activity).clickMenuItem(R.id.action_achievement);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		AchActivity ach = Robolectric.buildActivity(AchActivity.class, intent).setup().get();
		int rating = GameboardList.mArrayBoardRating[0];
		int total = 0;
		// Board 1's rating picks the counter; with the current ratings that is rating 1, shared by
		// 22 boards, so the text reads 1 / 22.
		for (int r : GameboardList.mArrayBoardRating) if (r == rating) total++;
		int[] ids = {R.id.ach1, R.id.ach2, R.id.ach3, R.id.ach4};
		assertEquals("1 / " + total, ((TextView) ach.findViewById(ids[rating - 1])).getText().toString());
		// ach5 counts every solved board against all 90.
		assertEquals("1 / 90", ((TextView) ach.findViewById(R.id.ach5)).getText().toString());
	}

	@Test
	public void menuOpensSiteRatingHelpAndSettings() {
		MainActivity activity = GameBoardTest.start();
		shadowOf(activity).clickMenuItem(R.id.action_site);
		assertEquals(activity.getString(R.string.action_site_address), shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(R.id.action_star);
		assertEquals(activity.getString(R.string.action_site_app_address), shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(R.id.action_info);
		assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals(PrefActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// From here a start with no matching activity fails, so the rating link falls back to the
		// error toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.action_star);
		assertEquals(activity.getString(R.string.action_site_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backSavesTheBoardAndTheSolvedOnesForTheNextStart() {
		MainActivity activity = GameBoardTest.start();
		GameBoardTest.solve(activity, 1);
		activity.findViewById(R.id.buttonNext).performClick();
		activity.findViewById(R.id.buttonNext).performClick();
		// Back asks first; after yes the activity finishes.
		activity.onBackPressed();
		answerYes();
		assertTrue(activity.isFinishing());
		// A fresh start reads what was saved and opens board 3 with board 1 solved.
		MainActivity next = GameBoardTest.start();
		assertEquals("Board 3", title(next));
		assertEquals(Arrays.asList("1"), fragment(next).getSolvedBoards());
	}

	@Test
	public void ratingPromptComesOnceAtTheFifthSolvedBoard() {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
				.putStringSet("solved", new HashSet<String>(Arrays.asList("11", "12", "13", "14"))).commit();
		MainActivity activity = GameBoardTest.start();
		GameBoardTest.solve(activity, 1);
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.action_star_dialog_text), shadowOf(prompt).getMessage().toString());
		answerYes();
		assertEquals(activity.getString(R.string.action_site_app_address), shadowOf(activity).getNextStartedActivity().getDataString());
		int shown = ShadowDialog.getShownDialogs().size();
		activity.findViewById(R.id.buttonNext).performClick();
		GameBoardTest.solve(activity, 2);
		assertTrue(GameBoardTest.board(activity).isSolved());
		// Solving a sixth board shows no new dialog.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void boardPickedInTheListIsLoaded() {
		MainActivity activity = GameBoardTest.start();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// The home item starts GameboardList for a result; the intent carries the board count and
		// the solved list that the list reads.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<GameboardList> list = Robolectric.buildActivity(GameboardList.class, intent).setup();
		ListView view = list.get().getListView();
		assertEquals(90, view.getAdapter().getCount());
		// Position 6 is the seventh row, so the list returns boardId 7.
		shadowOf(view).performItemClick(6);
		assertTrue(list.get().isFinishing());
		shadowOf(activity).receiveResult(intent, shadowOf(list.get()).getResultCode(), shadowOf(list.get()).getResultIntent());
		assertEquals("Board 7", title(activity));
		// A cancelled result leaves the board as it was.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals("Board 7", title(activity));
	}

	@Test
	public void backgroundChosenInSettingsShowsOnReturn() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		PrefActivity settings = Robolectric.buildActivity(PrefActivity.class).setup().get();
		((ListPreference) settings.findPreference("background")).setValue("2");
		main.pause().stop().restart().start().resume();
		MainActivity activity = main.get();
		assertEquals(2, GameBoardTest.figure(activity, 1).getTheme());
		assertEquals(R.drawable.ic_action_next_item2,
				shadowOf(activity.findViewById(R.id.buttonNext).getBackground()).getCreatedFromResId());
		// The first cell view, built by the adapter, shows the theme 2 drawable for an empty cell.
		View cell = GameBoardTest.board(activity).getAdapter().getView(0, null, GameBoardTest.board(activity));
		assertEquals(R.drawable.sq2_empty, shadowOf(cell.getBackground()).getCreatedFromResId());
	}
}
