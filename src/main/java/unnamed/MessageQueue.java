/*
 * Holds info messages, newest first, guarded by the instance monitor. The queue serializes to and
 * from XML bytes for record storage. The static parseResponse takes a server reply, parses its
 * xmldata into the application's info holder and saves that holder. Holding the holder's lock
 * across parse and save keeps other synchronized calls from seeing a half-merged state.
 */
package unnamed;

import java.util.Vector;

import ru.cylavik.j2me.Application;

public final class MessageQueue
  implements InfoHolder
{
  private Vector messages = new Vector();

  public final synchronized void addMessage(Message msg) {
    // Inserting at index 0 keeps the most recently added message first.
    this.messages.insertElementAt(msg, 0);
  }

  public final synchronized Message getMessage(int num) {
    // An index out of range is logged and yields null instead of throwing.
    try { return (Message)this.messages.elementAt(num);
    } catch (Exception e) {
      Log.error(e.toString());
    }return null;
  }

  public final synchronized void appendXml(StringBuffer sb)
  {
    sb.append("<?xml  version=\"1.0\"?><messages>");
    // Only indices 0 to 19 are written, the 20 most recently added, from oldest to newest. For
    // example, with 25 messages, indices 24 to 20 are skipped.
    for (int i = this.messages.size() - 1; i >= 0; i--) {
      if (i >= 20) {
        continue;
      }
      Message msg = (Message)this.messages.elementAt(i);
      sb.append("<m id=\"" + msg.id + "\"");
      if (msg.date != null) {
        sb.append(" d=\"" + FormatUtils.formatDate(msg.date) + "\"");
      }
      if (msg.read) {
        sb.append(" r=\"1\"");
      }

      sb.append(">");
      if (msg.text != null) {
        sb.append(FormatUtils.escapeXml(msg.text));
      }
      sb.append("</m>");
    }

    sb.append("\n</messages>");
  }

  public final synchronized void fromBytes(byte[] data) {
    MessagesXmlParser.parseInto(this, data);
  }

  public final byte[] toBytes() {
    try {
      StringBuffer sb = new StringBuffer();
      appendXml(sb);
      // Any encoding failure escapes unchecked through rethrow.
      return sb.toString().getBytes(Application.encoding);
    } catch (Exception e) {
      throw rethrow(e);
    }
  }

  public final synchronized int size()
  {
    return this.messages.size();
  }

  public final synchronized int maxId() {
    // Returns 0 for an empty queue, so the first poll in InfoMessagesTask asks from id 0.
    int maxId = 0;
    for (int i = 0; i < this.messages.size(); i++) {
      Message msg = (Message)this.messages.elementAt(i);
      if (msg.id > maxId) {
        maxId = msg.id;
      }
    }

    return maxId;
  }

  public final synchronized int countUnread() {
    int cnt = 0;
    for (int i = 0; i < this.messages.size(); i++) {
      Message msg = (Message)this.messages.elementAt(i);
      if (!msg.read) {
        cnt++;
      }
    }

    return cnt;
  }

  public static void parseResponse(Response r)
  {
    if (r == null)
      throw rethrow(new Exception("Сервер не вернул ответ!"));
    ResponseLine answer;
    try {
      answer = r.getFirstItem();
    } catch (Exception e) {
      // Any error reading the first item becomes null, which is left for ResponseLineImpl.check to
      // judge.
      answer = null;
    }
    ResponseLineImpl.check(answer);

    Log.info("Parsing info messages ...");
    try {
      String data = answer.getParameter("xmldata");
      if (data == null)
        throw new Exception("xmldata отсутствует в ответе!");
      InfoHolder holder = Application.getInfoHolder();
      synchronized (holder) {
        MessagesXmlParser.parseInto(holder, data.getBytes(Application.encoding));
        RecordStorage.saveRecord(Application.infoKey, holder);
      }
    } catch (Exception e) {
      // Parse and save errors are wrapped with a user-facing prefix followed by the original
      // message on a new line.
      throw rethrow(new Exception("Ошибка разбора ответа сервера:" + '\n' + e.getMessage()));
    }
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
