/*
 * Checks tests built by TestService. A test over plain receivers forwards stop and shutdown to
 * each of them, a test over a scanned HID receiver refuses to start, and device wakeups and
 * version sets reach every listener.
 */
package com.quatatec.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quatatec.test.DeviceWakeup;
import com.quatatec.test.Examination;
import com.quatatec.test.TestService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ExamTest {

    @Test
    public void receiverTestStopsAndShutsDownEachReceiverAndItsStartIsRefused() throws Exception {
        final List<String> calls = new ArrayList<String>();
        Receiver recorder = (Receiver) Proxy.newProxyInstance(Receiver.class.getClassLoader(),
                new Class<?>[]{Receiver.class}, (proxy, method, args) -> calls.add(method.getName()) ? null : null);
        com.quatatec.test.Test test = TestService.createTest(Arrays.asList(recorder, recorder));
        assertEquals("ReceiverTest", test.getClass().getSimpleName());
        test.stop();
        assertEquals(Arrays.asList("stopTest", "stopTest"), calls);
        calls.clear();
        test.shutdown();
        // Shutdown stops and closes one receiver before moving on to the next.
        assertEquals(Arrays.asList("stopTest", "close", "stopTest", "close"), calls);

        System.clearProperty("jd2xx.devices");
        // The scan's receiver here comes from the HID library device named by this property.
        // HIDReceiver.startTest throws UnsupportedOperationException, and start must let it
        // through.
        System.setProperty("usbhidapi.device", "stubs/devices/hid/HID00003.properties");
        try {
            TestService.createTest(Devices.scan("Windows 10")).start(new Examination[0]);
            fail("A receiver started a test");
        } catch (UnsupportedOperationException expected) {
        } finally {
            // Cleared so that later tests in the same JVM see no HID device unless they set one.
            System.clearProperty("usbhidapi.device");
        }
    }

    @Test
    public void wakeupsAndVersionSetsReachEveryListener() {
        // No receivers are needed, since these events are handed to the listeners directly.
        com.quatatec.test.Test test = TestService.createTest(new ArrayList<Receiver>());
        Devices.Collector one = new Devices.Collector();
        Devices.Collector two = new Devices.Collector();
        test.addResponseListener(one);
        test.addResponseListener(two);
        test.addDeviceWakeup("R1", "D1", 2, "en", DeviceWakeup.WakeupAction.Resend);
        test.addTestVersionSet("R1", "D1", "B");
        List<String> expected = Arrays.asList("R1 D1 2 en Resend", "R1 D1 B");
        assertEquals(expected, one.events);
        assertEquals(expected, two.events);
    }
}
