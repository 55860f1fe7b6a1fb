/*
 * Presents the USB HID library's device as a Receiver. Each getter and setter goes straight to the
 * library handle, and startPoll registers a handler that wraps every card id and answer in a
 * Response tagged with this receiver's serial number and passes it to the poll's addResponse. One
 * shared instance is created lazily by getInstance, and isAvailable opens the device through it.
 */
package com.quatatec.receiver;

import com.quatatec.poll.Poll;
import com.quatatec.poll.Response;
import com.quatatec.test.Examination;
import com.quatatec.test.Test;

import usbhidapi.UsbHidApi;

/**
 * The one receiver attached through the USB HID library. Like OSXReceiver, it asks the library for
 * everything it reports.
 */
class HIDReceiver implements Receiver {
    private static HIDReceiver instance;
    /**
     * Created with the instance, so every caller of getInstance works on this one handle.
     */
    private UsbHidApi device = new UsbHidApi();

    private HIDReceiver() {
    }

    static synchronized HIDReceiver getInstance() {
        if (instance == null) {
            instance = new HIDReceiver();
        }
        return instance;
    }

    /**
     * Answers whether the HID library has a receiver open, opening it when it is not.
     */
    static boolean isAvailable() {
        // A true answer leaves the device open until close releases it.
        return getInstance().device.open();
    }

    public void close() {
        device.close();
    }

    public int getChannel() throws Exception {
        String channel = device.getChannel();
        try {
            // For example "12" gives 12, while a null or non-numeric answer such as "none" becomes
            // an Exception with the fixed message below.
            return Integer.parseInt(channel);
        } catch (Exception e) {
            throw new Exception("Could not read channel.");
        }
    }

    public String getDescription() {
        return device.getDescription();
    }

    public String getId() {
        return device.getSerialNumber();
    }

    public String getProductId() {
        return "" + device.getProductID();
    }

    public String getVendorId() {
        return "" + device.getVendorID();
    }

    public String getVersion() {
        return device.getVersion();
    }

    public void setChannel(int channel) {
        String text = Integer.toString(channel);
        // The limit applies to the decimal text, so 999 passes and 1000 is refused before the
        // device is touched.
        if (text.length() > 3) {
            throw new IllegalArgumentException("Channel cannot be longer than 3 digits.");
        }
        device.setChannel(text);
    }

    public void startPoll(final Poll poll) {
        device.startPolling(new UsbHidApi.ResponseHandler() {
            public void handleResponse(String cardID, String answer) {
                // The serial number is read from the device again for each response.
                poll.addResponse(new Response(getId(), cardID, answer));
            }
        });
    }

    /**
     * The mode is not passed on, so every mode polls as startPoll(poll) does.
     */
    public void startPoll(Poll poll, Poll.PollingMode mode) {
        startPoll(poll);
    }

    public void stopPoll(Poll poll) {
        device.stopPolling();
    }

    public void stopTest(Test test) {
        device.stopPolling();
    }

    public void startTest(Test test, Examination[] examinations) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void startCorrectPoll(Poll poll, String correctAnswers) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
