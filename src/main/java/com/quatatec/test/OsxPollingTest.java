/*
 * Connects the library's polling to the shared listener mechanism. The constructor registers a
 * forwarder as the poll handler on the library object from OSXReceiverLibrary.getInstance(). start
 * and stop begin and end polling. Each poll event becomes a ResponseTest, which goes through
 * addResponse to every listener.
 */
package com.quatatec.test;

import com.quatatec.rcsdk.macosx.OSXReceiverLibrary;
import com.quatatec.rcsdk.macosx.PollEvent;
import com.quatatec.rcsdk.macosx.PollEventHandler;
import com.quatatec.receiver.Receiver;

import java.util.List;

/**
 * Test implementation for the MAC OSX platform which utilizes polling.
 */
class OsxPollingTest extends AbstractTest {

    private OSXReceiverLibrary library = OSXReceiverLibrary.getInstance();

    OsxPollingTest(List<Receiver> receivers) {
        super(receivers);

        library.setPollEventHandler(new PollEventForwarder());
    }

    @Override
    public void shutdown() {

        library.shutdown();
    }

    @Override
    public void start(Examination[] exams) {
        
        library.startPolling();
    }

    @Override
    public void stop() {
        
        library.endPolling();
    }

    @Override
    public void addExamination(Examination exam) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    public void UserIDCheck(String receiverId, String deviceId, String userID, boolean acceptUserID) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    private class PollEventForwarder extends PollEventHandler {

        @Override
        public void handlePollEvent(PollEvent pollEvent) {
            
            // Copies the receiver ID, response card ID and response from the event.
            // OsxPollingTest.this selects the outer instance's addResponse and its listener list.
            ResponseTest r = new ResponseTest(pollEvent.getReceiverID(), pollEvent.getResponseCardID(), pollEvent.getResponse());

            OsxPollingTest.this.addResponse(r);
        }
    }
    
    
}
