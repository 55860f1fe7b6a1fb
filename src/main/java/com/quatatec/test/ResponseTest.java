package com.quatatec.test;

import com.quatatec.poll.Response;

/**
 * A card response heard during a test (exam).
 */
public class ResponseTest extends Response {

    public ResponseTest(String receiverID, String responseCardID, String response) {
        super(receiverID, responseCardID, response);
    }
}
