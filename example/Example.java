/*
 * Shows the order of calls a client makes: licence first, then a scan, one poll over every
 * receiver found, a listener registered before start, and stop followed by shutdown. Responses
 * reach the program only through the listener, during the three seconds between start and stop.
 * Any exception from the scan through shutdown ends the process with status 1.
 */
import com.quatatec.poll.Poll;
import com.quatatec.poll.PollService;
import com.quatatec.poll.Response;
import com.quatatec.poll.ResponseListener;
import com.quatatec.receiver.Receiver;
import com.quatatec.receiver.ReceiverService;
import com.quatatec.receiver.ResponseCardLibrary;

import java.util.List;

/**
 * The SDK's example: licence, scan, print each receiver, poll, print each response, stop.
 * Run as: java -cp target/classes example/Example.java NAME LICENSE_KEY
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // With fewer than two arguments the licence call is skipped. Either way the program goes
        // on, and LicenseTest expects the scan to throw "No license found." when no key was
        // accepted.
        if (args.length < 2 || !ResponseCardLibrary.initializeLicense(args[0], args[1])) {
            System.err.println("The licence key was refused.");
        }
        try {
            List<Receiver> receivers = ReceiverService.findReceivers();
            for (Receiver receiver : receivers) {
                System.out.println("Receiver " + receiver.getId() + ": " + receiver.getDescription()
                        + ", version " + receiver.getVersion() + ", channel " + receiver.getChannel());
            }
            Poll poll = PollService.createPoll(receivers);
            poll.addResponseListener(new ResponseListener() {
                public void responseReceived(Response response) {
                    System.out.println("Response from card " + response.getResponseCardID() + " on receiver "
                            + response.getReceiverID() + ": " + response.getResponse());
                }
            });
            poll.start();
            Thread.sleep(3000);
            poll.stop();
            poll.shutdown();
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
