/*
 * Tests UsbAPI's hub listing and port reset against the usbhub program at /sbin/usbhub. Its state
 * folder holds a hubs file of bus:device pairs and a power file that records each port switch.
 * Before each test, the power file is removed and two hubs are listed. A test can therefore tell
 * from the power file's absence that no switch was made.
 */
package com.syvelio.sysmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs UsbAPI on stubs/usbhub, put at /sbin/usbhub, whose state folder is /tmp/usbhub. */
@RunWith(RobolectricTestRunner.class)
public class UsbAPITest {
    private static final Path STATE = Path.of("/tmp/usbhub");

    @Before
    public void twoHubs() throws IOException {
        // This static field is reset before each test so that none starts with a value left by
        // another test.
        UsbAPI.mIdxArray = null;
        Files.createDirectories(STATE);
        Files.deleteIfExists(STATE.resolve("power"));
        // These are devices 2 and 5 on bus 001, which getDeviceNum returns as {2, 5}.
        Files.write(STATE.resolve("hubs"), List.of("001:002", "001:005"));
    }

    @Test
    public void getDeviceNumListsTheHubs() {
        assertArrayEquals(new int[] {2, 5}, UsbAPI.getDeviceNum());
    }

    @Test
    public void resetUsbPortSwitchesThePortOffThenOn() throws IOException {
        assertEquals(0, UsbAPI.resetUsbPort(5, 3));
        // Port 3 appears as "03", and a reset leaves exactly two lines: off, then on.
        assertEquals(List.of("001:005 03 off", "001:005 03 on"), Files.readAllLines(STATE.resolve("power")));
    }

    @Test
    public void resetOfAHubNotListedFails() {
        assertEquals(UsbAPI.ERR_USB_RESET_FAIL, UsbAPI.resetUsbPort(7, 1));
        assertFalse(Files.exists(STATE.resolve("power")));
    }

    @Test
    public void withoutUsbhubNothingIsListedAndResetFails() throws IOException {
        Path usbhub = Path.of("/sbin/usbhub");
        Path away = Path.of("/sbin/usbhub.away");
        // The program is moved back in the finally block so that later tests still find it even
        // when an assertion here fails.
        Files.move(usbhub, away);
        try {
            assertArrayEquals(new int[0], UsbAPI.getDeviceNum());
            assertEquals(UsbAPI.ERR_USB_RESET_FAIL, UsbAPI.resetUsbPort(2, 1));
        } finally {
            Files.move(away, usbhub);
        }
    }

    @Test
    public void portOutsideOneToFourRunsNothing() {
        // Ports 0 and 5 fall outside 1 to 4, and the missing power file shows that usbhub switched
        // nothing.
        assertEquals(UsbAPI.ERR_USB_INVALID_PARAM, UsbAPI.resetUsbPort(2, 0));
        assertEquals(UsbAPI.ERR_USB_INVALID_PARAM, UsbAPI.resetUsbPort(2, 5));
        assertFalse(Files.exists(STATE.resolve("power")));
    }
}
