package com.quatatec.test;

/**
 * Defines callbacks for classes that are interested in device responses that occur
 * during a TurningPoint exam. Classes implementing this interface have to 
 * explicitly register as a listener with a Test class in order to receive events.
 */
public interface ResponseListenerTest {

    /**
     * Invoked when a response is received during an exam.
     * @param response 
     */
    public void responseReceived(ResponseTest response);

    /**
     * Invoked when a wake up event occurs from a device.
     * @param receiverID
     * @param deviceID
     * @param testIndex
     * @param language
     * @param wakeupAction 
     */
    public void deviceWakeup(String receiverID, String deviceID, int testIndex, String language, DeviceWakeup.WakeupAction wakeupAction);

    /**
     * Invoked during an exam to validate or invalidate submitted user ID information from a device.
     * Use the test's UserIDCheck(...) method to send back responses.
     * @param receiverID
     * @param deviceID
     * @param userID
     * @param acceptUserID 
     */
    public void userIDCheck(String receiverID, String deviceID, String userID, boolean acceptUserID);

    /**
     * Invoked when a test has been started on a device.
     * @param receiverID
     * @param deviceID 
     */
    public void testStarted(String receiverID, String deviceID);

    /**
     * Invoked when a set of responses are received during an exam.
     * @param receiverID
     * @param deviceID
     * @param startQuestion
     * @param responses 
     */
    public void testResponse(String receiverID, String deviceID, int startQuestion, String responses);

    /**
     * Invoked when a device's version for the exam has been set.
     * @param receiverID
     * @param deviceID
     * @param version
     */
    public void testVersionSet(String receiverID, String deviceID, String version);
    
    /**
     * Invoked when a test has been sent to a device.
     * @param receiverID
     * @param deviceID
     * @param version 
     */
    public void testSent(String receiverID, String deviceID, String version);
    
    /**
     * Invoked when a device requests its final responses.
     * @param receiverID
     * @param deviceID
     * @param responses
     * @param language
     **/
    public void finalResponseRequest(String receiverID, String deviceID, String responses, String language);    
}
