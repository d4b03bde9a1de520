package unnamed;

import java.util.Date;

/** An info message from the server. */
public final class Message {
    public int     id   = 0;
    public Date    date = null;
    public boolean read = false;
    public String  text = null;
}
