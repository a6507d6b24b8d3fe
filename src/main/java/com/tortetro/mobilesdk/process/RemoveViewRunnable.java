/*
 * Auto-removal posted by AnimateTask after the count-up; it does nothing once a tap set
 * userClicked, leaving removal to the cleanup flow. Errors are only printed.
 */
package com.tortetro.mobilesdk.process;

final class RemoveViewRunnable implements Runnable {

    private ProcessBooster.AnimateTask task;

    RemoveViewRunnable(ProcessBooster.AnimateTask t) {
        task = t;
    }

    @Override
    public void run() {
        if (!task.booster.userClicked) {
            try {
                if (task.booster.mWindowManager != null && task.booster.floatView != null) {
                    task.booster.mWindowManager.removeViewImmediate(task.booster.floatView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
