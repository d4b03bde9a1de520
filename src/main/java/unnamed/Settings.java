/*
 * Declares stored application settings: named string values with defaults, password and access id,
 * server host and port, limits on payments and tries, log and queue timing, and an info period.
 * appendParams adds settings to a request buffer, and the interface is also Persistable and a
 * TextCallback.
 */
package unnamed;

public interface Settings extends Persistable, TextCallback {
    void    setValue(String name, String newValue);
    String  getValue(String key, String defaultValue);

    void    setPassword(String newPassword);
    String  getPassword();

    void    setAccessId(String value);
    String  getAccessId();

    String  getServerHost();
    int     getServerPort();

    void    setInputType(int value);
    int     getInputType();

    void    setMaximumActivePayments(int value);
    int     getMaximumActivePayments();

    void    setMaximumStoredPayments(int value);
    int     getMaximumStoredPayments();

    void    setMaximumStartTryCount(int value);
    int     getMaximumStartTryCount();

    int     getMaximumTryCount();
    int     getLogLevel();
    int     getMaxLogSize();
    int     getQueueStatusDelay();
    int     getQueueErrorDelay();
    int     getMpi();

    void    setInfoPeriod(int minutes);
    int     getInfoPeriod();

    void    appendParams(StringBuffer request);
}
