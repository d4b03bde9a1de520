/*
 * Read access to one parsed line of a server answer.
 */
package unnamed;

public interface ResponseLine {
  Integer getCode();
  Integer getStatus();
  Integer getDone();
  Integer getTransactionId();
  String  getErrorText();
  String  getParameter(String name);
}
