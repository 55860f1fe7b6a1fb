/*
 * Wraps an FTDI device as a receiver that reads response cards at 19200 baud. The constructor
 * registers a poll data handler as its listener and reads the basic receiver details once.
 * startPoll gives the handler its Poll and starts listening, and stopPoll purges and stops
 * listening. On each data event the handler reads the queued bytes, cuts them into
 * carriage-return-terminated lines, parses each line into a Response and adds it to the poll. A
 * test handler parses lines the same way into ResponseTest objects, but the constructor registers
 * only the poll handler. Tests and correct-answer polls are not supported.
 */
package com.quatatec.receiver;

import com.quatatec.poll.Poll;
import com.quatatec.poll.Response;
import com.quatatec.test.Examination;
import com.quatatec.test.ResponseTest;
import com.quatatec.test.Test;

import java.util.TooManyListenersException;

import jd2xx.JD2XX;

class FtdiReceiver extends BaseReceiver {

    private int channel;
    /**
     * Returned by getVersion and never reassigned in this class, which matches the N/A that the
     * Receiver contract gives for an unknown version.
     */
    private String version = "N/A";
    private PollDataHandler pollHandler = new PollDataHandler();
    private TestDataHandler testHandler = new TestDataHandler();

    FtdiReceiver(JD2XX device) throws TooManyListenersException {
        super(device);
        setBaudRate(19200);
        addListener(pollHandler);
        // Refresh basic receiver information (for caching purposes)
        getId();
        getChannel();
        getVendorId();
        getProductId();
        getDescription();
    }

    public int getChannel() {
        return this.channel;
    }

    public String getVersion() {
        return this.version;
    }

    boolean isSupported() {
        return true;
    }

    public void setChannel(int channel) {
    }

    public void startPoll(Poll poll) {
        pollHandler.setPoll(poll);
        startListening();
    }

    public void startPoll(Poll poll, Poll.PollingMode mode) {
        pollHandler.setPoll(poll);
        startListening();
    }

    public void stopPoll(Poll poll) {
        purgeBuffer();
        stopListening();
    }

    public void stopTest(Test test) {
        purgeBuffer();
        stopListening();
    }

    public void startTest(Test test, Examination[] examinations) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void startCorrectPoll(Poll poll, String correctAnswers) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private class PollDataHandler implements ReceiverListener {

        /**
         * Set by startPoll, so responses go to whichever poll was set most recently.
         */
        Poll poll;
        StringBuilder buffer = new StringBuilder();
        String pending;

        public void setPoll(Poll poll) {
            this.poll = poll;
        }

        public void onReceiverEvent(ReceiverDataEvent evt) {
            try {
                // Exceptions from reading are logged at debug level and swallowed, so lines
                // already completed in pending are still processed below.
                consumeInput(evt.getReceiver());
            } catch (Exception e) {
                ResponseCardLibrary.logDebug("Problem processing receiver data event:" + e.getMessage());
            }
            // pending holds the lines completed by this read, joined by '\r'. A partial line stays
            // in buffer across events until its '\r' arrives.
            if (pending == null) {
                return;
            }
            if (pending.length() < 1) {
                return;
            }
            for (String line : pending.split("\r")) {
                Response response = parseResponse(line.trim());
                if (response != null) {
                    poll.addResponse(response);
                }
            }
            // Cleared so that the same lines are not added again on the next event.
            pending = null;
        }

        /**
         * Every line that a '\r' completes in the bytes read is added to pending.
         */
        private void consumeInput(BaseReceiver src) {
            // Reads exactly the number of bytes queued, and with none queued nothing changes.
            int len = src.queueLength();
            if (len < 1) {
                return;
            }
            byte[] buf = src.readBytes(len);
            int i = 0;
            while (i < buf.length) {
                if (buf[i] == '\r') {
                    // Example: the bytes "AB\rCD\r" give pending "AB\rCD" and leave the buffer
                    // empty, while "AB\rC" gives pending "AB" and leaves "C" in the buffer.
                    pending = pending == null ? buffer.toString() : pending + '\r' + buffer;
                    buffer.delete(0, buffer.length());
                } else if (buf[i] == '\0' || buf[i] == '\n' || buf[i] == '!') {
                    // ignore
                } else {
                    // Each byte becomes one character by a direct cast, with no charset decoding.
                    buffer.append((char) buf[i]);
                }
                i++;
            }
        }

        private Response parseResponse(String response) {
            if (response == null) {
                return null;
            }
            if (response.length() < 1) {
                return null;
            }

            String card = null;
            String answer = null;

            // A line holds a six-character card ID followed by one answer character. For example,
            // "A1B2C3B" gives card "A1B2C3" and answer "B", and any further characters are
            // ignored. Lines of six characters or fewer yield no Response.
            if (response.length() > 6) {
                card = response.substring(0, 6);
                answer = response.substring(6, 7);
            }

            return card == null ? null : new Response(getId(), card, answer);
        }
    }

    /**
     * Works like PollDataHandler, with the same byte and line rules, but builds ResponseTest
     * objects and hands them to test.
     */
    private class TestDataHandler implements ReceiverListener {

        Test test;
        StringBuilder buffer = new StringBuilder();
        String pending;

        public void onReceiverEvent(ReceiverDataEvent evt) {
            try {
                consumeInput(evt.getReceiver());
            } catch (Exception e) {
                ResponseCardLibrary.logDebug("Problem processing receiver data event:" + e.getMessage());
            }
            if (pending == null) {
                return;
            }
            if (pending.length() < 1) {
                return;
            }
            for (String line : pending.split("\r")) {
                ResponseTest response = parseTest(line.trim());
                if (response != null) {
                    test.addResponse(response);
                }
            }
            pending = null;
        }

        private void consumeInput(BaseReceiver src) {
            int len = src.queueLength();
            if (len < 1) {
                return;
            }
            byte[] buf = src.readBytes(len);
            int i = 0;
            while (i < buf.length) {
                if (buf[i] == '\r') {
                    pending = pending == null ? buffer.toString() : pending + '\r' + buffer;
                    buffer.delete(0, buffer.length());
                } else if (buf[i] == '\0' || buf[i] == '\n' || buf[i] == '!') {
                    // ignore
                } else {
                    buffer.append((char) buf[i]);
                }
                i++;
            }
        }

        private ResponseTest parseTest(String response) {
            if (response == null) {
                return null;
            }
            if (response.length() < 1) {
                return null;
            }

            String card = null;
            String answer = null;

            // Same rule as parseResponse: a line longer than six characters gives a six-character
            // card and a one-character answer.
            if (response.length() > 6) {
                card = response.substring(0, 6);
                answer = response.substring(6, 7);
            }

            return card == null ? null : new ResponseTest(getId(), card, answer);
        }
    }
}
