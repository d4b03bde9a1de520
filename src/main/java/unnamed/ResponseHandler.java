/*
 * Turns a Response into a Displayable screen; implementations may throw any exception.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public interface ResponseHandler {
    Displayable createScreen(Response response) throws Exception;
}
