/*
 * Describes one input field of a provider's payment form: its name, label, type, mask, hint and
 * required flag, plus checks, formatting, options and XML output of values.
 */
package unnamed;

import java.util.Vector;

/** A field of a provider's payment form. */
public interface ProviderField {
    void    setName(String name);
    String  getName();
    void    setLabel(String label);
    String  getLabel();
    void    setType(int type);
    int     getType();
    void    setMask(String mask);
    void    setHint(String hint);
    void    setRequired(boolean required);
    boolean isRequired();
    int     getMaxLength();
    boolean isNumericMask();
    void    validate(String value);
    String  formatValue(String value);
    Vector  getOptions();
    void    appendXml(StringBuffer sb);
}
