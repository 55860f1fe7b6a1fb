/*
 * Stand-in for the jd2xx Java binding of the FTDI D2XX driver, and for the FTDI receiver hardware
 * behind it. Only the members the SDK calls. Each device is one SERIAL.properties file in the
 * folder named by -Djd2xx.devices: description, vendorID, productID; reply.CMD = the bytes the
 * device answers when command CMD (the text between STX and ETX) is written; rx.1, rx.2, ... = what
 * the device then sends, one arrival each while notifications are on, each followed by a type-1
 * event. Every write is appended to SERIAL.tx beside the file.
 */
package jd2xx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TooManyListenersException;

public class JD2XX {

    private static final Charset BYTES = Charset.forName("ISO-8859-1");
    private static final long ARRIVAL_GAP_MS = 50;

    /** What eeRead() returns: the device's EEPROM data. */
    public static class EepromData {
        public String serialNumber;
        public String description;
        public int vendorID;
        public int productID;
    }

    private String serialNumber;
    private Properties properties = new Properties();
    private File txFile;
    private List<Byte> input = new ArrayList<Byte>();
    private JD2XXEventListener listener;
    private boolean notifying;
    private boolean closed;
    private int nextArrival = 1;
    private Thread arrivals;

    public JD2XX() {
    }

    /** Opens the device with the given serial number. */
    public JD2XX(String serialNumber, int flags) throws IOException {
        this.serialNumber = serialNumber;
        File file = new File(devicesFolder(), serialNumber + ".properties");
        InputStream in = new FileInputStream(file);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        txFile = new File(devicesFolder(), serialNumber + ".tx");
    }

    private static File devicesFolder() {
        String folder = System.getProperty("jd2xx.devices");
        return folder == null ? null : new File(folder);
    }

    public Object[] listDevicesBySerialNumber() throws IOException {
        File folder = devicesFolder();
        List<String> serials = new ArrayList<String>();
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".properties")) {
                    serials.add(name.substring(0, name.length() - ".properties".length()));
                }
            }
        }
        return serials.toArray();
    }

    public EepromData eeRead() throws IOException {
        checkOpen();
        EepromData data = new EepromData();
        data.serialNumber = serialNumber;
        data.description = properties.getProperty("description");
        data.vendorID = Integer.parseInt(properties.getProperty("vendorID", "0"));
        data.productID = Integer.parseInt(properties.getProperty("productID", "0"));
        return data;
    }

    public void setDataCharacteristics(int bits, int stopBits, int parity) {
        checkOpen();
    }

    public void setBaudRate(int rate) {
        checkOpen();
    }

    public synchronized void addEventListener(JD2XXEventListener listener) throws TooManyListenersException {
        if (this.listener != null) {
            throw new TooManyListenersException();
        }
        this.listener = listener;
    }

    /** Appends the bytes to SERIAL.tx and queues the device's reply to the command they hold. */
    public synchronized int write(byte[] bytes) {
        checkOpen();
        try {
            OutputStream out = new FileOutputStream(txFile, true);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not record the write: " + e.getMessage());
        }
        String text = new String(bytes, BYTES);
        int start = text.indexOf('\u0002');
        int end = text.indexOf('\u0003', start + 1);
        if (start > -1 && end > start) {
            String reply = properties.getProperty("reply." + text.substring(start + 1, end));
            if (reply != null) {
                queue(reply);
            }
        }
        return bytes.length;
    }

    public synchronized int getQueueStatus() {
        checkOpen();
        return input.size();
    }

    public synchronized byte[] read(int count) {
        checkOpen();
        int n = Math.min(count, input.size());
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            bytes[i] = input.remove(0);
        }
        return bytes;
    }

    public synchronized void purge(int mask) {
        checkOpen();
        input.clear();
    }

    /** While on, the device's next arrivals are sent in turn, each followed by a type-1 event. */
    public synchronized void notifyOnRxchar(boolean on) throws IOException {
        checkOpen();
        notifying = on;
        if (on && (arrivals == null || !arrivals.isAlive())) {
            arrivals = new Thread(new Runnable() {
                public void run() {
                    deliverArrivals();
                }
            }, "jd2xx-" + serialNumber);
            arrivals.setDaemon(true);
            arrivals.start();
        }
    }

    private void deliverArrivals() {
        while (true) {
            try {
                Thread.sleep(ARRIVAL_GAP_MS);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                String arrival = properties.getProperty("rx." + nextArrival);
                if (!notifying || closed || arrival == null) {
                    return;
                }
                nextArrival++;
                queue(arrival);
                if (listener != null) {
                    JD2XXEvent event = new JD2XXEvent(this, 1);
                    listener.jd2xxEvent(event);
                }
            }
        }
    }

    public synchronized void close() {
        closed = true;
        notifying = false;
    }

    private void queue(String text) {
        for (byte b : text.getBytes(BYTES)) {
            input.add(b);
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Device " + serialNumber + " is closed.");
        }
    }
}
