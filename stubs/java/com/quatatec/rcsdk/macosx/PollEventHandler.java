/*
 * Stand-in for the Mac receiver library's poll event callback (see OSXReceiverLibrary.java).
 */
package com.quatatec.rcsdk.macosx;

public abstract class PollEventHandler {

    public abstract void handlePollEvent(PollEvent event);
}
