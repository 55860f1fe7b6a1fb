/*
 * Bundles the five values of one device wake-up event, which are set in the constructor and read
 * through getters. WakeupAction gives each action a fixed integer code.
 */
package com.quatatec.test;

/**
 * Container for device wake up events.
 *
 */
public class DeviceWakeup {

    String receiverID = null;
    String deviceID = null;
    int testIndex = 0;
    String language = null;
    WakeupAction action = null;

    public enum WakeupAction {

        Resume(0),
        Resend(1),
        StartNew(2),
        Ineligible(3);
        /**
         * Code returned by wakeupAction(), from Resume 0 to Ineligible 3. It is stored explicitly,
         * so reordering the constants would not change the codes.
         */
        private final int mode;

        private WakeupAction(int i) {
            this.mode = i;
        }

        public int wakeupAction() {
            return mode;
        }
    }

    public DeviceWakeup(String receiverID, String deviceID, int testIndex, String language, WakeupAction action) {
        this.receiverID = receiverID;
        this.deviceID = deviceID;
        this.testIndex = testIndex;
        this.language = language;
        this.action = action;
    }

    public String getDeviceID() {

        return this.deviceID;
    }

    public String getReceiverID() {

        return this.receiverID;
    }

    public int getTestIndex() {

        return this.testIndex;
    }

    public String getLanguage() {

        return this.language;
    }

    public WakeupAction getAction() {

        return action;
    }
}
