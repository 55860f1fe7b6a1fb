package com.quatatec.receiver;

import com.quatatec.poll.Poll;
import com.quatatec.test.Examination;
import com.quatatec.test.Test;

/**
 * The receiver is given the Poll so it can pass responses back through Poll.addResponse.
 * FtdiReceiver does this, ignores the polling mode, and rejects correct-answer polls and tests.
 * Its stopPoll ignores the poll argument and stops listening altogether. getChannel and setChannel
 * may throw.
 */
public interface Receiver {

    /**
     * Return the unique identifier for this receiver.
     */
    public String getId();

    /**
     * Return the vendor/supplier of the receiver
     */
    public String getVendorId();

    /**
     * Return the product name of the receiver
     */
    public String getProductId();

    /**
     * Return the friendly description of the receiver
     */
    public String getDescription();

    /**
     * Return the version information for this receiver, returns N/A if version could not be
     * determined.
     */
    public String getVersion();

    /**
     * Return the channel on which the receiver is operating.
     */
    public int getChannel() throws Exception;

    /**
     * Close the communications to the associated Receiver
     */
    public void close();

    /**
     * Set the channel on which the receiver is operating.
     */
    public void setChannel(int channel) throws InterruptedException;

    /**
     * Ask for the next response
     */
    public void startPoll(Poll poll) throws InterruptedException;

    /**
     * Ask for the next response, with the given correct answers
     */
    public void startCorrectPoll(Poll poll, String correctAnswers) throws InterruptedException;

    /**
     * Ask for the next response with a specific mode of operation
     */
    public void startPoll(Poll poll, Poll.PollingMode mode) throws InterruptedException;

    /**
     * Cancel a poll event
     */
    public void stopPoll(Poll poll) throws InterruptedException;
    
    /**
     * Begin a test event
     */
    public void startTest(Test test, Examination[] examinations) throws InterruptedException;
    
    /**
     * Stop a test event
     */
    public void stopTest(Test test) throws InterruptedException;
}
