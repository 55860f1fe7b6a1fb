/*
 * Runs a poll through the OS X receiver library. The constructor registers an inner handler, which
 * turns each library poll event into a Response and passes it to addResponse from BasePoll. start,
 * stop and shutdown forward to the library, and the mode and correct-answer variants are not
 * supported.
 */
package com.quatatec.poll;

import com.quatatec.rcsdk.macosx.OSXReceiverLibrary;
import com.quatatec.rcsdk.macosx.PollEvent;
import com.quatatec.rcsdk.macosx.PollEventHandler;
import com.quatatec.receiver.Receiver;

import java.util.List;

class MacPoll extends BasePoll {
    private OSXReceiverLibrary library = OSXReceiverLibrary.getInstance();
	
    MacPoll(List<Receiver> receivers) {
        super(receivers);
        
        library.setPollEventHandler(new PollEventForwarder());
    }
    
    public void shutdown() {
        library.shutdown();
    }
    
    
    public void start() {
        library.startPolling();
    }
    
    public void stop() {
            library.endPolling();
    }

    public void start(PollingMode mode) {
            throw new UnsupportedOperationException("Not supported yet.");
    }


    public void startCorrectPoll(String correctAnswers) {
            throw new UnsupportedOperationException("Not supported yet.");
    }

	
	
	private class PollEventForwarder extends PollEventHandler {
		
		public void handlePollEvent(PollEvent evt) {
			// Receiver ID, card ID and answer are taken from the event in that order.
			Response r = new Response(evt.getReceiverID(),evt.getResponseCardID(),evt.getResponse());
			addResponse(r);
		}
	}
}
