/*
 * Implements Receiver on macOS by passing each call to the OSXReceiverLibrary object from
 * getInstance, with the receiver index fixed at construction used for the per-receiver queries.
 * Polling state is read from that library rather than kept here, so the start and stop methods
 * check isPolling before acting. Product and vendor ids are fixed text.
 */
package com.quatatec.receiver;

import com.quatatec.poll.Poll;
import com.quatatec.rcsdk.macosx.OSXReceiverLibrary;
import com.quatatec.test.Examination;
import com.quatatec.test.Test;

class OSXReceiver implements Receiver {
    private OSXReceiverLibrary library;
    private int receiverIndex;

    public OSXReceiver(int index) {
        library = OSXReceiverLibrary.getInstance();
        this.receiverIndex = index;
    }
    
    /**
     * Polling is ended before the library is shut down.
     */
    public void close() {
        library.endPolling();
        library.shutdown();
    }

    /**
     * The library returns the channel as text; any parse failure, including a null value, becomes
     * a plain Exception that does not carry the original cause.
     */
    public int getChannel() throws Exception {
        String channel = library.getReceiverChannel(getIndex());
        try {
            return Integer.parseInt(channel);
        } catch (Exception e) {
            throw new Exception("Could not read channel.");
        }
    }

    public String getDescription() {
        return library.getReceiverType(getIndex());
    }

    public String getId() {
        return library.getReceiverSerialNumber(getIndex());
    }

    public String getProductId() {
        return "N/A";
    }

    public String getVendorId() {
        return "N/A";
    }

    public String getVersion() {
        return library.getReceiverVersion(getIndex());
    }

    /**
     * Rejects any value whose decimal text is longer than three characters, for example 1000, or
     * -10 because the minus sign counts.
     */
    public void setChannel(int channel) {
        String text = Integer.toString(channel);
        if (text.length() > 3) {
            throw new IllegalArgumentException("Channel cannot be longer than 3 digits.");
        }
        library.setReceiverChannel(text, getIndex());
    }

    /**
     * Does nothing when the library already reports polling, so repeated calls do not restart it.
     */
    public void startPoll(Poll poll) {
        if (!library.isPolling()) {
            library.startPolling();
        }
    }

    public void startPoll(Poll poll, Poll.PollingMode mode) {
        if (!library.isPolling()) {
            library.startPolling();
        }
    }

    /**
     * Ends polling only if the library reports that it is active.
     */
    public void stopPoll(Poll poll) {
        if (library.isPolling()) {
            library.endPolling();
        }
    }

    public void stopTest(Test test) {
        if (library.isPolling()) {
            library.endPolling();
        }
    }

    private int getIndex() {
        return receiverIndex;
    }

    public void startTest(Test test, Examination[] examinations) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void startCorrectPoll(Poll poll, String answer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
