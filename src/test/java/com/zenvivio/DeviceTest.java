/*
 * Checks renaming and removing a device through ZenvivioIOTManager against the CloudServer from
 * CloudTest. Before each test bob is signed in and the server adds one device to his account,
 * CAM-1 named Door; results are read back through DeviceGetList.
 */
package com.zenvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvivio.liborbwebiot.DeviceInfo;
import com.zenvivio.liborbwebiot.UserInfo;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class DeviceTest extends CloudTest {
    private UserInfo in;

    @Before
    public void signIn() {
        in = signedIn("bob@home.test", "pw1");
        cloud.addDevice("bob@home.test", "CAM-1", "Door");
    }

    /**
     * The list is handed on whatever ok says, so a failed read only shows up when the caller uses
     * the list.
     */
    private List<DeviceInfo> devices() {
        return await(done -> iot.DeviceGetList(in, (ok, list, message) -> done.accept(list)));
    }

    @Test
    public void renamedDeviceIsListedByItsNewName() {
        DeviceInfo device = devices().get(0);
        device.name = "Garden";
        // Only the name of the listed device changes before it is sent back.
        assertTrue(await(done -> iot.DeviceSetName(in, device, (ok, message) -> done.accept(ok))));
        assertEquals("Garden", devices().get(0).name);
    }

    @Test
    public void removedDeviceLeavesTheList() {
        assertTrue(await(done -> iot.DeviceRemove(in, devices().get(0), (ok, message) -> done.accept(ok))));
        assertTrue(devices().isEmpty());
    }
}
