/*
 * Unit tests that call the MIDlet's model classes directly, with no emulator, covering amounts,
 * commissions, masked fields, XML and record formats, RSA signing, server answer lines and how
 * requests and commands move payment statuses. Before each test, setUp puts a new settings store,
 * a provider list parsed from PROVIDERS and an empty commission list into Application's static
 * slots, and the code under test reads them from there. Tests therefore share no state through
 * those slots. expectError is the shared check for a thrown message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.junit.Before;
import org.junit.Test;

import ru.cylavik.j2me.Application;
import unnamed.Amount;
import unnamed.CancelCommand;
import unnamed.Commission;
import unnamed.CommissionList;
import unnamed.CommissionRange;
import unnamed.DefaultItemList;
import unnamed.Destination;
import unnamed.ItemList;
import unnamed.ResponseLine;
import unnamed.ResponseLineImpl;
import unnamed.MaskedField;
import unnamed.MessageQueue;
import unnamed.PaymentImpl;
import unnamed.ProcessCommand;
import unnamed.ProviderXmlParser;
import unnamed.Request;
import unnamed.RsaSigner;
import unnamed.Settings;
import unnamed.SettingsStore;
import unnamed.SettingsXmlParser;

/** The rules the jobs rest on, run outside the host. */
public class RulesTest {

    /**
     * Provider list in the compact XML the parser reads. Provider 1 sits in a group whose name has
     * an escaped ampersand, allows sums from 10.00 to 1000.00 and has one field with a ten-digit
     * mask. Provider 3 is outside any group and has a choice field with two coded options. The
     * tests look providers up by these ids, 1 and 3.
     */
    static final String PROVIDERS = "<p-l><p-g n=\"Связь &amp; ТВ\"><p i=\"1\" n=\"МТС\" min=\"10.00\" max=\"1000.00\">"
            + "<f n=\"target\" c=\"Номер\" m=\"0000000000;0\" r=\"1\" t=\"1\"/></p></p-g>"
            + "<p i=\"3\" n=\"Интернет\"><f n=\"tariff\" c=\"Тариф\" m=\"1=Базовый|2=Премиум\" t=\"2\"/></p></p-l>";

    /**
     * Registered with Application in setUp and filled by commission(), so names and counts restart
     * in each test.
     */
    CommissionList commissions;

    @Before
    public void setUp() throws Exception {
        SettingsStore settings = new SettingsStore();
        // Both try limits are 2. failedRequestRetriesOrFailsItsPayments relies on this: its second
        // connection error is where a payment stops being retried.
        settings.setMaximumStartTryCount(2);
        settings.setValue("maximum_try_count", "2");
        Application.setSettings(settings);
        // Encoded as UTF-8 before parsing so the Cyrillic names reach the parser intact.
        Application.setProviderList(ProviderXmlParser.parse(PROVIDERS.getBytes("UTF-8")));
        commissions = new CommissionList();
        Application.setCommissionList(commissions);
    }

    /**
     * Builds a commission with one range of the given type, value and limit and registers it. Its
     * name comes from the list size before adding, so the first one is К0. No provider is attached
     * here; callers do that with addProviderId.
     */
    private Commission commission(int type, String value, String limit) {
        Commission c = new Commission(commissions);
        c.name = "К" + commissions.size();
        CommissionRange range = new CommissionRange();
        range.setType(type);
        range.setValue(new Amount(value));
        range.setLimit(new Amount(limit));
        c.addThreshold(range);
        commissions.addCommission(c);
        return c;
    }

    @Test
    public void commissionThresholdGivesProviderSum() {
        // Type 0 gives 2.00 up to a limit of 500, and the added type 1 range gives a flat 15.00
        // with limit 0. A payment of 100.00 leaves 98.00 for the provider. A payment of 600.00,
        // which is above 500, loses the flat 15.00 and leaves 585.00.
        Commission c = commission(0, "2.00", "500");
        CommissionRange sum = new CommissionRange();
        sum.setType(1);
        sum.setValue(new Amount("15.00"));
        sum.setLimit(new Amount("0"));
        c.addThreshold(sum);
        c.addProviderId(1, true);

        PaymentImpl p = new PaymentImpl(1);
        p.setAmount(new Amount("100.00"));
        assertEquals("98.00", p.getTotalAmount().toString());
        p.setAmount(new Amount("600.00"));
        assertEquals("585.00", p.getTotalAmount().toString());
        // The reverse direction: a provider sum of 98.00 is mapped back to the client's 100.00
        // through the same range.
        p.setTotalAmount(new Amount("98.00"));
        assertEquals("100.00", p.getAmount().toString());

        // a provider has one commission: adding it to another takes it from the first
        Commission other = commission(1, "1.00", "0");
        other.addProviderId(1, true);
        // c loses provider 1 but keeps its own ranges, so its limit of 500 is still found.
        assertFalse(c.hasProvider(1));
        assertTrue(c.hasThreshold(new CommissionRange(), new Amount("500")));
    }

    @Test
    public void providerLimitsAndTooSmallSumAreRefused() {
        // A flat 15.00 commission. A client sum of 12.00 would leave less than nothing, which is
        // too small. 20.00 leaves 5.00, below the provider minimum of 10.00. A provider sum of
        // 1000.01 is above the maximum of 1000.00.
        commission(1, "15.00", "0").addProviderId(1, false);
        expectError(() -> new PaymentImpl(1).setAmount(new Amount("12.00")), "Сумма слишком мала");
        expectError(() -> new PaymentImpl(1).setAmount(new Amount("20.00")), "меньше допустимой");
        expectError(() -> new PaymentImpl(1).setTotalAmount(new Amount("1000.01")), "больше допустимой");
        // With false, applyClientAmount must not throw for the same 1000.01 that setTotalAmount
        // refuses; any exception here fails the test.
        new PaymentImpl(1).applyClientAmount(new Amount("1000.01"), false);
    }

    @Test
    public void amountParsing() {
        // Output always has two decimals, so 12.5 becomes 12.50. The rejects show that more than
        // two decimals, a second point, letters and an inner minus are all refused.
        assertEquals("12.50", new Amount("12.5").toString());
        assertEquals("-3.07", new Amount("-3.07").toString());
        for (String bad : new String[] { "1.234", "1.2.3", "12a", "1-2" })
            expectError(() -> new Amount(bad), "Wrong amount");
        // 100 / 3 is 33.333..., which is shown cut to two places as 33.33.
        assertEquals("33.33", new Amount("100").dividedBy(new Amount("3")).toString());
    }

    @Test
    public void maskedFieldValidation() {
        // Provider 1's only field has the all-digit mask. Ten digits pass, six are reported as
        // missing characters and a letter is reported as an invalid character.
        MaskedField phone = (MaskedField) Application.getProviderList().findProvider(1).getItems().elementAt(0);
        assertTrue(phone.isNumericMask());
        phone.validate("9161234567");
        expectError(() -> phone.validate("916123"), "Пропущены символы");
        expectError(() -> phone.validate("91612345x7"), "Недопустимый символ");
        // AB fills the two L places and the hyphen is fixed in the mask, so leaving it out is an
        // invalid character.
        MaskedField literal = new MaskedField();
        literal.setLabel("Счет");
        literal.setMask("LL-00;1");
        assertFalse(literal.isNumericMask());
        literal.validate("AB-12");
        expectError(() -> literal.validate("AB12"), "Недопустимый символ");
        // Provider 3's field lists its options as code=label, and formatValue turns the stored
        // code 2 into its label.
        MaskedField tariff = (MaskedField) Application.getProviderList().findProvider(3).getItems().elementAt(0);
        assertEquals("Премиум", tariff.formatValue("2"));
    }

    @Test
    public void xmlFormatsReadBack() throws Exception {
        // Providers written with toBytes and read into a new DefaultItemList must keep name and
        // maximum.
        ItemList providers = Application.getProviderList();
        DefaultItemList copy = new DefaultItemList();
        copy.fromBytes(providers.toBytes());
        Destination mts = copy.findProvider(1);
        assertEquals("МТС", mts.getName());
        assertEquals("1000.00", mts.getMax().toString());

        // This range's limit is inclusive: 300 finds it. There is no other range, so 300.01 finds
        // none.
        Commission c = commission(0, "2.50", "300");
        c.addProviderId(3, false);
        CommissionList commissionCopy = new CommissionList();
        commissionCopy.fromBytes(commissions.toBytes());
        Commission read = commissionCopy.findByProviderId(3);
        assertEquals("2.50", read.findRange(new Amount("300")).getValue().toString());
        assertNull(read.findRange(new Amount("300.01")));

        SettingsStore settings = (SettingsStore) Application.getSettings();
        settings.setInfoPeriod(7);
        // Settings written as XML must parse back with the same info period.
        StringBuffer xml = new StringBuffer();
        settings.writeXml(xml);
        assertEquals(7, SettingsXmlParser.parse(xml.toString().getBytes("UTF-8")).getInfoPeriod());
        // Hand-written XML with line breaks between elements: an empty value and an empty
        // access-id must read as null, not as empty strings.
        Settings formatted = SettingsXmlParser.parse("<s>\n<v n=\"a\">1</v>\n<v n=\"b\"></v>\n<access-id></access-id>\n</s>"
                .getBytes("UTF-8"));
        assertNull(formatted.getValue("b", null));
        assertNull(formatted.getAccessId());
        // A store with nothing set serialises to zero bytes.
        assertEquals(0, new SettingsStore().toBytes().length);
        // The password contains | and \, so this checks that the record format round-trips those
        // characters.
        settings.setPassword("a|b\\");
        SettingsStore stored = new SettingsStore();
        stored.fromBytes(settings.toBytes());
        assertEquals("a|b\\", stored.getPassword());
        assertEquals(7, stored.getInfoPeriod());

        PaymentImpl p = new PaymentImpl(3);
        p.setPaymentId(1005);
        p.setAmount(new Amount("150.00"));
        p.putField("target", "12345");
        p.putField("comment", "a < b & c");
        p.setErrorMessage("ошибка");
        p.setSkipProcessing(true);
        // The payment is rebuilt from its bytes under record id 5. Comparing the re-serialised
        // text checks that every field survives, including the escaped < and & in the comment and
        // the error text.
        PaymentImpl back = new PaymentImpl(5, p.toBytes());
        assertEquals(new String(p.toBytes(), "UTF-8"), new String(back.toBytes(), "UTF-8"));

        MessageQueue messages = new MessageQueue();
        // Two messages; the second is marked read by r="1".
        messages.fromBytes("<messages><m id=\"4\" d=\"01.12.2026\">Текст &amp; ещё</m><m id=\"5\" r=\"1\">Второе</m></messages>"
                .getBytes("UTF-8"));
        MessageQueue messagesCopy = new MessageQueue();
        messagesCopy.fromBytes(messages.toBytes());
        // After a round trip the highest id is 5, one message is still unread, and getMessage(1)
        // yields the id 4 text with &amp; unescaped.
        assertEquals(5, messagesCopy.maxId());
        assertEquals(1, messagesCopy.countUnread());
        assertEquals("Текст & ещё", messagesCopy.getMessage(1).text);
    }

    @Test
    public void rsaSignerSignsAndVerifies() throws Exception {
        // A new 1024-bit key pair. The self-signed certificate and the bare RSA private key are
        // stored in settings as Base64. Bouncy Castle unwraps that key from the JDK's PKCS#8
        // encoding.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Application.getSettings().setValue("server_certificate",
                Base64.getEncoder().encodeToString(PaymentServer.selfSigned(keys)));
        Application.getSettings().setValue("private_key", Base64.getEncoder().encodeToString(
                PrivateKeyInfo.getInstance(keys.getPrivate().getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded()));
        RsaSigner signer = new RsaSigner();
        byte[] data = "command=JT_GET_BALANCE_INFO\nA1".getBytes();
        String signature = signer.sign(data);
        // The JDK checks the signature as MD5withRSA with the public key, so the signer's output
        // must be a standard Base64-encoded signature.
        java.security.Signature jdk = java.security.Signature.getInstance("MD5withRSA");
        jdk.initVerify(keys.getPublic());
        jdk.update(data);
        assertTrue(jdk.verify(Base64.getDecoder().decode(signature)));
        signer.verify(data, signature.getBytes());
        // Changing one byte of the data must make RsaSigner's own check fail.
        data[0] = 'C';
        expectError(() -> signer.verify(data, signature.getBytes()), "Invalid signature");
    }

    @Test
    public void answerLinesAndUploadErrors() {
        // Answer lines are name=value pairs joined by &. Numbers come back as Integer, and the
        // percent-escaped check_info must decode to the asserted text, with + read as a space.
        ResponseLine answer = new ResponseLineImpl("done=1&transactionid=17&status=3&check_info=%CD%EE%EC%E5%F0+ok");
        assertEquals(Integer.valueOf(17), answer.getTransactionId());
        assertEquals(Integer.valueOf(3), answer.getStatus());
        assertEquals("Номер ok", answer.getParameter("check_info"));
        // check accepts a line with done=1 and refuses null. It turns error=4 into fixed text
        // followed by the code and errortext in brackets, and refuses a line that has only a
        // status.
        ResponseLineImpl.check(answer);
        expectError(() -> ResponseLineImpl.check(null), "Пустой ответ");
        expectError(() -> ResponseLineImpl.check(new ResponseLineImpl("error=4&errortext=%EC%E0%EB%EE")),
                "Недостаточно средств на счету. (4 мало)");
        expectError(() -> ResponseLineImpl.check(new ResponseLineImpl("status=2")), "Неизвестный ответ");
    }

    @Test
    public void failedRequestRetriesOrFailsItsPayments() {
        // fresh starts at status 0 and committed at status 2; the request holds a process command
        // for each.
        PaymentImpl fresh = new PaymentImpl(1);
        fresh.setPaymentId(1);
        PaymentImpl committed = new PaymentImpl(1);
        committed.setPaymentId(2);
        committed.setStatus(2);
        Request request = new Request(true, true);
        request.commands.addElement(new ProcessCommand(fresh));
        request.commands.addElement(new ProcessCommand(committed));

        // The first connection error is within the limit of 2, so fresh stays at 0 and is delayed
        // to a later time. The second error ends retries: both payments go to status 4, and fresh
        // gets error code 200.
        request.onConnectionError("нет связи");
        assertEquals(0, fresh.getStatus());
        assertTrue(fresh.getDelayedUntil().after(new Date()));
        request.onConnectionError("нет связи");
        assertEquals(4, fresh.getStatus());
        assertEquals(Integer.valueOf(200), fresh.getErrorCode());
        assertEquals(4, committed.getStatus());

        PaymentImpl other = new PaymentImpl(1);
        other.setPaymentId(3);
        Request buffered = new Request(true, true);
        buffered.commands.addElement(new CancelCommand(other));
        // A single answer error fails the cancel command's payment with status 4 and error code
        // 1024.
        buffered.onAnswerError("ошибка");
        assertEquals(4, other.getStatus());
        assertEquals(Integer.valueOf(1024), other.getErrorCode());
    }

    @Test
    public void commandsWalkPaymentThroughStatuses() {
        PaymentImpl p = new PaymentImpl(1);
        p.setPaymentId(1001);
        p.setAmount(new Amount("50"));
        p.putField("target", "9161234567");
        ProcessCommand command = new ProcessCommand(p);
        // The first request starts the payment with provider id, payment id and the amount in two
        // decimals. The answer with transactionid 9 and status 1 moves the payment to 1, and the
        // next request is a commit for that transaction.
        assertTrue(command.buildRequest().startsWith("command=JT_START_PAYMENT&psid=1&paymentid=1001&amount=50.00"));
        command.handleResponse(new ResponseLineImpl("done=1&transactionid=9&status=1"));
        assertEquals(1, p.getStatus());
        assertEquals("command=JT_COMMIT_PAYMENT&transactionid=9", command.buildRequest());
        // The same status 2 answered twice leaves a try count of 1.
        command.handleResponse(new ResponseLineImpl("done=1&status=2"));
        command.handleResponse(new ResponseLineImpl("done=1&status=2"));
        assertEquals(2, p.getStatus());
        assertEquals(1, p.getTryCount());
        command.handleResponse(new ResponseLineImpl("done=1&status=3"));
        assertEquals(3, p.getStatus());
        // A cancel command's answer sets status 5 on the same payment object.
        new CancelCommand(p).handleResponse(new ResponseLineImpl("done=1&status=5"));
        assertEquals(5, p.getStatus());
        p.setStatus(0);
        // From status 0, an error answer sets status 4. The description is code, fixed text and
        // errortext in brackets, laid out differently from the message check throws.
        command.handleResponse(new ResponseLineImpl("error=4&errortext=%EC%E0%EB%EE"));
        assertEquals(4, p.getStatus());
        assertEquals("4: Недостаточно средств на счету.(мало)", p.getErrorDescription());
    }

    /**
     * Catches any Throwable, including an AssertionError raised inside the action, and passes only
     * if its message contains text. fail is outside the try, so its own error is not caught.
     */
    static void expectError(Runnable action, String text) {
        try {
            action.run();
        } catch (Throwable e) {
            assertTrue(e.getMessage(), e.getMessage().contains(text));
            return;
        }
        fail("no error '" + text + "'");
    }
}
