package unnamed;

public interface Commission2 {

    void    setType(int type);
    int     getType();

    void     setLimit(Amount limit);
    Amount   getLimit();

    void     setValue(Amount value);
    Amount   getValue();
}
