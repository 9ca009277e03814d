/*
 * Checks adding, reading, updating and deleting a phone record through ZenvivioIOTManager against
 * the CloudServer from CloudTest. Before each test cy is signed up and signed in, and one phone is
 * added with cy's email and password: uuid uuid-1, named Pixel. The same PhoneInfo object is
 * reused in every later call.
 */
package com.zenvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvivio.liborbwebiot.PhoneInfo;
import com.zenvivio.liborbwebiot.UserInfo;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class PhoneTest extends CloudTest {
    private UserInfo in;
    private final PhoneInfo phone = new PhoneInfo();

    @Before
    public void addPhone() {
        in = signedIn("cy@home.test", "pw1");
        phone.email = "cy@home.test";
        phone.password = "pw1";
        phone.uuid = "uuid-1";
        phone.phone_name = "Pixel";
        assertTrue(await(done -> iot.PhoneAddInfo(phone, (ok, message) -> done.accept(ok))));
    }

    private List<PhoneInfo> phones() {
        // Looks up by the session and the stored PhoneInfo; the list is handed on whatever ok
        // says.
        return await(done -> iot.PhoneGetInfo(in, phone, (ok, list) -> done.accept(list)));
    }

    @Test
    public void addedPhoneIsFound() {
        List<PhoneInfo> list = phones();
        assertEquals(1, list.size());
        assertEquals("Pixel", list.get(0).phone_name);
    }

    @Test
    public void updatedPhoneHasItsPushToken() {
        // Both fields change on the same object, so the update must store each of them.
        phone.pushtoken = "push-1";
        phone.phone_name = "Pixel 8";
        assertTrue(await(done -> iot.PhoneUpdateInfo(in, phone, (ok, message) -> done.accept(ok))));
        // phones() runs once per assertion, so each one reads the list afresh from the server.
        assertEquals("push-1", phones().get(0).pushtoken);
        assertEquals("Pixel 8", phones().get(0).phone_name);
    }

    @Test
    public void deletedPhoneIsGone() {
        assertTrue(await(done -> iot.PhoneDelete(in, phone, (ok, message) -> done.accept(ok))));
        assertTrue(phones().isEmpty());
    }
}
