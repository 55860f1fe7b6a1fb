package com.quatatec.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatatec.poll.Poll;
import com.quatatec.poll.PollService;
import com.quatatec.poll.Response;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jd2xx.JD2XX;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtdiReceiverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void useFolder() {
        System.setProperty("jd2xx.devices", folder.getRoot().getPath());
        System.clearProperty("usbhidapi.device");
    }

    private void device(String serial, String header, String... rx) throws Exception {
        StringBuilder lines = new StringBuilder(header);
        for (int i = 0; i < rx.length; i++) {
            lines.append("\nrx.").append(i + 1).append('=').append(rx[i]);
        }
        Devices.write(folder.getRoot(), serial, lines.toString());
    }

    private void ir(String serial, String... rx) throws Exception {
        device(serial, "description=Clicker IR Receiver\nvendorID=1027\nproductID=24577", rx);
    }

    private void rf(String serial, String version, String channel, String... rx) throws Exception {
        device(serial, "description=Clicker RF Receiver\nvendorID=1027\nproductID=24593\nreply.v0=" + version
                + "\nreply.c1=" + channel, rx);
    }

    @Test
    public void scanKeepsIrAndSupportedRfAndSkipsTheRest() throws Exception {
        ir("A1");
        rf("B2", "\\u0006\\u0002v23\\u0003", "\\u0006\\u0002c1ch041\\u0003");
        rf("C3", "\\u0006\\u0002v10\\u0003", "\\u0006\\u0002c1ch041\\u0003");
        Devices.write(folder.getRoot(), "D4", "description=USB Serial Cable");
        List<Receiver> receivers = Devices.scan("Windows 10");
        assertEquals(2, receivers.size());
        assertTrue(receivers.get(0) instanceof FtdiReceiver);
        assertEquals("A1", receivers.get(0).getId());
        assertTrue(receivers.get(1) instanceof RFReceiver);
        assertEquals("B2", receivers.get(1).getId());
        assertEquals(0, Devices.scan("Linux").size());
    }

    @Test
    public void secondScanClosesTheFirstScansReceivers() throws Exception {
        ir("A1");
        BaseReceiver first = (BaseReceiver) Devices.scan("Windows 10").get(0);
        BaseReceiver second = (BaseReceiver) Devices.scan("Windows 10").get(0);
        assertEquals(0, second.queueLength());
        try {
            first.queueLength();
            fail("The first scan's device is still open");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void detailsAndChannelComeFromTheDevice() throws Exception {
        ir("A1");
        rf("B2", "\\u0006\\u0002v23\\u0003", "\\u0006\\u0002c1ch041\\u0003");
        List<Receiver> receivers = Devices.scan("Windows 10");
        Receiver ir = receivers.get(0);
        assertEquals("1027", ir.getVendorId());
        assertEquals("24577", ir.getProductId());
        assertEquals("Clicker IR Receiver", ir.getDescription());
        assertEquals("N/A", ir.getVersion());
        assertEquals(0, ir.getChannel());

        Receiver rf = receivers.get(1);
        assertEquals("24593", rf.getProductId());
        assertEquals("2_3", rf.getVersion());
        assertEquals(41, rf.getChannel());
        rf.setChannel(7);
        assertEquals(7, rf.getChannel());
        String sent = new String(Files.readAllBytes(new File(folder.getRoot(), "B2.tx").toPath()), "ISO-8859-1");
        assertTrue(sent.endsWith("\u0002c0007\u0003"));
        try {
            rf.setChannel(1000);
            fail("A four-digit channel was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void rfAnswersInTheirOtherFormsAndAnUnreadableChannel() throws Exception {
        rf("E5", "\\u0006\\u0002z?20\\u0003", "\\u0002c041\\u0003");
        RFReceiver rf = (RFReceiver) ReceiverFactory.getInstance().createReceiver(new JD2XX("E5", 1));
        assertEquals("2_0", rf.getVersion());
        assertTrue(rf.isSupported());
        assertEquals(41, rf.getChannel());

        rf("F6", "\\u0006\\u0002v24\\u0003", "\\u0006\\u0002c1chX9Z\\u0003");
        try {
            ReceiverFactory.getInstance().createReceiver(new JD2XX("F6", 1));
            fail("An unreadable channel was accepted");
        } catch (Exception e) {
            assertEquals("Could not determine channel.", e.getMessage());
        }
    }

    @Test
    public void pollHandsIrLinesAndRfFramesToEveryListenerEvenWhenOneReadHoldsSeveral() throws Exception {
        ir("A1", "A1B2C3B\\rD4E5F6A\\r");
        rf("B2", "\\u0006\\u0002v23\\u0003", "\\u0006\\u0002c1ch041\\u0003",
                "\\u0002k1D4E5F6C\\u0003\\u0002dA7B8C9E\\u0003");
        Poll poll = PollService.createPoll(Devices.scan("Windows 10"));
        Devices.Collector one = new Devices.Collector();
        Devices.Collector two = new Devices.Collector();
        poll.addResponseListener(one);
        poll.addResponseListener(two);
        Devices.Collector removed = new Devices.Collector();
        poll.addResponseListener(removed);
        poll.removeResponseListener(removed);
        poll.start();
        List<Response> heard = one.await(4);
        assertEquals(4, two.await(4).size());
        poll.shutdown();
        assertEquals(4, heard.size());
        assertEquals(0, removed.await(0).size());
        StringBuilder text = new StringBuilder();
        for (Response response : heard) {
            text.append(response.getReceiverID()).append(':').append(response.getResponseCardID())
                    .append(':').append(response.getResponse()).append(' ');
        }
        for (String expected : new String[]{"A1:A1B2C3:B", "A1:D4E5F6:A", "B2:D4E5F6:C", "B2:A7B8C9:E"}) {
            assertTrue(text.toString(), text.toString().contains(expected + " "));
        }
    }

    @Test
    public void stopEndsDeliveryAndShutdownClosesTheDevices() throws Exception {
        ir("A1", "A1B2C3A\\r", "A1B2C3B\\r", "A1B2C3C\\r", "A1B2C3D\\r", "A1B2C3E\\r");
        List<Receiver> receivers = Devices.scan("Windows 10");
        Poll poll = PollService.createPoll(receivers);
        Devices.Collector listener = new Devices.Collector();
        poll.addResponseListener(listener);
        try {
            poll.start(Poll.PollingMode.InvalidResponse);
            fail("An IR receiver ran a correct-answer poll");
        } catch (UnsupportedOperationException expected) {
        }
        poll.start(Poll.PollingMode.MultiResponse);
        listener.await(1);
        listener.assertStops(poll::stop, 5);
        poll.shutdown();
        try {
            ((BaseReceiver) receivers.get(0)).queueLength();
            fail("Shutdown left the device open");
        } catch (IllegalStateException expected) {
        }
    }
}
