/*
 * Turns the server's reply to a balance request into an info alert: the first answer line is
 * checked, its balance parameter is formatted with its unit, and the alert stays until dismissed,
 * then gives way to the parent screen.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

import ru.cylavik.j2me.Application;

/** Показывает остаток средств из ответа сервера. */
public final class BalanceCallback implements ResponseHandler {

    private Navigable parent;

    public BalanceCallback(Navigable parent) {
        this.parent = parent;
    }

    public Displayable createScreen(Response response) throws Exception {
        ResponseLine answer = response.getFirstItem();
        ResponseLineImpl.check(answer);
        String balance = answer.getParameter("balance");
        if (balance == null)
            throw new Exception("Остаток отсутствует в ответе сервера!");
        Alert alert = new Alert("Остаток средств", "Остаток: " + new Amount(balance).toStringWithUnit(),
                null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        // The parent must also be a Displayable, or this cast throws.
        Application.getDisplay().setCurrent(alert, (Displayable) parent);
        return null;
    }
}
