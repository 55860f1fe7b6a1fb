/*
 * Stand-in for the Mac receiver library's poll event (see OSXReceiverLibrary.java): one card
 * response heard by a receiver.
 */
package com.quatatec.rcsdk.macosx;

public class PollEvent {

    private String receiverID;
    private String responseCardID;
    private String response;

    public PollEvent(String receiverID, String responseCardID, String response) {
        this.receiverID = receiverID;
        this.responseCardID = responseCardID;
        this.response = response;
    }

    public String getReceiverID() {
        return receiverID;
    }

    public String getResponseCardID() {
        return responseCardID;
    }

    public String getResponse() {
        return response;
    }
}
