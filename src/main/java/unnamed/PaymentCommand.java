package unnamed;

/** Команда запроса к серверу для одного платежа. */
public abstract class PaymentCommand {

    public Payment payment;

    public PaymentCommand(Payment payment) {
        this.payment = payment;
    }

    /** Строка команды запроса */
    public abstract String buildRequest();

    /** Обработка строки ответа на команду */
    public abstract void handleResponse(ResponseLine answer);

    /** Конечный статус, сообщенный сервером (проведен, ошибка, отменен), завершает платеж */
    protected final void applyStatus(Integer status) {
        // Only final statuses 3, 4 and 5 are applied, and only when they differ from the current
        // one, so a repeated report does not log again or restamp the finish date.
        if (status != null && status.intValue() >= 3 && status.intValue() <= 5
                && status.intValue() != payment.getStatus())
            payment.updateStatus(status.intValue());
    }
}
