/*
 * Shows stored info messages one at a time. The next command pages forward and the back key pages
 * back, and each message shown is marked read and the holder saved. The refresh command asks the
 * server for messages above the highest stored id. The response handler parses them into the
 * holder and restarts at the first message.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import ru.cylavik.j2me.Application;

public final class InfoMessagesForm extends FormScreen implements ResponseHandler {
	private Command refreshCommand = new Command("Обновить", Command.HELP, 0);
	private Command nextCommand = new Command("Следующее", Command.SCREEN, 0);
	
	private int index;
	
	public InfoMessagesForm(Navigable owner) {
		super("Информация", owner);
		
		reset();
	}
	
	private void reset() {
		index = 0; refresh();
	}
	
	private void refresh() {
		Message message = null;
		
		// An index past the end leaves message null, which shows the no-messages text.
		if( index < Application.getInfoHolder().size() )
			message = Application.getInfoHolder().getMessage(index);
		
		deleteAll();
		
		if( message != null ) {
			this.append(new StringBuffer()
							.append(FormatUtils.formatDate(message.date))
							.append("\n")
							.toString()
						);
			
			this.append(message.text);
			
			// Saving happens once per message; a storage failure is ignored so the message is
			// still displayed.
			if( !message.read ) {
				message.read = true;
				
				try {
					RecordStorage.saveRecord(Application.infoKey, Application.getInfoHolder());				
				} catch(Exception ex) {
					// do nothing ..
				}
				
				Application.updateMainMenu();
			}
		}
		else {
			this.append("Сообщений нет. " + 
					"Нажмите 'Обновить', чтобы проверить новые сообщения.");
		}
		
		// Refresh is offered on the first message or when nothing is shown.
		if( index == 0 || message == null )
			this.addCommand(refreshCommand);
		else
			this.removeCommand(refreshCommand);

		// Next stays available while the index is within the holder, so from the last message it
		// moves to the no-messages text.
		if( Application.getInfoHolder().size() > index )
			this.addCommand(nextCommand);
		else
			this.removeCommand(nextCommand);
	}
	
	public void onBack() {
		// Back first steps to earlier messages and leaves the form only at index zero.
		if( index > 0 ) {
			index--; refresh();
		}
		else {
			super.onBack();
		}
	}
	
	protected void onCommand(Command command) {
		if( command == refreshCommand ) {
			StringBuffer cmdBuffer = new StringBuffer();
			cmdBuffer.append("command=JT_INFO_MESSAGES");
			cmdBuffer.append("&id=").append(Application.getInfoHolder().maxId());
			
			new ConnectionTask(
							this, 
							new Request(cmdBuffer.toString(), true, true), 
							"Получение информации с сервера", this
						).start();
		} 
		else if( command == nextCommand ) {
			index++; refresh();
		}
	}
	
	public Displayable createScreen(Response response) {
		MessageQueue.parseResponse(response);
		
		int unread = Application.getInfoHolder().countUnread();
		
		if( unread > 0 ) {
			Application.showInfo(
					"Непрочитанных сообщений: " + unread, this);
			
			reset();
		}
		else {
			Application.showInfo(
					"Новых информационных сообщений нет.", this
				);
		}
		
		return null;
	}
}
