package com.zenvivio;

import static com.cybezo.rtsp.AppTest.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenvivio.liborbwebiot.UserInfo;
import com.zenvivio.liborbwebiot.ZenvivioIOTManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.CloudServer;

/** Base of the com.zenvivio tests: a fresh cloud stand-in, the SDK pointed at it, replies waited for. */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTest {
    protected static final String CTK = "app-key-1";

    protected CloudServer cloud;
    protected final ZenvivioIOTManager iot = ZenvivioIOTManager.getInstance();

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.start(CTK);
        iot.init(false, cloud.url(), CTK);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Starts a call and waits on the main looper for the value its listener hands on. */
    static <T> T await(Consumer<Consumer<T>> call) {
        AtomicReference<T> value = new AtomicReference<>();
        boolean[] done = new boolean[1];
        call.accept(v -> {
            value.set(v);
            done[0] = true;
        });
        waitFor(() -> done[0]);
        return value.get();
    }

    protected static UserInfo user(String email, String password) {
        UserInfo user = new UserInfo();
        user.email = email;
        user.password = password;
        return user;
    }

    /** Signs up a user and returns it signed in. */
    protected UserInfo signedIn(String email, String password) {
        UserInfo user = user(email, password);
        assertTrue(await(done -> iot.UserCreate(user, (ok, message) -> done.accept(ok))));
        UserInfo in = await(done -> iot.UserSignIn(user, (ok, info) -> done.accept(ok ? info : null)));
        assertNotNull(in);
        return in;
    }
}
