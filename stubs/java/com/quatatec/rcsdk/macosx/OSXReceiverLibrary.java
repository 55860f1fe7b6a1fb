/*
 * Stand-in for the Java face of the native Mac receiver library (libReceiverLibrarySupport.jnilib)
 * and the receivers attached through it. Only the members the SDK calls. Receivers come from the
 * folder named by -Dosx.receivers, one SERIAL.properties each: description, version, channel,
 * response.1=CARDID ANSWER, ... While polling, each receiver's responses are handed one at a time
 * to the handler last set, as PollEvents.
 */
package com.quatatec.rcsdk.macosx;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Keeps one shared instance whose lists of serials, properties and next response numbers stay
 * aligned by index and are rebuilt, with every receiver's count reset to response.1, on each
 * getReceiverCount call. startPolling starts a daemon thread that hands over one response every 50
 * ms. Each response comes from the lowest-index receiver that still has one, so all of an earlier
 * receiver's responses arrive before a later one's. The thread ends once polling is off or no
 * responses remain.
 */
public class OSXReceiverLibrary {

    private static final long RESPONSE_GAP_MS = 50;
    private static OSXReceiverLibrary instance;

    private List<String> serials = new ArrayList<String>();
    private List<Properties> receivers = new ArrayList<Properties>();
    private List<Integer> nextResponses = new ArrayList<Integer>();
    private PollEventHandler handler;
    private boolean polling;
    private Thread poller;

    private OSXReceiverLibrary() {
    }

    public static synchronized OSXReceiverLibrary getInstance() {
        if (instance == null) {
            instance = new OSXReceiverLibrary();
        }
        return instance;
    }

    /** Looks for the attached receivers again and answers how many there are. */
    public synchronized int getReceiverCount() {
        serials.clear();
        receivers.clear();
        nextResponses.clear();
        String folder = System.getProperty("osx.receivers");
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".properties")) {
                    Properties properties = new Properties();
                    try {
                        InputStream in = new FileInputStream(file);
                        try {
                            properties.load(in);
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        continue;
                    }
                    serials.add(name.substring(0, name.length() - ".properties".length()));
                    receivers.add(properties);
                    nextResponses.add(1);
                }
            }
        }
        return receivers.size();
    }

    public synchronized String getReceiverSerialNumber(int index) {
        return serials.get(index);
    }

    public synchronized String getReceiverType(int index) {
        return receivers.get(index).getProperty("description");
    }

    public synchronized String getReceiverVersion(int index) {
        return receivers.get(index).getProperty("version");
    }

    public synchronized String getReceiverChannel(int index) {
        return receivers.get(index).getProperty("channel");
    }

    public synchronized void setReceiverChannel(String channel, int index) {
        receivers.get(index).setProperty("channel", channel);
    }

    public synchronized void setPollEventHandler(PollEventHandler handler) {
        this.handler = handler;
    }

    public synchronized boolean isPolling() {
        return polling;
    }

    public synchronized void startPolling() {
        polling = true;
        if (poller == null || !poller.isAlive()) {
            poller = new Thread(new Runnable() {
                public void run() {
                    deliverResponses();
                }
            }, "osx-receiver-library");
            poller.setDaemon(true);
            poller.start();
        }
    }

    public synchronized void endPolling() {
        polling = false;
    }

    public synchronized void shutdown() {
        endPolling();
    }

    private void deliverResponses() {
        while (true) {
            try {
                Thread.sleep(RESPONSE_GAP_MS);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                if (!polling) {
                    return;
                }
                PollEvent event = nextEvent();
                if (event == null) {
                    return;
                }
                if (handler != null) {
                    handler.handlePollEvent(event);
                }
            }
        }
    }

    private PollEvent nextEvent() {
        for (int i = 0; i < receivers.size(); i++) {
            int next = nextResponses.get(i);
            String response = receivers.get(i).getProperty("response." + next);
            if (response != null) {
                nextResponses.set(i, next + 1);
                String[] parts = response.trim().split("\\s+", 2);
                return new PollEvent(serials.get(i), parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
        return null;
    }
}
