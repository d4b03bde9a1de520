package unnamed;

public interface Commission2 {

    void    setIndex(int index);
    int     getIndex();

    void     setHead(Amount head);
    Amount   getHead();

    void     setTail(Amount tail);
    Amount   getTail();
}
