/*
 * Builds the request for one payment's next step from its status and applies the server's answer
 * to that payment. Status 0 sends a start with amounts and fields, status 1 a commit, and any
 * other a status query by transaction id. The answer either fails the payment, advances it one
 * step, sets a final status, or leaves it for retryOrFail.
 */
package unnamed;

import java.util.Enumeration;

/**
 * Проводит платеж по статусам: новый (JT_START_PAYMENT, сервер выдает transactionid) -> проверен
 * (JT_COMMIT_PAYMENT) -> отправлен (JT_GET_STATUS, до конечного статуса).
 */
public final class ProcessCommand extends PaymentCommand {

    public ProcessCommand(Payment payment) {
        super(payment);
    }

    public String buildRequest() {
        StringBuffer request = new StringBuffer("command=");
        if (payment.getStatus() != 0) {
            request.append(payment.getStatus() == 1 ? "JT_COMMIT_PAYMENT" : "JT_GET_STATUS");
            return request.append("&transactionid=").append(payment.getTransactionId()).toString();
        }
        request.append("JT_START_PAYMENT&psid=").append(payment.getProviderId())
                .append("&paymentid=").append(payment.getPaymentId())
                .append("&amount=").append(payment.getAmount())
                .append("&amount_total=").append(payment.getTotalAmount());
        StringBuffer xml = new StringBuffer();
        // The target field goes in its own parameter and the rest into escaped XML: fields
        // target=9161234567 and account=55 yield &target=9161234567 and xml_data of <data><f
        // n="account">55</f></data>, URL-encoded.
        for (Enumeration keys = payment.getFields().keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            if (key.equals("target"))
                request.append("&target=").append(Encoder.encode(payment.getField(key)));
            else
                xml.append("<f n=\"").append(key).append("\">")
                        .append(FormatUtils.escapeXml(payment.getField(key))).append("</f>");
        }
        if (xml.length() > 0)
            request.append("&xml_data=").append(Encoder.encode("<data>" + xml + "</data>"));
        return request.toString();
    }

    public void handleResponse(ResponseLine answer) {
        int before = payment.getStatus();
        if (answer.getCode() != null && answer.getCode().intValue() != 0) {
            payment.setErrorCode(answer.getCode());
            payment.setErrorMessage(answer.getErrorText());
            payment.updateStatus(4);
            return;
        }
        if (answer.getTransactionId() != null)
            payment.setTransactionId(answer.getTransactionId());
        // done=1 on a start or commit advances status 0 to 1 or 1 to 2.
        if (before < 2 && answer.getDone() != null && answer.getDone().intValue() == 1)
            payment.updateStatus(before + 1);
        applyStatus(answer.getStatus());
        // No step taken and no final status counts as an unanswered step.
        if (payment.getStatus() == before)
            payment.retryOrFail();
    }
}
