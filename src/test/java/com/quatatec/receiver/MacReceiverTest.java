/*
 * Exercises the Mac receiver path, with the library reading receivers from a temporary folder. The
 * scan must give one receiver per file, with details and channel read and written through it. Both
 * a MacPoll and an OsxPollingTest must deliver responses until stopped.
 */
package com.quatatec.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatatec.poll.Poll;
import com.quatatec.poll.PollService;
import com.quatatec.poll.Response;
import com.quatatec.test.Examination;
import com.quatatec.test.ResponseTest;
import com.quatatec.test.TestService;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs in its own JVM with os.name "Mac OS X". */
public class MacReceiverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void attachReceivers() throws Exception {
        System.setProperty("osx.receivers", folder.getRoot().getPath());
        Devices.write(folder.getRoot(), "M1", "description=Clicker RF Receiver", "version=2.4", "channel=7",
                "response.1=C0FFEE A", "response.2=C0FFEF B", "response.3=C0FFF0 C", "response.4=C0FFF1 D");
        // M2's channel is not a number, so the test can check the error getChannel gives.
        Devices.write(folder.getRoot(), "M2", "description=Clicker IR Receiver", "version=1.0", "channel=none");
    }

    @Test
    public void scanGivesOneReceiverPerLibraryReceiver() throws Exception {
        List<Receiver> receivers = Devices.scan("Mac OS X");
        assertEquals(2, receivers.size());
        // M1 comes first. Its id is the file name, and its channel text 7 reads as the number 7.
        Receiver first = receivers.get(0);
        assertEquals("M1 Clicker RF Receiver 2.4 7", first.getId() + " " + first.getDescription() + " "
                + first.getVersion() + " " + first.getChannel());
        // A changed channel is read back from the library.
        first.setChannel(9);
        assertEquals(9, first.getChannel());
        try {
            // Four digits are refused, as on the HID receiver.
            first.setChannel(1000);
            fail("A four-digit channel was accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            receivers.get(1).getChannel();
            fail("A channel that is no number was read");
        } catch (Exception e) {
            assertEquals("Could not read channel.", e.getMessage());
        }
    }

    @Test
    public void macPollHandsResponsesToListenersUntilStopped() throws Exception {
        Poll poll = PollService.createPoll(Devices.scan("Mac OS X"));
        // On Mac OS X the poll factory gives a MacPoll.
        assertEquals("MacPoll", poll.getClass().getSimpleName());
        Devices.Collector listener = new Devices.Collector();
        poll.addResponseListener(listener);
        poll.start();
        Response first = listener.await(1).get(0);
        // M1 holds four responses, so stopping after the first must leave fewer than four heard,
        // with nothing more arriving 300 ms later.
        listener.assertStops(poll::stop, 4);
        assertEquals("M1 C0FFEE A", first.getReceiverID() + " " + first.getResponseCardID() + " " + first.getResponse());
    }

    @Test
    public void osxPollingTestHandsResponseTestsToListenersUntilStopped() throws Exception {
        // On Mac OS X the test factory gives an OsxPollingTest.
        com.quatatec.test.Test test = TestService.createTest(Devices.scan("Mac OS X"));
        assertEquals("OsxPollingTest", test.getClass().getSimpleName());
        Examination exam = new Examination("Quiz", 1, "A");
        exam.setQuestion(1, Examination.QuestionType.SingleAlpha, 4, 1);
        exam.setTestVersionSet("M1", "C0FFEE");
        Devices.Collector listener = new Devices.Collector();
        test.addResponseListener(listener);
        test.start(new Examination[]{exam});
        Response first = listener.await(1).get(0);
        // Responses heard during a test arrive as ResponseTest, and the Collector files them with
        // the poll responses.
        assertTrue(first instanceof ResponseTest);
        assertEquals("M1 C0FFEE A", first.getReceiverID() + " " + first.getResponseCardID() + " " + first.getResponse());
        listener.assertStops(test::stop, 4);
    }
}
