/*
 * Runs the cleanup away from the UI thread for a ProcessBooster: the background step gathers
 * process items and kills the flagged ones, then on the UI thread it recomputes used memory,
 * recolours and updates the floating view, and schedules the booster's removal runnable three
 * seconds later.
 */
package com.tortetro.mobilesdk.process;

import android.os.AsyncTask;
import android.view.View;

import com.tortetro.sdkcore.util.DeviceInfo2;

final class CleanTask extends AsyncTask {

    private ProcessBooster booster;

    CleanTask(ProcessBooster p) {
        super();
        booster = p;
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        return doClean();
    }

    @Override
    protected final void onPostExecute(Object result) {
        onPostExecute((Void) result);
    }

    private Void doClean() {
        booster.killProcesses(booster.getProcessItems());
        return null;
    }

    private void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Used percent is 100 minus the free share, with integer division; e.g. 1 GiB free of 4
        // GiB gives 25 free, so 75 used, which picks the red background.
        int usedPercent = 100 - (int) ((booster.getAvailMemory() * 100) / booster.getTotalMemory());
        if (booster.floatView != null) {
            if (usedPercent >= 75) {
                booster.floatView.setBackgroundResource(DeviceInfo2.getDrawableResId(booster.context, "snail_quicken_red_bg"));
            } else {
                booster.floatView.setBackgroundResource(DeviceInfo2.getDrawableResId(booster.context, "snail_quicken_green_bg"));
            }
            booster.tipText.setText("已加速");
            booster.dataText.setText(String.valueOf(usedPercent));
            booster.quickButton.setVisibility(View.VISIBLE);
            booster.fanView.setVisibility(View.GONE);
            booster.floatView.postDelayed(booster.runnable, 3000);

        }

    }
}
