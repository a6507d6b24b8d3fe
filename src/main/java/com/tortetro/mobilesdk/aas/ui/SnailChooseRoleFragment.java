/*
 * Role-selection step of the login flow. It takes the role list from AasTableCache, or fetches it
 * with SdkServerUtil.getRoleData behind a blocking progress dialog when none is cached.
 * showRoleList then picks a path by role count: none continues with the default game login, one is
 * verified through getRoleIdentity and logged in at once, and several are shown as a row of
 * RoleViewHolder items. When DeviceInfo2.isObox() is true, clicking an item logs in directly;
 * otherwise a click only sets selectedRole and the login button verifies it. Every path that ends
 * the flow finishes mainActivity.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetro.mobilesdk.SnailErrorCode;
import com.tortetro.mobilesdk.SnailMiscCallbackListener;
import com.tortetro.mobilesdk.giftpacks.util.GiftPackUtils;
import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.aas.model.AasTableCache;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.open.RoleIdentityListener;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SnailChooseRoleFragment extends SnailFragment
{

    private static final String TAG = "SnailChooseRoleFragment";
    LinearLayout roleListLayout;
    /**
     * Created once per fragment instance and shared by every load and verification step. It is not
     * cancelable, so the user waits until a callback hides it.
     */
    ProgressDialog loadingDialog;

    /**
     * One holder per displayed role, in table order; recreated by each multi-role pass of
     * showRoleList.
     */
    private List<RoleViewHolder> lists;

    /**
     * Item last clicked while isObox is false. It stays null until a click and is read by the
     * login button.
     */
    private RoleViewHolder selectedRole;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        Logger.d(TAG, "onCreateView");
        return inflater.inflate(getLayoutId("snail_chooserole_activity"),
            container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Logger.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // On a later call, when the dialog already exists, any dialog left showing is hidden
        // before the list is rebuilt.
        if (loadingDialog == null)
        {
            loadingDialog = new ProgressDialog(mainActivity);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setCancelable(false);
            loadingDialog.setTitle("正在验证信息...");
        }
        else
        {
            hideLoading();
        }

        // A null table means roles have not been fetched yet. An empty but non-null table skips
        // the fetch and goes to showRoleList, which then takes the no-roles path.
        HashMap<String, String>[] maps = AasTableCache.getInstance().getTable();
        if (maps == null)
        {
            showLoading();
            SdkServerUtil.getRoleData(mainActivity, new LoginCallbackListener()
            {
                @Override
                public void forwardTo()
                {
                    // showRoleList reads the table again from AasTableCache. If the cache is still
                    // null at that point, it takes the no-roles path and runs the default login.
                    showRoleList();
                }

                @Override
                public void end(int errorCode)
                {
                    // Both end variants report the error code to the login callback and close the
                    // host activity, so a failed fetch leaves this screen.
                    loadingDialog.dismiss();
                    SnailMiscCallbackListener.finishLoginProcess(mainActivity,
                        errorCode);
                    mainActivity.finish();
                }

                @Override
                public void end(int loginEvent, int errorCode)
                {
                    loadingDialog.dismiss();
                    SnailMiscCallbackListener.finishLoginProcess(mainActivity,
                        errorCode);
                    mainActivity.finish();
                }
            });
        }
        else
        {
            showRoleList();
        }
    }

    @Override
    public void onDestroy()
    {
        // Dismissing here keeps the progress dialog from outliving the fragment.
        hideLoading();
        super.onDestroy();
    }

    @Override
    protected void onSetup()
    {
        super.onSetup();
        // Reports a cancel result before closing the host activity, so this exit still delivers a
        // login result.
        ProcessListenerHolder.finishLoginProcess(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_CANCEL);
        mainActivity.finish();
    }

    private void showLoading()
    {
        // The isShowing check makes repeated showLoading calls harmless while the dialog is
        // already open.
        if (loadingDialog != null && !loadingDialog.isShowing())
        {
            loadingDialog.show();
        }
    }

    private void hideLoading()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * Same fetch-or-show step as onActivityCreated, but it does not create the loading dialog. The
     * dialog must already exist, because the callbacks call loadingDialog.dismiss directly.
     */
    private void reloadRoles()
    {
        HashMap<String, String>[] maps = AasTableCache.getInstance().getTable();

        if (maps == null)
        {
            showLoading();
            SdkServerUtil.getRoleData(mainActivity, new LoginCallbackListener()
            {

                @Override
                public void forwardTo()
                {
                    showRoleList();
                }

                @Override
                public void end(int errorCode)
                {
                    loadingDialog.dismiss();
                    SnailMiscCallbackListener.finishLoginProcess(mainActivity,
                        errorCode);
                    mainActivity.finish();
                }

                @Override
                public void end(int loginEvent, int errorCode)
                {
                    loadingDialog.dismiss();
                    SnailMiscCallbackListener.finishLoginProcess(mainActivity,
                        errorCode);
                    mainActivity.finish();
                }
            });
        }
        else
        {
            showRoleList();
        }
    }

    final void showRoleList()
    {
        HashMap<String, String>[] maps = AasTableCache.getInstance().getTable();

        if (maps != null && maps.length > 0)
        {
            // With exactly one role there is no choice to make. Its identity is fetched, and the
            // result is passed to gameLoginByTeam whatever its status code, before the activity
            // finishes.
            if (maps.length == 1)
            {

                SdkServerUtil.getRoleIdentity(maps[0].get("nRoleUserId"),
                    new RoleIdentityListener()
                    {
                        @Override
                        public void result(int statusCode, String[] strAry)
                        {
                            SdkServerUtil.gameLoginByTeam(statusCode, strAry,
                                mainActivity);
                            hideLoading();
                            mainActivity.finish();
                        }
                    });
            }
            else
            {
                hideLoading();
                roleListLayout = (LinearLayout) findViewByName("snail_horizontal_listview");
                // Old item views are cleared and lists is recreated, so a repeated call shows each
                // role once.
                roleListLayout.removeAllViews();
                lists = new ArrayList<>();
                for (int i = 0; i < maps.length; i++)
                {
                    View view = inflateLayout("snail_role_list_item", null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                    // When isObox is true, items after the first get a 15dp left margin through
                    // GiftPackUtils.dpToPx, and the first item stays flush with the row start.
                    if (i != 0 && DeviceInfo2.isObox())
                        params.leftMargin = GiftPackUtils.dpToPx(15.0f,
                            mainActivity.getApplicationContext());
                    view.setFocusable(true);
                    // The holder is built after roleListLayout has been assigned above; its
                    // constructor posts a sizing step to that layout when isObox is true.
                    final RoleViewHolder holder = new RoleViewHolder(view,
                        maps[i]);
                    roleListLayout.addView(view, params);
                    lists.add(holder);
                }
                // Posted so focus is requested after the new items are attached; only when isObox
                // is true does the first item take focus.
                roleListLayout.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (lists.size() > 0 && DeviceInfo2.isObox())
                        {
                            lists.get(0).itemView.requestFocus();
                        }
                    }
                });
                // Back and login buttons are wired only when isObox is false. With isObox true,
                // the item clicks themselves start the login.
                if (!DeviceInfo2.isObox())
                {
                    // 返回按钮
                    findViewByName("back_btn").setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                mainActivity.onBackPressed();
                            }
                        });
                    // 使用选中的角色登录
                    findViewByName("login_btn").setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if (selectedRole != null)
                                {
                                    // cStatus is parsed as an int: 0 verifies the role, 1 and 2
                                    // show a toast and keep the screen open, and any other value
                                    // does nothing. A missing or non-numeric value makes parseInt
                                    // throw.
                                    int roleStatus = Integer
                                        .parseInt(selectedRole.roleData
                                            .get("cStatus"));
                                    switch (roleStatus)
                                    {
                                    case 0:
                                        showLoading();
                                        SdkServerUtil
                                            .getRoleIdentity(
                                                selectedRole.roleData
                                                    .get("nRoleUserId"),
                                                new RoleIdentityCallback());
                                        break;
                                    case 1:
                                        DeviceInfo2.showToast("您的账号已冻结！");
                                        break;
                                    case 2:
                                        DeviceInfo2.showToast("您的账号已卖出！");
                                        break;
                                    }
                                }
                                else
                                {
                                    DeviceInfo2.showToast("请选择一个角色进行登录！");
                                }
                            }
                        });
                }
            }
        }
        else
        {
            hideLoading();
            // No roles to choose from: finishLogin(null) runs the default game login and closes
            // the host activity.
            finishLogin(null);
        }
    }

    /**
     * Ends the flow. A null array means no role was chosen, and the default game login runs.
     * Otherwise the role's identity strings go to gameLoginByTeam with status 0, because the only
     * non-null caller passes them after a 0 result. The host activity is finished in both cases.
     */
    private void finishLogin(String[] strArray)
    {
        if (strArray == null)
        {
            SdkServerUtil.gameLoginDefault(mainActivity);
        }
        else
        {
            SdkServerUtil.gameLoginByTeam(0, strArray, mainActivity);
        }
        mainActivity.finish();
    }

    final class RoleIdentityCallback implements RoleIdentityListener
    {
        @Override
        public void result(int statusCode, String[] strAry)
        {
            hideLoading();
            // Only status 0 leaves the screen. For -7, -16 and any other code a toast is shown and
            // the list stays up, so the user can try again.
            switch (statusCode)
            {
            case 0:
                finishLogin(strAry);
                break;
            case -7:
                DeviceInfo2.showToastInternal("角色验证出现异常", Toast.LENGTH_SHORT);
                break;
            case -16:
                DeviceInfo2.showToastInternal(
                    "无法连接验证角色服务器", Toast.LENGTH_SHORT);
                break;
            default:
                DeviceInfo2.showToast("ErrorCode is: " + statusCode);
                break;
            }
        }
    }

    /**
     * Binds one role entry to its item view and handles clicks on it. owner is the enclosing
     * fragment, used to reach selectedRole and showLoading.
     */
    final class RoleViewHolder implements View.OnClickListener
    {
        View itemView;
        HashMap<String, String> roleData;
        private SnailChooseRoleFragment owner = SnailChooseRoleFragment.this;

        private View roleItem;
        private TextView areaText;
        private TextView nicknameText;
        private TextView nameText;

        public RoleViewHolder(View itemView, HashMap<String, String> roleData)
        {
            this.itemView = itemView;
            this.roleData = roleData;
            roleItem = findChildViewByName(itemView, "role_item");
            areaText = (TextView) findChildViewByName(itemView, "role_area");
            nicknameText = (TextView) findChildViewByName(itemView, "role_nickname1");
            nameText = (TextView) findChildViewByName(itemView, "role_name");
            this.itemView.setOnClickListener(this);

            if (DeviceInfo2.isObox())
            {
                // sized once the list has been laid out and so has its height
                roleListLayout.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Height is the list's measured height less 30dp, and width follows from
                        // the fixed 254:409 ratio in integer math, e.g. 440 px high gives
                        // 440*254/409 = 273 px wide.
                        int wantedHeight = roleListLayout.getMeasuredHeight()
                            - GiftPackUtils.dpToPx(30.0f,
                                SnailChooseRoleFragment.this.mainActivity.getApplication());
                        int wantedWidth = wantedHeight * 254 / 409;
                        ViewGroup.LayoutParams params = roleItem.getLayoutParams();
                        params.width = wantedWidth;
                        params.height = wantedHeight;
                        roleItem.requestLayout();
                    }
                });
            }

            // cRoleType 0 is a default role, drawn with only its background and with the three
            // texts hidden. Any other value is a bought role showing area, role name and
            // profession. A missing or non-numeric cRoleType makes parseInt throw while the list
            // is being built.
            int type = Integer.parseInt(roleData.get("cRoleType"));
            if (type == 0)
            {
                // type: default role
                if (DeviceInfo2.isObox())
                    roleItem.setBackgroundResource(getResourceId("obox_pay_sdk_bg_gameidcompleted"));
                else if (GameConfig.getInstance().isLandscape())
                    roleItem.setBackgroundResource(getResourceId("snail_role_default_h_selector"));
                else
                    roleItem.setBackgroundResource(getResourceId("snail_role_default_p_selector"));
                areaText.setVisibility(View.INVISIBLE);
                nicknameText.setVisibility(View.INVISIBLE);
                nameText.setVisibility(View.INVISIBLE);
            }
            else
            {
                // type: buy role
                if (DeviceInfo2.isObox())
                {
                    roleItem.setBackgroundResource(getResourceId("obox_pay_sdk_bg_othergameid"));
                    nameText.setText(roleData.get("sProfession"));
                }
                else
                {
                    // When isObox is false, the profession is shown in square brackets, so a value
                    // X displays as [X].
                    nameText.setText(String.format("[%s]",
                        roleData.get("sProfession")));
                    if (GameConfig.getInstance().isLandscape())
                        roleItem.setBackgroundResource(getResourceId("snail_role_buy_h_selector"));
                    else
                        roleItem.setBackgroundResource(getResourceId("snail_role_buy_p_selector"));
                }
                areaText.setVisibility(View.VISIBLE);
                nicknameText.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.VISIBLE);
                areaText.setText(roleData.get("sArea"));
                nicknameText.setText(roleData.get("sRoleName"));
            }
        }

        @Override
        public void onClick(View v)
        {
            // With isObox true a click is itself the login attempt and follows the same cStatus
            // rules as the login button; otherwise it only moves the selection.
            if (DeviceInfo2.isObox())
            {
                int roleStatus = Integer.parseInt(roleData.get("cStatus"));
                switch (roleStatus)
                {
                case 0:
                    owner.showLoading();
                    SdkServerUtil.getRoleIdentity(roleData.get("nRoleUserId"),
                        new RoleIdentityCallback());
                    break;
                case 1:
                    DeviceInfo2.showToast("您的账号已冻结！");
                    break;
                case 2:
                    DeviceInfo2.showToast("您的账号已卖出！");
                    break;
                }
            }
            else
            {
                // Single selection: the previous holder's view is deselected before this one is
                // marked, so at most one item appears selected.
                if(owner.selectedRole != null) {owner.selectedRole.itemView.setSelected(false);}
                owner.selectedRole = this;
                this.itemView.setSelected(true);
            }
        }
    }
}
