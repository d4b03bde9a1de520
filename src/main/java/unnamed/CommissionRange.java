package unnamed;

public final class CommissionRange implements Commission2 {
    private int unit = 0;
    private Amount to = new Amount(0L);
    private Amount from = new Amount(0L);

    public void setUnit(int newValue) { unit = newValue; }
    public int getUnit() { return unit; }

    public void setTo(Amount newValue) { to = newValue; }
    public Amount getTo() { return to; }

    public void setFrom(Amount newValue) { from = newValue; }
    public Amount getFrom() { return from; }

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
