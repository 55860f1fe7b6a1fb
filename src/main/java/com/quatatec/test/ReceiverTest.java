/*
 * Drives the receivers directly. start passes this test and the exam array to every receiver, stop
 * asks each receiver to stop this test, and shutdown stops and then closes each one. Passing this
 * lets a receiver call back into the inherited add... methods that notify listeners.
 */
package com.quatatec.test;

import com.quatatec.receiver.Receiver;

import java.util.List;

/**
 * Test implementation which connects directly with the receiver.
 */
class ReceiverTest extends AbstractTest {

    ReceiverTest(List<Receiver> receivers) {
        super(receivers);
    }

    @Override
    public void start(Examination[] examinations) throws InterruptedException {

        for (Receiver r : getReceivers()) {

            r.startTest(this, examinations);
        }
    }

    @Override
    public void stop() throws InterruptedException {
        
        for (Receiver r : getReceivers()) {

            r.stopTest(this);
        }
    }

    @Override
    public void shutdown() throws InterruptedException {

        for (Receiver r : getReceivers()) {

            // For each receiver, the test is stopped before the receiver is closed. An exception
            // from one receiver ends the loop, and later receivers are neither stopped nor closed.
            r.stopTest(this);
            r.close();
        }
    }

    @Override
    public void addExamination(Examination exam) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void UserIDCheck(String receiverID, String deviceID, String userID, boolean acceptUserID) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
