/*
 * Declares a payment's identifiers, provider, status, form fields, amounts, error details, try and
 * error counters, dates and delay state, plus its byte form for storage. It extends Ordered, so
 * PaymentList.refresh can sort payments with compareTo.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;

/** A client's payment to a provider. */
public interface Payment extends Ordered {
    void      setPaymentId(Integer paymentId);
    Integer   getPaymentId();
    void      setGroupId(Integer groupId);
    Integer   getGroupId();
    void      setTransactionId(Integer transactionId);
    Integer   getTransactionId();
    void      setProviderId(Integer providerId);
    Integer   getProviderId();
    void      setStatus(int status);
    void      updateStatus(int status);
    int       getStatus();
    String    getStatusText();
    void      putField(String key, String value);
    String    getField(String key);
    Hashtable getFields();
    String    getTarget();
    void      setAmount(Amount amount);
    void      applyAmount(Amount amount, boolean checkLimits);
    Amount    getAmount();
    void      setTotalAmount(Amount totalAmount);
    void      applyClientAmount(Amount totalAmount, boolean checkLimits);
    Amount    getTotalAmount();
    void      setErrorCode(Integer errorCode);
    Integer   getErrorCode();
    void      setErrorMessage(String errorMessage);
    String    getErrorDescription();
    void      setTryCount(int tryCount);
    void      incrementTryCount();
    int       getTryCount();
    void      setErrorCount(int errorCount);
    void      setSkipProcessing(boolean skipProcessing);
    boolean   isSkipProcessing();
    void      setCreatedDate(Date createdDate);
    Date      getCreatedDate();
    void      setFinishedDate(Date finishedDate);
    void      setSent(boolean isSent);
    void      setDelayed(boolean isDelayed);
    boolean   isDelayed();
    Date      getDelayedUntil();
    void      clearDelayedUntil(Date delayedUntil);
    void      delay(int sec);
    void      retryOrFail();
    boolean   isProcessable();
    boolean   isTerminal();
    /**
     * toBytes is declared directly here rather than through Persistable, and the interface
     * declares no matching fromBytes.
     */
    byte[]    toBytes();
}
