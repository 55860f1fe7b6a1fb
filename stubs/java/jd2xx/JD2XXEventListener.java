/*
 * Stand-in for the jd2xx binding's device event listener (see JD2XX.java).
 */
package jd2xx;

import java.util.EventListener;

public interface JD2XXEventListener extends EventListener {

    public void jd2xxEvent(JD2XXEvent event);
}
