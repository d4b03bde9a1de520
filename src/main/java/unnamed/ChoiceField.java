/*
 * Shows a provider field as an exclusive choice list with one entry per option, in option order,
 * so a selected index maps back to the same option.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;

final class ChoiceField extends ChoiceGroup {
	ProviderField serviceField = null;
	
	public ChoiceField(ProviderField field, String id) {
		super((field.getLabel() == null ? field.getName() : field.getLabel()), Choice.EXCLUSIVE);
		
		this.serviceField = field;
		
		if( field.getOptions() != null ) {
			Enumeration e = field.getOptions().elements();
	        
	        while( e.hasMoreElements() ) {
	            KeyValue pair = (KeyValue) e.nextElement();	
	
	            // Only the display value is shown; the option key is recovered later by index.
	            this.append(pair.value, null);
	        }
		}			
	}
}
