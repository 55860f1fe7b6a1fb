package com.quatatec.receiver;

import com.quatatec.poll.Poll;
import com.quatatec.rcsdk.macosx.OSXReceiverLibrary;
import com.quatatec.test.Examination;
import com.quatatec.test.Test;

class OSXReceiver implements Receiver {
    private OSXReceiverLibrary receiver;
    private int receiverIndex;

    public OSXReceiver(int index) {
        receiver = OSXReceiverLibrary.getInstance();
        this.receiverIndex = index;
    }
    
    public void close() {
        receiver.endPolling();
        receiver.shutdown();
    }

    public int getChannel() throws Exception {
        String channel = receiver.getReceiverChannel(getIndex());
        try {
            return Integer.parseInt(channel);
        } catch (Exception e) {
            throw new Exception("Could not read channel.");
        }
    }

    public String getDescription() {
        return receiver.getReceiverType(getIndex());
    }

    public String getId() {
        return receiver.getReceiverSerialNumber(getIndex());
    }

    public String getProductId() {
        return "N/A";
    }

    public String getVendorId() {
        return "N/A";
    }

    public String getVersion() {
        return receiver.getReceiverVersion(getIndex());
    }

    public void setChannel(int channel) {
        String text = Integer.toString(channel);
        if (text.length() > 3) {
            throw new IllegalArgumentException("Channel cannot be longer than 3 digits.");
        }
        receiver.setReceiverChannel(text, getIndex());
    }

    public void startPoll(Poll poll) {
        if (!receiver.isPolling()) {
            receiver.startPolling();
        }
    }

    public void startPoll(Poll poll, Poll.PollingMode mode) {
        if (!receiver.isPolling()) {
            receiver.startPolling();
        }
    }

    public void stopPoll(Poll poll) {
        if (receiver.isPolling()) {
            receiver.endPolling();
        }
    }

    public void stopTest(Test test) {
        if (receiver.isPolling()) {
            receiver.endPolling();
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
