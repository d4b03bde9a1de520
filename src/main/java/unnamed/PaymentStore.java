/*
 * Keeps payments in a record store named "payments", one record per payment, with the record id
 * kept on the payment as its group id. The store is opened lazily by openStore and shared in a
 * static field, and all four public methods hold lock while they use it. loadPayments puts each
 * record into a done list or an active list by its status, and clearStore closes and deletes the
 * whole store so the next use creates it again.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import ru.cylavik.j2me.Application;

public final class PaymentStore
{
    /**
     * Null before the first openStore and again after clearStore.
     */
    private static RecordStore store = null;
    // Guards the store, which is opened lazily and may be null
    private static final Object lock = new Object();

    /**
     * Called only with lock held; it opens the existing store, creates it only when it is not
     * found, and wraps any other failure in a new Exception.
     */
    private static void openStore()
        throws Exception
    {
        if( store == null )
        {
            try
            {
                store = RecordStore.openRecordStore("payments", false);
            }
            catch( RecordStoreNotFoundException ex ) 
            {
                Log.debug("Creating 'payments' RS..");
                store = RecordStore.openRecordStore("payments", true);
            }
            catch( Exception ex )
            {
                throw new Exception("Ошибка открытия хранилища:\n"+ex.getMessage());
            }
        }
    }

    public static void savePayment( Payment payment )
        throws Exception
    {
        synchronized( lock )
        {
            // Holds the last step reached, so the wrapped error says where saving failed.
            String stage = "";

            try
            {
                stage = "Opening record store";
                Log.info(stage);
                openStore();
                stage = "Getting payment data";
                Log.info(stage);

                // A payment with no id gets the store's next record id plus the Mpi setting; for
                // example, next id 7 and Mpi 1000 give 1007.
                if( payment.getPaymentId() == null )
                    payment.setPaymentId( new Integer(store.getNextRecordID()+Application.getSettings().getMpi()) );

                byte[] data = payment.toBytes();
                stage = "Saving data ("+(data != null ? data.length : 0)+")";
                Log.info(stage);

                // A null group id means no record exists yet; the id returned by addRecord becomes
                // the group id, so later saves overwrite that record with setRecord.
                if( payment.getGroupId() == null )
                {
                    stage = "Saving new";
                    Log.info(stage);
                    int id = store.addRecord(data, 0, data.length);
                    stage = "Saving id";
                    Log.info(stage);
                    payment.setGroupId( new Integer(id) );
                }
                else
                {
                    stage = "Saving ("+payment.getGroupId()+")";
                    Log.info(stage);
                    store.setRecord( payment.getGroupId().intValue(), data, 0, data.length );
                }
            }
            catch( Exception ex )
            {
                throw new Exception("Ошибка сохранения платежа ("+stage+"):\n"+ex.getMessage());
            }
        }
    }

    public static void deletePayment( Payment payment )
    {
        synchronized( lock )
        {
            try
            {
                openStore();
                // Any failure, including a null group id, is caught and dropped, so the call
                // returns normally either way.
                store.deleteRecord( payment.getGroupId().intValue() );
            }
            catch( Exception ex )
            {}
        }
    }

    public static void clearStore()
        throws ContextException
    {
        synchronized( lock )
        {
            try
            {
                // Closing first and clearing the field makes openStore create a new store on the
                // next use.
                if( store != null )
                {
                    store.closeRecordStore();
                    store = null;
                }

                try
                {
                    // A store that is not found is ignored, so clearing it again succeeds.
                    RecordStore.deleteRecordStore("payments");
                }
                catch( RecordStoreNotFoundException ex ) {}
            }
            catch( Exception ex )
            {
                // Other failures are wrapped in a ContextException naming the store.
                throw new ContextException(ex, "RS: payments");
            }
        }
    }

    public static void loadPayments( PaymentList paymentsActive, PaymentList paymentsDone )
        throws Exception
    {
        Log.debug("Loading payments from store..");
        synchronized( lock )
        {
            try
            {
                openStore();
                // No filter or comparator is given, so records come in whatever order the record
                // store yields.
                RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
                try
                {
                    while( enumeration.hasNextElement() )
                    {
                        int recordId = enumeration.nextRecordId();
                        byte[] blob = store.getRecord( recordId );
                        // Each payment is rebuilt from its record id and stored bytes.
                        PaymentImpl payment = new PaymentImpl( new Integer(recordId), blob );

                        // status 3 payments go to the done list
                        if( payment.getStatus() == 3 )
                            paymentsDone.insertElementAt( payment, paymentsDone.size() );
                        else
                            paymentsActive.insertElementAt( payment, paymentsActive.size() );
                    }
                }
                finally
                {
                    // Released even when a record fails to load.
                    enumeration.destroy();
                }
                // Both lists are refreshed only after every record has been placed.
                paymentsDone.refresh();
                paymentsActive.refresh();
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
                // toString keeps the exception's class name in the message.
                throw new Exception("Ошибка загрузки платежей:\n"+ex.toString() );
            }
        }
    }
}
