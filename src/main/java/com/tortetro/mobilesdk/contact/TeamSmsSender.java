/*
 * Sends one text to each contact in a list, one message at a time, through a shared singleton.
 * sendToAll keeps the application context and registers a receiver for the sent-result broadcast.
 * It then queues the contacts, dropping any repeat of the same number and text, and starts the
 * queue. SendQueue sends the head item with a PendingIntent as its sent callback and arms a
 * 15-second timeout. SmsResultReceiver moves on to the next item when the result is OK, and aborts
 * the whole batch on a failure or a timeout. releaseWhenIdle either releases at once or marks the
 * release pending until the queue drains or aborts.
 */
package com.tortetro.mobilesdk.contact;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发送短信接口
 */
public final class TeamSmsSender {
    private static TeamSmsSender instance;

    private SendQueue queue = new SendQueue();
    /**
     * Set by releaseWhenIdle while messages are still queued. executeRelease acts on it, and
     * registerSmsReceiver clears it when a new batch starts.
     */
    private boolean releasePending = false;
    /**
     * Held by the outer instance and shared with SendQueue: registration creates it, and
     * releaseInstance unregisters it.
     */
    private SmsResultReceiver resultReceiver;

    private static final String TAG = "SendTeamSms";

    private TeamSmsSender() {
    }

    /**
     * Lazily creates the singleton. After releaseInstance clears it, the next call builds a fresh
     * instance with an empty queue.
     */
    public static synchronized TeamSmsSender getInstance() {
        if (instance == null) {
            instance = new TeamSmsSender();
        }
        return instance;
    }

    private void clearReleasePending() {
        releasePending = false;
        Logger2.d(TAG, "=========initRelease");
    }

    /**
     * 清除TeamSmsSender的示例，
     * 释放本单例资源
     */
    private static void releaseInstance() {
        if (instance != null) {
            instance.queue.unRegisterSmsReceiver();
            instance = null;
        }

        Logger2.d(TAG, "=========releaseInstance");
    }

    /**
     * 释放单例所占资源
     */
    public void releaseWhenIdle() {
        // items holds only messages not yet sent, because startSend removes each one before
        // sending it. So with only the last message in flight, the list is empty and the release
        // happens at once.
        if (queue.items != null && queue.items.size() > 0) {
            releasePending = true;
        } else {
            releaseInstance();
        }
    }

    /**
     * 发送短信
     *
     * @param contactListToSend 联系人列表
     * @param smsText           短信内容
     */
    public void sendToAll(
            ArrayList<HashMap<String, String>> contactListToSend,
            String smsText,
            Context context) {
        // initialize the queue
        if (queue.context == null) {
            // Only the first context is kept, as its application context, so the receiver
            // registration is not tied to the caller's Activity.
            queue.context = context.getApplicationContext();
        }
        // Registering also clears any pending release, so a new batch cancels a release requested
        // earlier.
        queue.registerSmsReceiver();

        // enqueue contacts
        for (HashMap<String, String> item : contactListToSend) {
            String phoneNum = item.get("item_phonenum");
            String name = item.get("item_name");
            SmsItem smsItem = new SmsItem(name, phoneNum, smsText);
            // A repeat of the same number and text is dropped.
            queue.enqueue(smsItem);
        }

        // send all sms
        queue.startSend();
    }

    final class SendQueue {
        private ArrayList<SmsItem> items = new ArrayList<SmsItem>();
        private SmsManager smsManager = SmsManager.getDefault();
        private Context context;
        /**
         * True while a message waits for its result. A second sendToAll during that time only adds
         * items, and they go out after the current one.
         */
        private boolean sending = false;

        // timeout
        private Handler handler = new Handler();
        /**
         * Aborts the batch if no result broadcast arrives within the 15-second window.
         */
        private Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                abort();
            }
        };

        // intentFilter
        private IntentFilter intentFilter;

        private void executeRelease() {
            Logger2.d(TAG, "sendSms ==begin==executeRelease");
            if (releasePending) {
                releaseInstance();
            }
        }

        /**
         * Compares only against messages still waiting. A number already sent, or in flight, with
         * the same text can therefore be queued again.
         */
        public void enqueue(SmsItem queueItem) {
            boolean isSame = false;
            for (SmsItem item : items) {
                if (item.isSameAs(queueItem)) {
                    isSame = true;
                }
            }
            if (!isSame) {
                items.add(queueItem);
            }
        }

        public void registerSmsReceiver() {
            // clear pending release state
            clearReleasePending();

            // The receiver is registered only when either the filter or the receiver is missing,
            // so repeated batches do not register it twice.
            if (intentFilter == null || resultReceiver == null) {
                intentFilter = new IntentFilter();
                intentFilter.addAction("com.snail.mobile.SEND_REG_SMS");
                resultReceiver = new SmsResultReceiver();
                this.context.registerReceiver(resultReceiver, intentFilter);
                Logger2.d(TAG, "sendSms ======registerSmsReceiver");
            }
        }

        public void startSend() {
            Logger2.d(TAG, "sendSms =====startSend");

            if (sending) {
                Logger2.d(TAG, "sendSms =====isSending");
                return;
            }

            // Takes the head item off the list before sending. sending stays true until a result,
            // a timeout or a skip calls continueSend or abort.
            if (items != null && items.size() > 0) {
                sending = true;
                SmsItem item = items.get(0);
                items.remove(0);

                String phoneNum = item.phoneNum;
                String name = item.name;
                String smsText = item.text;

                sendSms(phoneNum, name, smsText);
            } else {
                // no items left
                sending = false;
                Logger2.d(TAG, "sendSms =====startSend=====End");
                // release if need
                executeRelease();
            }
        }

        /**
         * Clears sending first, because startSend returns early while it is set.
         */
        public void continueSend() {
            sending = false;
            Logger2.d(TAG, "sendSms =====continueSend");
            startSend();
        }

        private void startTimeout() {
            // The Handler was created with the queue, so the timeout runs on the Looper of the
            // thread that built the singleton.
            handler.postDelayed(timeoutTask, 15000L);
        }

        public void cancelTimeout() {
            handler.removeCallbacks(timeoutTask);
        }

        /**
         * Drops every remaining message, not just the failed one, then releases only if a release
         * is pending.
         */
        public void abort() {
            cancelTimeout();
            sending = false;
            if (items != null && items.size() > 0) {
                items.clear();
            }
            executeRelease();
        }

        private void sendItem(SmsItem item) {
            String phoneNum = item.phoneNum;
            String name = item.name;
            String text = item.text;

            // check parameter
            if (TextUtils.isEmpty(phoneNum) ||
                    TextUtils.isEmpty(text)) {
                continueSend();
                return;
            }

            // send sms
            Intent sent = new Intent("com.snail.mobile.SEND_REG_SMS");
            sent.putExtra("key_num", phoneNum);
            sent.putExtra("key_name", name);

            PendingIntent pending = PendingIntent.getBroadcast(
                    context,
                    0,
                    sent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            smsManager.sendTextMessage(phoneNum, null, text, pending, null);

            // start timeout
            startTimeout();
        }

        /**
         * An item with an empty number or text is skipped straight to the next, without sending or
         * arming a timeout.
         */
        private void sendSms(String phoneNum, String name, String text) {
            // check parameter
            if (TextUtils.isEmpty(phoneNum)
                    || TextUtils.isEmpty(text)) {
                continueSend();
                return;
            }

            // send sms
            Intent sent = new Intent("com.snail.mobile.SEND_REG_SMS");
            sent.putExtra("key_num", phoneNum);
            sent.putExtra("key_name", name);

            // Every send uses the same action and request code 0, so FLAG_UPDATE_CURRENT swaps the
            // extras on one shared PendingIntent. Having one message in flight at a time keeps the
            // extras in the callback matched to that message.
            PendingIntent pending = PendingIntent.getBroadcast(
                    context,
                    0,
                    sent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Only a sent callback is given and no delivery callback, so the result reports the
            // sending step only.
            smsManager.sendTextMessage(phoneNum, null, text, pending, null);

            // start timeout
            startTimeout();
        }

        public void unRegisterSmsReceiver() {
            Logger2.d(TAG, "sendSms =====unRegisterSmsReceiver ===begin");
            // Unregistering a receiver that is not registered throws, so the exception is caught
            // and logged instead of propagating.
            try {
                if (resultReceiver != null
                        && context != null) {
                    context.unregisterReceiver(resultReceiver);
                    Logger2.d(TAG, "sendSms ===do===unRegisterSmsReceiver");
                }
            } catch (Exception e) {
                Logger.w(TAG, "unRegisterSmsReceiver has exception");
                Logger.w(TAG, e);
            }
        }
    }

    final class SmsItem {
        private String name;
        private String phoneNum;
        private String text;

        public SmsItem(String name, String phoneNum, String text) {
            this.name = name;
            this.phoneNum = phoneNum;
            this.text = text;
        }

        /**
         * Two items match on phone number and text alone, ignoring name. TextUtils.equals treats
         * two null values as equal.
         */
        public boolean isSameAs(SmsItem queueItem) {
            boolean isSame = false;

            if (TextUtils.equals(this.phoneNum, queueItem.phoneNum)
                    && TextUtils.equals(this.text, queueItem.text)) {
                isSame = true;
            }

            return isSame;
        }
    }

    final class SmsResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The timeout is cancelled before the action is checked, so any broadcast reaching
            // this receiver stops it.
            queue.cancelTimeout();

            if ("com.snail.mobile.SEND_REG_SMS".equals(intent.getAction())) {
                String phoneNum = intent.getStringExtra("key_num");
                String name = intent.getStringExtra("key_name");
                Logger2.d(TAG, "callback phoneNum is " + phoneNum);
                Logger2.d(TAG, "callback name is " + name);
                Logger.d(TAG, "send sms callback code is " + getResultCode());

                // The result code comes from the sent PendingIntent. RESULT_OK moves to the next
                // contact, and any other code ends the batch through abort.
                if (getResultCode() == Activity.RESULT_OK) {
                    DeviceInfo2.showToast(name + " 短信已发送成功");
                    queue.continueSend();
                } else {
                    DeviceInfo2.showToast(name + " 短信发送失败");
                    queue.abort();
                }
            }
        }
    }
}
