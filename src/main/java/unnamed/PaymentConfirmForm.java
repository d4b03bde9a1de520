/*
 * Shows the amounts and filled-in fields of a payment that is already built, for confirmation, and
 * on continue puts it into the application's payment queue.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import ru.cylavik.j2me.Application;

public final class PaymentConfirmForm extends FormScreen {
	private static Command continueCommand = new Command("Продолжить", Command.OK, 0);
	
	private Payment payment = null;
	
	public PaymentConfirmForm(Navigable owner, Destination service, Payment payment) {
		super("Данные верны?", owner);
		
		this.payment = payment;
		
		this.addCommand(continueCommand);
		
		append(new StringItem("Сумма от клиента:", payment.getAmount().toString()));
		append(new StringItem("Сумма к зачислению:", payment.getTotalAmount().toString()));
		
		// Fields without a value in the payment are skipped, and a field's label falls back to its
		// name.
		for(int i=0; i<service.getItems().size(); i++) {
			ProviderField field = (ProviderField) service.getItems().elementAt(i);
			String value = payment.getField(field.getName());
			
			if( value != null ) {
				append(new StringItem(
						(field.getLabel() == null ? field.getName() : field.getLabel() + ":"), 
							field.formatValue(value)
						));
			}
		}		
	}
	
	protected void onCommand(Command command) {
		if( command == continueCommand ) {
			try {
            	// A missing queue is turned into an exception so it takes the same error path as
            	// an enqueue failure.
            	if( Application.getPaymentQueue() == null )
            		throw new Exception("Очередь не запущена!");
            	
            	Application.getPaymentQueue().enqueue(payment);
					 
                // Success is shown over the grandparent in the owner chain and errors over the
                // direct parent, which is the entry form when this form is opened from
                // PaymentForm.
                Application.showInfo( 
					 "Платеж [" + payment.getPaymentId() + "] " + 
					 	"добавлен в очередь на зачисление.",
					  (Displayable) getParent().getParent() );                            		            	
            }
            catch (Exception ex) {
                Application.showError( 
                	"Ошибка создания платежа: " + ex.getMessage(),
                	(Displayable) getParent() );
            }
		}
	}
}
