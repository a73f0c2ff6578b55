package com.talroto.tictactimer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Help screen, opened by the help button of StopwatchActivity. It shows one text that says what
 * each control of the timer screen does.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
