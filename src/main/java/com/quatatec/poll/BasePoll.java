/*
 * Shared part of every poll: it keeps the receiver list it was built with and hands each response
 * to the registered listeners, in the order they were added, on the thread that calls addResponse.
 */
package com.quatatec.poll;

import com.quatatec.receiver.Receiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Common receiver and listener handling shared by all Poll implementations.
 */
abstract class BasePoll implements Poll {

    /**
     * A list, not a set, so a listener added twice hears each response twice, and remove drops one
     * entry.
     */
    private List<ResponseListener> responseListeners = new ArrayList<ResponseListener>();
    private List<Receiver> receivers = null;

    BasePoll(List<Receiver> receivers) {
        this.receivers = receivers;
    }

    public List<Receiver> getReceivers() {
        return receivers;
    }

    public void addResponseListener(ResponseListener listener) {
        responseListeners.add(listener);
    }

    public void removeResponseListener(ResponseListener listener) {
        responseListeners.remove(listener);
    }

    public void addResponse(Response response) {
        for (ResponseListener listener : responseListeners) {
            listener.responseReceived(response);
        }
    }
}
