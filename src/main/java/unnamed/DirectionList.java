/*
 * Lists payment directions as a navigable menu. The root shows the application's provider list.
 * Selecting a container opens a nested list of its items, and selecting a destination opens the
 * payment form for it.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import ru.cylavik.j2me.Application;

public final class DirectionList extends ListScreen {
	private Container group = null;
	
	public DirectionList(Navigable owner) {
		super("Выберите направление:", owner);
	}
	
	private DirectionList(Navigable owner, Container group) {
		super(group.getName(), owner);
		
		this.group = group;		
	}
	
	public void loadItems() {
		ItemList items = currentItems();
		
		for(int i=0; i<items.size(); i++)
			this.insert(i, 
					((Direction) items.elementAt(i)).getName(), null);
	}
	
	/**
	 * A null group means this is the root list, so the application's provider list is used.
	 */
	private ItemList currentItems() {
		return group != null ? group.getItems() : Application.getProviderList();
	}
	
	protected void onSelect(int index) {
		ItemList items = currentItems();
		
		if( items.elementAt(index) instanceof Container ) {
			Container container = (Container) items.elementAt(index);
			
			new DirectionList(this, container).show();
		}
		else if( items.elementAt(index) instanceof Destination ) {
			Destination service = (Destination) items.elementAt(index);
			
			new PaymentForm(this, service).show();
		}
	}	
	
	protected void onCommand(Command command) {
	}	
}
