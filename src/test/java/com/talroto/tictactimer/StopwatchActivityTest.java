package com.talroto.tictactimer;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopwatchActivityTest {

    @Test
    public void launchShowsSpinnersAtZeroAndStart() {
        StopwatchActivity activity = Robolectric.buildActivity(StopwatchActivity.class).setup().get();
        int[] spinners = {R.id.preparesp, R.id.stopwatchHH1sp, R.id.stopwatchHH2sp, R.id.stopwatchMM1sp,
                R.id.stopwatchMM2sp, R.id.stopwatchSS1sp, R.id.stopwatchSS2sp};
        for (int id : spinners) {
            assertEquals("0", ((Spinner) activity.findViewById(id)).getSelectedItem());
        }
        assertEquals("Start", ((Button) activity.findViewById(R.id.startbtn01)).getText().toString());
    }
}
