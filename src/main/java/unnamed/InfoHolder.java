package unnamed;

/** The journal of info messages from the server. */
public interface InfoHolder extends Persistable {
    void    addMessage(Message message);
    Message getMessage(int index);
    int     size();
    int     maxId();
    int     countUnread();
}
