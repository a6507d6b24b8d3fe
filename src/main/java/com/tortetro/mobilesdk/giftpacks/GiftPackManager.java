/*
 * Singleton that loads gift-pack data for two pages: the fixed page 36 and the page set through
 * setPackId. For each page it decides, from server fields and a per-page shown counter kept in
 * PrefsStore, whether a popup is pending, and it builds the SDK's dialogs: a banner pager with a
 * gift list, a claim-result dialog showing the code, and an install prompt for the store app.
 * Loading is chained: setPackId fetches page 36, and that request, whether it succeeds or fails,
 * then fetches packId. Only the packId response sets dataLoaded, so showGiftDialog does nothing
 * until both requests finish. A claim goes from the list button through fetchAppSpree to
 * SpreeResultHandler, which may call fetchAppSpreeList and AppSpreeListHandler; both paths end in
 * showCodeDialog. The context and coverView stored by showGiftDialog are read by the other dialogs
 * and requests, and are cleared when the gift dialog is dismissed.
 */
package com.tortetro.mobilesdk.giftpacks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.giftpacks.util.GiftImageLoader;
import com.tortetro.mobilesdk.giftpacks.util.GiftPackUtils;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.PrefsStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public final class GiftPackManager {

    // 礼包数据更新时间缓存前缀，后面接上礼包页面id
    private final static String SNAIL_GIFT_UPDATE = "snailgiftupdate";
    // 此游戏被弹窗次数
    private final static String SNAIL_GIFT_TIMES = "snailgifttimes";

    /**
     * Created lazily by getInstance. clearInstance sets it back to null, so the next getInstance
     * builds a new manager and measures the screen again.
     */
    private static GiftPackManager instance;

    /**
     * Page id of the game's own gift list. It is used as the fetch page, as the suffix of that
     * page's counter key, and as iAppId in reportAdStat.
     */
    private int packId;
    /**
     * Parsed from the packId page. It stays null until that request succeeds.
     */
    private GiftPackInfo giftPack;
    /**
     * Parsed from page 36. It stays null until that request succeeds.
     */
    private GiftPackInfo freeGiftPack;

    /**
     * Set only by markReady, after the packId request ends in success, parse error or failure.
     * Nothing in this class resets it to false.
     */
    private boolean dataLoaded = false;
    /**
     * True only in portrait when 360dp is at least the screen width in pixels. It selects the
     * narrower dialog widths (304 instead of 344dp, 320 instead of 360dp) and a 136dp banner
     * height.
     */
    private boolean smallScreen = false;

    /**
     * The %s is filled with the page id, for example 36 or packId.
     */
    private static final String PACK_LIST_JSON_URL = "http://api.gamestore.example/cms/freestore/platform/activity/sdkPackage/sdkPackList_%s.json";
    private static final String FREESTORE_DOWNLOAD_URL = "http://dl.gamestore.example/store/FreeStore_2035.apk";
    private static final String FREESTORE_LINK = "tortetro://gofreestore.example/_test/go_end.html?type=4";
    /**
     * String.format inserts the jump URL as-is, without encoding, after the url parameter.
     */
    private static final String FREE_STORE_JUMP_URL_TEMPLATE = "tortetro://gofreestore.example/_test/go_end.html?type=7&url=%s";
    private static final String FREESTORE_STAT_URL = "http://api.gamestore.example/store/platform/app/ad/stat";

    /**
     * These resource names are resolved at runtime through DeviceInfo2.getResId instead of R
     * constants. Renaming a layout, id, style or drawable therefore means changing the matching
     * string here.
     */
    private static String adLayoutId = "snail_ad_layout";
    private static String giftViewPagerId = "snail_getgift_viewpager";
    private static String giftRadioGroupId = "snail_getgift_rg";
    private static String giftListId = "snail_gift_list";
    private static String giftCloseId = "snail_getgift_close";
    private static String getGiftCoverId = "snail_getgift_cover";
    private static String copyCodeId = "snail_copy_code";
    private static String cancelId = "snail_calcel";
    private static String installId = "snail_install";
    private static String giftCodeId = "snail_gift_code";
    private static String giftIconId = "snail_gift_icon";
    private static String gameNameId = "snail_game_name";
    private static String giftNameId = "snail_gift_name";
    private static String getGiftButtonId = "snail_get_gift";
    private static String getSuccessTextId = "snail_get_success_text";

    private static String getGiftDialogLayoutId = "snail_getgift_dialog";
    private static String installFreeStoreLayoutId = "snail_install_freestore";
    private static String getGiftSuccessLayoutId = "snail_getgift_success";
    private static String getGiftItemLayoutId = "snail_getgift_item";
    private static String radioButtonLayoutId = "snail_radiobutton";

    private static String dialogScaleStyleId = "showdialogscale";

    private static String dotDrawableName = "snail_dot";

    /**
     * Set on every showGiftDialog call and cleared when the gift dialog is dismissed.
     * showCodeDialog, the list adapter's click handling, fetchAppSpree and reportAdStat all read
     * it, so they depend on a gift dialog having been opened.
     */
    Context context;

    /**
     * 是否有弹窗等待显示
     */
    private boolean popup36Pending = false;
    /**
     * Same flag as popup36Pending, but for the packId page. Both are set by fetchPackList and
     * cleared only by setPackId.
     */
    private boolean popupPending = false;

    /**
     * Holds only the gift dialog; the code and install dialogs are local to their methods.
     * isDialogShowing uses it so a second gift dialog is not stacked on the first.
     */
    private Dialog dialog;

    /**
     * An overlay view inside the gift dialog layout. It is made visible while a code or install
     * dialog sits on top of the gift dialog and hidden again when that dialog is dismissed.
     */
    private View coverView;

    /**
     * Measures the screen once per instance. Any exception while reading the context or display
     * metrics leaves smallScreen false.
     */
    private GiftPackManager() {

        if (!GameConfig.getInstance().isLandscape()) {
            try {
                if (GiftPackUtils.dpToPx(360, GameConfig.getInstance().getContext()) >= GameConfig.getInstance().getContext().getResources().getDisplayMetrics().widthPixels) {
                    smallScreen = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static GiftPackManager getInstance() {
        if (instance == null) {
            instance = new GiftPackManager();
        }
        return instance;
    }

    /**
     * packId must be assigned before the fetch starts, because the page 36 handler reads it to
     * request the second page. Resetting both flags first stops a previous pack's pending state
     * from carrying over.
     */
    public final void setPackId(int id) {
        packId = id;
        popup36Pending = false;
        popupPending = false;
        fetchPackList(36);
    }

    private static void clearInstance() {
        instance = null;
    }

    /**
     * 打开跳转链接，未安装游戏商店弹安装对话框
     *
     * @param url
     */
    public final void openJumpUrl(Context context, String url, Boolean reportStat) {
        // Tries three routes in order. First, an explicit intent to the store app with app id,
        // udid, account, session id and the URL. If that throws, a VIEW intent on the store's URL
        // scheme wrapping the URL. If that also fails, or the store app is not installed, the
        // install dialog is shown. The stat is reported only when one of the launches returns
        // without throwing.
        if (isPackageInstalled(context, "com.tortetro.cjg")) {
            try {
                Intent intent = new Intent("com.tortetro.mobilesdk.jump");
                intent.setPackage("com.tortetro.cjg");
                intent.putExtra("appid", GameConfig.getInstance().getAppId());
                intent.putExtra("uid", LoginDispatcher.getInstance().getUdid());
                intent.putExtra("account", LoginDispatcher.getInstance().getAccountCombined());
                intent.putExtra("sessionid", SnailCommplatform.getInstance().getSessionId());
                intent.putExtra("jumpurl", url);
                context.startActivity(intent);
                if (reportStat) {
                    reportAdStat(url);
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                // Fallback for when the store app is installed but its jump action could not be
                // started.
                try {
                    context.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(String.format(FREE_STORE_JUMP_URL_TEMPLATE, url))));
                    if (reportStat) {
                        reportAdStat(url);
                    }
                    return;
                } catch (Exception e1) {

                }
            }
        }
        showInstallDialog(context);
    }

    /**
     * Issues one GET per page. A page 36 reply goes to freeGiftPack and always continues to
     * packId. Any other page goes to giftPack and ends the chain with markReady.
     */
    private void fetchPackList(final int pageId) {
        Logger.d("TAG", "gift init start:" + pageId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(String.format(PACK_LIST_JSON_URL, "" + pageId), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    Logger.d("TAG", "gift data id " + response);
                    JSONObject item = new JSONObject(response).getJSONObject("item");

                    if (pageId == 36) {
                        freeGiftPack = GiftPackInfo.fromJson(item);
                    } else {
                        giftPack = GiftPackInfo.fromJson(item);
                    }
                    String savedUpdateTime = PrefsStore.read(GameConfig.getInstance().getContext(), SNAIL_GIFT_UPDATE + pageId, "");
                    String serverUpdateTime = item.optString("dUpdate");
                    // When the server's dUpdate differs from the stored value, the shown counter
                    // for this page is cleared. This means new content can pop up again even after
                    // its earlier limit was reached.
                    if (!savedUpdateTime.equals(serverUpdateTime)) {
                        PrefsStore.clear(GameConfig.getInstance().getContext(), SNAIL_GIFT_TIMES + pageId);
                        PrefsStore.save(GameConfig.getInstance().getContext(), SNAIL_GIFT_UPDATE + pageId, serverUpdateTime);
                    }
                    int giftTimes = PrefsStore.read(GameConfig.getInstance().getContext(), SNAIL_GIFT_TIMES + pageId, 0);
                    int interval = item.optInt("iPopupInterval");

                    // A popup is pending when cPopupType is nonzero and either the interval is 0,
                    // meaning no limit, or the counter is below it. For example, interval 3 with
                    // the popup shown 2 times gives pending; shown 3 times gives not pending.
                    if (item.optInt("cPopupType") != 0 && (interval == 0 || interval > giftTimes)) {
                        if (pageId == 36) {
                            popup36Pending = true;
                        } else {
                            popupPending = true;
                        }

                    }


                    // Continues the chain. Page 36 triggers the packId request, and the packId
                    // page marks the data ready.
                    if (pageId != 36) {
                        markReady();
                    } else {
                        fetchPackList(packId);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error still advances the chain, so dataLoaded is eventually set even
                    // when page data is malformed.
                    if (pageId == 36) {
                        fetchPackList(packId);
                    } else {
                        markReady();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Errors while logging the body are caught, so the chain below still advances
                // after a failed request.
                error.printStackTrace();
                try {
                    Logger.d("TAG", "" + new String(responseBody, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pageId != 36) {
                    markReady();
                } else {
                    fetchPackList(packId);
                }
            }

        });
    }

    private void markReady() {
        dataLoaded = true;
    }

    /**
     * Does nothing when context is null. The cover over an open gift dialog is shown first and
     * hidden again when this dialog is dismissed. The install button starts GiftDownLoadService
     * with the store APK URL.
     */
    public final void showInstallDialog(final Context context) {
        if (context != null) {
            showCover();
            final Dialog dialog = new Dialog(context, getStyleResId(context, dialogScaleStyleId));
            View dialogView = LayoutInflater.from(context).inflate(getLayoutResId(context, installFreeStoreLayoutId), null);
            dialog.setCanceledOnTouchOutside(false);
            if (smallScreen) {
                dialog.setContentView(dialogView, new ViewGroup.LayoutParams(DeviceInfo2.dip2px(context, 304), ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                dialog.setContentView(dialogView, new ViewGroup.LayoutParams(DeviceInfo2.dip2px(context, 344), ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialogView.findViewById(getIdResId(context, cancelId)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialogView.findViewById(getIdResId(context, installId)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (context != null) {
                        Intent intent = new Intent(context, GiftDownLoadService.class);
                        intent.setAction("com.tortetro.giftdownload");
                        intent.putExtra("url", FREESTORE_DOWNLOAD_URL);
                        context.startService(intent);
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (coverView != null) {
                        coverView.setVisibility(View.GONE);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Does nothing unless a gift dialog has set coverView.
     */
    private void showCover() {
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    private void hideCover() {
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the context stored by showGiftDialog, so it shows nothing after the gift dialog has
     * been dismissed. fromSpree true selects the newly-claimed message; false selects the
     * already-claimed message used by AppSpreeListHandler.
     */
    public final void showCodeDialog(final String code, boolean fromSpree) {

        if (context != null) {

            showCover();
            final Dialog dialog = new Dialog(context, getStyleResId(context, dialogScaleStyleId));
            View dialogView = LayoutInflater.from(context).inflate(getLayoutResId(context,
                    getGiftSuccessLayoutId), null);
            dialog.setCanceledOnTouchOutside(false);
            if (smallScreen) {
                dialog.setContentView(dialogView, new ViewGroup.LayoutParams(DeviceInfo2.dip2px(context, 304), ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                dialog.setContentView(dialogView, new ViewGroup.LayoutParams(DeviceInfo2.dip2px(context, 344), ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView successText = (TextView) dialogView.findViewById(getIdResId(context, getSuccessTextId));
            if (fromSpree) {
                successText.setText("恭喜您，领取成功！");
            } else {
                successText.setText("您已领取过该礼包！");
            }
            TextView giftText = (TextView) dialogView.findViewById(getIdResId(context, giftCodeId));
            giftText.setText(String.format("兑换码：%s", code));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (coverView != null) {
                        coverView.setVisibility(View.GONE);
                    }
                }
            });
            dialogView.findViewById(getIdResId(context, cancelId)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialogView.findViewById(getIdResId(context, copyCodeId)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code is trimmed before it is put on the clipboard, and the dialog then
                    // closes, which hides the cover.
                    if (context != null) {
                        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        manager.setText(code.trim());
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            });
            dialog.show();
        }

    }

    /**
     * Automatic entry point: it shows only the pages whose popup is pending.
     */
    public final void showGiftDialogAuto(Context context) {
        showGiftDialog(context, false);
    }

    /**
     * With open true, giftPack is shown as loaded and without banners. With open false, a merged
     * GiftPackInfo is built from the pending pages, with page 36 banners first, then the packId
     * banners and packages. Each page that is included has its counter increased, and the popup
     * type is forced to 1. With nothing pending the method returns without a dialog.
     */
    public final void showGiftDialog(Context context, boolean open) {
        // Stored before any check, so even a call that returns early replaces the context that the
        // other dialogs use.
        this.context = context;
        if (this.context != null && dataLoaded) {
            GiftPackInfo info = null;
            if (open) {
                info = giftPack;
            } else {
                info = new GiftPackInfo();
                if (popup36Pending || popupPending) {
                    if (popup36Pending) {
                        info.addImageLinks(freeGiftPack.getImageLinks());
                        // Each automatic showing adds one to this page's counter, which the
                        // interval check in fetchPackList compares against. For example, with
                        // interval 2 the popup stops after two showings until dUpdate changes. The
                        // pending flags stay set here, so every later automatic call in the same
                        // session shows and counts again.
                        int giftTimes = PrefsStore.read(context, SNAIL_GIFT_TIMES + 36, 0);
                        giftTimes++;
                        PrefsStore.save(context, SNAIL_GIFT_TIMES + 36, giftTimes);

                    }
                    if (popupPending) {
                        info.addImageLinks(giftPack.getImageLinks());
                        info.addPackages(giftPack.getPackages());
                        int giftTimes = PrefsStore.read(context, SNAIL_GIFT_TIMES + packId, 0);
                        giftTimes++;
                        PrefsStore.save(context, SNAIL_GIFT_TIMES + packId, giftTimes);

                    }
                    info.setPopupType(1);
                } else {
                    return;
                }
            }
            // isDialogShowing stops a second gift dialog from opening over one that is already
            // visible.
            if (info != null && info.getPopupType() != 0 && !isDialogShowing()) {
                dialog = new Dialog(context, getStyleResId(context, dialogScaleStyleId));
                View dialogView = LayoutInflater.from(context).inflate(getLayoutResId(context, getGiftDialogLayoutId), null);
                ViewPager viewpager = (ViewPager) dialogView.findViewById(getIdResId(context, giftViewPagerId));
                final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(getIdResId(context, giftRadioGroupId));
                ListView giftList = (ListView) dialogView.findViewById(getIdResId(context, giftListId));
                // The cover lives in this layout, so showCover and hideCover have an effect only
                // while this dialog exists.
                coverView = dialogView.findViewById(getIdResId(context, getGiftCoverId));
                giftList.setCacheColorHint(Color.TRANSPARENT);
                giftList.setDivider(new ColorDrawable(0x20000000));
                giftList.setDividerHeight(GiftPackUtils.dpToPx(1, context));
                giftList.setSelector(new ColorDrawable(Color.TRANSPARENT));
                RelativeLayout layout = (RelativeLayout) dialogView.findViewById(getIdResId(context, adLayoutId));
                if (smallScreen) {
                    // The parent of the banner layout is treated as a LinearLayout; its height
                    // becomes 136dp on small screens.
                    ViewGroup.LayoutParams param = layout.getLayoutParams();
                    ((LinearLayout.LayoutParams) param).height = GiftPackUtils.dpToPx(136, this.context);
                }
                ImageView closeButton = (ImageView) dialogView.findViewById(getIdResId(context, giftCloseId));
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                if (smallScreen) {
                    dialog.setContentView(dialogView, new ViewGroup.LayoutParams(DeviceInfo2.dip2px(context, 320), ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    dialog.setContentView(dialogView, new ViewGroup.LayoutParams(DeviceInfo2.dip2px(context, 360), ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // Banners appear only in automatic mode and only when at least one image exists.
                // Otherwise the whole banner area is hidden.
                if (info.getImageCount() > 0 && !open) {
                    ArrayList<ImageView> views = new ArrayList<ImageView>();
                    for (int i = 0; i < info.getImageCount(); i++) {
                        ImageView imageView = new ImageView(context);
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        final GiftPackInfo.ImageLink imageLink = info.getImageLinks().get(i);
                        GiftImageLoader.getInstance().displayImage(imageLink.getImage(), imageView, 0, GiftPackUtils.dpToPx(360, context), GiftPackUtils.dpToPx(154, context));
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String jumpUrl = imageLink.getUrl();
                                if (jumpUrl.indexOf("http://") < 0 && jumpUrl.indexOf("https://") < 0) {
                                    jumpUrl = "http://" + jumpUrl;
                                }

                                // An isLocal value of 1 routes through the store app via
                                // openJumpUrl. Any other value opens the SDK's own web fragment.
                                // Both paths report the stat.
                                if (imageLink.getIsLocal() == 1) {
                                    openJumpUrl(GiftPackManager.this.context, jumpUrl, true);

                                } else {
                                    SnailMainActivity.startGiftWebFragment(GiftPackManager.this.context, jumpUrl);
                                    reportAdStat(jumpUrl);
                                }
                            }
                        });
                        views.add(imageView);
                        // Dots are added only for two or more images. Each dot's id equals its
                        // page index, which is what lets check(0) and onPageSelected's
                        // check(position) select the right dot.
                        if (info.getImageCount() > 1) {
                            addRadioButton(radioGroup, i);
                        }
                    }
                    if (info.getImageCount() > 1) {
                        radioGroup.check(0);
                    }
                    GiftBannerAdapter adapter = new GiftBannerAdapter(views);
                    viewpager.setAdapter(adapter);
                    viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            if (radioGroup != null) {
                                radioGroup.check(position);
                            }
                        }
                    });

                } else {
                    layout.setVisibility(View.GONE);
                }
                GiftListAdapter adapter = new GiftListAdapter(info);
                giftList.setAdapter(adapter);
                dialog.show();
                // Registered after show. On dismiss it clears dialog, coverView and context, so
                // later code-dialog or claim clicks do nothing and the next showGiftDialog builds
                // everything anew.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GiftPackManager.this.dialog = null;
                        coverView = null;
                        GiftPackManager.this.context = null;
                    }
                });
            }
        }

    }

    private boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    private Context getContext() {
        return this.context;
    }

    /**
     * Posts the claim request with user id, app id, identity, spree id, source "1" and the IMEI.
     * SpreeResultHandler receives this manager and the spreeId so it can show the code or look it
     * up.
     */
    private void fetchAppSpree(final int spreeId) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        GameConfig config = GameConfig.getInstance();
        params.put("nUserId", GameConfig.getUserId(context));
        params.put("nAppId", "" + config.getAppId());
        params.put("cIdentity", GameConfig.getIdentity(context));
        params.put("iSId", spreeId + "");
        params.put("source", "1");
        params.put("imei", DeviceInfo2.getCIMEI(context));
        client.post("http://api.gamestore.example/store/platform/article/user/spree",
                params, new SpreeResultHandler(this, spreeId));

    }

    /**
     * Package-private so SpreeResultHandler can call it. It requests the user's claimed list for
     * this app, and AppSpreeListHandler picks out the entry for spreeId.
     */
    void fetchAppSpreeList(final int spreeId) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        GameConfig config = GameConfig.getInstance();
        params.put("nUserId", GameConfig.getUserId(context));
        params.put("nAppId", "" + config.getAppId());
        params.put("iAppId", "" + config.getAppId());
        params.put("cIdentity", GameConfig.getIdentity(context));
        client.get("http://api.gamestore.example/store/platform/article/user/app/spree/list",
                params, new AppSpreeListHandler(this, spreeId));

    }

    /**
     * Builds a non-clickable 8dp dot with a 6dp left margin. Its view id is set to the page index
     * i so RadioGroup.check can address it by position.
     */
    private void addRadioButton(RadioGroup radioGroup, int i) {
        RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(getLayoutResId(context, radioButtonLayoutId), null);
        radioButton.setClickable(false);
        radioButton.setId(i);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(GiftPackUtils.dpToPx(8, context), GiftPackUtils.dpToPx(8, context));
        params.leftMargin = GiftPackUtils.dpToPx(6, context);
        radioButton.setLayoutParams(params);
        radioButton.setBackgroundResource(DeviceInfo2.getResId(context, dotDrawableName,
                "drawable"));
        radioGroup.addView(radioButton);
    }

    /**
     * Shows one row per package or, when there are none, a single placeholder row. The row
     * button's tag stores the position, and the shared onClick reads it to choose between claiming
     * and opening the store.
     */
    final class GiftListAdapter extends BaseAdapter implements View.OnClickListener {

        final class GiftViewHolder {
            ImageView iconView;
            TextView gameNameView;
            TextView giftNameView;
            TextView getGiftButton;
        }

        public GiftListAdapter(GiftPackInfo giftPack) {
            super();
            this.giftPack = giftPack;
        }

        private GiftPackInfo giftPack;

        @Override
        public int getCount() {
            // An empty package list still yields 1, so the placeholder row appears. For example, 0
            // packages give 1 row and 3 packages give 3 rows.
            return giftPack.getPackages().size() == 0 ? 1 : giftPack.getPackages().size();
        }

        @Override
        public Object getItem(int position) {
            return getGiftItem(position);
        }

        private GiftPackInfo.PackageItem getGiftItem(int position) {
            return giftPack.getPackages().size() > 0 ? giftPack.getPackages().get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            GiftViewHolder holder;
            // Views are inflated only when no recycled view is offered. A recycled view brings
            // back its holder through the tag.
            if (convertView == null) {
                holder = new GiftViewHolder();
                convertView = LayoutInflater.from(context).inflate(getLayoutResId(context,
                        getGiftItemLayoutId), null);
                holder.iconView = (ImageView) convertView.findViewById(
                        getIdResId(context, giftIconId));
                holder.gameNameView = (TextView) convertView.findViewById(
                        getIdResId(context, gameNameId));
                holder.giftNameView = (TextView) convertView.findViewById(
                        getIdResId(context, giftNameId));
                holder.getGiftButton = (TextView) convertView.findViewById(
                        getIdResId(context, getGiftButtonId));
                convertView.setTag(holder);
            } else {
                holder = (GiftViewHolder) convertView.getTag();
            }
            GiftPackInfo.PackageItem item = getGiftItem(position);
            if (item != null) {
                GiftImageLoader.getInstance()
                        .displayImage(item.getLogo(), holder.iconView, 0, GiftPackUtils.dpToPx(60, context),
                                GiftPackUtils.dpToPx(60, context));
                holder.gameNameView.setText(item.getGameName());
                holder.giftNameView.setText(item.getArticleName());
            } else {
                holder.giftNameView.setVisibility(View.GONE);
                holder.gameNameView.setText("更多礼包，尽在免商店！");
            }
            // The adapter itself is the listener for every button; the position tag set next tells
            // the rows apart.
            holder.getGiftButton.setOnClickListener(this);
            holder.getGiftButton.setTag(position);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // The context is null after the gift dialog has been dismissed, and in that case the
            // click is ignored.
            if (tag != null && tag instanceof Integer && context != null) {

                int position = (Integer) tag;
                if (getGiftItem(position) != null) {
                    // Claiming requires the store app to be installed; without it the install
                    // dialog is shown instead of the request.
                    if (isPackageInstalled(context, "com.tortetro.cjg")) {
                        GiftPackInfo.PackageItem item = getGiftItem(position);
                        fetchAppSpree(item.getArticleId());
                    } else {
                        showInstallDialog(context);
                    }
                } else {
                    // The placeholder row opens the store link, and falls back to the install
                    // dialog if no activity can handle it.
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(FREESTORE_LINK));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        showInstallDialog(context);
                    }

                }
            }
        }
    }

    /**
     * Pages are the prebuilt banner ImageViews. instantiateItem adds the same instance to the
     * pager, and destroyItem removes it again.
     */
    final class GiftBannerAdapter extends PagerAdapter {

        private ArrayList<ImageView> views = new ArrayList<ImageView>();

        public GiftBannerAdapter(ArrayList<ImageView> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

    }

    /**
     * All three lookups go through DeviceInfo2.getResId with a resource type, so the names above
     * are resolved against the host app's resources.
     */
    private static int getLayoutResId(Context context, String name) {
        return DeviceInfo2.getResId(context, name, "layout");
    }

    private static int getIdResId(Context context, String name) {
        return DeviceInfo2.getResId(context, name, "id");
    }

    private static int getStyleResId(Context context, String name) {
        return DeviceInfo2.getResId(context, name, "style");
    }

    /**
     * Posts the clicked URL with packId as iAppId, the user id and the IMEI. The reply is only
     * logged and failures are ignored.
     */
    private void reportAdStat(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("iAppId", packId + "");
        params.put("nUserId", GameConfig.getUserId(context));
        params.put("cImei", DeviceInfo2.getCIMEI(context));
        params.put("cUrl", url);
        client.post(FREESTORE_STAT_URL,
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String response = new String(responseBody, "UTF-8");
                            Logger.d("TAG", "open url " + response);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
    }

    /**
     * Scans all installed packages and compares names without regard to case.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            if (packageInfos.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;

    }
}
