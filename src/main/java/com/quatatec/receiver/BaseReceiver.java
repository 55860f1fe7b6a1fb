/*
 * Abstract base for receivers attached through a JD2XX device: it holds command templates framed
 * by STX and ETX, writes bytes with a fixed pause, reads whatever is queued, and caches identity
 * values read from the device EEPROM. Subclasses send a command with writeBytes and read the reply
 * with readInto. For streamed data they register a ReceiverListener with addListener and then call
 * startListening, which turns on receive notification so the inner JD2XXReceiverListener forwards
 * each receive event; stopListening turns it off again.
 */
package com.quatatec.receiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;

import jd2xx.JD2XX;
import jd2xx.JD2XXEvent;
import jd2xx.JD2XXEventListener;

abstract class  BaseReceiver implements Receiver {
/**
 * Frame markers: every command template below starts with STX and ends with ETX, and RFReceiver
 * splits incoming data into frames at ETX.
 */
static byte STX = 0x02;

    static byte ETX = 0x03;

    static byte ACK = 0x06;

    static byte NAK = 0x15;

    static byte CHAR_c = 0x63;

    static byte CHAR_0 = 0x30;

    static byte CHAR_1 = 0x31;

    static byte CHAR_p = 0x70;

    static byte CHAR_2 = 0x32;

    static byte CHAR_s = 0x73;

    static byte CHAR_t = 0x74;

    static byte CHAR_m = 0x6d;

    static byte CHAR_d = 0x64;

    static byte CHAR_e = 0x65;

    static byte CHAR_u = 0x75;

    static byte CHAR_v = 0x76;

    static byte CHAR_3 = 0x33;

    static byte CHAR_k = 0x6b;

    static byte CHAR_q = 0x71;

    static byte CHAR_a = 0x61;

    static byte CHAR_z = 0x7a;

    static byte CHAR_x = 0x78;

    static byte[] pollStartCommand = new byte[]{
        STX, CHAR_p, CHAR_1, ETX
    };

    static byte[] commandPs = new byte[]{
        STX, CHAR_p, CHAR_s, ETX
    };

    static byte[] commandPt0500 = new byte[]{
        STX, CHAR_p, CHAR_t, CHAR_0, 0x35, CHAR_0, CHAR_0, ETX
    };

    static byte[] commandP0 = new byte[]{
        STX, CHAR_p, CHAR_0, ETX
    };

    static byte[] commandE1 = new byte[]{
        STX, CHAR_e, CHAR_1, ETX
    };

    static byte[] commandE0 = new byte[]{
        STX, CHAR_e, CHAR_0, ETX
    };

    static byte[] commandM1 = new byte[]{
        STX, CHAR_m, CHAR_1, ETX
    };

    static byte[] commandM0 = new byte[]{
        STX, CHAR_m, CHAR_0, ETX
    };
    static byte[] enterCommandModeCommand = new byte[]{
        STX, CHAR_p, CHAR_c, CHAR_0, ETX
    };

    static byte[] pollCommand = new byte[]{
        STX, CHAR_p, CHAR_c, CHAR_1, ETX
    };

    static byte[] stopPollCommand = new byte[]{
        STX, CHAR_p, CHAR_3, CHAR_0, ETX
    };

    static byte[] readChannelCommand = new byte[]{
        STX, CHAR_c, CHAR_1, ETX
    };

    static byte[] readRfVersionCommand = new byte[]{
        STX, CHAR_v, CHAR_0, ETX
    };

    /**
     * Index 2 starts as zero and RFReceiver sets it before sending; because the array is static,
     * that write is seen by every instance.
     */
    static byte[] startPollCommand = new byte[]{
        STX, CHAR_p, 0, CHAR_1, ETX
    };

    static byte[] stopCommand = new byte[]{
        STX, CHAR_p, 0, CHAR_0, ETX
    };
    /**
     * Unlike the static templates this array belongs to each instance, so RFReceiver.setChannel
     * can write the three channel digits into indices 3 to 5 without affecting other receivers.
     */
    byte[] setChannelCommand = new byte[]{
        STX, CHAR_c, CHAR_0, 0, 0, 0, ETX
    };
    private JD2XX device;
    private String serialNumber;
    private String description;
    private String productId;
    private String vendorId;
    private int baudRate;
    private JD2XXReceiverListener eventListener = new JD2XXReceiverListener();
    private List<ReceiverListener> listeners = new ArrayList<ReceiverListener>();

    /**
     * Sets 8 data bits and passes zero for the other two settings, then registers the one inner
     * listener; the TooManyListenersException comes from addEventListener.
     */
    BaseReceiver(JD2XX device) throws TooManyListenersException {
        this.device = device;
        this.device.setDataCharacteristics(8, 0, 0);
        this.device.addEventListener(eventListener);
    }

    abstract boolean isSupported();

    /**
     * Reads the serial number from the device EEPROM on first use and caches it; if the read fails
     * the field stays null, null is returned and the next call tries again. The other three
     * getters follow the same pattern, each with its own eeRead call.
     */
    public String getId() {
        if (serialNumber == null) {
            try {
                serialNumber = device.eeRead().serialNumber;
            } catch (IOException ex) {
                ResponseCardLibrary.logError("Could not read serial number.");
            }
        }
        return serialNumber;
    }
    
    public String getProductId() {
        if(productId == null){
            try {
                productId = "" + device.eeRead().productID;
            } catch (IOException ex) {
                ResponseCardLibrary.logError("Could not read product id");
            }
        }
        return productId;
    }

    public String getDescription() {
        if (description == null) {
            try {
                description = device.eeRead().description;
            } catch (IOException ex) {
                ResponseCardLibrary.logError("Could not read description");
            }
        }
        return description;
    }

    public String getVendorId() {
        if (vendorId == null) {
            try {
                vendorId = "" + device.eeRead().vendorID;
            } catch (IOException ex) {
                ResponseCardLibrary.logError("Could not read vendor id");
            }
        }
        return vendorId;
    }

    /**
     * Callers send a command and then read the reply with readInto, which relies on this pause; a
     * sequence of three writes therefore blocks for at least 150 ms.
     */
    void writeBytes(byte[] bytes) throws InterruptedException {
        device.write(bytes);
        // allow wait for the transmission to complete.
        Thread.sleep(50);
    }

    /**
     * Drains the whole receive queue but copies only what fits: with 12 bytes queued and a 10-byte
     * array, 10 are copied, the last 2 are lost and 10 is returned. Returns 0 without reading when
     * the queue is empty, and array slots past the count keep their old contents.
     */
    int readInto(byte[] bytes) {
        int count = queueLength();
        if (count > 0) {
            byte[] incoming = readBytes(count);
            int i;
            for (i = 0; i < incoming.length; i++) {
                if (i < bytes.length) {
                    bytes[i] = incoming[i];
                }
            }
            return Math.min(i, bytes.length);
        } else {
            return 0;
        }
    }

    byte[] readBytes(int count) {
        return device.read(count);
    }

    public void setBaudRate(int rate) {
        device.setBaudRate(rate);
        baudRate = rate;
    }

    public void close() {
        device.close();
    }

    /**
     * Turning on receive-character notification is what makes the device deliver the events
     * handled by JD2XXReceiverListener; a failure is only logged.
     */
    void startListening() {
        try {
            device.notifyOnRxchar(true);
        } catch (IOException ex) {
            ResponseCardLibrary.logError("Unable to listen to device events");
        }
    }

    void stopListening() {
        try {
            device.notifyOnRxchar(false);
        } catch (IOException ex) {
            ResponseCardLibrary.logError("Unable to stop listening to device events.");
        }
    }
    
    int queueLength(){
        return device.getQueueStatus();        
    }
    
    void purgeBuffer() {
        device.purge(2);
    }

    void addListener(ReceiverListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Only signals that data arrived: each listener reads the bytes itself through queueLength and
     * readBytes, so the first listener to read drains the queue for the rest.
     */
    private class JD2XXReceiverListener implements JD2XXEventListener {

        public void jd2xxEvent(JD2XXEvent event) {
            // event type 1: characters received
            if (event.eventType == 1) {
                for (ReceiverListener listener: listeners) {
                    listener.onReceiverEvent(new ReceiverDataEvent(BaseReceiver.this));
                }                
            }
        }
    }
}
