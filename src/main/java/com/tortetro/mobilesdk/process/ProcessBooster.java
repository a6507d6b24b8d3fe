/*
 * Shows a small floating window at the bottom centre of the screen that animates the device's
 * used-memory percentage and, when tapped, kills background processes and shows the new figure.
 * The constructor loads process lists and builds the window; AnimateTask counts the shown number
 * up to the measured percentage, then arms a three-second removal and a click listener. A tap
 * hands off to CleanTask, which runs getProcessItems and killProcesses in the background. The view
 * fields and userClicked are package-visible so those helper classes can read and change them
 * directly.
 */
package com.tortetro.mobilesdk.process;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 小悬浮窗管理类
 */
public class ProcessBooster {

    private static final String TAG = ProcessBooster.class.getCanonicalName();
    Context context;
    WindowManager mWindowManager;
    View floatView;
    View quickButton;
    View fanView;
    TextView dataText;
    TextView tipText;
    /**
     * Percentage the animation ends at, measured once in showFloatView.
     */
    int targetPercent;
    /**
     * Value shown so far; AnimateTask raises it on its background thread toward targetPercent.
     */
    int currentPercent;
    /**
     * Removes the floating window; CleanTask posts it three seconds after showing the cleanup
     * result. Exceptions from removal, such as when the view is no longer attached, are only
     * printed.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (mWindowManager != null && floatView != null) {
                    mWindowManager.removeViewImmediate(floatView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private List<ActivityManager.RunningAppProcessInfo> runningPs;
    private ActivityManager activeManager;
    /**
     * Reused by every memory query; each getter refills it before reading.
     */
    private ActivityManager.MemoryInfo mi;

    /**
     * Any exception during setup, including from showing the window, is logged and swallowed,
     * leaving a partly built booster whose later fields may still be null.
     */
    public ProcessBooster(Context context) {
        try {
            this.context = context;
            ProcessListLoader.loadProcessLists(context);
            activeManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            mi = new ActivityManager.MemoryInfo();
            showFloatView();
        } catch (Exception e) {
            Logger.w(TAG, "ProcessUtil start error");
            Logger.w(TAG, e);
        }
    }

    /**
     * show float window view
     */
    private void showFloatView() {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutParams wmParams = new LayoutParams();

        // A 56 dp square; the height copies the width in pixels.
        wmParams.width = DeviceInfo2.dip2px(context, 56.0f);
        wmParams.height = wmParams.width;

        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.type = LayoutParams.TYPE_APPLICATION;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE  // 不能抢占聚焦点
                | LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // Centred horizontally and placed one view height above the bottom edge; e.g. a 1080 px
        // wide screen with a 168 px view gives x = 456.
        wmParams.x = (screenWidth - wmParams.width) / 2;
        wmParams.y = screenHeight - wmParams.width;

        floatView = LayoutInflater.from(context).inflate(DeviceInfo2.getLayoutResId(context, "snail_quicken_layout"),
                null);
        quickButton = floatView.findViewById(DeviceInfo2.getResId(context, "snail_quick_btn", "id"));
        fanView = floatView.findViewById(DeviceInfo2.getResId(context, "snail_quicken_fan", "id"));
        dataText = (TextView) floatView.findViewById(DeviceInfo2.getResId(context, "snail_quicken_data", "id"));
        tipText = (TextView) floatView.findViewById(DeviceInfo2.getResId(context, "snail_quicked_tip", "id"));

        long availMemory = getAvailMemory();
        long totalMemory = getTotalMemory();
        // Integer division truncates; e.g. 1.5 GiB free of 4 GiB gives 37 free, so 63 used. A
        // total of zero would throw ArithmeticException, which the constructor catches.
        targetPercent = 100 - (int) ((availMemory * 100) / totalMemory);
        // The display starts at 0 and is coloured for that value; the animation then raises it.
        currentPercent = 0;
        if (currentPercent >= 75) {
            floatView.setBackgroundResource(DeviceInfo2.getDrawableResId(context, "snail_quicken_red_bg"));
        } else {
            floatView.setBackgroundResource(DeviceInfo2.getDrawableResId(context, "snail_quicken_green_bg"));
        }
        dataText.setText(String.valueOf(currentPercent));
        mWindowManager.addView(floatView, wmParams);

        // The string argument is never read by the task.
        new AnimateTask().execute(new String[]{""});
    }

    private void startCleanTask() {
        new CleanTask(this).execute(new String[]{""});
    }

    /**
     * Builds one RunningProcess per kept package of each running process, skipping whole processes
     * that ImportantProcessChecker flags, then sorts by importance. Packages whose info cannot be
     * found are skipped with a printed stack trace. The result also replaces the processList
     * field.
     */
    private List<RunningProcess> collectProcesses() {

        runningPs = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        processList = new ArrayList<RunningProcess>();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getApplicationContext().getPackageManager();
        runningPs = am.getRunningAppProcesses();

        for (int i = 0; i < runningPs.size(); i++) {
            for (int j = 0; j < runningPs.get(i).pkgList.length; j++) {
                RunningProcess rp = new RunningProcess();
                try {
                    String processName = runningPs.get(i).processName;
                    if (ImportantProcessChecker.isImportant(processName)) {
                        Logger.d(TAG, "important processName：" + processName + "appname："
                                + pm.getApplicationLabel(pm.getApplicationInfo(runningPs.get(i).pkgList[0], PackageManager.GET_META_DATA)));
                        // Leaves the package loop, so no package of an important process is
                        // collected.
                        break;
                    }
                    // A single-package process is kept as is; in a shared process only packages
                    // whose name starts with the process name are kept, e.g. in process com.a,
                    // package com.a.x is kept and com.b is not.
                    if (runningPs.get(i).pkgList.length == 1) {
                        rp.setAppName(
                                "" + pm.getApplicationLabel(pm.getApplicationInfo(runningPs.get(i).pkgList[0], PackageManager.GET_META_DATA)));
                        rp.setIcon(pm.getApplicationIcon(pm.getApplicationInfo(runningPs.get(i).pkgList[0], PackageManager.GET_META_DATA)));
                        rp.setPid(runningPs.get(i).pid);
                        rp.setPackageName(runningPs.get(i).pkgList[0]);
                        rp.setImportance(runningPs.get(i).importance);
                        processList.add(rp);

                    } else {

                        if (runningPs.get(i).pkgList[j].startsWith(runningPs.get(i).processName)) {
                            rp.setAppName(
                                    "" + pm.getApplicationLabel(pm.getApplicationInfo(runningPs.get(i).pkgList[j], PackageManager.GET_META_DATA)));
                            rp.setIcon(pm.getApplicationIcon(pm.getApplicationInfo(runningPs.get(i).pkgList[j], PackageManager.GET_META_DATA)));
                            rp.setPid(runningPs.get(i).pid);
                            rp.setPackageName(runningPs.get(i).pkgList[j]);
                            rp.setImportance(runningPs.get(i).importance);
                            processList.add(rp);

                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Bubble sort into descending importance value, so larger values such as IMPORTANCE_EMPTY
        // come first; the strict comparison keeps equal values in their original order.
        for (int i = 0; i < processList.size(); i++) {
            for (int j = 0; j < processList.size() - i - 1; j++) {
                if (processList.get(j).getImportance() < processList.get(j + 1).getImportance()) {
                    RunningProcess first = processList.get(j);
                    RunningProcess second = processList.get(j + 1);
                    processList.set(j, second);
                    processList.set(j + 1, first);
                }
            }
        }

        return processList;
    }

    /**
     * Turns the collected processes into ProcessInfo items. The foreground flag marks a kill
     * candidate: it is true only for packages PackageKillFilter allows whose importance is
     * service, background or empty. Memory goes into the timestamp field and CPU usage, as a
     * percentage string, into the package name field; killProcesses logs them under those
     * meanings.
     */
    public final List<ProcessInfo> getProcessItems() {
        List<ProcessInfo> outList = new ArrayList<ProcessInfo>();

        List<RunningProcess> processes = collectProcesses();
        ProcStatReader procStats = new ProcStatReader();
        for (RunningProcess ai : processes) {
            ProcessInfo item = new ProcessInfo();
            item.setIcon(ai.getIcon());
            if (PackageKillFilter.isKillable(ai.getPackageName(), this.context)) {
                if (ai.getImportance() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE || ai.getImportance() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND || ai.getImportance() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY) {
                    item.setForeground(true);
                } else {
                    item.setForeground(false);
                }

            } else {
                item.setForeground(false);
            }
            item.setTimestamp(ProcStatReader.getProcessMemory(ai.getPid()));
            item.setProcessName(ai.getPackageName());
            item.setPid(ai.getPid());
            item.setLabel(ai.getAppName());
            // E.g. a reading of 250 is stored as "2.5%".
            item.setPackageName(procStats.getCpuUsage(ai.getPid()) / 100.0 + "%");
            outList.add(item);
        }

        return outList;
    }

    /**
     * Kills each item whose foreground flag is set, passing the package name held in processName;
     * items go in list order, so the highest importance values first after the sort.
     */
    public final void killProcesses(List<ProcessInfo> items) {
        // killBackgroundProcesses exists from API 8; older releases use restartPackage instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            for (int n = 0; n < items.size(); n++) {
                if (items.get(n).getForeground() == true) {
                    Logger.d(TAG, "kill process" + items.get(n).getProcessName() + items.get(n).getLabel() + " memory:" + items.get(n).getTimestamp() + "::cpu:" + items.get(n).getPackageName());
                    activeManager.killBackgroundProcesses(items.get(n).getProcessName());
                }
            }

        } else {
            for (int n = 0; n < items.size(); n++) {
                if (items.get(n).getForeground() == true) {
                    Logger.d(TAG, "kill process" + items.get(n).getProcessName() + items.get(n).getLabel());
                    activeManager.restartPackage(items.get(n).getProcessName());
                }
            }

        }

    }

    /**
     * Refills the shared MemoryInfo and returns free memory in bytes.
     */
    public final long getAvailMemory() {// 获取android当前可用内存大小
        activeManager.getMemoryInfo(mi);

        return mi.availMem;
    }

    @SuppressLint("NewApi")
    public final long getTotalMemory() {

        // MemoryInfo.totalMem exists from API 16; before that the kilobyte figure from
        // ProcStatReader is shifted left by 10, i.e. multiplied by 1024, to give bytes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            long m = ProcStatReader.getTotalMemoryKb() << 10;
            return m;
        } else {
            activeManager.getMemoryInfo(mi);
            return mi.totalMem;
        }


    }



    /**
     * Counts the displayed percentage up from currentPercent to targetPercent, publishing each
     * step to the UI thread, then arms the auto-removal and the tap handler.
     */
    final class AnimateTask extends AsyncTask {

        ProcessBooster booster;

        AnimateTask() {
            booster = ProcessBooster.this;
        }

        @Override
        protected final Object doInBackground(Object... objects) {
            return animateProgress();
        }

        @Override
        protected final void onPostExecute(Object result) {
            onPostExecute((Void) result);
        }

        @Override
        protected final void onProgressUpdate(Object... objects) {
            onProgressUpdate((Integer[]) objects);
        }

        private void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Removes the window three seconds later unless a tap has set userClicked by then.
            quickButton.postDelayed(new RemoveViewRunnable(this), 3000);
            // Taps are accepted only after the count-up has finished.
            floatView.setOnClickListener(new QuickenClickListener(this));
        }

        private void onProgressUpdate(Integer... progresses) {
            super.onProgressUpdate(progresses);
            // The colour follows the published value, as the text does; it turns red from 75 up.
            if (progresses[0] >= 75) {
                floatView.setBackgroundResource(DeviceInfo2.getDrawableResId(context, "snail_quicken_red_bg"));
            } else {
                floatView.setBackgroundResource(DeviceInfo2.getDrawableResId(context, "snail_quicken_green_bg"));
            }
            dataText.setText(String.valueOf(progresses[0]));

        }

        private Void animateProgress() {
            // Runs only while currentPercent is below targetPercent; steps of 6 are clamped at the
            // target, e.g. a target of 63 shows 6, 12, …, 60, 63, about 60 ms apart. A target of 0
            // or less publishes nothing.
            while (currentPercent <= targetPercent && currentPercent != targetPercent) {
                currentPercent += 6;
                if (currentPercent > targetPercent) {
                    currentPercent = targetPercent;
                }

                this.publishProgress(new Integer[]{currentPercent});
                try {
                    Thread.sleep(60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Set by QuickenClickListener; tells RemoveViewRunnable to leave the window for the cleanup
     * flow to remove.
     */
    boolean userClicked = false;

    /**
     * Last list built by collectProcesses, replaced on each call.
     */
    private List<RunningProcess> processList;
}
