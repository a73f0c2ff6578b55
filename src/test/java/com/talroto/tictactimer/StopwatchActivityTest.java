/*
 * Runs the real StopwatchActivity under Robolectric and checks what the user sees and hears:
 * spinner selections, button text and colour, toasts, and which raw sounds the shadowed SoundPool
 * was asked to play. The screen's Timer fires on wall-clock time from another thread, while its
 * updates land on Robolectric's paused main looper. Tests therefore sleep in real time, then idle
 * the looper to run whatever the Timer posted. The field pressed ties the two together, since
 * awaitStep measures its waits from the last click by id.
 */
package com.talroto.tictactimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Each timer job driven through the screen as a user drives it; the Timer runs on real time. */
@RunWith(RobolectricTestRunner.class)
public class StopwatchActivityTest {

    /**
     * Spinner ids in the model's digit order HH1 to SS2, so TIME[i] carries digit i in setTime and
     * shown.
     */
    private static final int[] TIME = {R.id.stopwatchHH1sp, R.id.stopwatchHH2sp, R.id.stopwatchMM1sp,
            R.id.stopwatchMM2sp, R.id.stopwatchSS1sp, R.id.stopwatchSS2sp};

    private ActivityController<StopwatchActivity> controller;
    private StopwatchActivity activity;
    /**
     * Shadow of the activity's sound pool, taken once at open; played and the load notices go
     * through it.
     */
    private ShadowSoundPool pool;
    /**
     * Wall-clock time of the last click by id. click(String) leaves it alone, so an awaitStep
     * after Reset counts from the earlier start press.
     */
    private long pressed;

    @Before
    public void open() {
        // setup takes the activity through create, start and resume, so its views and sound pool
        // exist before each test.
        controller = Robolectric.buildActivity(StopwatchActivity.class).setup();
        activity = controller.get();
        pool = shadowOf(activity.soundPool);
    }

    private void idle() {
        // Moves the main looper's clock on by 50 ms and runs what is due, including updates the
        // Timer thread posted; without it a posted update would stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        pressed = System.currentTimeMillis();
        idle();
    }

    private void click(String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Matches are views whose text contains the string, ignoring case; only the first is
        // clicked, so the string must pick out a single control.
        found.get(0).performClick();
        idle();
    }

    /** Waits for the Timer's step number k after the last click, then runs the posted update. */
    private void awaitStep(int k) throws InterruptedException {
        // Wakes 300 ms after step k is due, counting from the press: for k = 2 and a press at t,
        // at t + 2300. The max keeps the sleep from going negative, which Thread.sleep rejects.
        Thread.sleep(Math.max(0, pressed + 1000L * k + 300 - System.currentTimeMillis()));
        idle();
    }

    private void select(int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        idle();
    }

    private void setTime(int... digits) {
        for (int i = 0; i < 6; i++) select(TIME[i], digits[i]);
    }

    private String shown() {
        StringBuilder s = new StringBuilder();
        // Each selected item reads as one digit, so the result matches the model's six parts.
        for (int id : TIME) s.append(((Spinner) activity.findViewById(id)).getSelectedItem());
        return s.toString();
    }

    private String prep() {
        return (String) ((Spinner) activity.findViewById(R.id.preparesp)).getSelectedItem();
    }

    private Button start() {
        return activity.findViewById(R.id.startbtn01);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private boolean played(int rawId) {
        return pool.wasResourcePlayed(rawId);
    }

    private boolean key(int keyCode) {
        // The down event's result is returned; the up event follows so each press is complete.
        boolean down = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
        return down;
    }

    @Test
    public void openKeepsScreenOnShowsZeroAndLoopsSilenceOnceLoaded() {
        assertEquals("000000", shown());
        assertEquals("0", prep());
        assertEquals("Start", start().getText().toString());
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Loading the tick sound plays nothing, while loading silence starts it at once with loop
        // -1, SoundPool's value for looping without end.
        pool.notifyResourceLoaded(R.raw.tick_sound, true);
        assertFalse(played(R.raw.tick_sound));
        pool.notifyResourceLoaded(R.raw.silence, true);
        assertEquals(-1, pool.getResourcePlaybacks(R.raw.silence).get(0).loop);
    }

    @Test
    public void spinnersSetTimeAndPreparation() {
        setTime(0, 0, 0, 1, 0, 5);
        select(R.id.preparesp, 2);
        click(R.id.startbtn01);
        // The press takes a preparation step; the time the display gets back is the model's.
        assertEquals("1", prep());
        assertEquals("000105", shown());
    }

    @Test
    public void startPausesAndResumes() throws InterruptedException {
        click(R.id.startbtn01);
        assertEquals("Pause", start().getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorLightRed),
                ((ColorDrawable) start().getBackground()).getColor());
        // The press itself takes the start second, so 000001 shows before the Timer's first step.
        assertEquals("000001", shown());
        awaitStep(1);
        assertEquals("000002", shown());

        click(R.id.startbtn01);
        assertEquals("Start", start().getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorLightGreen),
                ((ColorDrawable) start().getBackground()).getColor());
        // pressed now dates from the pause, and a step while paused adds no second.
        awaitStep(1);
        assertEquals("000002", shown());

        click(R.id.startbtn01);
        // Resuming counts a second at once, as starting did.
        assertEquals("000003", shown());
    }

    @Test
    public void countsUpFromTheSetTime() throws InterruptedException {
        setTime(0, 0, 0, 0, 5, 9);
        click(R.id.startbtn01);
        // 59 seconds plus the press's second carry into the minutes.
        assertEquals("000100", shown());
        awaitStep(1);
        assertEquals("000101", shown());
    }

    @Test
    public void countsDownToZeroAndFinishes() throws InterruptedException {
        setTime(0, 0, 0, 0, 0, 2);
        click(R.id.countdowncb);
        click(R.id.startbtn01);
        // The press takes 2 down to 1 without the finish sound.
        assertEquals("000001", shown());
        assertFalse(played(R.raw.finish_sound));
        awaitStep(1);
        assertEquals("000000", shown());
        assertEquals("Finish", ShadowToast.getTextOfLatestToast());
        assertTrue(played(R.raw.finish_sound));
        assertEquals("Start", start().getText().toString());
        // After the record is cleared, the next step must not play the finish sound again, so the
        // finish happens once.
        pool.clearPlayed();
        awaitStep(2);
        assertFalse(played(R.raw.finish_sound));
    }

    @Test
    public void preparationTicksDownThenStarts() throws InterruptedException {
        select(R.id.preparesp, 2);
        click(R.id.startbtn01);
        assertEquals("1", prep());
        assertTrue(played(R.raw.tick_sound));
        assertFalse(played(R.raw.start_sound));
        awaitStep(1);
        // The step that ends preparation leaves the time at zero and plays the start sound; the
        // first counted second comes one step later.
        assertEquals("0", prep());
        assertEquals("000000", shown());
        assertEquals("Start", ShadowToast.getTextOfLatestToast());
        assertTrue(played(R.raw.start_sound));
        awaitStep(2);
        assertEquals("000001", shown());
    }

    @Test
    public void tickingBoxTicksOnWorkingSeconds() throws InterruptedException {
        click(R.id.tickingcb);
        click(R.id.startbtn01);
        assertTrue(played(R.raw.tick_sound));
        pool.clearPlayed();
        awaitStep(1);
        assertTrue(played(R.raw.tick_sound));

        ((CheckBox) activity.findViewById(R.id.tickingcb)).setChecked(false);
        // The box was unchecked directly after step 1; step 2 then counts but stays silent.
        pool.clearPlayed();
        awaitStep(2);
        assertEquals("000003", shown());
        assertFalse(played(R.raw.tick_sound));
    }

    @Test
    public void bellFieldsRingEveryNWorkingSecondsAndEmptyIsOff() {
        type(R.id.soundcounter1, "2");
        type(R.id.soundcounter2, "3");
        // No awaitStep here: every working second below comes from a press, and the pause between
        // presses counts nothing.
        click(R.id.startbtn01); // working second 1: the start
        click(R.id.startbtn01);
        click(R.id.startbtn01); // resuming takes working second 2
        // Second 2 divides by 2 only, so bell 1 rings alone.
        assertTrue(played(R.raw.bell1x));
        assertFalse(played(R.raw.bell2x));

        // An empty field turns bell 1 off for the seconds that follow.
        type(R.id.soundcounter1, "");
        pool.clearPlayed();
        click(R.id.startbtn01);
        click(R.id.startbtn01); // second 3
        assertTrue(played(R.raw.bell2x));
        click(R.id.startbtn01);
        click(R.id.startbtn01); // second 4
        // Second 4 would ring bell 1 if the field still held 2.
        assertFalse(played(R.raw.bell1x));
    }

    @Test
    public void bellButtonsPlayTheBells() {
        click("Bell 1");
        assertTrue(played(R.raw.bell1x));
        assertFalse(played(R.raw.bell2x));
        click("Bell 2");
        assertTrue(played(R.raw.bell2x));
    }

    @Test
    public void resetClearsEverything() throws InterruptedException {
        setTime(0, 0, 0, 0, 3, 0);
        select(R.id.preparesp, 5);
        click(R.id.countdowncb);
        click(R.id.tickingcb);
        type(R.id.soundcounter1, "2");
        type(R.id.soundcounter2, "3");
        click(R.id.startbtn01);

        click("Reset");
        assertEquals("000000", shown());
        assertEquals("0", prep());
        assertFalse(((CheckBox) activity.findViewById(R.id.countdowncb)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.tickingcb)).isChecked());
        assertEquals("", ((EditText) activity.findViewById(R.id.soundcounter1)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.soundcounter2)).getText().toString());
        assertEquals("Start", start().getText().toString());
        pool.clearPlayed();
        // Step 1 after the start press must neither count nor tick once reset has run.
        awaitStep(1);
        assertEquals("000000", shown());
        assertFalse(played(R.raw.tick_sound));
    }

    @Test
    public void mediaKeysStartAndPause() {
        // Every key toggles start and pause whatever its name: here PLAY pauses and PAUSE resumes,
        // since each acts on the state the previous key left.
        int[] keys = {KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE,
                KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE};
        String[] after = {"Pause", "Start", "Pause", "Start", "Pause"};
        for (int i = 0; i < keys.length; i++) {
            // Each down event must be consumed by the activity.
            assertTrue(key(keys[i]));
            assertEquals(after[i], start().getText().toString());
        }
    }

    @Test
    public void helpButtonOpensHelp() {
        click("Help");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The first child of the content frame is the help layout's root, a TextView holding the
        // help text.
        TextView text = (TextView) ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(help.getString(R.string.str_helptext), text.getText().toString());
    }

    @Test
    public void backTwiceLeaves() {
        // Back is no media key, so it goes on to the activity.
        key(KeyEvent.KEYCODE_BACK);
        // The first back only warns by toast.
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingReleasesThePoolAndStopsTheTimer() throws InterruptedException {
        click(R.id.startbtn01);
        controller.pause().stop().destroy();
        // Closing clears the pool field, and the step due afterwards no longer reaches the
        // display.
        assertNull(activity.soundPool);
        awaitStep(1);
        assertEquals("000001", shown());
    }

    @Test
    public void anUpdatePostedBeforeClosingIsDropped() throws InterruptedException {
        click(R.id.tickingcb);
        click(R.id.startbtn01);
        // Step 1 fires and posts its update, but nothing idles the looper before closing, so that
        // update is still queued.
        Thread.sleep(1300);
        controller.pause().stop().destroy();
        // The queued update runs now, and the display must still show only the press's second.
        idle();
        assertEquals("000001", shown());
    }
}
