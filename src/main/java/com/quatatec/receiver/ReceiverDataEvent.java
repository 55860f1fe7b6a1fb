package com.quatatec.receiver;

/**
 * Tells a ReceiverListener that the receiver's device has data to be read.
 */
class ReceiverDataEvent {

    private BaseReceiver receiver;

    ReceiverDataEvent(BaseReceiver receiver) {
        this.receiver = receiver;
    }

    BaseReceiver getReceiver() {
        return receiver;
    }
}
