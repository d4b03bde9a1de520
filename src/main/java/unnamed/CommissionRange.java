/*
 * Holds one commission threshold as a type code, a value and a limit amount, and renders them as
 * text; all three start at zero.
 */
package unnamed;

public final class CommissionRange implements Threshold {
    private int type = 0;
    private Amount value = new Amount(0L);
    private Amount limit = new Amount(0L);

    public void setType(int newValue) { type = newValue; }
    public int getType() { return type; }

    public void setValue(Amount newValue) { value = newValue; }
    public Amount getValue() { return value; }

    public void setLimit(Amount newValue) { limit = newValue; }
    public Amount getLimit() { return limit; }

    /**
     * Prints the limit units, then the value and its unit, skipping either part when null; e.g. a
     * limit of 1000 units with type 0 gives "1000 - <value> (%)", and any other type puts
     * Amount.currencyUnit in the brackets.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (limit != null) {
            sb.append(Long.toString(limit.getUnits()));
        }
        if (value != null) {
            sb.append(" - ");
            sb.append(value.toString());
            sb.append(" ");
            sb.append(type == 0 ? "(%)" : "(" + Amount.currencyUnit + ")");
        }
        return sb.toString();
    }
}
