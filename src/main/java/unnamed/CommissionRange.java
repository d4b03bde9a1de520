package unnamed;

public final class CommissionRange implements Threshold {
    private int unit = 0;
    private Amount to = new Amount(0L);
    private Amount from = new Amount(0L);

    public void setType(int newValue) { unit = newValue; }
    public int getType() { return unit; }

    public void setValue(Amount newValue) { to = newValue; }
    public Amount getValue() { return to; }

    public void setLimit(Amount newValue) { from = newValue; }
    public Amount getLimit() { return from; }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (from != null) {
            sb.append(Long.toString(from.getUnits()));
        }
        if (to != null) {
            sb.append(" - ");
            sb.append(to.toString());
            sb.append(" ");
            sb.append(unit == 0 ? "(%)" : "(" + Amount.currencyUnit + ")");
        }
        return sb.toString();
    }
}
