/*
 * Getter and setter pairs for an integer type and two Amount values, a limit and a value.
 */
package unnamed;

public interface Threshold {

    void    setType(int type);
    int     getType();

    void     setLimit(Amount limit);
    Amount   getLimit();

    void     setValue(Amount value);
    Amount   getValue();
}
