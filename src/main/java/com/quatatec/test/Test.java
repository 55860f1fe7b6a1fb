package com.quatatec.test;

import com.quatatec.receiver.Receiver;

import java.util.List;

/**
 * Defines full and polling functionality for all available test types.
 */
public interface Test {

    /**
     * Each display mode has an explicit integer code, so reordering the constants keeps the values
     * resultDisplay() returns.
     */
    public enum ResultDisplay{

        NoResults(0),
        Show(1),
        PromptToShow(2);
        private final int mode;

        private ResultDisplay(int i) {
            this.mode = i;
        }

        public int resultDisplay() {
            return mode;
        }
    }

    /**
     * Codes are fixed explicitly, as in ResultDisplay, so reordering the constants does not change
     * studentIDEntry().
     */
    public enum StudentIDEntry{
        
        Ignore(0),
        Prompt(1),
        ClearAndPrompt(2),
        PromptIfBlank(3);
        
        private final int mode;

        private StudentIDEntry(int i) {
            this.mode = i;
        }

        public int studentIDEntry() {
            return mode;
        }
    }
    /**
     * Interface fields are implicitly public, static and final, so this is one constant false
     * shared by every implementation, not per-test state.
     */
    boolean isPolling = false;

    /**
     * Adds an examination for the next test.
     * @param exam 
     */
    public void addExamination(Examination exam);

    /**
     * Adds a response.
     * @param response 
     */
    public void addResponse(ResponseTest response);

    /**
     * Adds a wake up event.
     * @param receiverID
     * @param deviceID
     * @param testIndex
     * @param language
     * @param wakeupAction 
     */
    public void addDeviceWakeup(String receiverID, String deviceID, int testIndex, String language, DeviceWakeup.WakeupAction wakeupAction);

    /**
     * Adds a test version set event.
     * @param receiverID
     * @param deviceID
     * @param version 
     */
    public void addTestVersionSet(String receiverID, String deviceID, String version);

    /**
     * Validate a user's information.
     * @param receiverID
     * @param deviceID
     * @param userID 
     * @param acceptUserID
     */
    public void UserIDCheck(String receiverID, String deviceID, String userID, boolean acceptUserID);

    /**
     * Adds a listener for test events.
     * @param l 
     */
    public void addResponseListener(ResponseListenerTest l);

    /**
     * Gets the list of available receivers
     * @return 
     */
    public List<Receiver> getReceivers();

    /**
     * Removes a listener for test events.
     * @param l 
     */
    public void removeResponseListener(ResponseListenerTest l);

    /**
     * Shutdown the test and cleanup.
     * @throws InterruptedException 
     */
    public void shutdown() throws InterruptedException;

    /**
     * Start the test.
     * @param exams
     * @throws InterruptedException 
     */
    public void start(Examination[] exams) throws InterruptedException;

    /**
     * Stop the test.
     * @throws InterruptedException 
     */
    public void stop() throws InterruptedException;
}
