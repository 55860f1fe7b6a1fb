package com.quatatec.test;

import com.quatatec.receiver.Receiver;
import com.quatatec.receiver.ReceiverService;

import java.util.List;

/**
 * Class which creates tests based on running platform.  The desired receiver interface
 * is provided by the caller.
 */
public class TestService {

    /**
     * Read once at class load and lowercased, so the platform check is a case-insensitive
     * substring match.
     */
    static private String osName = System.getProperty("os.name").toLowerCase();

    // suppress the default public constructor
    private TestService() {
    }

    /**
     * Creates a Test using the available receivers
     * @return a Test
     * @throws Exception if no receivers are available
     */
    static public Test createTestPoll() throws Exception {

        // Fails with an exception when no receivers are found, before any platform-specific test
        // is built.
        List<Receiver> receivers = getAvailableReceivers();

        if (isMacOs()) {

            return new OsxPollingTest(receivers);
        }

        return new ReceiverTest(receivers);
    }

    /**
     * Creates a Test
     * @return a Test
     */
    static public Test createTest(List<Receiver> receivers) {

        // Unlike createTestPoll, the given list is passed on unchecked, null or empty included.
        if (isMacOs()) {

            return new OsxPollingTest(receivers);
        }

        return new ReceiverTest(receivers);
    }

    
    /**
     * 
     * @return list of available receivers
     * @throws Exception 
     */
    static private List<Receiver> getAvailableReceivers() throws Exception {
        List<Receiver> receivers = ReceiverService.findReceivers();
        // A null result is treated the same as an empty list.
        if (receivers == null || receivers.size() == 0) {
             throw new Exception("No receivers available for testing.");
        }
        return receivers;
    }
    /**
     * 
     * @return true if this is a MAC OSX system, false otherwise
     */
    static private boolean isMacOs() {

        return osName.indexOf("mac") > -1;
    }
}
