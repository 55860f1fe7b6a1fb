package com.quatatec.poll;

/**
 * Defines the callback for classes interested in the responses heard during a poll. Listeners
 * register with a Poll through addResponseListener.
 */
public interface ResponseListener {

    /**
     * Invoked when a response is received during a poll.
     * @param response
     */
    public void responseReceived(Response response);
}
