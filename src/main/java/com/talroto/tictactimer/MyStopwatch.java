/*
 * Runs a one-second step timer whose whole status is one integer state code plus a second count
 * kept between 0 and 359,999 (99:59:59). The caller sets the six time digits, an optional lead-in,
 * the direction and two sound intervals, toggles running with doStartPause, then calls TicTac once
 * per second. After each step the state names the signal to give: 3 on the start step, 11 or 12 on
 * a sound step, 5 when the end is reached. Lead-in seconds run first and never move the main
 * count, and getTimeParts splits the current count back into display digits.
 */
package com.talroto.tictactimer;

public class MyStopwatch {

    /**
     * Lead-in seconds still to run; TicTac decrements it, so it reads back as the remaining
     * lead-in and is 0 after a lead-in completes.
     */
    private int preparationCounter;

    private boolean isCountDown = false;

    /**
     * States 11 and 12 last a single step: TicTac treats them as running and sets 4 again before
     * the sounds are rechecked.
     */
    private int v_State = 0;            // state: 0 - stopped, 1 - paused, 2 - preparing, 3 - starting, 4 - working, 5 - finishing, 11-sound1, 12-sound2

    private long secondCounter = 0;     // counter in seconds

    /**
     * Set on the first main step so that only that step reports 3; cleared by setStop, doReset and
     * the finishing step.
     */
    boolean isStarted = false;          // output: starting sound
    private int prevPrepCounter = 0;

    /**
     * Last digits passed to setTime; TicTac never updates them, and each setTime call rebuilds the
     * count from all six.
     */
    private int HH1 = 0;                // time digits
    private int HH2 = 0;
    private int MM1 = 0;
    private int MM2 = 0;
    private int SS1 = 0;
    private int SS2 = 0;

    private int soundCounter1 = 0;        // counter for additional sound 1
    private int soundCounter2 = 0;        // counter for additional sound 2

    /**
     * Main steps since reset or the last finish; an interval sound fires when this is a multiple
     * of its interval.
     */
    private int secondPassed = 0;          // counter for additional sound (1 and 2)

    /**
     * Zero turns the sound off, and checkExtraSounds skips a zero interval before taking the
     * modulo.
     */
    public void setsoundCounter1(int i_count) {
        soundCounter1 = i_count;
    }

    public void setsoundCounter2(int i_count) {
        soundCounter2 = i_count;
    }

    //--- start of get states functions
    public int getState() {
        return v_State;
    }

    public boolean isPaused() {         // 0 - stopped, 1 - paused, 2 - preparing, 3 - starting, 4 - working,
        return (v_State == 1);
    }
    public boolean isSound1() {
        return (v_State == 11);
    }
    public boolean isSound2() {
        return (v_State == 12);
    }
    public boolean isStopped() {
        return (v_State == 0);
    }
    public boolean isWorking() {
        return (v_State == 4);
    }
    public boolean isStarting() {
        return (v_State == 3);
    }
    public boolean isPreparing() {
        return (v_State == 2);
    }
    public boolean isFinishing() {
        return (v_State == 5);
    }
    //--- end of get states functions

    //--- start of public functions

    public void doReset() {
        isCountDown = false;
        secondCounter = 0;

        isStarted = false;
        preparationCounter = 0;

        v_State = 0;
        // reset counters
        soundCounter1 = 0;
        soundCounter2 = 0;
        secondPassed = 0;

    }

    /**
     * Any running state, 11 and 12 included, pauses. Resuming goes to preparing while lead-in
     * remains, else straight to working because the start step has already happened; from stopped
     * it goes to preparing or starting.
     */
    public void doStartPause() {
        if (v_State != 0) {
            if (v_State == 1) {
                if (preparationCounter != 0)
                    v_State = 2;
                else
                    v_State = 4;
            } else {
                v_State = 1;
            }
        } else {
            //from stopped
            if (preparationCounter != 0)
                v_State = 2;
            else
                v_State = 3;
        }

    }

    public void setTime(int v_value, int i_array) {
        switch (i_array) {
            case 0:
                HH1 = v_value;
                break;
            case 1:
                HH2 = v_value;
                break;
            case 2:
                MM1 = v_value;
                break;
            case 3:
                MM2 = v_value;
                break;
            case 4:
                SS1 = v_value;
                break;
            case 5:
                SS2 = v_value;
                break;
            default:
                break;
        }
        // Digits 0,1,3,0,0,5 give 1*3600 + 30*60 + 5 = 5405 seconds.
        secondCounter = ((HH1 * 10 + HH2) * 3600) + (MM1 * 10 + MM2) * 60 + (SS1 * 10 + SS2);

        checkLimits();
    }

    /**
     * Splits the current count rather than the stored digits: 5405 s gives 0,1,3,0,0,5 for indexes
     * 0..5; any other index gives 0.
     */
    public int getTimeParts (int i_parts){
        switch (i_parts) {
            case 0:
                return (getHours() / 10);
            case 1:
                return (getHours() % 10);
            case 2:
                return (getMinutes() / 10);
            case 3:
                return (getMinutes() % 10);
            case 4:
                return (getSeconds() / 10);
            case 5:
                return (getSeconds() % 10);
            default:
                return (0);
        }
    }

    public void setCountDown(boolean b_state) {
        isCountDown = b_state;
    }

    public void setPreparationCounter(int i_Counter) {
        preparationCounter = i_Counter;
    }

    public int getPreparationCounter() {
        return (preparationCounter);
    }

    /**
     * Unlike doReset, keeps the count, the lead-in and the sound intervals.
     */
    public void setStop() {   // function called at the end of finish procedure
        v_State = 0;

        isStarted = false;
    }

    public void TicTac() {
        if (v_State == 5){      // 5 - finishing
            v_State = 0;        // 0 - stopped
            isStarted = false;
            return;
        }

        // stopped or paused: nothing to count
        if ((v_State == 0) || (v_State == 1))
            return;

        // Lead-in steps leave the count alone, and the step that takes it to zero reports 3
        // itself: a lead-in of 3 gives states 2, 2, 3, and the next step is the first to move the
        // count.
        if (preparationCounter > 0) {
            //prepare
            v_State = 2;
            preparationCounter--;

            //when 0 start (preparation finished)
            if (preparationCounter == 0) {
                isStarted = true;
                v_State = 3;        //start
            }

        } else {
            //main counter
            if (isStarted == false) {
                // Without a lead-in, the first main step both reports 3 and moves the count.
                isStarted = true;
                v_State = 3;        //start
            } else {
                v_State = 4;        //working
            }

            if (isCountDown == false) {
                secondCounter++;
            } else {
                secondCounter--;
            }


            // Only main steps advance this, so the interval sounds ignore the lead-in.
            secondPassed++;
        }
        // Runs after every step and clamps the count: counting down holds it at 0, and counting up
        // holds it at 359,999.
        checkLimits();

        // This check also follows lead-in steps, so a count-down from 0 reports 5 on its first
        // step.
        if (checkFinish()) {
            v_State = 5;        //finish
            // Zeroed so that a later run counts its sound intervals from 1 again.
            secondPassed = 0;
        } else {
            checkExtraSounds();
        }
    }
    //--- end of public functions

    private void checkExtraSounds(){

        // Only the working state can ring, so neither the start step nor the lead-in ever does.
        // Sound 2 is tested last and wins when both intervals divide: with intervals 5 and 10,
        // step 10 gives 12 and step 15 gives 11.
        if (v_State == 4) {
            if (soundCounter1 != 0) {
                if ((secondPassed % soundCounter1) == 0) {
                    v_State = 11;
                }
            }
            if (soundCounter2 != 0) {
                if ((secondPassed % soundCounter2) == 0) {
                    v_State = 12;
                }
            }

        }

    }

    /**
     * Setting every digit to 9 gives 99:99:99 = 362,439 s, which is cut to 359,999 here.
     */
    private void checkLimits() {
        if (secondCounter < 0)
            secondCounter = 0;

        if (secondCounter > (99*3600 + 59*60 + 59))           //max timing param 99 hh, 59 mm, 59 ss = 359,999 seconds
            secondCounter = 99*3600 + 59*60 +59;
    }

    /**
     * The end lies in the running direction: the top limit when counting up, 0 when counting down.
     */
    private boolean checkFinish() {
        if ((secondCounter == (99*3600 + 59*60 + 59)) && (!isCountDown))
            return (true);
        else if ((secondCounter == 0) && (isCountDown))
            return (true);
        else
            return(false);
    }

    /**
     * 5405 / 3600 = 1 by integer division.
     */
    public int getHours() {
        return ((int)(secondCounter / 3600));
    }

    public int getMinutes() {
        // (5405 - 3600) / 60 = 30.
        return((int)((secondCounter - (getHours() * 3600)) / 60));
    }

    public int getSeconds() {
        // Takes the hours and minutes back out: 5405 - 3600 - 30*60 = 5.
        return((int)(secondCounter - (((int)(secondCounter / 3600)) * 3600) - (((int)((secondCounter - (getHours() * 3600)) / 60)))*60));
    }

}
