/*
 * Holds one user ID check (receiver ID, device ID, user ID and accept flag), set in the
 * constructor and read through getters. These are the same four values that Test.UserIDCheck and
 * ResponseListenerTest.userIDCheck take.
 */
package com.quatatec.test;

/**
 * Container for user ID checks.
 *
 */
public class UserIDCheck {

    String receiverID = null;
    String deviceID = null;
    String userID = null;
    boolean accept = false;

    public UserIDCheck(String receiverID, String deviceID, String userID, boolean accept) {
        this.receiverID = receiverID;
        this.deviceID = deviceID;
        this.userID = userID;
        this.accept = accept;
    }

    public String getDeviceID() {

        return this.deviceID;
    }

    public String getReceiverID() {

        return this.receiverID;
    }

    public String getUserID() {

        return this.userID;
    }

    public boolean getAccept() {

        return this.accept;
    }
}
