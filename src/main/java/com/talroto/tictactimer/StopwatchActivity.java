/*
 * Binds the stopwatch model to spinners, text fields, a check box, buttons and media keys. Button
 * and key presses go through doStartTimer, which toggles the model, restarts a one-second Timer
 * and takes one step at once. Each later step runs TicTac on the Timer thread and posts
 * updateDisplay to the UI thread. updateDisplay copies the count back into the spinners and plays
 * the sound that matches the state; on finish it stops the Timer and returns the model to stopped.
 * Spinner and text-field edits are written into the model as they happen, so the model, not the
 * views, holds the time.
 */
package com.talroto.tictactimer;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for the timer. The spinners show and set the time digits, a java.util.Timer steps
 * MyStopwatch once per second, and sounds follow the state each step leaves.
 */
public class StopwatchActivity extends AppCompatActivity {

    /**
     * Stream of the looping silence sample, kept so that onDestroy can stop it.
     */
    int streamID;
    SoundPool soundPool;
    /**
     * Sample ids returned by load and passed to play.
     */
    int soundTick;
    int soundStart;
    int soundFinish;
    int soundExtra1;
    int soundExtra2;
    int soundSilence;
    /**
     * Time of the last back press that did not exit; 0 until the first press.
     */
    private long backPressedTime = 0;

    /**
     * Both the UI thread and the Timer thread call TicTac on this instance and read its state.
     */
    private MyStopwatch myStopwatch = new MyStopwatch();

    /**
     * Both adapters read the same array: the lead-in spinner uses the small layout, the six digit
     * spinners the large one.
     */
    ArrayAdapter spinAdapterlarge;
    ArrayAdapter spinAdaptersmall;

    Spinner spPrepTime;

    Spinner spHH1;
    Spinner spHH2;

    Spinner spMM1;
    Spinner spMM2;

    Spinner spSS1;
    Spinner spSS2;

    EditText v_SoundCounter1et;
    EditText v_SoundCounter2et;

    /**
     * Keeps firing while paused, since TicTac does nothing then; cancelled on reset, finish and
     * destroy, and replaced on every start or resume.
     */
    private Timer v_Timer;
    private MyTimerTask v_MyTimerTask;

    /**
     * One listener class serves all seven spinners; the view id tells setSpinners which value to
     * write.
     */
    class SpinnerActivity implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            setSpinners(parent.getId());
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stopwatch);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //disable screen power down

        // SoundPool.Builder needs API 21; older versions use the deprecated constructor with the
        // same limit of five streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.soundPool = new SoundPool.Builder().setMaxStreams(5).build();
        } else {
            // deprecated
            this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);

        }

        // When Sound Pool load complete.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                // Only the silence sample starts when it loads, and it loops without end (loop
                // -1); the other samples wait for play calls.
                if (sampleId == soundSilence)
                    streamID = soundPool.play(soundSilence, 1, 1, 1, -1, 1);

            }
        });


        // The listener is registered before this first load, so the load's completion reaches it.
        soundSilence = soundPool.load(this, R.raw.silence, 1);

        soundTick = soundPool.load(this, R.raw.tick_sound, 1);
        soundStart = soundPool.load(this, R.raw.start_sound, 1);
        soundFinish = soundPool.load(this, R.raw.finish_sound, 1);
        soundExtra1 = soundPool.load(this, R.raw.bell1x, 1);
        soundExtra2 = soundPool.load(this, R.raw.bell2x, 1);

        spinAdaptersmall = ArrayAdapter.createFromResource(this, R.array.ddlist09, R.layout.spinner09small);

        spinAdapterlarge = ArrayAdapter.createFromResource(this, R.array.ddlist09, R.layout.spinner09large);

        spPrepTime = findViewById(R.id.preparesp);
        spPrepTime.setAdapter(spinAdaptersmall);
        spPrepTime.setOnItemSelectedListener(new SpinnerActivity());


        spHH1 = findViewById(R.id.stopwatchHH1sp);
        spHH1.setAdapter(spinAdapterlarge);
        spHH1.setOnItemSelectedListener(new SpinnerActivity());

        spHH2 = findViewById(R.id.stopwatchHH2sp);
        spHH2.setAdapter(spinAdapterlarge);
        spHH2.setOnItemSelectedListener(new SpinnerActivity());

        spMM1 = findViewById(R.id.stopwatchMM1sp);
        spMM1.setAdapter(spinAdapterlarge);
        spMM1.setOnItemSelectedListener(new SpinnerActivity());

        spMM2 = findViewById(R.id.stopwatchMM2sp);
        spMM2.setAdapter(spinAdapterlarge);
        spMM2.setOnItemSelectedListener(new SpinnerActivity());

        spSS1 = findViewById(R.id.stopwatchSS1sp);
        spSS1.setAdapter(spinAdapterlarge);
        spSS1.setOnItemSelectedListener(new SpinnerActivity());

        spSS2 = findViewById(R.id.stopwatchSS2sp);
        spSS2.setAdapter(spinAdapterlarge);
        spSS2.setOnItemSelectedListener(new SpinnerActivity());

        v_SoundCounter1et = findViewById(R.id.soundcounter1);
        v_SoundCounter2et = findViewById(R.id.soundcounter2);

    // Each edit is copied into the model at once, so intervals can change during a run; empty text
    // becomes 0, which turns the sound off.
    v_SoundCounter1et.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (s.toString().isEmpty()) {
                    myStopwatch.setsoundCounter1(0);
                } else {
                    myStopwatch.setsoundCounter1(Integer.parseInt(s.toString()));
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });


        v_SoundCounter2et.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (s.toString().isEmpty()) {
                    myStopwatch.setsoundCounter2(0);
                } else {
                    myStopwatch.setsoundCounter2(Integer.parseInt(s.toString()));
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

    }

    /**
     * Direction is read from the box on each click and may change during a run; the next step
     * counts the new way.
     */
    public void doCowntDowncb(View v){
        CheckBox cb_countdown = findViewById(R.id.countdowncb);
        myStopwatch.setCountDown(cb_countdown.isChecked());
    }

    public void doStartbtn(View v){
        doStartTimer();
    }

    public void doStartTimer(){
        myStopwatch.doStartPause();

        // After the toggle, paused means this press paused; any other state means it started or
        // resumed.
        if (!myStopwatch.isPaused()) {
            ((Button) findViewById(R.id.startbtn01)).setText(getResources().getText(R.string.str_pause));
            ((Button) findViewById(R.id.startbtn01)).setBackgroundColor(getResources().getColor(R.color.colorLightRed));

            // Pausing does not cancel the Timer, so without this a resume would leave the old
            // Timer stepping as well and double the rate.
            if (v_Timer != null) {
                v_Timer.cancel();
                v_Timer = null;
            }
            if (v_MyTimerTask != null ) {
                v_MyTimerTask.cancel();
                v_MyTimerTask = null;
            }

            // A cancelled Timer or TimerTask cannot be scheduled again, so both are new. The first
            // scheduled step comes 1000 ms later, and the direct TicTac covers the press itself:
            // counting up from 0, the count reads 1 at once and 2 a second later.
            v_Timer = new Timer();
            v_MyTimerTask = new MyTimerTask();
            v_Timer.scheduleAtFixedRate(v_MyTimerTask, 1000, 1000);
            myStopwatch.TicTac();
            updateDisplay();
        } else {
            ((Button) findViewById(R.id.startbtn01)).setText(getResources().getText(R.string.str_start));
            ((Button) findViewById(R.id.startbtn01)).setBackgroundColor(getResources().getColor(R.color.colorLightGreen));
        }
    }

    public void doResetbtn(View v){
        // Cancelling the Timer also drops its scheduled task.
        if (v_Timer != null) {
            v_Timer.cancel();
            v_Timer = null;
        }

        myStopwatch.doReset();
        // With the model reset, this selects digit 0 in every spinner and plays nothing, since the
        // state is stopped.
        updateDisplay();

        ((CheckBox) findViewById(R.id.countdowncb)).setChecked(false);
        ((CheckBox) findViewById(R.id.tickingcb)).setChecked(false);
        ((Button) findViewById(R.id.startbtn01)).setText(getResources().getText(R.string.str_start));
        ((Button) findViewById(R.id.startbtn01)).setBackgroundColor(getResources().getColor(R.color.colorLightGreen));

        // Clearing the fields fires their watchers, which also set both intervals to 0.
        v_SoundCounter1et.setText("");
        v_SoundCounter2et.setText("");

    }


    public void updateDisplay(){

        // Selection is by an index equal to the value, while setSpinners parses the item text, so
        // the two agree only when item i reads as i. A changed selection fires the listener, which
        // writes the value back into the model.
        spPrepTime.setSelection(myStopwatch.getPreparationCounter());

        spHH1.setSelection(myStopwatch.getTimeParts(0));
        spHH2.setSelection(myStopwatch.getTimeParts(1));
        spMM1.setSelection(myStopwatch.getTimeParts(2));
        spMM2.setSelection(myStopwatch.getTimeParts(3));
        spSS1.setSelection(myStopwatch.getTimeParts(4));
        spSS2.setSelection(myStopwatch.getTimeParts(5));

        // ticking sound
        CheckBox cb_ticking = findViewById(R.id.tickingcb);
        // Ticks sound on every lead-in step, and on every running step when the box is checked;
        // paused and stopped stay silent even though the Timer keeps firing.
        if ((cb_ticking.isChecked() || myStopwatch.isPreparing()) && !myStopwatch.isPaused() && !myStopwatch.isStopped()) {
            soundPool.play(soundTick, 1, 1, 1, 0, 1);
        }

        // start sound
        if (myStopwatch.isStarting()) {
            // Shown on the state-3 step, which is the first main step.
            drawStartMessage();
            soundPool.play(soundStart, 1, 1, 1, 0, 1);
        }

        // extra sound 1
        if (myStopwatch.isSound1()) {
            soundPool.play(soundExtra1, 1, 1, 1, 0, 1);
        }

        // extra sound 2
        if (myStopwatch.isSound2()) {
            soundPool.play(soundExtra2, 1, 1, 1, 0, 1);
        }

        // finish sound
        if (myStopwatch.isFinishing()) {
            // stop the timer
            if (v_Timer != null) {
                // Stopping the Timer here ends the run, so no further step follows the finish
                // step.
                v_Timer.cancel();
                v_Timer = null;
            }

            drawFinishMessage();
            soundPool.play(soundFinish, 1, 1, 1, 0, 1);
            // Moves the model to stopped, so the next press starts a new run rather than resuming.
            myStopwatch.setStop();

            ((Button) findViewById(R.id.startbtn01)).setText(getResources().getText(R.string.str_start));
            ((Button) findViewById(R.id.startbtn01)).setBackgroundColor(getResources().getColor(R.color.colorLightGreen));
        }
    }

    public void setSpinners(int ID) {
        if (spPrepTime.getId() == ID) {
            // The value comes from the selected item's text, not from its position.
            myStopwatch.setPreparationCounter(Integer.parseInt(spPrepTime.getSelectedItem().toString()));
        }

        if (spHH1.getId() == ID) {
            // The second argument is the digit position 0..5, the same order that getTimeParts
            // uses.
            myStopwatch.setTime(Integer.parseInt(spHH1.getSelectedItem().toString()),0);
        }
        if (spHH2.getId() == ID) {
            myStopwatch.setTime(Integer.parseInt(spHH2.getSelectedItem().toString()),1);
        }

        if (spMM1.getId() == ID) {
            myStopwatch.setTime(Integer.parseInt(spMM1.getSelectedItem().toString()),2);
        }
        if (spMM2.getId() == ID) {
            myStopwatch.setTime(Integer.parseInt(spMM2.getSelectedItem().toString()),3);
        }

        if (spSS1.getId() == ID) {
            myStopwatch.setTime(Integer.parseInt(spSS1.getSelectedItem().toString()),4);
        }
        if (spSS2.getId() == ID) {
            myStopwatch.setTime(Integer.parseInt(spSS2.getSelectedItem().toString()),5);
        }
    }

    public void drawFinishMessage() {
        Toast toast = Toast.makeText(this, R.string.str_finishmessage, Toast.LENGTH_SHORT);
        // Expects the toast's default view to have a TextView as its first child; that text is
        // enlarged to 40 and the toast is centred.
        ViewGroup group = (ViewGroup) toast.getView();
        TextView messageTextView = (TextView) group.getChildAt(0);
        messageTextView.setTextSize(40);
        messageTextView.setTextColor(Color.parseColor("#FF0000"));
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    public void drawStartMessage() {
        // Same layout as the finish message, with the start text in green.
        Toast toast = Toast.makeText(this, R.string.str_start, Toast.LENGTH_SHORT);
        ViewGroup group = (ViewGroup) toast.getView();
        TextView messageTextView = (TextView) group.getChildAt(0);
        messageTextView.setTextSize(40);
        messageTextView.setTextColor(Color.parseColor("#00FF00"));
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    public void playExtrasound1(View v){
        // Plays the sound straight away, whatever the model's state.
        soundPool.play(soundExtra1, 1, 1, 1, 0, 1);
    }

    public void playExtrasound2(View v){
        soundPool.play(soundExtra2, 1, 1, 1, 0, 1);
    }

    @Override
    protected void onDestroy() {
        if (this.soundPool != null) {
            // The looping silence stream is stopped before the pool is released; the null that
            // follows is what posted updates check.
            this.soundPool.stop(this.streamID);
            this.soundPool.release();
            this.soundPool = null;
        }

        if (v_Timer != null) {
            // Cancel stops future steps; purge removes cancelled tasks from the Timer's queue.
            v_Timer.cancel();
            v_Timer.purge();
            v_Timer = null;
        }

        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The headset hook and all five media keys toggle just as the start button does, stop
        // included; returning true keeps the superclass handler from running.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            doStartTimer();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            doStartTimer();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            doStartTimer();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            doStartTimer();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)  {
            doStartTimer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showHelp(View v) {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - backPressedTime;
        // Presses at 0 ms and 1,500 ms exit; with presses at 0 ms and 2,500 ms the second shows
        // the toast again and starts a new window.
        if (intervalTime <= 2000) {
            super.onBackPressed();
        } else {
            backPressedTime = tempTime;
            Toast.makeText(this, R.string.str_press_again, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * A new instance is scheduled for each start or resume, one per Timer.
     */
    class MyTimerTask extends TimerTask {

        /**
         * Runs on the Timer thread. The step is taken here, and the view update is posted to the
         * UI thread because views may only be touched there, and is dropped once the screen is
         * destroyed.
         */
        public void run() {
            myStopwatch.TicTac();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An update posted before onDestroy runs after it, when the pool is gone.
                    if (soundPool != null) {
                        updateDisplay();
                    }
                }
            });
        }
    }

}
