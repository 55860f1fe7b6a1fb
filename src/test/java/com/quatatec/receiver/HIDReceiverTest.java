/*
 * Runs the HID receiver through a scan, its details and channel, and a poll. The HID library is
 * pointed at a file that names the device H7 and gives four responses, and the FTDI folder starts
 * empty.
 */
package com.quatatec.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatatec.poll.Poll;
import com.quatatec.poll.PollService;
import com.quatatec.poll.Response;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HIDReceiverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void attachHidReceiver() throws Exception {
        // A fresh empty folder for the FTDI side, so the scan finds no FTDI receiver until a test
        // writes one into it.
        System.setProperty("jd2xx.devices", folder.newFolder("ftdi").getPath());
        System.setProperty("usbhidapi.device", Devices.write(folder.getRoot(), "H7", "description=Clicker HID Receiver",
                "vendorID=4660", "productID=4097", "version=1.2", "channel=12", "response.1=F1E2D3 C",
                "response.2=A9B8C7 4", "response.3=A9B8C8 5", "response.4=A9B8C9 6").getPath());
    }

    @Test
    public void scanListsHidAfterFtdiAloneOrNotAtAll() throws Exception {
        List<Receiver> receivers = Devices.scan("Windows 10");
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof HIDReceiver);

        // Once an FTDI file exists, that receiver is listed first and the HID receiver second.
        Devices.write(folder.getRoot(), "ftdi/A1", "description=Clicker IR Receiver");
        receivers = Devices.scan("Windows 10");
        assertEquals(2, receivers.size());
        assertTrue(receivers.get(0) instanceof FtdiReceiver);
        assertEquals("H7", receivers.get(1).getId());

        // Without the property the HID library reports no device, so only the FTDI receiver
        // remains.
        System.clearProperty("usbhidapi.device");
        receivers = Devices.scan("Windows 10");
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof FtdiReceiver);
    }

    @Test
    public void detailsAndChannelComeFromTheDevice() throws Exception {
        Receiver hid = Devices.scan("Windows 10").get(0);
        assertEquals("4660", hid.getVendorId());
        assertEquals("4097", hid.getProductId());
        assertEquals("Clicker HID Receiver", hid.getDescription());
        assertEquals("1.2", hid.getVersion());
        // The file's channel=12 is read back as the number 12.
        assertEquals(12, hid.getChannel());
        hid.setChannel(5);
        assertEquals(5, hid.getChannel());
        try {
            // Four digits are refused by HIDReceiver before the library is reached.
            hid.setChannel(1000);
            fail("A four-digit channel was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void pollHandsResponsesToListenersUntilStopped() throws Exception {
        Poll poll = PollService.createPoll(Devices.scan("Windows 10"));
        Devices.Collector listener = new Devices.Collector();
        poll.addResponseListener(listener);
        poll.start();
        Response first = listener.await(1).get(0);
        // Stopping after the first of four responses must leave fewer than four heard, with no
        // more arriving afterwards.
        listener.assertStops(poll::stop, 4);
        // The receiver id is the serial taken from the file name, and the card and answer come
        // from response.1.
        assertEquals("H7 F1E2D3 C", first.getReceiverID() + " " + first.getResponseCardID() + " " + first.getResponse());
    }
}
