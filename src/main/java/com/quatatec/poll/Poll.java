package com.quatatec.poll;

import com.quatatec.receiver.Receiver;

import java.util.List;

/**
 * Common contract for a poll over a set of receivers. Receivers and native event handlers pass
 * each heard response back through addResponse.
 */
public interface Poll {

//<editor-fold defaultstate="collapsed" desc="Public Contants">
    /**
     * PollingMode defines the parameters for the types of interactions a poll should use with
     * receivers.
     */
    public static enum PollingMode {

        /**
         * Single response, allows alphabetic or numeric answers.
         */
        SingleResponse(0x00),
        /**
         * Single response, allow numeric responses only
         */
        SingleResponse_Numeric(0x01),
        /**
         * Single response, allowing alphabetic responses only
         */
        SingleResponse_Alpha(0x02),
        /**
         * Zero response poll
         */
        SingleResponse_Zero(0x03),
        /**
         * The multi-response modes repeat the single-response variants at 0x04 to 0x06. The
         * NoDuplicates variants follow at 0x07 to 0x09.
         */
        MultiResponse(0x04),
        MultiResponse_Numeric(0x05),
        MultiResponse_Alpha(0x06),
        MultiResponse_NoDuplicates(0x07),
        MultiResponse_NoDuplicates_Numeric(0x08),
        MultiResponse_NoDuplicates_Alpha(0x09),
        ShortAnswer(0x0A),
        Numeric(0x0B),
        Essay(0x0C),
        /**
         * ReceiverPoll never sends this mode to a receiver. It runs a correct-answer poll with all
         * ten digits instead.
         */
        InvalidResponse(0x0D),
        Test(0x0E);
        /**
         * Each constant carries its own code, and the codes 0x00 to 0x0E follow declaration order,
         * so pollingMode() and ordinal() agree. Keep both in step when adding or reordering modes.
         */
        private final int mode;

        private PollingMode(int poll) {
            mode = poll;
        }

        public int pollingMode() {
            return mode;
        }
    };

    /**
     * Start polling with no answers on each receiver.
     */
    public abstract void start() throws InterruptedException;

    /**
     * Start polling with the specified correct answers on each
     * receiver.
     */
    public abstract void startCorrectPoll(String correctAnswers) throws InterruptedException;

    /**
     * Start polling with the specified mode.
     */
    public abstract void start(PollingMode mode) throws InterruptedException;

    /**
     * Stop polling.
     */
    public abstract void stop() throws InterruptedException;

    /**
     * In ReceiverPoll this also closes every receiver after stopping it.
     */
    public abstract void shutdown() throws InterruptedException ;
        
    /**
     * 
     * Add a <CODE>ResponseListener</CODE>
     * Response listeners will be notified when responses have been heard.
     */
    public abstract void addResponseListener(ResponseListener listener);
    
    /**
     * 
     * Remove a <CODE>ResponseListener</CODE>
     * Response listeners will be notified when responses have been heard.
     */
    public abstract void removeResponseListener(ResponseListener listener);

    public abstract List<Receiver> getReceivers();

    public abstract void addResponse(Response response);
//</editor-fold>

}
