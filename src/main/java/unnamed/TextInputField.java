/*
 * A text input bound to a provider field, with capacity one above the field's max length and a
 * phone-number constraint for numeric masks.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

final class TextInputField extends TextField {
	ProviderField serviceField = null;
	
	public TextInputField(ProviderField field, String id) {
		super(
				(field.getLabel() == null ? field.getName() : field.getLabel()), 
				null, field.getMaxLength() + 1,
				field.isNumericMask() ? TextField.PHONENUMBER : TextField.ANY
			 );
		
		this.serviceField = field;
	}
}
