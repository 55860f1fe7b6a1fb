/*
 * Stand-in for the USB HID receiver library (UsbHidApi.dll) and the one HID receiver it can open.
 * Only the members HIDReceiver calls. The receiver is the properties file named by
 * -Dusbhidapi.device (file name = serial): description, vendorID, productID, version, channel,
 * response.1=CARDID ANSWER, ... With no such property there is no receiver. While polling, its
 * responses are handed over one at a time.
 */
package usbhidapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UsbHidApi {

    private static final long RESPONSE_GAP_MS = 50;

    /** Takes each card response the receiver reports while polling. */
    public interface ResponseHandler {
        public void handleResponse(String cardID, String answer);
    }

    private String serialNumber;
    private Properties properties;
    private int nextResponse = 1;
    private ResponseHandler handler;
    private boolean polling;
    private Thread poller;

    /** Opens the attached receiver; answers whether one is open. */
    public synchronized boolean open() {
        String path = System.getProperty("usbhidapi.device");
        if (properties == null && path != null) {
            File file = new File(path);
            Properties loaded = new Properties();
            try {
                InputStream in = new FileInputStream(file);
                try {
                    loaded.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                return false;
            }
            String name = file.getName();
            serialNumber = name.endsWith(".properties") ? name.substring(0, name.length() - ".properties".length()) : name;
            properties = loaded;
            nextResponse = 1;
        }
        return isOpen();
    }

    public synchronized boolean isOpen() {
        return properties != null;
    }

    public synchronized void close() {
        polling = false;
        properties = null;
    }

    public synchronized String getSerialNumber() {
        return serialNumber;
    }

    public synchronized int getVendorID() {
        return Integer.parseInt(device().getProperty("vendorID", "0"));
    }

    public synchronized int getProductID() {
        return Integer.parseInt(device().getProperty("productID", "0"));
    }

    public synchronized String getDescription() {
        return device().getProperty("description");
    }

    public synchronized String getVersion() {
        return device().getProperty("version");
    }

    public synchronized String getChannel() {
        return device().getProperty("channel");
    }

    public synchronized void setChannel(String channel) {
        device().setProperty("channel", channel);
    }

    public synchronized void startPolling(ResponseHandler handler) {
        device();
        this.handler = handler;
        polling = true;
        if (poller == null || !poller.isAlive()) {
            poller = new Thread(new Runnable() {
                public void run() {
                    deliverResponses();
                }
            }, "usbhidapi-" + serialNumber);
            poller.setDaemon(true);
            poller.start();
        }
    }

    public synchronized void stopPolling() {
        polling = false;
    }

    private void deliverResponses() {
        while (true) {
            try {
                Thread.sleep(RESPONSE_GAP_MS);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                String response = properties == null ? null : properties.getProperty("response." + nextResponse);
                if (!polling || response == null) {
                    return;
                }
                nextResponse++;
                String[] parts = response.trim().split("\\s+", 2);
                handler.handleResponse(parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
    }

    private Properties device() {
        if (properties == null) {
            throw new IllegalStateException("No HID receiver is open.");
        }
        return properties;
    }
}
