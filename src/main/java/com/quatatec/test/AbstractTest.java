/*
 * Keeps the receiver list passed in at construction, plus a list of ResponseListenerTest
 * listeners, and sends each response, device wake-up or version-set event to every registered
 * listener in the order they were added. Subclasses supply start, stop and shutdown. The add...
 * methods are the entry points where events arrive for delivery to listeners.
 */
package com.quatatec.test;

import com.quatatec.receiver.Receiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Common receiver and listener handling shared by all Test implementations.
 */
abstract class AbstractTest implements Test {

    /**
     * A listener added twice is called twice per event, and removeResponseListener drops only the
     * first matching entry, as List.remove does.
     */
    private List<ResponseListenerTest> responseListeners = new ArrayList<ResponseListenerTest>();
    /**
     * Stored as given, so getReceivers hands back the caller's own list object.
     */
    private List<Receiver> receivers = null;

    AbstractTest(List<Receiver> receivers) {
        this.receivers = receivers;
    }

    @Override
    public List<Receiver> getReceivers() {
        
        return receivers;
    }
    @Override
    public void addResponseListener(ResponseListenerTest l) {

        responseListeners.add(l);
    }

    @Override
    public void removeResponseListener(ResponseListenerTest l) {

        responseListeners.remove(l);
    }

    @Override
    public void addResponse(ResponseTest newResponse) {

        notifyResponseListeners(newResponse);
    }

    /**
     * Standard notification for all listeners.
     * @param response 
     */
    private void notifyResponseListeners(ResponseTest response) {

        // A listener must not add or remove listeners from inside its callback, because the
        // ArrayList iterator would then throw ConcurrentModificationException.
        for (ResponseListenerTest listener : responseListeners) {

            listener.responseReceived(response);
        }
    }

    @Override
    public void addDeviceWakeup(String receiverID, String deviceID, int testIndex, String language, DeviceWakeup.WakeupAction wakeupAction) {
        notifyDeviceWakeup(receiverID, deviceID, testIndex, language, wakeupAction);
    }

    private void notifyDeviceWakeup(String receiverID, String deviceID, int testIndex, String language, DeviceWakeup.WakeupAction wakeupAction) {
        
        for (ResponseListenerTest listener : responseListeners) {

            listener.deviceWakeup(receiverID, deviceID, testIndex, language, wakeupAction);
        }
    }

    @Override
    public void addTestVersionSet(String receiverID, String deviceID, String version) {
        notifyTestVersionSet(receiverID, deviceID, version);
    }

    private void notifyTestVersionSet(String receiverID, String deviceID, String version) {

        for (ResponseListenerTest listener : responseListeners) {

            listener.testVersionSet(receiverID, deviceID, version);
        }
    }
    
}
