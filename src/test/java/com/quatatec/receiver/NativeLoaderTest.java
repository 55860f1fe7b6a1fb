/*
 * Makes NativeLoader believe it runs on Windows, and then on two Mac OS X releases. Each time, it
 * checks that the platform's bundled libraries are copied byte for byte into the folders under the
 * user's home that the test names.
 */
package com.quatatec.receiver;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class NativeLoaderTest {

    private final File home = new File(System.getProperty("user.home"));

    @Test
    public void placeholdersAreCopiedToTheFoldersOfEachPlatform() throws Exception {
        String osName = System.getProperty("os.name");
        String osVersion = System.getProperty("os.version");
        // os.name and os.version are set for the whole JVM, so the finally block restores them for
        // later tests.
        try {
            loadAs("Windows 10", null);
            File windows = new File(home, "Application Data/Turning Technologies/ResponseCardSDK");
            assertCopied("/JD2XX.dll", new File(windows, "JD2XX.dll"));
            assertCopied("/UsbHidApi.dll", new File(windows, "UsbHidApi.dll"));

            for (String version : new String[]{"10_6", "10_5"}) {
                // For example, "10_6" sets os.version to "10.6.8" and expects the resources ending
                // in 10_6.
                loadAs("Mac OS X", version.replace('_', '.') + ".8");
                assertCopied("/libftd2xx.0.1.7.dylib." + version, new File(home, "lib/libftd2xx.0.1.7.dylib"));
                assertCopied("/libReceiverLibrarySupport.jnilib." + version,
                        new File(home, "Library/Java/Extensions/libReceiverLibrarySupport.jnilib"));
            }
        } finally {
            System.setProperty("os.name", osName);
            System.setProperty("os.version", osVersion);
        }
    }

    private void loadAs(String osName, String osVersion) {
        System.setProperty("os.name", osName);
        if (osVersion != null) {
            System.setProperty("os.version", osVersion);
        }
        NativeLoader.loadNativeLibraries();
    }

    private void assertCopied(String resource, File copy) throws Exception {
        InputStream in = NativeLoader.class.getResourceAsStream(resource);
        byte[] expected = new byte[4096];
        // The resource is taken to fit in one read of up to 4096 bytes; length trims the buffer to
        // what was read.
        int length = in.read(expected);
        in.close();
        byte[] actual = Files.readAllBytes(copy.toPath());
        // The copy is removed before the comparison, so a failing assert still leaves nothing in
        // the home folder.
        copy.delete();
        assertArrayEquals(resource, Arrays.copyOf(expected, length), actual);
    }
}
