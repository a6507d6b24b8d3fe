/*
 * Sends the bind-mobile request from the bind-alias form with the combined account, the new
 * mobile, the code and the password, then acts on the answer. msgcode 1 saves the mobile as the
 * alias and leaves the screen; every other ending resets the form through refreshState and shows a
 * toast saying why.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.text.TextUtils;
import android.view.View;

import com.cyrorel.BillingInterface;
import com.tortetro.sdkcore.util.AliasCheckUtil;
import com.tortetro.sdkcore.util.DeviceInfo2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submit handler: checks that mobile, password and code are non-empty, in that order, then the
 * mobile format, then sends the bind request.
 */
final class BindAliasSubmitClickListener implements View.OnClickListener {

    private BindAliasFragment fragment;

    BindAliasSubmitClickListener(BindAliasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Each input's null check sends a missing view to the same empty toast as empty text; for
        // example, a null codeInput toasts that the code is empty.
        if (fragment.mobileInput != null && !TextUtils.isEmpty(fragment.mobileInput.getText().toString())) {
            if (fragment.passwordInput != null && !TextUtils.isEmpty(fragment.passwordInput.getText().toString())) {
                if (fragment.codeInput != null && !TextUtils.isEmpty(fragment.codeInput.getText().toString())) {
                    // The format check runs only after all three fields are filled, so an empty
                    // password with a malformed mobile reports the password first.
                    if (!AliasCheckUtil.isMobileNumber(fragment.mobileInput.getText().toString())) {
                        DeviceInfo2.showToast("\u60A8\u8F93\u5165\u7684\u624B\u673A\u53F7\u7801\u683C\u5F0F\u4E0D\u6B63\u786E\uFF01");
                    } else {
                        fragment.progressBar.setVisibility(View.VISIBLE);
                        // Captured once so the callback saves the number actually submitted, even
                        // if the field changes while waiting.
                        final String mobile = fragment.mobileInput.getText().toString();
                        // The progress bar stays up until the callback; only the failure paths
                        // hide it, through refreshState. The same password text fills both
                        // password arguments.
                        BillingInterface.mobileUpdatePass(fragment.mainActivity, new BillingInterface.Callback() {

                            @Override
                            public final void onCallback(boolean success, String data, String error) {
                                if (success) {
                                    try {
                                        // Success only means the call went through; the outcome is
                                        // msgcode inside the JSON in data, and any value other
                                        // than 1 is a failure.
                                        JSONObject jo = new JSONObject(data);
                                        // getInt throws when msgcode is missing or not a number,
                                        // which lands in the catch and counts as failure.
                                        if (jo.getInt("msgcode") == 1) {// 绑定成功
                                            // A missing message throws here, before saveAlias, so
                                            // the alias is not saved and the form resets through
                                            // the catch.
                                            DeviceInfo2.showToast(jo.getString("message"));
                                            // Store the new alias before leaving the screen.
                                            fragment.accountLogic.saveAlias(mobile);
                                            fragment.mainActivity.onBackPressed();
                                        } else {
                                            // refreshState hides the progress and clears the code,
                                            // so a new one must be entered before retrying.
                                            fragment.refreshState();
                                            // The form is reset before the server's message is
                                            // shown; a missing message throws into the catch,
                                            // which resets again and shows the fixed failure text.
                                            DeviceInfo2.showToast(jo.getString("message"));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        fragment.refreshState();
                                        DeviceInfo2.showToast("\u7ED1\u5B9A\u624B\u673A\u5931\u8D25");
                                    }
                                } else {
                                    // A failed call, with no JSON to read, gets the fixed failure
                                    // toast.
                                    fragment.refreshState();
                                    DeviceInfo2.showToast("\u7ED1\u5B9A\u624B\u673A\u5931\u8D25");
                                }
                            }
                        }, fragment.accountLogic.getAccountCombined(), mobile, fragment.codeInput.getText().toString(),
                                fragment.passwordInput.getText().toString(), fragment.passwordInput.getText().toString());
                    }
                } else {
                    DeviceInfo2.showToast("\u9A8C\u8BC1\u7801\u4E0D\u80FD\u4E3A\u7A7A\uFF01");
                }
            } else {
                DeviceInfo2.showToast("\u7528\u6237\u540D\u5BC6\u7801\u4E0D\u80FD\u4E3A\u7A7A");
            }
        } else {
            // Reached when the mobile field is missing or empty; since it is checked first, it
            // outranks every other problem in the form.
            DeviceInfo2.showToast("\u624B\u673A\u53F7\u7801\u4E0D\u80FD\u4E3A\u7A7A\uFF01");
        }
    }
}
