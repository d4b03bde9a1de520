/*
 * Keeps today's payment counters: accepted payments with sum and commission, and processed
 * payments with sum and amount sent to providers. All of them are tied to a formatted day stamp.
 * count resets every counter when the day changes and counts only payments created on the stamped
 * day. After each call it saves the whole object through RecordStorage under
 * Application.counterKey. The byte form is the stamp as UTF, the two payment counts as ints, then
 * the four Amounts. fromBytes keeps stored values only when their stamp matches the current one.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import ru.cylavik.j2me.Application;

public final class RequestCounterImpl implements RequestCounter {

    private String dayStamp; 
    private int dailyPayments;
    private Amount dailySum;
    private Amount dailyCommission;
    private int totalPayments;
    private Amount totalSum;
    private Amount totalToProviders;

    public RequestCounterImpl() {
        dayStamp = todayStamp();
        dailyPayments = 0;
        dailySum = new Amount(0L, 0L);
        dailyCommission = new Amount(0L, 0L);
        totalPayments = 0;
        totalSum = new Amount(0L, 0L);
        totalToProviders = new Amount(0L, 0L);
    }

    private void reset() {
        // The total fields are also zeroed, so they are daily figures too.
        dayStamp = todayStamp();
        dailyPayments = 0;
        totalPayments = 0;
        dailySum = new Amount(0L, 0L);
        dailyCommission = new Amount(0L, 0L);
        totalSum = new Amount(0L, 0L);
        totalToProviders = new Amount(0L, 0L);
    }

    private static String todayStamp() {
        Date d = new Date();
        return FormatUtils.formatDate(d);
    }

    public synchronized void count(Payment payment, int how) {
        try {
            // The rollover is checked first, so a payment arriving after midnight is compared
            // against the new day.
            if (!dayStamp.equals(todayStamp())) {
                reset();
            }
            // For example, a payment created yesterday with how 1 changes nothing, though the
            // counter is still saved.
            if (payment.getCreatedDate() != null
                    && FormatUtils.formatDate(payment.getCreatedDate()).equals(dayStamp)) { // today only
                // Values other than 1, 2 and 3 are ignored.
                switch (how) {
                    case 1: // accepted
                        dailyPayments += 1;
                        dailySum = dailySum.plus(payment.getAmount());
                        dailyCommission = dailyCommission.plus(payment.getTotalAmount());
                        break;
                    case 2: // processed
                        totalPayments += 1;
                        totalSum = totalSum.plus(payment.getAmount());
                        totalToProviders = totalToProviders.plus(payment.getTotalAmount());
                        break;
                    case 3: // accepted payment taken back
                        // The count drops even if the amount subtraction below fails and is only
                        // logged.
                        dailyPayments -= 1;
                        try {
                            dailySum = dailySum.minus(payment.getAmount());
                            dailyCommission = dailyCommission.minus(payment.getTotalAmount());
                        } catch (Exception e) {
                            Log.error(e.getMessage());
                        }
                        break;
                }
            }
            // store this
            try {
                // The counter is saved on every call, changed or not.
                RecordStorage.saveRecord(Application.counterKey, this);
            } catch (Exception e) {
                Log.error("Failed to store counter: " + e.toString());
            }
        } catch (Exception e) {
            // No failure reaches the caller; each one is only logged.
            Log.error("Failed to count payment: " + e.toString());
        }
    }

    public String toString() {
        return "Принято платежей за день: " + dailyPayments + ".\n" +
               "Cумма: " + dailySum.toStringWithUnit() + ", " +
				"за вычетом комиссии: " + dailyCommission.toStringWithUnit() + ";\n\n" +
				"Проведено платежей за день: " + totalPayments + ".\n" +
				"Сумма: " + totalSum.toStringWithUnit() + ", " +
				"перечислено провайдерам: " + totalToProviders.toStringWithUnit();
    }

    public void fromBytes(byte[] data) {
        // Null or empty data leaves the fresh zeroed counters in place.
        if ((data == null) || (data.length == 0)) {
            return;
        }
        try {
            final DataInputStream dis =  new DataInputStream(new ByteArrayInputStream(data));
            String s = dis.readUTF();
            // The stored stamp is compared with the stamp set at construction, so data from
            // another day is discarded.
            if (s.equals(dayStamp)) {
                dailyPayments = dis.readInt();
                totalPayments = dis.readInt();
                // The Amounts are read into the existing objects, in the same order toBytes writes
                // them.
                dailySum.readFrom(dis);
                dailyCommission.readFrom(dis);
                totalSum.readFrom(dis);
                totalToProviders.readFrom(dis);
            } else { // date is changed
                reset();
            }
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    public byte[] toBytes() {
        try {
            // 20 is only an initial capacity; the stream grows as needed.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(20);
            final DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(dayStamp);
            dos.writeInt(dailyPayments);
            dos.writeInt(totalPayments);
            dailySum.writeTo(dos);
            dailyCommission.writeTo(dos);
            totalSum.writeTo(dos);
            totalToProviders.writeTo(dos);
            dos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
