/*
 * Checks a payment's target number with the server before queueing it. The constructor builds a
 * JT_CHECK_TARGET request from the provider id, the destination id, the target field and the other
 * fields wrapped as XML. It then starts a connection task with this form as the handler.
 * createScreen fills the form from the answer and returns it, or throws. The pay and postpone
 * commands put the payment into the application's payment queue.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import ru.cylavik.j2me.Application;

public final class NumberCheckForm extends FormScreen implements ResponseHandler {
	private static Command payCommand = new Command("Провести", Command.OK, 0);
	private static Command postponeCommand = new Command("Отложить", Command.OK, 1);
	
	private Destination service = null;
	private Payment payment = null;
	
	public NumberCheckForm(Navigable owner, 
						   Destination serviceIn, 
						   Payment paymentIn) {
		super("Проверка номера", owner);
		
		this.service = serviceIn;
		this.payment = paymentIn;
		
		this.addCommand(payCommand);
		this.addCommand(postponeCommand);
		
		Log.info("Checking number: psid=" + paymentIn.getProviderId() + 
				 ", taget=" + paymentIn.getField("target") + ".." );
		
		StringBuffer cmdBuffer = new StringBuffer();
		cmdBuffer.append("command=JT_CHECK_TARGET");
		cmdBuffer.append("&psid=").append(paymentIn.getProviderId().intValue());
		
		cmdBuffer.append("&value=")
			 .append(Encoder.encode(serviceIn.getId().toString()));
		
		Enumeration keys = paymentIn.getFields().keys();
		StringBuffer xml = new StringBuffer();
		
		// The target field gets its own parameter, and each other field becomes an escaped f
		// element; e.g. fields account=7 and target=123 give &target=123 and <f n="account">7</f>.
		while( keys.hasMoreElements() ) {
			String key = (String)keys.nextElement();
			
			if( key.equals("target") ) {
				cmdBuffer.append("&target=")
					 .append(Encoder.encode(paymentIn.getField(key)));	
			}
			else {
				xml.append(new StringBuffer()
								 .append("<f n=\"")
								 .append(key)
								 .append("\">")
								 .append(FormatUtils.escapeXml(paymentIn.getField(key)))
								 .append("</f>")
								 .toString()
						);
			}
		}
		
		// xml_data is sent only when at least one non-target field exists, and the whole data
		// wrapper is encoded as one value.
		if( xml.length() > 0 ) {
			cmdBuffer.append("&xml_data=")
				 .append(Encoder.encode(
					 	new StringBuffer()
					 		.append("<data>")
					 		.append(xml.toString())
					 		.append("</data>")
					 		.toString()
					 	)	
				 );			
		}
		
		// The task is given the owner screen rather than this form, which has not been shown yet.
		new ConnectionTask(
					(Displayable) owner, 
					new Request(cmdBuffer.toString(), true, true), 
					"Выполняется проверка номера..", this
						).start();
	}
	
	public Displayable createScreen(Response response) throws Exception {
		try {
			// A null or chunkless response reaches the empty-response exception; every failure,
			// including one from ResponseLineImpl.check, is rethrown with the check-failed prefix.
			if( response != null && response.chunks.size() != 0 ) {
				ResponseLine answer = response.getFirstItem();
				
				ResponseLineImpl.check(answer);
	                        
		        Log.info("Target " + payment.getField("target") + " checked!");
		        
				append("Номер проверен у провайдера!");	
				
				append(new StringItem("Сумма от клиента:", payment.getAmount().toString()));
				append(new StringItem("Сумма к зачислению:", payment.getTotalAmount().toString()));
				
				// Only fields with a value in the payment are listed, in the destination's field
				// order.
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
	
				// Optional server text marks line breaks with <br>, which become newlines here.
				String message = answer.getParameter("check_info");
				
				if( message != null ) {
					append("\n");
	
					append(FormatUtils.replace(message, "<br>", "\n"));
				}
				
				return this;
			}
			
			throw new Exception("Пустой ответ сервера.");
		}
		catch( Exception ex ) {
			throw new Exception("Проверка не пройдена: " + ex.getMessage());
		}
	}
	
	protected void onCommand(Command command) {
		if( command == payCommand || command == postponeCommand ) {
			// Postpone marks the payment delayed before it is queued; pay clears that flag.
			payment.setDelayed(command == postponeCommand);
					
            try {
            	if( Application.getPaymentQueue() == null )
            		throw new Exception("Очередь не запущена!");
            	
            	Application.getPaymentQueue().enqueue(payment);
					 
                // Success is reported over the screen two levels up the parent chain, and an error
                // over the direct parent.
                Application.showInfo( 
					 "Платеж [" + payment.getPaymentId() + "] " + 
					 	"добавлен в очередь на зачисление.",
					  (Displayable) getParent().getParent() );                            		            	
            }
            catch (Exception ex) {
                Application.showError(ex.getMessage(), (Displayable) getParent());
            }			
		}
	}
}
