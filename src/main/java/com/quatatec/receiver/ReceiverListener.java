package com.quatatec.receiver;

interface ReceiverListener {

    /**
     * Handle data received from the device.
     * @param event
     */
    public void onReceiverEvent(ReceiverDataEvent event);
}
