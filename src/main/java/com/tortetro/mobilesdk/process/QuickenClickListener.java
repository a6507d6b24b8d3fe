/*
 * Handles the one tap on the floating view: marks the booster clicked so auto-removal skips, swaps
 * the button for the fan, starts a CleanTask, then drops the listener.
 */
package com.tortetro.mobilesdk.process;

import android.view.View;

final class QuickenClickListener implements View.OnClickListener {

    private ProcessBooster.AnimateTask task;

    QuickenClickListener(ProcessBooster.AnimateTask t) {
        task = t;
    }

    @Override
    public final void onClick(View v) {
        task.booster.userClicked = true;
        task.booster.quickButton.setVisibility(android.view.View.GONE);
        task.booster.fanView.setVisibility(android.view.View.VISIBLE);
        new CleanTask(task.booster).execute(new String[]{""});
        task.booster.floatView.setOnClickListener(null);

    }
}
