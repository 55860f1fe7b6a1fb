/*
 * Stand-in for the jd2xx binding's device event (see JD2XX.java). Type 1: characters received.
 */
package jd2xx;

import java.util.EventObject;

public class JD2XXEvent extends EventObject {

    public int eventType;

    public JD2XXEvent(JD2XX source, int eventType) {
        super(source);
        this.eventType = eventType;
    }
}
