/*
 * Chooses a Poll implementation by operating system: a MacPoll when the os.name property contains
 * "mac", otherwise a ReceiverPoll. The factories without a receiver list first fetch receivers
 * through ReceiverService and fail when none are found, while the list overload uses the given
 * receivers unchecked.
 */
package com.quatatec.poll;

import com.quatatec.receiver.Receiver;
import com.quatatec.receiver.ReceiverService;

import java.util.List;

public class PollService {

    /**
     * Read once when the class loads and lower-cased, so the "mac" test in isMacOs ignores case.
     */
    private static String osName = java.lang.System.getProperty("os.name").toLowerCase();

    private PollService() {
    }

    public static Poll createPoll() throws Exception {
        List<Receiver> receivers = requireReceivers();
        if (isMacOs()) {
            return new MacPoll(receivers);
        } else {
            return new ReceiverPoll(receivers);
        }
    }
    
        public static Poll createCorrectPoll(String correctAnswers, String pollId) throws Exception {
        List<Receiver> receivers = requireReceivers();
        if (isMacOs()) {
            return new MacPoll(receivers);
        } else {
            return new ReceiverPoll(receivers);
        }
    }

    public static Poll createPoll(List<Receiver> receivers) {
        if (isMacOs()) {
            return new MacPoll(receivers);
        } else {
            return new ReceiverPoll(receivers);
        }
    }

    private static List<Receiver> requireReceivers() throws Exception {
        List<Receiver> receivers = ReceiverService.findReceivers();
        // A null or empty result raises the exception, so these factories never return a poll
        // without receivers.
        if (receivers == null || receivers.size() == 0) {
            throw new Exception("No receivers available for polling.");
        }
        return receivers;
    }

    private static boolean isMacOs() {
        return (osName.indexOf("mac") > -1);
    }
}
