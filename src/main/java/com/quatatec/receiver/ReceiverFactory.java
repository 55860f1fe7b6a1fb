/*
 * Chooses a receiver class for a JD2XX device from the description stored in its EEPROM: IR
 * descriptions get FtdiReceiver and RF descriptions get RFReceiver. getInstance creates the single
 * factory instance on first use.
 */
package com.quatatec.receiver;

import java.io.IOException;

import jd2xx.JD2XX;

class ReceiverFactory {
    private static ReceiverFactory instance;

    private static enum ReceiverType {
        RF("RF"),
        IR("IR"),
        TYPE_UNKNOWN("Unknown");

        ReceiverType(String type) {
            this.type = type;
        }

        public String type() {
            return type;
        }

        private final String type;
    }

    private ReceiverFactory() {
    }

    static ReceiverFactory getInstance() {
        if (instance == null) {
            instance = new ReceiverFactory();
        }
        return instance;
    }

    /**
     * Logs and returns null when the type is unknown; the chosen constructor may throw, for
     * example when RFReceiver cannot read its channel.
     */
    BaseReceiver createReceiver(JD2XX device) throws Exception {
        BaseReceiver receiver = null;
        ReceiverType type = detectType(device);
        if (type == ReceiverType.IR) {
            receiver = new FtdiReceiver(device);
        } else if (type == ReceiverType.RF) {
            receiver = new RFReceiver(device);            
        } else {
            ResponseCardLibrary.logError("This device is unsupported.");
        }
        return receiver;
    }

    private ReceiverType detectType(JD2XX device) {
        try {
            String description = device.eeRead().description;
            // IR is tested first, so a description containing both IR and RF is treated as IR; a
            // null description or a failed read gives TYPE_UNKNOWN.
            if (description != null && description.contains("IR")) {
                return ReceiverType.IR;
            } else if (description != null && description.contains("RF")) {
                return ReceiverType.RF;
            } 
        } catch (IOException ex) {
            ResponseCardLibrary.logError("Unable to determine type of device.");
        }
        return ReceiverType.TYPE_UNKNOWN;
    }
}
