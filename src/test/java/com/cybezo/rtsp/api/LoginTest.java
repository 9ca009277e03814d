package com.cybezo.rtsp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.cybezo.rtsp.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import cz.msebera.android.httpclient.Header;

public class LoginTest extends AppTest {

    private JSONObject ok, error;

    private void login(String pwd) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LMTSession session = LMTSession.sharedSession(activity);
        new Login(activity, session).userLogin("demo", pwd, "1.7.6", "02:00:00:00:00:00",
                new LMTCustomJsonHttpResponseHandler2(activity) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) {
                        ok = response;
                    }

                    @Override
                    public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                    }

                    @Override
                    public void successError(int statusCode, Header[] headers, JSONObject response) {
                        error = response;
                    }

                    @Override
                    public void successError(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                    }
                });
        waitFor(() -> ok != null || error != null);
    }

    @Test
    public void rightPasswordGivesSession() throws Exception {
        login("demo1234");
        assertNotNull(ok);
        assertEquals(32, ok.getString("sid").length());
        assertEquals("101", ok.getString("Userid"));
    }

    @Test
    public void wrongPasswordBringsServerMessage() throws Exception {
        login("nope");
        assertEquals(0, error.getInt("result"));
        assertEquals("帳號或密碼錯誤", error.getString("msg"));
    }
}
