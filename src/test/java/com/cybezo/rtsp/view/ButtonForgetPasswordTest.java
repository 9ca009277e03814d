/*
 * Tests the forgot-password dialog on the login screen. An empty account is refused with a toast,
 * and a known account is sent as "acc" in the ForgotPassword request, with the server's reply
 * shown. Logging in afterwards with clerk5678 is refused, and an unknown account gets the
 * not-found message.
 */
package com.cybezo.rtsp.view;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.cybezo.rtsp.AppTest;
import com.cybezo.rtsp.LMTLoginActivity1;
import com.cybezo.rtsp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShopServer;

public class ButtonForgetPasswordTest extends AppTest {

    @Test
    public void sendsTheTypedAccountAndShowsTheServerMessage() {
        LMTLoginActivity1 login = startLogin();
        login.findViewById(R.id.button_close).performClick();
        login.findViewById(R.id.button_forget_password).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.button_ok).performClick();
        assertEquals("請輸入帳號！", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.editText)).setText("clerk");
        ask.findViewById(R.id.button_ok).performClick();
        waitFor(() -> dialogShows("新密碼已寄至您的電子信箱"));
        assertEquals("clerk", ShopServer.lastRequest("ForgotPassword").get("acc"));
        typeAndLogin(login, "clerk", "clerk5678");
        waitFor(() -> dialogShows("帳號或密碼錯誤"));
        // The second request opens a new dialog from the same login screen, so the latest dialog
        // is read again.
        login.findViewById(R.id.button_forget_password).performClick();
        ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.editText)).setText("nobody");
        ask.findViewById(R.id.button_ok).performClick();
        waitFor(() -> dialogShows("查無此帳號"));
    }
}
