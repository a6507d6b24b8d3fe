/*
 * Shows the user-center contact page once a login is confirmed. From it the user can dial the
 * configured service phone, or send a problem description with contact details to the server. All
 * wiring happens in onActivityCreated, because views are found by resource name through the host
 * activity after the inflated layout exists. Feedback results come back through a listener whose
 * code picks the toast shown, and only code 0 clears the inputs and leaves the page.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.model.SnailOrdinaryListener;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

/**
 * User center page for contacting support: sends feedback or calls the service phone.
 */
public class SnailContactFragment extends SnailFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("TAG", "UserCenterFragment onCreateView");
        View view = inflater.inflate(getLayoutId("snail_user_center_contact"), container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d("TAG", "UserCenterFragment onActivityCreated");
        // Without a confirmed login the page pops itself at once and returns before any view
        // lookup, so no listener is ever attached.
        if (!isLoggedIn()) {
            mainActivity.onBackPressed();
            return;
        }

        LinearLayout backBtn = (LinearLayout) findViewByName("back_btn");

        final EditText contactEditText = (EditText) findViewByName("snail_userc_contact_editTxt1");
        final EditText problemEditText = (EditText) findViewByName("snail_userc_contact_editTxt2");
        Button submitButton = (Button) findViewByName("snail_userc_contact_submit");
        Button callButton = (Button) findViewByName("snail_userc_contact_callbtn");
        // The label and the dialed number both read GameConfig's service phone, the number again
        // at each click.
        callButton.setText(GameConfig.getInstance().getServicePhone());

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception from building or starting the call intent is only logged, so a
                // click whose call cannot start gives the user no feedback.
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + GameConfig.getInstance().getServicePhone()));
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.d("TAG", e.getMessage(), e);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String contact = contactEditText.getText().toString();
                String problem = problemEditText.getText().toString();
                // Both fields must be non-empty, otherwise the click does nothing: no toast, no
                // request. Whitespace-only text still counts as non-empty.
                if (contact.length() > 0 && problem.length() > 0) {
                    // Argument order is problem first, then contact, the reverse of the field
                    // order above.
                    SdkServerUtil.feedBack(problem, contact,
                            new SnailOrdinaryListener() {

                                @Override
                                public void result(int resultCode) {
                                    // Code 0 clears both inputs and goes back. -16 and -7 each
                                    // have their own fixed message. Any other code is appended to
                                    // the generic failure text, e.g. code 5 ends the toast with
                                    // 失败码:5, and the typed text stays in place.
                                    switch (resultCode) {
                                    case 0:
                                        DeviceInfo2.showToast("您的问题已反馈成功");
                                        contactEditText.setText("");
                                        problemEditText.setText("");
                                        mainActivity.onBackPressed();
                                        break;
                                    case -16:
                                        DeviceInfo2.showToast("无法连接服务器");
                                        break;
                                    case -7:
                                        DeviceInfo2.showToast("服务器返回数据异常");
                                        break;
                                    default:
                                        DeviceInfo2.showToast("反\u9988失败.失败码:" + resultCode);
                                        break;
                                    }
                                }
                            });
                }
            }
        });
    }

}
