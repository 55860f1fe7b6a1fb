package com.quatatec.poll;

/**
 * A card response heard by a receiver: the receiver's id, the card's id and the answer.
 */
public class Response {

    private String receiverID;
    private String responseCardID;
    private String response;

    public Response(String receiverID, String responseCardID, String response) {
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
