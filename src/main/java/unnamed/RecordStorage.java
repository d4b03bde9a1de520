/*
 * Saves one Persistable per named record store and loads it back. Opened stores are cached in
 * stores, and the record id used in each store is cached in recordIds. loadRecord reads the first
 * record the enumeration yields and remembers its id, and saveRecord overwrites that id or, when
 * none is known, adds a record and remembers the new id. deleteStore closes and deletes a store
 * and forgets both cache entries. If saveRecord runs before loadRecord on a store that already has
 * records, it adds another record rather than replacing one.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStorage
{
    /**
     * Keyed by store name; opening and deleting synchronize on this table.
     */
    private static Hashtable stores = new Hashtable();
    /**
     * Record id per store name, filled by loadRecord or by the first saveRecord.
     */
    private static Hashtable recordIds = new Hashtable();

    private static RecordStore openStore( String name )
        throws Exception
    {
        synchronized( stores )
        {
            RecordStore store = (RecordStore)stores.get(name);
            if( store == null )
            {
                try
                {
                    store = RecordStore.openRecordStore(name, false);
                }
                catch( RecordStoreNotFoundException ex )
                {
                    Log.debug("Creating '"+name+"' RS..");
                    store = RecordStore.openRecordStore(name, true);
                }
                catch( Exception ex )
                {
                    throw new Exception("Ошибка открытия хранилища "+name+"!\n"+ex.getMessage());
                }
                // Cached so later calls reuse the open store instead of opening it again.
                stores.put(name, store);
            }
            return store;
        }
    }

    public static void deleteStore( String name )
        throws ContextException
    {
        synchronized( stores )
        {
            try
            {
                RecordStore store = (RecordStore)stores.get(name);
                // Only a cached store is closed, and only then is its remembered record id
                // dropped.
                if( store != null )
                {
                    store.closeRecordStore();
                    stores.remove(name);
                    recordIds.remove(name);
                }

                try
                {
                    // A store that is not found is ignored; other failures become a
                    // ContextException naming the store.
                    RecordStore.deleteRecordStore(name);
                }
                catch( RecordStoreNotFoundException ex )
                {
                }
            }
            catch( Exception ex )
            {
                throw new ContextException( ex, "RS: "+name);
            }
        }
    }

    public static void loadRecord( String name, Persistable record )
        throws Exception
    {
        RecordStore store = openStore(name);
        // Reads and writes on one store lock the store object itself, not the stores table.
        synchronized( store )
        {
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            try
            {
                // Only the first record is read; with no records, record is left as it was and no
                // id is remembered.
                if( re.hasNextElement() )
                {
                    int id = re.nextRecordId();
                    byte[] data = store.getRecord(id);
                    record.fromBytes(data);
                    Log.debug("Data loaded from "+name+":"+id);
                    recordIds.put( name, new Integer(id) );
                }
            }
            finally
            {
                re.destroy();
            }
        }
    }

    public static boolean hasRecords( String name )
        throws Exception
    {
        RecordStore store = openStore(name);
        if( store.getNumRecords() > 0 )
            return true;
        return false;
    }

    public static void saveRecord( String name, Persistable record )
        throws Exception
    {
        RecordStore store = openStore(name);
        synchronized( store )
        {
            byte[] data = record.toBytes();
            // Whether to overwrite or add depends only on an id remembered in this run, not on
            // what the store already holds.
            if( recordIds.containsKey(name) )
            {
                int id = ((Integer)recordIds.get(name)).intValue();
                store.setRecord(id, data, 0, data.length );
                Log.debug("Record for "+name+":"+id+" stored");
            }
            else
            {
                Log.debug("Creating new record for "+name+"..");
                int id = store.addRecord(data, 0, data.length);
                recordIds.put(name, new Integer(id));
                Log.debug("Record for "+name+":"+id+" added");
            }
        }
    }

}
