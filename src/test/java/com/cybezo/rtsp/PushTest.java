/*
 * Checks push handling. A message delivered to LMTGcmListenerService posts a notification and
 * stores the badge count. Tapping that notification runs back through Login to a Home opened on
 * the message's store, at its alarm tab. The Firebase token is picked up when the app starts,
 * registered again through LMTInstanceIDListenerService and LMTRegistrationIntentService on a
 * refresh, and sent with the login. Services are built and started by systemStarts, not through
 * the app's own calls.
 */
package com.cybezo.rtsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cybezo.rtsp.api.LMTSession;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.ShopServer;

public class PushTest extends AppTest {

    /** Starts the app's service with the intent, as the system does (push delivery, token refresh). */
    private static void systemStarts(Class<? extends Service> service, Intent intent) {
        // create runs onCreate, then startCommand delivers the intent once, with flags 0 and start
        // id 1.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    @Test
    public void alarmMessageNotifiesSetsBadgeAndOpensAlarmTabOfItsStore() throws Exception {
        // A live session: signed in with the store's cameras listed (the Home it starts is not needed here).
        LMTLoginActivity1 signedIn = startLogin();
        typeAndLogin(signedIn, "demo", "demo1234");
        nextStarted(signedIn);
        Application app = RuntimeEnvironment.getApplication();
        // The extras carry the text, the badge count and storeid 1002. That store differs from
        // demo's signed-in 1001, so opening the notification must switch stores.
        systemStarts(LMTGcmListenerService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("alert", "1002 店 大門攝影機偵測到移動").putExtra("count", "3").putExtra("storeid", "1002"));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // waitFor rather than an assert, so a notification posted later still counts. The count
        // must reach exactly one.
        waitFor(() -> shadowOf(manager).size() == 1);
        // getNotification looks a notification up by id, here id 0 with no tag.
        Notification n = shadowOf(manager).getNotification(0);
        assertEquals("HSchanel", n.getChannelId());
        assertEquals("店家防護", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1002 店 大門攝影機偵測到移動", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The badge preference holds the count extra parsed as an int. The default of -1 would
        // show that the key is missing.
        assertEquals(3, app.getSharedPreferences("badge", Context.MODE_PRIVATE).getInt("count", -1));

        // Opening the notification starts Login. Login starts a Home, and that Home, seeing the
        // other store, starts a fresh Home and finishes.
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LMTLoginActivity1.class.getName(), opened.getComponent().getClassName());
        LMTLoginActivity1 login = Robolectric.buildActivity(LMTLoginActivity1.class, opened).setup().get();
        LMTHomeActivity old = Robolectric.buildActivity(LMTHomeActivity.class, nextStarted(login)).setup().get();
        // Once the store is switched, Home is built again for it: ALARM opens in 1002's mode (no alarm service).
        LMTHomeActivity home = Robolectric.buildActivity(LMTHomeActivity.class, nextStarted(old)).setup().get();
        assertTrue(old.isFinishing());
        assertEquals("ALARM", ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertTrue(home.findViewById(R.id.button_fault).isSelected());
        // The session's store id, store name and service phone have all moved to store 1002's
        // values.
        assertEquals("1002", LMTSession.sharedSession(home).getStoreIDNow());
        assertEquals("信義店", LMTSession.sharedSession(home).getStoreNameNow());
        assertEquals("0800-000-456", LMTSession.sharedSession(home).mServiceTel);
        TextView title = HomeAppTest.tab(home, 0, R.id.textView_title);
        assertEquals("信義店", title.getText().toString());
        // The application's camera list now holds 1002's cameras.
        assertEquals("6001", ((LMTApplication) app).getCamList().getJSONObject(0).getString("chid"));
    }

    @Test
    public void loginSendsPushTokenAndTokenRefreshRegistersItAgain() throws Exception {
        // The token is a static that outlives a test: start as a fresh process, with none yet.
        LMTSession.CMToken = null;
        // getResult throws if the Task has not completed, so the token must already be available
        // here.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        LMTLoginActivity1 login = startLogin();
        // Opening the screen alone, with no sign-in, stores the token in LMTSession.CMToken.
        waitFor(() -> token.equals(LMTSession.CMToken));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
        // The flag is cleared first, so the later assert proves that the registration service set
        // it again. commit writes synchronously.
        prefs.edit().putBoolean("sentTokenToServer", false).commit();
        AtomicBoolean heard = new AtomicBoolean();
        // The local broadcast registrationComplete is how this test learns that the registration
        // service finished.
        LocalBroadcastManager.getInstance(login).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.set(true);
            }
        }, new IntentFilter("registrationComplete"));
        systemStarts(LMTInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"));
        // The refresh only starts the registration service. The test then runs that service itself
        // from the recorded intent.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LMTRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        systemStarts(LMTRegistrationIntentService.class, registration);
        waitFor(heard::get);
        assertTrue(prefs.getBoolean("sentTokenToServer", false));

        typeAndLogin(login, "demo", "demo1234");
        nextStarted(login);
        // The login request carries the token as tokenid, and the server keeps it on the user.
        assertEquals(token, ShopServer.lastRequest("Login").get("tokenid"));
        assertEquals(token, ShopServer.data().getJSONObject("users").getJSONObject("demo").getString("tokenid"));
    }
}
