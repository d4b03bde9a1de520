/*
 * Shows the shared traffic counter's incoming and outgoing sizes. Reset zeroes both and returns to
 * the parent screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import ru.cylavik.j2me.Application;

public final class TrafficForm extends FormScreen
{
    private Command resetCommand;

    public TrafficForm(Navigable parent)
    {
        super("Трафик", parent);
        resetCommand = new Command("Сбросить", Command.OK, 0);
        addCommand(resetCommand);
        TrafficCounter tc = Application.getTrafficCounter();
        append(new StringItem("Входящий: ", FormatUtils.formatSize(tc.incoming)));
        tc = Application.getTrafficCounter();
        append(new StringItem("Исходящий: ", FormatUtils.formatSize(tc.outgoing)));
    }

    protected final void onCommand(Command c)
    {
        if (c == resetCommand)
        {
            TrafficCounter tc = Application.getTrafficCounter();
            tc.incoming = 0L;
            tc.outgoing = 0L;
            // The labels were filled in at construction, so the form goes back to its parent
            // instead of showing stale values.
            getParent().show();
        }
    }
}
