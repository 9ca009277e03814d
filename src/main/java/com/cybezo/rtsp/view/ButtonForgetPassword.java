/*
 * An image view opens a dialog that asks for an account name and sends a forgot-password request
 * for it. A tap is ignored while the session reports first open. Confirming with text closes the
 * dialog and shows a progress dialog, which blocks input until the reply arrives. The reply's msg
 * is then shown in a notice dialog through the session.
 */
package com.cybezo.rtsp.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cybezo.rtsp.R;
import com.cybezo.rtsp.api.LMTCustomJsonHttpResponseHandler2;
import com.cybezo.rtsp.api.LMTSession;
import com.cybezo.rtsp.api.Login;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ButtonForgetPassword extends ImageView {

    Login api;
    /**
     * Holds the progress dialog of the latest request. Every reply dismisses whatever this field
     * holds when the reply arrives.
     */
    private ProgressDialog mProgressDialog = null;

    private Dialog mDialogForgetPassword = null;
    LMTSession mLMTSession = null;

    public ButtonForgetPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLMTSession = LMTSession.sharedSession(context);
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLMTSession.getFirstOpen())
                    return;
                showDialogForgetPassword();
            }
        });
    }

    /**
     * A new dialog is built on every tap and replaces the previous one in mDialogForgetPassword.
     */
    private void showDialogForgetPassword() {

        mDialogForgetPassword = new Dialog(getContext(), R.style.TANCStyle);
        mDialogForgetPassword.setContentView(R.layout.dialog_forgetpassword);
        mDialogForgetPassword.getWindow().setGravity(Gravity.CENTER);

        mDialogForgetPassword.setCancelable(true);

        View button_ok = mDialogForgetPassword.findViewById(R.id.button_ok);
        View button_cancel = mDialogForgetPassword.findViewById(R.id.button_cancel);

        final EditText editTextxt = (EditText) mDialogForgetPassword.findViewById(R.id.editText);

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogForgetPassword.dismiss();
            }
        });
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field keeps the dialog open and shows a session toast instead of
                // sending anything.
                if (editTextxt.getText().length() > 0) {
                    fotgetPassword(editTextxt.getText().toString());
                    mDialogForgetPassword.dismiss();
                } else {
                    mLMTSession.showToast("請輸入帳號！");
                }
            }
        });

        mDialogForgetPassword.show();
    }

    private void fotgetPassword(String t) {
        // The progress dialog cannot be cancelled, so the user stays blocked until one of the
        // handler callbacks dismisses it.
        mProgressDialog = new ProgressDialog(getContext(),
                ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // The view's context must be an Activity, because it is cast for Login.
        new Login((Activity) getContext(), mLMTSession).forgetPassword(t,
                new LMTCustomJsonHttpResponseHandler2(getContext()) {

                    @Override
                    public void success(int statusCode, Header[] headers,
                                        JSONObject response) throws Exception {
                        Logger.e(response.toString());
                        // The progress dialog is dismissed before the response is read, so it
                        // closes even if a missing result makes getInt throw.
                        mProgressDialog.dismiss();
                        int result = response.getInt("result");
                        // With result 1, msg must be present, or getString throws. For any other
                        // result, a notice is shown only when msg exists; otherwise the user sees
                        // nothing beyond the closed progress dialog.
                        if (result == 1) {
                            Log.d("fotgetPassword", "mtime:success1");
                            mLMTSession.showDialogNoticeNoAction(response
                                    .getString("msg"));
                        } else if (response.has("msg")) {
                            Log.d("fotgetPassword", "mtime:success2");
                            mLMTSession.showDialogNoticeNoAction(response
                                    .getString("msg"));
                        }

                    }

                    // Same handling as the other success overload, for the other Header type the
                    // handler can deliver.
                    @Override
                    public void success(int statusCode,
                                        org.apache.http.Header[] headers, JSONObject response) throws Exception {
                        Logger.e(response.toString());
                        mProgressDialog.dismiss();
                        int result = response.getInt("result");
                        if (result == 1) {
                            Log.d("fotgetPassword", "mtime:success1");
                            mLMTSession.showDialogNoticeNoAction(response
                                    .getString("msg"));
                        } else if (response.has("msg")) {
                            Log.d("fotgetPassword", "mtime:success2");
                            mLMTSession.showDialogNoticeNoAction(response
                                    .getString("msg"));
                        }

                    }

                    // An error reply only closes the progress dialog and logs. Neither branch on
                    // result or msg shows anything to the user.
                    @Override
                    public void successError(int statusCode,
                                             org.apache.http.Header[] headers,
                                             JSONObject errorResponse) throws Exception {
                        mProgressDialog.dismiss();
                        Log.d("fotgetPassword", "successError:");
                        int result = errorResponse.getInt("result");
                        if (result == 1) {
                        } else if (errorResponse.has("msg")) {
                        }
                    }

                    // Same as the other successError, for the other Header type.
                    @Override
                    public void successError(int statusCode, Header[] headers,
                                             JSONObject errorResponse) throws Exception {
                        mProgressDialog.dismiss();
                        Log.d("fotgetPassword", "successError:");
                        int result = errorResponse.getInt("result");
                        if (result == 1) {
                        } else if (errorResponse.has("msg")) {
                        }
                    }
                });

    }
}
