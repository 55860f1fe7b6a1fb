/*
 * Checks that refused licence keys, including a null name or key, give false without writing a
 * licence file, and that every entry point then fails with the licence error.
 */
package com.quatatec.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatatec.poll.PollService;
import com.quatatec.test.TestService;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;

public class LicenseTest {

    @Test
    public void refusedKeysLeaveEveryEntryPointLocked() throws Exception {
        assertFalse(ResponseCardLibrary.initializeLicense("Someone", "0123456789ABCDEF0123456789ABCDEF"));
        assertFalse(ResponseCardLibrary.initializeLicense(null, "0123456789ABCDEF0123456789ABCDEF"));
        assertFalse(ResponseCardLibrary.initializeLicense("Someone", null));
        assertFalse(new File(System.getProperty("user.home"), ".rcsdk/.license").exists());

        // Callable lets one loop drive entry points that differ in parameters and result type.
        Callable<?>[] entryPoints = {ReceiverService::findReceivers, PollService::createPoll,
            () -> PollService.createCorrectPoll("A", "poll"), TestService::createTestPoll};
        for (Callable<?> entryPoint : entryPoints) {
            try {
                entryPoint.call();
                fail("Expected the licence error");
            } catch (Exception e) {
                // The message doubles as the failure text, so an unexpected exception shows what
                // it was.
                assertTrue(e.getMessage(), e.getMessage().startsWith("No license found."));
            }
        }
    }
}
