/*
 * Runs a poll by sending each command to every receiver in the list held by BasePoll, passing
 * itself so the receivers can deliver responses to it.
 */
package com.quatatec.poll;

import com.quatatec.receiver.Receiver;

import java.util.List;

class ReceiverPoll extends BasePoll {

    ReceiverPoll(List<Receiver> receivers) {
        super(receivers);
    }

    // start with no correct answer
    public void start() throws InterruptedException {
        // With no mode given, every receiver polls in SingleResponse mode.
        PollingMode mode = PollingMode.SingleResponse;
        for (Receiver receiver : getReceivers()) {
            receiver.startPoll(this, mode);
        }
    }

    public void start(PollingMode mode) throws InterruptedException {

        for (Receiver receiver : getReceivers()) {
            //Invalid Response mode runs a correct-answer poll with all digits as answers
            if (mode.equals(PollingMode.InvalidResponse)) {
                receiver.startCorrectPoll(this, "0123456789");
            } else {
                receiver.startPoll(this, mode);
            }
        }
    }

    public void startCorrectPoll(String correctAnswers) throws InterruptedException {
        for (Receiver receiver : getReceivers()) {
            receiver.startCorrectPoll(this, correctAnswers);
        }
    }

    public void stop() throws InterruptedException {
        for (Receiver receiver : getReceivers()) {
            receiver.stopPoll(this);
        }
    }

    public void shutdown() throws InterruptedException {
        for (Receiver receiver : getReceivers()) {
            // Each receiver in turn has its poll stopped before it is closed, so none is closed
            // while still polling.
            receiver.stopPoll(this);
            receiver.close();
        }
    }
}
