/*
 * Helpers for the receiver tests. write produces a properties file that a test points a device
 * library at. scan calls ReceiverService's private per-OS scan, so a test can choose the operating
 * system. Collector records what polls and tests deliver and lets a test wait for it.
 */
package com.quatatec.receiver;

import com.quatatec.poll.Response;
import com.quatatec.poll.ResponseListener;
import com.quatatec.test.DeviceWakeup;
import com.quatatec.test.ResponseListenerTest;
import com.quatatec.test.ResponseTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers: stand-in device files, the scan behind the licence check, and a listener that
 * collects what it hears.
 */
class Devices {

    static File write(File folder, String name, String... lines) throws Exception {
        // The suffix is added here, so callers pass a bare serial. A name such as "ftdi/A1" needs
        // its folder to exist already.
        File file = new File(folder, name + ".properties");
        OutputStream out = new FileOutputStream(file);
        for (String line : lines) {
            out.write((line + "\n").getBytes("ISO-8859-1"));
        }
        out.close();
        return file;
    }

    @SuppressWarnings("unchecked")
    static List<Receiver> scan(String osName) throws Exception {
        Method find = ReceiverService.class.getDeclaredMethod("findReceiversByOs", String.class);
        // The method is private, so the access check is lifted. invoke gets null as its target
        // because the method is static, and an exception from the scan arrives wrapped in
        // InvocationTargetException.
        find.setAccessible(true);
        return (List<Receiver>) find.invoke(null, osName);
    }

    interface Step {
        void run() throws Exception;
    }

    static class Collector implements ResponseListener, ResponseListenerTest {
        final List<Response> responses = new ArrayList<Response>();
        final List<String> events = new ArrayList<String>();

        public synchronized void responseReceived(Response response) {
            responses.add(response);
            notifyAll();
        }

        public void responseReceived(ResponseTest response) {
            // The cast picks the Response overload; without it this call would resolve to itself
            // and recurse.
            responseReceived((Response) response);
        }

        synchronized List<Response> await(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (responses.size() < count && System.currentTimeMillis() < end) {
                // The wait time is recomputed on each pass, so wake-ups do not stretch the
                // five-second deadline. On timeout the returned copy may hold fewer than count
                // responses.
                wait(end - System.currentTimeMillis());
            }
            return new ArrayList<Response>(responses);
        }

        /** Stops, then checks that nothing more arrives and that the stop came before all of them. */
        void assertStops(Step stop, int total) throws Exception {
            stop.run();
            // await(0) returns a snapshot at once. With four responses queued, stopping after the
            // first gives heard 1, which must still be 1 after 300 ms and be below 4.
            int heard = await(0).size();
            Thread.sleep(300);
            assertEquals(heard, await(0).size());
            assertTrue(heard < total);
        }

        public void deviceWakeup(String receiverID, String deviceID, int testIndex, String language, DeviceWakeup.WakeupAction wakeupAction) {
            events.add(receiverID + " " + deviceID + " " + testIndex + " " + language + " " + wakeupAction);
        }

        public void testVersionSet(String receiverID, String deviceID, String version) {
            events.add(receiverID + " " + deviceID + " " + version);
        }

        public void userIDCheck(String receiverID, String deviceID, String userID, boolean acceptUserID) {
        }

        public void testStarted(String receiverID, String deviceID) {
        }

        public void testResponse(String receiverID, String deviceID, int startQuestion, String responses) {
        }

        public void testSent(String receiverID, String deviceID, String version) {
        }

        public void finalResponseRequest(String receiverID, String deviceID, String responses, String language) {
        }
    }
}
