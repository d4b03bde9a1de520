/*
 * Declares a callback that writes XML text into a caller-supplied StringBuffer.
 */
package unnamed;

public interface TextCallback
{
    void writeXml( StringBuffer buff );
}
