/*
 * Drives MyStopwatch directly, with no screen and no Timer: each TicTac call stands for one
 * second. The tests check the model's raw state codes and digit parts after a set order of presses
 * and ticks.
 */
package com.talroto.tictactimer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules of the once-a-second model that the screen's jobs rest on. */
public class MyStopwatchTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts from a stopped watch
     * at zero.
     */
    private final MyStopwatch watch = new MyStopwatch();

    /**
     * Each setTime call recomputes the total from all six digit fields, so only the sum after the
     * last call counts.
     */
    private void setDigits(int... digits) {
        for (int i = 0; i < 6; i++) watch.setTime(digits[i], i);
    }

    /**
     * Reads back through getTimeParts, so it shows the clamped counter, not the digits last set.
     */
    private String parts() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 6; i++) s.append(watch.getTimeParts(i));
        return s.toString();
    }

    @Test
    public void startPauseFromEachState() {
        watch.doStartPause();
        assertEquals(3, watch.getState());      // stopped, no preparation: starting
        watch.TicTac();
        watch.TicTac();
        assertEquals(4, watch.getState());
        watch.doStartPause();
        assertEquals(1, watch.getState());      // working: paused
        watch.doStartPause();
        assertEquals(4, watch.getState());      // paused, no preparation: working, not starting again

        watch.setPreparationCounter(3);
        // From working, this press pauses, the next resumes into preparing, and the one after
        // pauses again before setStop stops.
        watch.doStartPause();
        watch.doStartPause();
        assertEquals(2, watch.getState());      // paused with preparation: preparing
        watch.doStartPause();
        watch.setStop();
        watch.doStartPause();
        assertEquals(2, watch.getState());      // stopped with preparation: preparing
    }

    @Test
    public void setTimeAndTimePartsAreInverses() {
        setDigits(0, 1, 3, 0, 0, 5);
        assertEquals(1, watch.getHours());
        assertEquals(30, watch.getMinutes());
        assertEquals(5, watch.getSeconds());
        assertEquals("013005", parts());
    }

    @Test
    public void timeIsClampedAtTheCapAndFinishesThereCountingUp() {
        // 99:99:99 sums to 362439 seconds and is clamped to 359999.
        setDigits(9, 9, 9, 9, 9, 9);
        assertEquals("995959", parts());
        setDigits(9, 9, 5, 9, 5, 8);
        // One step from 359998 reaches the cap, which finishes a count-up.
        watch.doStartPause();
        watch.TicTac();
        assertEquals(5, watch.getState());
        assertEquals("995959", parts());
    }

    @Test
    public void countDownFromZeroFinishesOnItsFirstStep() {
        watch.setCountDown(true);
        watch.doStartPause();
        watch.TicTac();
        assertEquals(5, watch.getState());
        assertEquals("000000", parts());
    }

    @Test
    public void bell2WinsOverBell1OnACommonMultiple() {
        watch.setsoundCounter1(2);
        watch.setsoundCounter2(3);
        watch.doStartPause();
        // Tick 1 is the start and rings nothing. After that, secondPassed 2 rings bell 1, 3 rings
        // bell 2, 4 rings bell 1 and 5 rings nothing. At 6 both divide, and bell 2 wins.
        int[] states = {3, 11, 12, 11, 4, 12};
        for (int state : states) {
            watch.TicTac();
            assertEquals(state, watch.getState());
        }
    }

    @Test
    public void resetClearsTimePreparationCountDownAndBells() {
        setDigits(0, 0, 0, 0, 1, 0);
        watch.setPreparationCounter(4);
        watch.setCountDown(true);
        watch.setsoundCounter1(1);
        watch.doStartPause();
        watch.TicTac();
        // Reset comes during preparation, with three preparation seconds left.
        watch.doReset();
        assertEquals(0, watch.getState());
        assertEquals(0, watch.getPreparationCounter());
        assertEquals("000000", parts());

        watch.doStartPause();
        watch.TicTac();
        watch.TicTac();
        assertEquals(4, watch.getState());      // no bell, no preparation
        assertEquals("000002", parts());        // counting up again
    }
}
