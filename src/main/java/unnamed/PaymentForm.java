/*
 * Builds the input form for one destination: an amount field at position zero, then one choice or
 * text item per provider field. Pay and postpone read the form into a payment and open a
 * confirmation screen. Check number builds a payment that is not delayed and starts a number
 * check. buildPayment relies on the amount field staying at index zero, with the field items after
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import ru.cylavik.j2me.Application;

public final class PaymentForm extends FormScreen {
	private static Command payCommand = new Command("Провести", Command.OK, 0);
	private static Command postponeCommand = new Command("Отложить", Command.OK, 1);
	private static Command checkCommand = new Command("Проверить номер", Command.OK, 2);
	
	private Destination service = null;
	
	private PaymentForm(Navigable owner, Destination destination, byte ignored) {
		super(destination.getName(), owner);
		
		Commission commission = Application.getCommissionList()
				.findByProviderId(destination.getId());
		
		// A commission found for the destination id is added to the title, giving e.g. "name
		// (commission)".
		if( commission != null ) {
			this.setTitle(new StringBuffer()
							.append(destination.getName())
							.append(" (")
							.append(commission.getName())
							.append(")")
							.toString()
						);	
		}
		
		this.service = destination;
		
		this.addCommand(payCommand);
		this.addCommand(postponeCommand);
		this.addCommand(checkCommand);
		
		// amount mode 0: amount is taken from the client, otherwise it is the amount for the operator
		String label = Application.getSettings()
				.getInputType() == 0 ?
						"Сумма с клиента" : "Сумма оператору";
		
		append(new TextField(
				label, "", 10, TextField.NUMERIC
				));
		
		for(int i=0; i<destination.getItems().size(); i++) {
			ProviderField field = (ProviderField) destination.getItems().elementAt(i);
			Item item = null;
			
			// Type 2 fields become choice lists; any other type becomes a text field.
			if( field.getType() == 2 ) {
				item = new ChoiceField(field, null);	
			} else {
				item = new TextInputField(field, null);
			}
			
			this.append(item);
		}
	}
	
	public PaymentForm(Navigable owner, Destination service) {
		this(owner, service, (byte) 0);
	}
	
	protected void onCommand(Command command) {
		if( command == payCommand || command == postponeCommand ) {
			try {
				Payment payment = buildPayment(
								command == postponeCommand);
				
				new PaymentConfirmForm(this, service, payment).show();
			} 
			catch (Exception ex) {
				Application.showError(ex.getMessage(), this);
			}			
		}
		else if( command == checkCommand ) {
			try {
				Payment payment = buildPayment(false);
				// The check form is not shown here; it starts its own request when constructed.
				new NumberCheckForm(this, service, payment);
			}
			catch( Exception ex ) {
				Application.showError(ex.getMessage(), this);
			}
		}
	}
	
	private Payment buildPayment(boolean delay) throws Exception {
		try {
			Log.debug("Creating payment.." );
			
			Payment payment = new PaymentImpl(service.getId());
			payment.setDelayed(delay);
			
			String amountStr = ((TextField) this.get(0)).getString();

			if( amountStr == null || amountStr.trim().length() <= 0 )
				throw new Exception("Не указана сумма платежа!");

			Amount amount = new Amount(amountStr);
			Amount zero = new Amount(0L, 0L);

			// Only amounts above zero pass; zero or a negative amount throws.
			if(!amount.isLessOrEqual(zero))
				;
			else
				throw new Exception("Сумма должна быть положительной!");

			// Input type 0 treats the entry as the client amount, otherwise as the total amount.
			if( Application.getSettings()
					.getInputType() == 0 )
				payment.setAmount(amount);
			else
				payment.setTotalAmount(amount);

			// Starts at 1 to skip the amount field.
			for(int i=1; i<this.size(); i++) {
				ProviderField field = null;
				String value = null;

				if( this.get(i) instanceof TextInputField ) {
					TextInputField findField = 
						(TextInputField) this.get(i);

					field = findField.serviceField;
					value = findField.getString();

					// Type 1 fields are validated only when non-empty; an empty value is judged by
					// the required check below.
					if( field.getType() == 1 )
						if( value != null && value.length() > 0 )
							field.validate(value);
				}
				else if( this.get(i) instanceof ChoiceField ) {
					ChoiceField findField = 
						(ChoiceField) this.get(i);

					field = findField.serviceField;

					int index = findField.getSelectedIndex();
					KeyValue keyValue;

					// The selected index looks up the option key at the same position; no options,
					// no selection or a null option give a null value.
					value = findField.serviceField.getOptions() == null ||
						index < 0 || (keyValue = (KeyValue) findField.
							serviceField.getOptions().elementAt(index)) == null ? null : 
								keyValue.key;
				}

				if( field != null ) {
					// Optional fields are stored even when empty or null, while a required field
					// without a value stops the build with an error naming its label.
					if(!field.isRequired() || value != null && value.length() != 0)
						payment.putField(field.getName(), value);
					else
						throw new Exception("Не указано обязательное поле '" + 
								field.getLabel() + "'");
				}
			}

			return payment;
		}
		catch(Exception ex) {
			// Every failure, including field validation, is rethrown with a common prefix.
			throw new Exception("Не удалось создать платеж:\n" + ex.getMessage());
		}		
	}
}
