package com.zenvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvivio.liborbwebiot.DeviceInfo;
import com.zenvivio.liborbwebiot.DeviceParingInfo;
import com.zenvivio.liborbwebiot.UserInfo;

import org.junit.Before;
import org.junit.Test;

import java.time.Instant;
import java.util.List;

public class DeviceTest extends CloudTest {
    private UserInfo in;

    @Before
    public void signIn() {
        in = signedIn("bob@home.test", "pw1");
        cloud.addDevice("bob@home.test", "CAM-1", "Door");
    }

    private List<DeviceInfo> devices() {
        return await(done -> iot.DeviceGetList(in, (ok, list, message) -> done.accept(list)));
    }

    @Test
    public void pairingTokenExpiresLater() {
        DeviceParingInfo token = await(done -> iot.DeviceGetPairingToken(in, (ok, info, message) -> done.accept(info)));
        assertEquals(32, token.pairing_key.length());
        assertTrue(Instant.parse(token.expired_at).isAfter(Instant.parse(token.created_at)));
    }

    @Test
    public void listShowsTheDevices() {
        List<DeviceInfo> list = devices();
        assertEquals(1, list.size());
        assertEquals("Door", list.get(0).name);
        assertEquals("CAM-1", list.get(0).sid);
    }

    @Test
    public void renamedDeviceIsListedByItsNewName() {
        DeviceInfo device = devices().get(0);
        device.name = "Garden";
        assertTrue(await(done -> iot.DeviceSetName(in, device, (ok, message) -> done.accept(ok))));
        assertEquals("Garden", devices().get(0).name);
    }

    @Test
    public void removedDeviceLeavesTheList() {
        assertTrue(await(done -> iot.DeviceRemove(in, devices().get(0), (ok, message) -> done.accept(ok))));
        assertTrue(devices().isEmpty());
    }
}
