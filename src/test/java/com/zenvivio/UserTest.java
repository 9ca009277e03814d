/*
 * Checks sign-up, sign-in, status, password change and sign-out through ZenvivioIOTManager.
 * CloudTest starts a new CloudServer for each test, so ann can be created anew in every one.
 */
package com.zenvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.zenvivio.liborbwebiot.SignInStatus;
import com.zenvivio.liborbwebiot.UserInfo;

import org.junit.Test;

public class UserTest extends CloudTest {

    @Test
    public void wrongPasswordDoesNotSignIn() {
        assertTrue(await(done -> iot.UserCreate(user("ann@home.test", "pw1"), (ok, message) -> done.accept(ok))));
        // A failed sign-in hands on null, so assertNull passes only when ok is false.
        assertNull(await(done -> iot.UserSignIn(user("ann@home.test", "wrong"), (ok, info) -> done.accept(ok ? info : null))));
    }

    @Test
    public void signInStatusTellsTheSession() {
        UserInfo in = signedIn("ann@home.test", "pw1");
        SignInStatus status = await(done -> iot.UserGetSignInStatus(in, (ok, s) -> done.accept(s)));
        assertEquals("ann@home.test", status.email);
        // The UserInfo token equals the status token's bytes Base64-encoded without line breaks,
        // so both calls carry the same session in two forms.
        assertEquals(in.session_token, Base64.encodeToString(status.session_token.getBytes(), Base64.NO_WRAP));
        assertFalse(status.is_deleted);
    }

    @Test
    public void changedPasswordSignsIn() {
        UserInfo in = signedIn("ann@home.test", "pw1");
        // The signed-in UserInfo still carries pw1 as its password alongside the new one.
        in.new_password = "pw2";
        assertTrue(await(done -> iot.UserChangePassword(in, (ok, message) -> done.accept(ok))));
        // A new UserInfo carrying only the new password shows that the change took effect.
        assertNotNull(await(done -> iot.UserSignIn(user("ann@home.test", "pw2"), (ok, info) -> done.accept(ok ? info : null))));
    }

    @Test
    public void signOutEndsTheSession() {
        UserInfo in = signedIn("ann@home.test", "pw1");
        assertTrue(await(done -> iot.UserSignOut(in, (ok, message) -> done.accept(ok))));
        // After sign-out the status call reports ok as false for the same session.
        assertFalse(await(done -> iot.UserGetSignInStatus(in, (ok, s) -> done.accept(ok))));
    }
}
