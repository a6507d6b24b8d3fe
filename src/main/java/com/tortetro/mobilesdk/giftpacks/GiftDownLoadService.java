/*
 * Downloads an APK when started with the download action and a url extra. The file goes to the
 * app's external cache directory, and the download runs in an AsyncTask while an ongoing
 * notification shows progress. Afterwards that notification is replaced by a tap-to-install or
 * failure notice, all under notification id 1. Download start (0), completion (1) and install (2)
 * are posted to a server. A package-added receiver, registered in onCreate and unregistered in
 * onDestroy, reports the install and stops the service when one fixed package appears. The
 * downloadTask field allows only one download at a time.
 */
package com.tortetro.mobilesdk.giftpacks;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class GiftDownLoadService extends Service {
    /**
     * Read once when the service object is created, so a later change in storage state is not seen
     * by this instance.
     */
    private boolean isStorageMounted = Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED);
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Shared between onStartCommand and the background task; it is set before the task is
     * executed.
     */
    private String url;
    private PackageAddedReceiver packageReceiver;

    private static String URL_KEY = "url";
    private final static String ACTION_DOWNLOAD = "com.tortetro.giftdownload";

    @Override
    public void onCreate() {
        super.onCreate();
        this.packageReceiver = new PackageAddedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED broadcasts carry a package: data URI, and an intent with data does
        // not match a filter that lists no data scheme.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    /**
     * Non-null exactly while a download is in flight; onStartCommand checks it to refuse a second
     * download.
     */
    private DownloadTask downloadTask;

    @Override
    public int onStartCommand(Intent intent, final int flags, final int startId) {
        // A null intent (a system restart), another action, or a start while downloading is
        // ignored without stopping the service.
        if (intent != null && downloadTask == null && ACTION_DOWNLOAD.equals(intent.getAction())) {
            url = intent.getStringExtra(URL_KEY);
            // The service stops itself only when the url extra is empty or external storage was
            // not mounted.
            if (!TextUtils.isEmpty(url) && isStorageMounted) {
                // The notification must exist before the task starts, because updateProgress and
                // notifyDownloadResult use the notification fields without null checks.
                createNotification();
                downloadTask = new DownloadTask();
                downloadTask.execute(new String[]{""});
                // Status 0 is reported as soon as the task is launched, before any bytes arrive.
                reportDownloadStatus(0);
            } else {
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void createNotification() {
        int titleID = DeviceInfo2.getResId(this, "title", "id");

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int iconId = DeviceInfo2.getResId(this, "snail_notification_smail", "drawable");
        notification = new Notification(iconId, "开始下载", System.currentTimeMillis());
        // FLAG_ONGOING_EVENT keeps the progress notification from being swiped away while the
        // download runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        RemoteViews contentView = new RemoteViews(getPackageName(),
                DeviceInfo2.getLayoutResId(this, "snail_download_progress"));
        contentView.setTextViewText(titleID, String.format("正在下载%s", "免商店"));
        notification.contentView = contentView;

        Intent openIntent = new Intent();
        notification.contentIntent = PendingIntent.getActivity(this, 0, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Each call reposts under id 1, replacing the previous state; for 42 the text shows "42%" and
     * the bar 42 of 100.
     */
    private void updateProgress(int currentProgress) {
        int progressId = DeviceInfo2.getResId(this, "pt", "id");
        int progressBarId = DeviceInfo2.getResId(this, "pb", "id");
        notification.contentView.setTextViewText(progressId, new StringBuilder(String.valueOf(currentProgress)).append("%").toString());
        notification.contentView.setProgressBar(progressBarId, 100, currentProgress, false);
        int DOWNLOAD_NOTIFICATION_ID = 1;
        notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, notification);
    }

    /**
     * 下载apk完成后的提示
     *
     * @param file
     */
    private void notifyDownloadResult(File file) {
        int icId = DeviceInfo2.getResId(this, "snail_notification_smail", "drawable");

        // Success is judged only by a non-null file whose path ends in "apk"; downloadFile returns
        // null on every failure path.
        if (file != null && file.toString().endsWith("apk")) { // 下载成功
            reportDownloadStatus(1);
            int DOWNLOAD_NOTIFICATION_ID = 1;
            // The progress notification is cancelled before the finished one is posted under the
            // same id 1.
            notificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
            Notification finishNotification = new Notification();
            finishNotification.flags = Notification.FLAG_AUTO_CANCEL;
            finishNotification.icon = icId;
            finishNotification.tickerText = "免商店";
            // 点击通知开始安装
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A file URI with the APK MIME type makes a tap open the package installer.
            // FLAG_ACTIVITY_NEW_TASK is needed because the start does not come from an activity.
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            finishNotification.defaults = Notification.DEFAULT_SOUND;
            finishNotification.audioStreamType = Notification.STREAM_DEFAULT;
            finishNotification.setLatestEventInfo(getBaseContext(), "免商店",
                    "下载已完成，请点击安装", contentIntent);
            notificationManager.notify(1, finishNotification);
            Toast.makeText(getApplicationContext(), "下载已完成，您可以点击通知栏进行安装。", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // On failure no status is reported and the service keeps running, so a new start
            // command can retry.
            int DOWNLOAD_NOTIFICATION_ID = 1;
            notificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
            Notification failNotification = new Notification(icId,
                    "网络发生错误，已经取消下载,请重新下载", 0L);
            failNotification.setLatestEventInfo(getBaseContext(), "免商店",
                    "网络发生错误，已经取消下载,请重新下载", null);
            failNotification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, failNotification);
        }
    }

    /**
     * doInBackground runs on a worker thread; onProgressUpdate and onPostExecute run on the main
     * thread, where the notification is touched.
     */
    final class DownloadTask extends AsyncTask<Object, Integer, File> {
        @Override
        protected File doInBackground(Object... objects) {
            // The target name is fixed, so each download overwrites the previous freestore.apk in
            // the cache directory.
            return downloadFile(url, getCacheDirPath() + "freestore.apk");
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // Cleared before the result is shown so that the next start command can begin a new
            // download.
            downloadTask = null;
            notifyDownloadResult(file);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values != null && values.length != 0) {
                updateProgress(values[0]);
            }

        }

        private File downloadFile(String url, String fileName) {
            File file = null;
            FileOutputStream fos = null;
            InputStream is = null;
            int down_step = 0;// 提示step
            if (!url.equals("")) {
                try {
                    file = new File(fileName);
                    // The output file is created or truncated before the request is sent; on a
                    // non-200 status the empty file stays and null is returned.
                    fos = new FileOutputStream(file);

                    HttpParams params = new BasicHttpParams();
                    params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
                    HttpClient client = new DefaultHttpClient(params);
                    HttpGet get = new HttpGet(url);
                    HttpResponse response = client.execute(get);
                    if (response != null
                            && response.getStatusLine().getStatusCode() == 200) {
                        is = response.getEntity().getContent();
                        long totle = response.getEntity().getContentLength();

                        int len = 0;
                        byte[] buff = new byte[4096];
                        int cur = 0;
                        while ((len = is.read(buff)) != -1) {
                            cur += len;
                            // Percent of the advertised length; for example, 300,000 of 1,000,000
                            // bytes gives 30. The 100L keeps the multiplication in long so it
                            // cannot overflow int.
                            int count = (int) (cur * 100L / totle);
                            // Only even percentages above the last computed value are published.
                            // For example, if the count jumps from 29 to 31 nothing is sent, and
                            // 32 is sent on the next chunk, so there are at most about fifty
                            // updates.
                            if (count % 2 == 0 && count > down_step) {
                                publishProgress(count);
                            }
                            fos.write(buff, 0, len);
                            down_step = count;
                        }
                        // Returning from inside the try still runs the finally block, which closes
                        // both streams.
                        return file;
                    }

                } catch (IOException e) {
                    // After an IOException the partly written file is left on disk and null is
                    // returned.
                    e.printStackTrace();
                } finally {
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
            }
            return null;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate; leaving it registered past onDestroy would leak
        // the receiver.
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // notificationManager stays null until createNotification has run, meaning no download was
        // ever started.
        if (notificationManager != null) {
            // Only the notification under id 1 is removed when the task is swiped away; the
            // download task is not cancelled here.
            notificationManager.cancel(1);
        }
        super.onTaskRemoved(rootIntent);
    }

    private String getCacheDirPath() {
        // getExternalCacheDir can return null when storage is unavailable. Both branches end with
        // a separator so that appending the file name forms a valid path.
        File file = getExternalCacheDir();
        if (file != null) {
            return file.getPath() + File.separator;
        }
        return Environment.getExternalStorageDirectory()
                + "/Android/data/" + getPackageName() + "/cache/";
    }


    /**
     * 上报下载状态
     */
    private void reportDownloadStatus(int status) {
        // Fire-and-forget POST: a successful response body is only logged, and failures are
        // ignored.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("iAppId", "36"); // 应用id
        params.put("cImei", DeviceInfo2.getCIMEI(this)); // 手机imei号
        // The status values follow the inline codes: 0 at launch, 1 after a successful download, 2
        // from the package receiver.
        params.put("cStatus", String.valueOf(status)); // 0:开始下载，1：下载完成，2：安装完成
        params.put("iNetCate", getNetworkConnection(this)); // 网络类型，0:移动网络，1：wifi,2：其他
        params.put("iPlatformId", SdkServerUtil.getPlatformId()); // 平台id
        params.put("cChannel", SdkServerUtil.getChannel(this)); // 渠道id
        // Concatenating "" turns the app id into the string form the request parameters take.
        params.put("source", GameConfig.getInstance().getAppId() + "");
        client.post("http://api.gamestore.example/store/platform/app/user/download", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Logger.d("TAG", "downloadinfo  " + new String(responseBody, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable t) {
            }
        });

    }

    /**
     * 获取网络类型，0:移动网络，1：wifi,2：其他
     *
     * @param context
     */
    private static String getNetworkConnection(Context context) {
        try {
            // Mobile is checked before Wi-Fi, so "0" wins when both report connected. Any
            // exception, including a failed system-service lookup, falls through to "2".
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netWorkInfo != null
                    && netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return "0";
            } else {
                netWorkInfo = connManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (netWorkInfo != null
                        && netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return "1";
                }
            }
        } catch (Exception ex) {

        }

        return "2";
    }

    /**
     * 监听是否下载完成安装
     */
    final class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a package: URI the scheme-specific part is the package name; installs of every
            // other package are ignored.
            String pkg = intent.getData().getSchemeSpecificPart();
            if (pkg.equals("com.tortetro.cjg")) {
                reportDownloadStatus(2);
                // stopSelf leads to onDestroy, which unregisters this receiver, so the install is
                // reported at most once per service instance.
                stopSelf();
            }
        }
    }
}
