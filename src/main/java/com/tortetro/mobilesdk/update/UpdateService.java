/*
 * Checks a server for a newer build of the host app and, when asked, downloads it. It prefers a
 * binary patch against the installed APK and falls back to the full package. onCreate sends a
 * signed request, picks the response row that matches this package, and publishes the result
 * through UpdateDialog's static fields updateModel, dialogType and apkFile; it stops the service
 * whenever there is nothing to do. A later start with the download action builds an ongoing
 * notification and runs DownloadTask. That task's background work reports progress as small
 * Integer arrays, which onProgressUpdate turns into notification updates. Every notification uses
 * id 1, so each stage replaces the previous one and onTaskRemoved can clear whichever is showing.
 */
package com.tortetro.mobilesdk.update;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cundong.utils.PatchUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.aas.logic.SignedRequestParams;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unbound service that runs from the check in onCreate until a stopSelf call on the no-update or
 * failure paths; when an update exists it stays alive waiting for a download start.
 */
public class UpdateService extends Service {
    private static String TAG = UpdateService.class
            .getSimpleName();
    /**
     * Action that onStartCommand requires before starting a download; any other start only gets
     * the default handling.
     */
    private static String DOWNLOAD_ACTION = "com.tortetro.download";
    /**
     * Set by the response handler to the first server row for this package and read by the
     * notification and download code. onStartCommand dereferences it, so a download start must
     * come after a successful check.
     */
    UpdateModel updateModel = null;
    /**
     * Computed once in the constructor; onCreate stops the service at once when external storage
     * was not mounted.
     */
    private boolean sdCardMounted = false;
    /**
     * Path of the installed APK. It serves as the base for patching and as the file whose MD5 is
     * compared with the server's pre-patch hash.
     */
    private String sourceApkPath;
    /**
     * Holds a downloaded diff only until it is applied; downloadUpdate deletes it right after
     * patching.
     */
    private String patchPath;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Stays null when the icon is not a BitmapDrawable; every use checks for null and then leaves
     * the icon view unset.
     */
    private Bitmap appIcon;
    String packageName;
    /**
     * Target of both the patched and the fully downloaded package, and also a cache across runs
     * that onCreate reuses when its hash still matches.
     */
    String apkPath;

    public UpdateService() {
        // Runs before onCreate, so the storage state is fixed for the service's whole life.
        String sdStatus = Environment.getExternalStorageState();
        sdCardMounted = sdStatus.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (!sdCardMounted) {
            stopSelf();
        } else {

            // getCacheDirectory always ends with a separator, so plain concatenation yields paths
            // like "<cacheDir>/update.apk".
            apkPath = getCacheDirectory() + "update.apk";
            patchPath = getCacheDirectory() + "update.patch";
            sourceApkPath = getApplicationContext().getPackageResourcePath();
            packageName = getPackageName();

            try {
                PackageManager pm = getPackageManager();
                // The installed versionCode is sent to the server as a decimal string.
                PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                String version = packageInfo.versionCode + "";
                Drawable appIconDrawable = pm.getApplicationIcon(packageName);
                if (appIconDrawable instanceof BitmapDrawable) {
                    appIcon = ((BitmapDrawable) appIconDrawable).getBitmap();
                }

                AsyncHttpClient httpClient = new AsyncHttpClient();
                SignedRequestParams params = new SignedRequestParams();
                params.addParam("cPackages", packageName);
                params.addParam("iVersioncodes", version);
                params.addParam("iPlatformId", SdkServerUtil.getPlatformId());
                params.addParam("cAppType", "1");
                // Runs after all four addParam calls, so whatever it derives covers every
                // parameter.
                params.fillSignedParams();
                Logger.d(TAG, "update data is " + params.toString());
                // The response arrives later in the handler below and onCreate returns first, so
                // whether the service stops is decided in these callbacks.
                httpClient.post("https://api.app1.store.example/store/platform/app/patch/list", params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            String responseStr = new String(response, "UTF-8");
                            Logger.d(TAG, responseStr);
                            JSONObject oResponse = new JSONObject(responseStr);

                            //json格式model对应表
                            JSONArray header = oResponse.getJSONObject("list").getJSONArray("header");
                            // Maps each column name to its position. For example, header
                            // ["cPackage","cMd5"] gives {cPackage=0, cMd5=1}, and
                            // createFromJsonArray receives this map with each data row.
                            HashMap<String, Integer> headerMap = new HashMap<String, Integer>();
                            for (int i = 0; i < header.length(); i++) {
                                headerMap.put(header.getString(i), i);
                            }
                            JSONArray data = oResponse.getJSONObject("list").getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONArray jApp = data.getJSONArray(i);
                                UpdateModel app = UpdateModel.createFromJsonArray(jApp, headerMap);
                                //检查是否更新
                                if (packageName.equals(app.getcPackage())) {
                                    updateModel = app;
                                    UpdateDialog.updateModel = updateModel;
                                    break;
                                }

                            }
                            //检查缓存中是否有新包
                            File apkFile = new File(apkPath);
                            // When an update is flagged, a cached update.apk whose MD5 matches the
                            // expected hash is reused through dialogType 1 with apkFile set.
                            // Otherwise dialogType 0 leaves the download to a later
                            // DOWNLOAD_ACTION start, and the service keeps running in both cases.
                            if (updateModel != null && updateModel.getcUpdate() == 1) {//有更新
                                if (apkFile.exists() && computeFileMd5(apkFile).equals(updateModel.getcMd5())) {
                                    //缓存中已有校验通过的新包
                                    UpdateDialog.dialogType = 1;
                                    UpdateDialog.apkFile = apkFile;
                                } else {
                                    UpdateDialog.dialogType = 0;
                                }
                            } else { //无更新
                                // 删除缓存文件
                                if (apkFile.exists()) {
                                    apkFile.delete();
                                }
                                stopSelf();
                            }

                        } catch (Exception e) {
                            // Any decoding, parsing or missing-key error ends the check without
                            // setting dialogType.
                            e.printStackTrace();
                            stopSelf();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A network or HTTP failure stops the service and leaves the UpdateDialog
                        // fields as they were.
                        stopSelf();
                    }
                });
            } catch (PackageManager.NameNotFoundException e) {
                // The lookup of this app's own package info failing also ends the service before
                // any request is sent.
                Logger.e(TAG, e.getMessage(), e);
                stopSelf();
            }

        }
    }

    /**
     * Repeats the signed check from onCreate with the same parsing and the same effects on
     * updateModel, the UpdateDialog fields, the cached package and stopSelf. It relies on
     * packageName and apkPath already being set by onCreate.
     */
    private void checkForUpdate() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            String version = packageInfo.versionCode + "";
            Drawable appIconDrawable = pm.getApplicationIcon(packageName);
            if (appIconDrawable instanceof BitmapDrawable) {
                appIcon = ((BitmapDrawable) appIconDrawable).getBitmap();
            }
            AsyncHttpClient httpClient = new AsyncHttpClient();
            SignedRequestParams params = new SignedRequestParams();
            params.addParam("cPackages", packageName);
            params.addParam("iVersioncodes", version);
            params.addParam("iPlatformId", SdkServerUtil.getPlatformId());
            params.addParam("cAppType", "1");
            params.fillSignedParams();
            Logger.d(TAG, "update data is " + params.toString());
            httpClient.post("https://api.app1.store.example/store/platform/app/patch/list", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String responseStr = new String(response, "UTF-8");
                        Logger.d(TAG, responseStr);
                        JSONObject oResponse = new JSONObject(responseStr);

                        //json格式model对应表
                        JSONArray header = oResponse.getJSONObject("list").getJSONArray("header");
                        HashMap<String, Integer> headerMap = new HashMap<String, Integer>();
                        for (int i = 0; i < header.length(); i++) {
                            headerMap.put(header.getString(i), i);
                        }
                        JSONArray data = oResponse.getJSONObject("list").getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONArray jApp = data.getJSONArray(i);
                            UpdateModel app = UpdateModel.createFromJsonArray(jApp, headerMap);
                            //检查是否更新
                            if (packageName.equals(app.getcPackage())) {
                                updateModel = app;
                                UpdateDialog.updateModel = updateModel;
                                break;
                            }

                        }
                        //检查缓存中是否有新包
                        File apkFile = new File(apkPath);
                        if (updateModel != null && updateModel.getcUpdate() == 1) {//有更新
                            if (apkFile.exists() && computeFileMd5(apkFile).equals(updateModel.getcMd5())) {
                                //缓存中已有校验通过的新包
                                UpdateDialog.dialogType = 1;
                                UpdateDialog.apkFile = apkFile;
                            } else {
                                UpdateDialog.dialogType = 0;
                            }
                        } else { //无更新
                            // 删除缓存文件
                            if (apkFile.exists()) {
                                apkFile.delete();
                            }
                            stopSelf();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        stopSelf();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    stopSelf();
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e.getMessage(), e);
            stopSelf();
        }
    }

    private void stopSelfNow() {
        this.stopSelf();
    }

    /**
     * Returning null means the service cannot be bound and is driven only by start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action gets only the default behaviour; a download starts
        // only on DOWNLOAD_ACTION.
        if (intent == null || !DOWNLOAD_ACTION.equals(intent.getAction())) {
            return super.onStartCommand(intent, flags, startId);
        }

        // View IDs are resolved by name at runtime through DeviceInfo2 instead of generated R
        // constants.
        int notificationTitle = DeviceInfo2.getResId(this, "title", "id");
        int notificationContent = DeviceInfo2.getResId(this, "content_tv", "id");
        int notificationTime = DeviceInfo2.getResId(this, "time_tv", "id");

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int id = DeviceInfo2.getResId(this, "snail_notification_smail", "drawable");
        String tickerText = "开始下载";
        long when = System.currentTimeMillis();

        // FLAG_ONGOING_EVENT keeps the notification from being swiped away during the download. It
        // is not posted here: the task's first publishProgress leads to updateProgress, which
        // calls notify.
        notification = new Notification(id, tickerText, when);
        notification.flags = Notification.FLAG_ONGOING_EVENT; //设置通知为“正在运行”
        int layoutResId = DeviceInfo2.getLayoutResId(this, "snail_download_progress");
        RemoteViews rv = new RemoteViews(getPackageName(), layoutResId);  //通知栏显示的视图

        if (appIcon != null) {
            int nIcon = DeviceInfo2.getResId(this, "n_icon", "id");
            rv.setImageViewBitmap(nIcon, appIcon);
        }
        // Needs updateModel from a completed check; a start before that has no model to read.
        rv.setTextViewText(notificationTitle, updateModel.getsAppName());
        rv.setTextViewText(notificationContent, "准备下载中...");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        rv.setTextViewText(notificationTime, sdf.format(new Date()));
        notification.contentView = rv;

        Intent openIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        // DownloadTask does the network and file work off the main thread and reports back on it;
        // the string argument is not read.
        new DownloadTask().execute("");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTaskRemoved(Intent rootIntent) {
        // notificationManager is set only once a download notification has been built. Cancelling
        // id 1 removes the progress or result notification when the app's task is removed.
        if (notificationManager != null) {
            notificationManager.cancel(1);
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Builds the same ongoing progress notification as onStartCommand into the notification field
     * without posting it. updateProgress must follow to show it, and updateModel must already be
     * set.
     */
    private void showDownloadNotification() {

        int notificationTitle = DeviceInfo2.getResId(this, "title", "id");
        int notificationContent = DeviceInfo2.getResId(this, "content_tv", "id");
        int notificationTime = DeviceInfo2.getResId(this, "time_tv", "id");

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int id = DeviceInfo2.getResId(this, "snail_notification_smail", "drawable");
        String tickerText = "开始下载";
        long when = System.currentTimeMillis();

        notification = new Notification(id, tickerText, when);
        notification.flags = Notification.FLAG_ONGOING_EVENT; //设置通知为“正在运行”
        int layoutResId = DeviceInfo2.getLayoutResId(this, "snail_download_progress");
        RemoteViews rv = new RemoteViews(getPackageName(), layoutResId);  //通知栏显示的视图

        if (appIcon != null) {
            int nIcon = DeviceInfo2.getResId(this, "n_icon", "id");
            rv.setImageViewBitmap(nIcon, appIcon);
        }
        rv.setTextViewText(notificationTitle, updateModel.getsAppName());
        rv.setTextViewText(notificationContent, "准备下载中...");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        rv.setTextViewText(notificationTime, sdf.format(new Date()));
        notification.contentView = rv;

        Intent intent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
    }

    /**
     * Writes the percentage into the "pt" text and the "pb" bar (max 100), then reposts id 1. At 0
     * the bar is indeterminate because no bytes have arrived yet. Needs notification and
     * notificationManager from onStartCommand.
     */
    private void updateProgress(int progress) {

        int notificationProgressText = DeviceInfo2.getResId(this, "pt", "id");
        int notificationProgressBar = DeviceInfo2.getResId(this, "pb", "id");
        notification.contentView.setTextViewText(notificationProgressText, progress + "%");
        notification.contentView.setProgressBar(notificationProgressBar, 100, progress, progress == 0 ? true : false);
        notificationManager.notify(1, notification);
    }

    /**
     * Runs on the main thread with the task's result. It accepts the file only if it is non-null,
     * its path ends in "apk" and its MD5 equals the server's full-package hash. On success it
     * publishes the file to UpdateDialog and replaces the progress notification with one that
     * opens the installer.
     */
    private void onDownloadComplete(File result) {

        int id = DeviceInfo2.getResId(this, "snail_notification_smail", "drawable");
        int notificationTitle = DeviceInfo2.getResId(this, "title", "id");
        int notificationContent = DeviceInfo2.getResId(this, "content_tv", "id");
        int notificationTime = DeviceInfo2.getResId(this, "time_tv", "id");
        int notificationProgressText = DeviceInfo2.getResId(this, "pt", "id");
        int notificationProgressBar = DeviceInfo2.getResId(this, "pb", "id");
        if (result != null && result.toString().endsWith("apk") && computeFileMd5(result).equals(updateModel.getcMd5())) {

            UpdateDialog.dialogType = 1;
            UpdateDialog.apkFile = result;
            // the installer reads the package from here
            result.setReadable(true, false);

            // The ongoing notification is cancelled first. The replacement uses FLAG_AUTO_CANCEL,
            // so it disappears once tapped.
            notificationManager.cancel(1);

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String tickerText = "下载完成";
            long when = System.currentTimeMillis();
            notification = new Notification(id, tickerText, when); //通知栏显示所用到的图标
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            int layoutResId = DeviceInfo2.getLayoutResId(this, "snail_download_progress");
            RemoteViews rv = new RemoteViews(getPackageName(), layoutResId);

            if (appIcon != null) {
                int imageNIcon = DeviceInfo2.getResId(this, "n_icon", "id");
                rv.setImageViewBitmap(imageNIcon, appIcon);
            }
            rv.setTextViewText(notificationTitle, updateModel.getsAppName());
            rv.setTextViewText(notificationContent, "下载已完成，请点击安装");
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            rv.setTextViewText(notificationTime, sdf.format(new Date()));
            rv.setViewVisibility(notificationProgressText, View.GONE);
            rv.setViewVisibility(notificationProgressBar, View.GONE);
            notification.contentView = rv;
            // ACTION_VIEW with the APK MIME type on a file URI hands the package to the system
            // installer when the notification is tapped.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(result);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            //因为使用startActivity需要非activity的类使用，所以设定新任务.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.audioStreamType = Notification.STREAM_DEFAULT;
            notification.contentIntent = contentIntent;
            notificationManager.notify(1, notification);
            Toast.makeText(this.getApplicationContext(), "下载已完成，您可以点击通知栏或重启应用进行安装。", Toast.LENGTH_SHORT).show();
        } else {
            //显示结果
            notificationManager.cancel(1);
            // A null result, an unexpected path or a hash mismatch all end in this same
            // auto-cancelling error notification on id 1.
            String errorMsg = "网络发生错误，已经取消下载,请重新下载";
            Notification n = new Notification(id, errorMsg, 0);
            n.setLatestEventInfo(getBaseContext(), updateModel.getsAppName(), errorMsg, null);
            n.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(1, n);
        }
    }

    /**
     * Maps a null hash to "" so callers can chain equals directly, as in
     * computeFileMd5(f).equals(expected).
     */
    static String computeFileMd5(File f) {
        String md5 = Md5Utils.hashFile(f);
        return md5 == null ? "" : md5;
    }

    private String getCacheDirectory() {
        String cacheDirPath;
        // the app's own storage: other apps may write the external cache, between the MD5 check and the install
        File cacheDir = getCacheDir();
        // Both branches return a path ending in a separator, which the file-name concatenation in
        // onCreate depends on.
        if (cacheDir == null) {
            cacheDirPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/cache/";
        } else {
            cacheDirPath = cacheDir.getPath() + File.separator;

        }
        return cacheDirPath;
    }

    /**
     * Raw AsyncTask: doInBackground runs on a worker thread, while onProgressUpdate and
     * onPostExecute run on the main thread. Progress messages are Integer arrays: {p} is a
     * percentage, {0,-2} starts a full download, {0,-1} starts a patch download, and {100,-1}
     * means the patch has arrived and is being checked.
     */
    final class DownloadTask extends AsyncTask {


        @Override
        protected Object doInBackground(Object... params) {
            // This first message makes updateProgress post the notification with an indeterminate
            // bar before any network work begins.
            this.publishProgress(new Integer[]{0});
            File result = downloadUpdate();

            return result;
        }

        /**
         * Returns the verified patched APK, otherwise whatever a full download yields, or null
         * when the model's update flag is not 1.
         */
        private File downloadUpdate() {


            int iUpdate = 0;
            File result = null;

            iUpdate = updateModel.getcUpdate();
            if (iUpdate == 1) {
                String curAppFilePath = sourceApkPath;
                File curApkFile = new File(curAppFilePath);
                String curMd5 = computeFileMd5(curApkFile);

                // A patch is tried only when the server offers one and the installed APK hashes to
                // cPreMd5, meaning the diff was built against exactly this file.
                if (updateModel.getcPatch() == 1 && updateModel.getcPreMd5().equals(curMd5)) {
                    File diffFile = downloadFile(updateModel.getcDiffUrl(), patchPath);
                    // Switches the notification to its verifying state while the diff is checked
                    // and applied.
                    publishProgress(new Integer[]{100, -1});
                    //差分包下载完毕去校验他的md5
                    if (updateModel.getcDiffMd5().equals(computeFileMd5(diffFile))) {
                        // Builds apkPath from the installed APK plus the diff. The diff is deleted
                        // whatever the outcome, and the output is kept only with return code 0 and
                        // a matching full-package hash.
                        int patchRet = PatchUtils.patch(curAppFilePath, apkPath, patchPath);
                        File f = new File(apkPath);
                        File patch = new File(patchPath);
                        patch.delete();
                        if (patchRet == 0 && computeFileMd5(f).equals(updateModel.getcMd5())) {
                            result = new File(apkPath);
                        }
                    } else {
                        // The toast is posted to the main looper because this method runs on the
                        // worker thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                DeviceInfo2.showToast("差分包下载错误，即将重新下载安装文件");
                            }
                        });
                    }
                }
                // A patch step that failed or was skipped leaves result null, which triggers a
                // full download into the same apkPath.
                if (result == null) {
                    result = downloadFile(updateModel.getcDownloadUrl(), apkPath);
                }
            }
            return result;
        }

        /**
         * Streams the URL into savePath. It returns null for an empty URL, a non-200 status or an
         * IOException, and otherwise returns the saved file, whose contents onDownloadComplete
         * still checks by hash.
         */
        private File downloadFile(String updateUrl, String savePath) {
            if (updateUrl.equals("")) {
                return null;
            }
            Logger.d(TAG, "updateUrl:" + updateUrl);

            //显示开始
            if (updateUrl.endsWith(".apk")) {//apk的下载用户可知
                //-2 代表下载全量安装包
                publishProgress(new Integer[]{0, -2});
            } else {
                //-1 代表下载增量更新包
                publishProgress(new Integer[]{0, -1});
            }

            InputStream is = null;
            FileOutputStream fos = null;
            try {
                File f = new File(savePath);
                // Creates the cache directory on first use so the FileOutputStream can open.
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                fos = new FileOutputStream(savePath);

                //开始下载数据
                HttpParams httpParameters = new BasicHttpParams();
                // Sets the protocol version to HTTP/1.1 on the client parameters before the
                // request is built.
                httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1); //此语句用于指定http协议版本(默认好像为1.0)
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpGet get = new HttpGet(updateUrl);

                HttpResponse response = client.execute(get);

                if (response != null && response.getStatusLine().getStatusCode() == 200) {

                    is = response.getEntity().getContent();
                    byte[] b = new byte[4096];
                    int readLength;
                    long total = 0;
                    // 文件大小
                    long length = (int) response.getEntity().getContentLength();
                    long currentLength = 0;
                    int readProgress = -1;
                    int lastProgress = 0;
                    while ((readLength = is.read(b)) != -1) {

                        total += readLength;
                        currentLength = total;
                        //计算当前百分比
                        readProgress = (int) (currentLength * 100 / length);
                        //如果读取的百分比不一样
                        if (lastProgress != readProgress && lastProgress < readProgress) {
                            publishProgress(new Integer[]{readProgress});
                        }
                        fos.write(b, 0, readLength);
                        lastProgress = readProgress;
                    }

                } else {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {

                // Errors on close are ignored; the return value was already decided above.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
            }
            return new File(savePath);
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            // The cast holds because doInBackground returns a File or null.
            File result = (File) object;
            onDownloadComplete(result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            if (values == null || values.length == 0) {
                return;
            }
            // The cast holds because every publishProgress call passes an Integer[] as the varargs
            // array itself.
            Integer[] progressList = (Integer[]) values;
            if (progressList.length == 2) {
                int notificationContent = DeviceInfo2.getResId(UpdateService.this, "content_tv", "id");
                int notificationProgressText = DeviceInfo2.getResId(UpdateService.this, "pt", "id");
                int notificationProgressBar = DeviceInfo2.getResId(UpdateService.this, "pb", "id");
                notification.contentView.setViewVisibility(notificationProgressText, View.VISIBLE);
                notification.contentView.setViewVisibility(notificationProgressBar, View.VISIBLE);

                // Patch messages: 0 sets the patch text and falls through to updateProgress(0).
                // 100 shows the verifying text, hides the bar, posts directly and returns, so no
                // percentage is shown again.
                if (progressList[1] == -1) {
                    if (progressList[0] == 0) {
                        notification.contentView.setTextViewText(notificationContent, "正在下载增量更新包");
                    } else if (progressList[0] == 100) {
                        notification.contentView.setTextViewText(notificationContent, "正在验证...");
                        notification.contentView.setViewVisibility(notificationProgressText, View.GONE);
                        notification.contentView.setViewVisibility(notificationProgressBar, View.GONE);
                        notificationManager.notify(1, notification);
                        return;
                    }
                } else if (progressList[1] == -2) {
                    notification.contentView.setTextViewText(notificationContent, "正在下载中...");
                }
            }
            // Every message except the verifying one ends here, with element 0 as the percentage.
            int percent = progressList[0];
            updateProgress(percent);
        }
    }
}
