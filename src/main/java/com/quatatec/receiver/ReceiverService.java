package com.quatatec.receiver;

import com.quatatec.rcsdk.macosx.OSXReceiverLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jd2xx.JD2XX;

/**
 * This is the service responsible for locating and DDK access to receivers. You
 * MUST call ResponseCardLibrary.initializeLicense(name,licenseKey) before using the
 * service.
 */
public class ReceiverService {

    /**
     * Shared factory that turns each opened FTDI device into a receiver.
     */
    private static ReceiverFactory ftdiFactory = ReceiverFactory.getInstance();

    /**
     * Holds the receivers from the last Windows scan, so the next lookup can close them before
     * probing again. Mac scans are not stored here.
     */
    private static List<Receiver> receiverCache = new ArrayList<Receiver>();

    private ReceiverService() {
    }

    /**
     * This method is used to enumerate all known receivers. If there are no
     * receivers available, an empty List will be returned. This method will
     * automatically close any opened receivers before probing for new ones.
     */
    public static List<Receiver> findReceivers() throws Exception {
        // Throws unless initializeLicense has succeeded beforehand.
        ResponseCardLibrary.requireLicense();
        String osName = java.lang.System.getProperty("os.name");
        return findReceiversByOs(osName);
    }

    private static List<Receiver> findReceiversByOs(String osName) throws Exception {
        // An unknown or absent OS returns an immutable empty list, so callers must not add to it.
        if (osName == null) {
            return Collections.emptyList();
        }
        osName = osName.toLowerCase();
        // Every cached receiver is closed before any probe, on Mac as well. A failed close is
        // logged and the loop moves on. The cache is refilled only after a Windows scan.
        for (Receiver r : receiverCache) {
            try {
                r.close();
            } catch (Exception e) {
                ResponseCardLibrary.logDebug("Receiver cache: could not close receiver " + r.getId());
            }
        }

        if (osName.indexOf("windows") > -1) {
            return findWindowsReceivers();
        } else if (osName.indexOf("mac") > -1) {
            return findMacReceivers();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Creates one OSXReceiver for each index from 0 to count-1 that the native library reports.
     */
    private static List<Receiver> findMacReceivers() {
        List<Receiver> receivers = new ArrayList<Receiver>();
        OSXReceiverLibrary library = OSXReceiverLibrary.getInstance();
        int receiverCount = library.getReceiverCount();
        for (int i = 0; i < receiverCount; i++) {
            receivers.add(new OSXReceiver(i));
        }
        return receivers;
    }

    private static List<Receiver> findWindowsReceivers() throws Exception {
        List<Receiver> receivers = new ArrayList<Receiver>();
        boolean jd2xxFound = true;
        boolean hidFound = true;
        Object[] deviceSNs = null;
        //Create JD2XX (FTDI) devices list
        try {
            // Any failure loading the FTDI classes or native code, Errors included, turns off FTDI
            // probing instead of failing the whole scan.
            deviceSNs = (new JD2XX()).listDevicesBySerialNumber();
            ResponseCardLibrary.logDebug("Found FTDI library.");
        } catch (NoClassDefFoundError ncdf) {
            jd2xxFound = false;
            ResponseCardLibrary.logDebug("Did not find FTDI library:" + ncdf.getMessage());
        } catch (UnsatisfiedLinkError ule) {
            jd2xxFound = false;
            ResponseCardLibrary.logDebug("Did not find native FTDI library:" + ule.getMessage());
        } catch (Throwable t) {
            jd2xxFound = false;
            ResponseCardLibrary.logDebug("Did not find native FTDI library:" + t.getMessage());
        }

        if (jd2xxFound) {
            JD2XX d2xx = null;
            for (int i = 0; i < deviceSNs.length; i++) {
                ResponseCardLibrary.logDebug("Found FTDI device with s/n:" + deviceSNs[i]);
                // Each device is opened by its serial number. Only receivers that report
                // isSupported are kept; the factory gives null for an unsupported device, which is
                // closed again like an unsupported receiver.
                d2xx = new JD2XX((String) deviceSNs[i], 1);
                BaseReceiver r = ftdiFactory.createReceiver(d2xx);
                if (r != null && r.isSupported()) {
                    receivers.add(r);
                } else {
                    d2xx.close();
                }
            }
        }

        //Attempt the HID receiver
        try {
            // HID is probed after FTDI and uses the same catch-all, so a missing HID library only
            // drops HID support.
            hidFound = HIDReceiver.isAvailable();
            ResponseCardLibrary.logDebug("Found HID library.");
        } catch (NoClassDefFoundError ncdf) {
            hidFound = false;
            ResponseCardLibrary.logDebug("Did not find HID library:" + ncdf.getMessage());
        } catch (UnsatisfiedLinkError ule) {
            hidFound = false;
            ResponseCardLibrary.logDebug("Did not find native HID library:" + ule.getMessage());
        } catch (Throwable t) {
            hidFound = false;
            ResponseCardLibrary.logDebug("Did not find native HID library:" + t.getMessage());
        }

        // At most one HID receiver is added per scan. If HID is absent and no FTDI serials were
        // listed, the result becomes an immutable empty list.
        if (hidFound) {
            receivers.add(HIDReceiver.getInstance());
        } else if (deviceSNs == null || deviceSNs.length < 1) {
            receivers = Collections.emptyList();
        }

        // The cache is replaced only here, with exactly this scan's result.
        receiverCache.clear();
        receiverCache.addAll(receivers);

        return receivers;
    }
}
