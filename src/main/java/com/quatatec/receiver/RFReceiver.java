/*
 * Drives an RF receiver over the JD2XX link from BaseReceiver. Construction probes the firmware
 * version at 100000 baud and falls back to 57600, recording the fallback in altBaud, which then
 * selects the poll command sequence and the reply offsets used to read the channel. Starting a
 * poll sends the start commands, hands the Poll to ResponseListener and turns on receive events;
 * ResponseListener rebuilds ETX-terminated frames from each event and adds parsed responses to the
 * poll. Stopping sends the stop commands, purges and turns events off.
 */
package com.quatatec.receiver;

import com.quatatec.poll.Poll;
import com.quatatec.poll.Response;
import com.quatatec.test.Examination;
import com.quatatec.test.ResponseTest;
import com.quatatec.test.Test;

import java.util.Arrays;
import java.util.List;

import jd2xx.JD2XX;

class RFReceiver extends BaseReceiver {
    private RF_Firmware firmware;

    enum RF_Firmware {

        VERSION_1_3("1_3"),
        VERSION_2_0("2_0"),
        VERSION_2_3("2_3"),
        VERSION_2_4("2_4"),
        VERSION_UNKNOWN("Unknown");
        /**
         * Holds the raw underscore forms; detectFirmware checks this list before calling valueOf,
         * so only an existing constant name is built, and VERSION_UNKNOWN is left out.
         */
        static final List versions = Arrays.asList(
                VERSION_1_3.version,
                VERSION_2_0.version,
                VERSION_2_3.version,
                VERSION_2_4.version);

        RF_Firmware(String version) {
            this.version = version;
        }

        /**
         * Converts the stored form to dotted text, e.g. "2_3" becomes "2.3"; getVersion returns
         * the raw underscore form instead.
         */
        public String version() {
            return version.replace("_", ".");
        }
        private final String version;
    }
    /**
     * Same four entries as RF_Firmware.versions; isSupported is false for VERSION_UNKNOWN because
     * "Unknown" is not in the list.
     */
    private static List supportedVersions = Arrays.asList(RF_Firmware.VERSION_1_3.version, RF_Firmware.VERSION_2_0.version, RF_Firmware.VERSION_2_3.version, RF_Firmware.VERSION_2_4.version);
    /**
     * Set by detectFirmware when the device answers only at 57600 baud; it picks the baud rate,
     * the poll command sequence and where the channel digits sit in replies.
     */
    private boolean altBaud;
    /**
     * Cached channel text; null or the "Channel Unknown" marker makes getChannel query the device
     * again.
     */
    private String channel;
    private boolean commandMode;
    private ResponseListener pollListener = new ResponseListener();
    private TestListener testListener = new TestListener();

    /**
     * detectFirmware must run before the baud rate is chosen because it sets altBaud. The getter
     * calls at the end fill the caches up front; getChannel throws if the channel cannot be
     * parsed, which makes construction fail.
     */
    RFReceiver(JD2XX device) throws Exception {
        super(device);
        this.firmware = detectFirmware();
        if (altBaud) {
            setBaudRate(57600);
        } else {
            setBaudRate(100000);
        }
        ResponseCardLibrary.logDebug("Device is firmware is:" + getVersion());
       addListener(pollListener);
       getId();
       getChannel();
       getVendorId();
       getProductId();
       getDescription();
    }

    /**
     * The mode argument does not change the command sequence, so this behaves the same as
     * startPoll(Poll).
     */
    public void startPoll(Poll poll, Poll.PollingMode mode) throws InterruptedException {
        if (altBaud) {
            writeBytes(pollStartCommand);
            purgeBuffer();
        } else {
            // Writes CHAR_k into index 2 of the shared static template before sending; the purge
            // discards anything buffered before the listener gets the poll and events are turned
            // on.
            startPollCommand[2] = CHAR_k;
            writeBytes(startPollCommand);
            writeBytes(pollCommand);
            purgeBuffer();
        }
        pollListener.setPoll(poll);
        startListening();
    }

    public void startPoll(Poll poll) throws InterruptedException {
        if (altBaud) {
            writeBytes(pollStartCommand);            
            purgeBuffer();
        } else {
            startPollCommand[2] = CHAR_k;
            writeBytes(startPollCommand);
            writeBytes(pollCommand);
            purgeBuffer();
        }
        pollListener.setPoll(poll);
        startListening();
    }

    /**
     * Data still queued is only logged and then discarded by the purge after the stop commands;
     * stopTest below runs the same sequence.
     */
    public void stopPoll(Poll poll) throws InterruptedException {
        if (queueLength() > 0) {
            ResponseCardLibrary.logDebug("There is still response data to be read.");
        }
        stopCommand[2] = CHAR_k;
        writeBytes(stopPollCommand);
        writeBytes(stopCommand);
        purgeBuffer();
        stopListening();
    }

    public void stopTest(Test test) throws InterruptedException {
    if (queueLength() > 0) {
            ResponseCardLibrary.logDebug("There is still response data to be read.");
        }
        stopCommand[2] = CHAR_k;
        writeBytes(stopPollCommand);
        writeBytes(stopCommand);
        purgeBuffer();
        stopListening();
    }

    public String getVersion() {
        return firmware.version;
    }

    public int getChannel() throws Exception {
        // Queries the device only when no channel is cached. Without altBaud the receiver is first
        // put into command mode, once per instance. The query is sent at 100000 baud and repeated
        // at 57600 if no bytes come back.
        if (channel == null || channel.equals("Channel Unknown")) {
            if (!altBaud && !commandMode) {
                enterCommandMode();
            }
            ResponseCardLibrary.logDebug("Checking channel...");
            setBaudRate(100000);
            writeBytes(readChannelCommand);
            byte[] data = new byte[10];
            if (readInto(data) < 1) {
                setBaudRate(57600);
                writeBytes(readChannelCommand);
                readInto(data);
            }
            ResponseCardLibrary.logDebug("read channel data: " +new String(data));
            StringBuilder builder = new StringBuilder();
           // Reply offsets depend on the mode: digits at indices 3 to 5 after altBaud, 6 to 8
           // otherwise. If those three characters trim to fewer than three, characters 1 to 3 of
           // the whole trimmed reply are used instead, provided the reply has more than three
           // characters.
           if (altBaud) {
                builder.append((char) data[3]).append((char) data[4]).append((char) data[5]);
            } else {
               builder.append((char) data[6]).append((char) data[7]).append((char) data[8]);
            }
            if (builder.toString().trim().length() < 3){
                char[] chars = new String(data).trim().toCharArray();
                if (chars.length > 3) {
                    channel = ""+chars[1] +chars[2] +chars[3];
                }
            } else {
                channel = builder.toString().trim();
            }
        }
        // A failed parse stores the marker so the next call queries the device again instead of
        // reusing the bad text.
        try {
            return Integer.parseInt(channel);
        } catch (Exception e) {
            channel = "Channel Unknown";
            throw new Exception("Could not determine channel.");
        }
    }

    /**
     * Caches the new channel before sending, then writes the digits zero-padded into indices 3 to
     * 5 of the per-instance command: 7 is sent as 0, 0, 7 and 42 as 0, 4, 2.
     */
    public void setChannel(int newChannel) throws InterruptedException {
        String text = Integer.toString(newChannel);
        if (text.length() > 3) {
            throw new IllegalArgumentException("Channel cannot be longer than 3 digits.");
        }
        channel = text;

        setChannelCommand[3] = BaseReceiver.CHAR_0;
        setChannelCommand[4] = BaseReceiver.CHAR_0;
        setChannelCommand[5] = BaseReceiver.CHAR_0;
        byte[] bytes = channel.getBytes();
        switch (bytes.length) {
            case 1: {
                setChannelCommand[5] = bytes[0];
            }
            break;
            case 2: {
                setChannelCommand[5] = bytes[1];
                setChannelCommand[4] = bytes[0];
            }
            break;
            case 3: {
                setChannelCommand[5] = bytes[2];
                setChannelCommand[4] = bytes[1];
                setChannelCommand[3] = bytes[0];
            }
            break;
        }
        writeBytes(setChannelCommand);
        purgeBuffer();
    }

    @Override
    boolean isSupported() {
        return supportedVersions.contains(firmware.version);
    }

    /**
     * Sends the version query at 100000 baud; if nothing is read back the receiver is marked
     * altBaud and the query is repeated at 57600. Any exception gives VERSION_UNKNOWN.
     */
    private RF_Firmware detectFirmware() {
        byte [] data = new byte[10];
        try {
            setBaudRate(100000);
            writeBytes(readRfVersionCommand);
            Thread.sleep(50);
            if (readInto(data) < 1) {
                altBaud = true;
                setBaudRate(57600);
                writeBytes(readRfVersionCommand);
                Thread.sleep(50);
                readInto(data);
            }
        RF_Firmware firmware = RF_Firmware.VERSION_UNKNOWN;
        ResponseCardLibrary.logDebug("read RF version data:" + new String(data));
        // Replies with CHAR_z at index 2 carry the two version digits at 4 and 5, and those with
        // CHAR_v carry them at 3 and 4. Digits 2 and 3 become "2_3", and valueOf("VERSION_2_3") is
        // reached only because the list check passed.
        if (data[2] == CHAR_z) {
            String versionString = (char) data[4] + "_" + (char) data[5];
            if (RF_Firmware.versions.contains(versionString))
                firmware = RF_Firmware.valueOf("VERSION_" + versionString);
        } else if (data[2] == CHAR_v){
            String versionString = (char) data[3] + "_" + (char) data[4];
            if (RF_Firmware.versions.contains(versionString))
                firmware = RF_Firmware.valueOf("VERSION_" + versionString);
        }
        return firmware;
        } catch (Exception e) {
            ResponseCardLibrary.logError("Unable to determine RF firmware version", e);
        }
        return RF_Firmware.VERSION_UNKNOWN;
    }

    /**
     * Sends the enter-command-mode command twice, purging the buffer before each send, and sets
     * commandMode so getChannel does not repeat this.
     */
    private void enterCommandMode() throws InterruptedException {
        purgeBuffer();
        writeBytes(enterCommandModeCommand);
        purgeBuffer();
        writeBytes(enterCommandModeCommand);
        commandMode = true;
        ResponseCardLibrary.logDebug("Started command mode.");
    }

    /**
     * Keeps an unfinished frame in buffer across events and finished frames in pending, so a frame
     * split over two receive events is joined before it is parsed.
     */
    private class ResponseListener implements ReceiverListener {

        Poll poll;
        StringBuilder buffer = new StringBuilder();
        String pending;

        public void setPoll(Poll poll) {
            this.poll = poll;
        }

        public void onReceiverEvent(ReceiverDataEvent event) {            
            try {
                readData(event.getReceiver());
            } catch (Exception e) {
                ResponseCardLibrary.logDebug("Problem processing receiver event:" + e.getMessage());
            }
            // Each finished frame is trimmed, which also removes the leading STX control
            // character, then parsed; frames that do not parse are skipped, and pending is cleared
            // afterwards.
            if (pending == null || pending.length() < 1) {
                pending = null;
            } else {
                for (String frame : pending.split(String.valueOf((char) BaseReceiver.ETX))) {
                    Response response = parseResponse(frame.trim().getBytes());
                    if (response != null) {
                        poll.addResponse(response);
                    }
                }
                pending = null;
            }            
        }

        private void readData(BaseReceiver receiver) {
            int count = receiver.queueLength();
            if (count < 1) {
                ResponseCardLibrary.logDebug("nothing to read");
                return;
            }
            byte[] bytes = receiver.readBytes(count);
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == BaseReceiver.ETX) {
                    // An ETX closes the current frame: it is added to pending, joined to earlier
                    // frames by ETX so the split in onReceiverEvent separates them again, and the
                    // buffer is emptied.
                    pending = pending == null ? buffer.toString() : pending + (char) BaseReceiver.ETX + buffer;
                    buffer.delete(0, buffer.length());
                } else {
                    buffer.append((char) bytes[i]);
                }
            }
        }

        /**
         * Two layouts: a frame starting with k and at least 9 characters long takes the id from
         * characters 2 to 7 and the option from character 8; one starting with d and at least 8
         * long takes them from 1 to 6 and 7. Example: "d123456A" gives id "123456" and option "A".
         * Any other frame gives null.
         */
        private Response parseResponse(byte[] bytes) {
            if (bytes == null || bytes.length < 1) {
                return null;
            }
            String id = null;
            String option = null;
            if (bytes[0] == 'k' && bytes.length >= 9) {
                String data = new String(bytes);
                id = data.substring(2, 8);
                option = data.substring(8, 9);
            } else if (bytes[0] == 'd' && bytes.length >= 8) {
                String data = new String(bytes);
                id = data.substring(1, 7);
                option = data.substring(7, 8);
            }

            // The receiver's own serial number from getId is passed along with the card id and the
            // option.
            return id == null ? null : new Response(getId(), id, option);
        }
    }
    
    /**
     * Uses the same frame assembly and layouts as ResponseListener, but each parsed frame becomes
     * a ResponseTest added to the test field.
     */
    private class TestListener implements ReceiverListener {
        Test test;
        StringBuilder buffer = new StringBuilder();
        String pending;
        
        public void onReceiverEvent(ReceiverDataEvent event){
            try {
                readData(event.getReceiver());
            } catch (Exception e) {
                ResponseCardLibrary.logDebug("Problem processing receiver event:" + e.getMessage());
            }
            if(pending == null || pending.length() < 1){
                pending = null;
            } else {
                for (String frame : pending.split(String.valueOf((char) BaseReceiver.ETX))) {
                    ResponseTest testResponse = parseTest(frame.trim().getBytes());
                    if(testResponse != null){
                        test.addResponse(testResponse);
                    }
                }
                pending = null;
            }
        }
        
        private void readData(BaseReceiver receiver){
            int count = receiver.queueLength();
            if(count < 1){
                ResponseCardLibrary.logDebug("nothing to read");
                return;
            }
            byte[] bytes = receiver.readBytes(count);
            for(int i = 0; i < bytes.length; i++){
                if(bytes[i] == BaseReceiver.ETX){
                    pending = pending == null ? buffer.toString() : pending + (char) BaseReceiver.ETX + buffer;
                    buffer.delete(0, buffer.length());
                } else {
                    buffer.append((char) bytes[i]);
                }
            }
        }
        
        private ResponseTest parseTest(byte[] bytes) {
            if (bytes == null || bytes.length < 1) {
                return null;
            }
            String id = null;
            String option = null;
            
            if (bytes[0] == 'k' && bytes.length >= 9) {
                String data = new String(bytes);
                id = data.substring(2, 8);
                option = data.substring(8, 9);
            } else if (bytes[0] == 'd' && bytes.length >= 8) {
                String data = new String(bytes);
                id = data.substring(1, 7);
                option = data.substring(7, 8);
            }

            return id == null ? null : new ResponseTest(getId(), id, option);
        }

    }

    public void startTest(Test test, Examination[] examinations) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void startCorrectPoll(Poll poll, String answer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
