/*
 * Stand-in for the payment server, which can't be had: it speaks the MIDlet's protocol over HTTP on
 * 127.0.0.1 and keeps its state in memory. Not part of the MIDlet.
 *
 * Start: PaymentServer [port] (18170 by default, as conf/init.xml). It reads, from the folder "stubs":
 * point.properties (the one point: pointid, password, starting balance), config.xml (settings,
 * providers, commissions) and messages.txt (info messages, "dd.MM.yyyy|text" a line; read on every request).
 * Its key pair and the point's are made at the first start and kept in keys.ser there.
 *
 * Requests are lines "command=...&name=value" (values URL-encoded, windows-1251). All but
 * JT_EXPORT_CONFIGURATION are signed: the point's access id and the Base64 MD5-with-RSA signature follow
 * as two more lines; the answer (a line per command) is then followed by an empty line and the server's
 * signature. Answer fields: done=1, transactionid, status, error + errortext, xmldata, check_info, balance.
 *
 * Payments: JT_START_PAYMENT (psid, paymentid, amount, amount_total, target, xml_data) checks the provider,
 * its limits and the balance and opens a transaction (status 1); JT_COMMIT_PAYMENT (transactionid) takes
 * the sum from the balance (status 2); JT_GET_STATUS (transactionid) ends it at the provider (status 3);
 * JT_CANCEL (transactionid) gives the sum back (status 5).
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class PaymentServer {

    static final Charset CP = Charset.forName("windows-1251");

    /** A payment the server has taken */
    static final class Tx {
        int id;
        int paymentId;
        int status;
        int providerId;
        BigDecimal amount;
        BigDecimal total;
        String target;
        Date created = new Date();
    }

    /** A provider from config.xml */
    static final class Provider {
        BigDecimal min;
        BigDecimal max;
        String targetMask;
    }

    private final File dir;
    private final int port;
    private final String pointId;
    private final String password;
    private final String accessId;
    private BigDecimal balance;
    private final String config;
    private final Map<Integer, Provider> providers = new HashMap<>();
    private final KeyPair serverKeys;
    private final KeyPair pointKeys;
    private final String certificate;
    private final Map<Integer, Tx> transactions = new LinkedHashMap<>();
    private String importedSettings = null;
    private String importedCommissions = null;
    private HttpServer http;

    public PaymentServer(File dir, int port) throws Exception {
        this.dir = dir;
        this.port = port;
        Properties point = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, "point.properties"))) {
            point.load(in);
        }
        pointId = point.getProperty("pointid");
        password = point.getProperty("password");
        accessId = "A" + pointId;
        balance = new BigDecimal(point.getProperty("balance"));
        config = new String(Files.readAllBytes(new File(dir, "config.xml").toPath()), "UTF-8")
                .replaceAll("<\\?xml[^>]*\\?>", "").replaceAll("(?s)<!--.*?-->", "").trim();
        NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(dir, "config.xml")).getElementsByTagName("p");
        for (int i = 0; i < list.getLength(); i++) {
            Element p = (Element) list.item(i);
            Provider provider = new Provider();
            provider.min = new BigDecimal(p.getAttribute("min"));
            provider.max = new BigDecimal(p.getAttribute("max"));
            NodeList fields = p.getElementsByTagName("f");
            for (int j = 0; j < fields.getLength(); j++)
                if ("target".equals(((Element) fields.item(j)).getAttribute("n")))
                    provider.targetMask = ((Element) fields.item(j)).getAttribute("m");
            providers.put(Integer.valueOf(p.getAttribute("i")), provider);
        }
        // the keys outlive a restart, so that a configured MIDlet goes on working
        File keys = new File(dir, "keys.ser");
        if (!keys.exists()) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(keys))) {
                out.writeObject(generator.generateKeyPair());
                out.writeObject(generator.generateKeyPair());
            }
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(keys))) {
            serverKeys = (KeyPair) in.readObject();
            pointKeys = (KeyPair) in.readObject();
        }
        certificate = Base64.getEncoder().encodeToString(selfSigned(serverKeys));
    }

    /** Self-signed X.509 certificate of the server's key */
    static byte[] selfSigned(KeyPair keys) throws Exception {
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        X500Name name = new X500Name("CN=Payment server stand-in");
        tbs.setSerialNumber(new ASN1Integer(BigInteger.ONE));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 86400000L)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 3650L * 86400000L)));
        tbs.setSignature(algorithm);
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
        TBSCertificate certificate = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance("MD5withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(certificate.getEncoded("DER"));
        return new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
                certificate, algorithm, new DERBitString(signer.sign()) }).getEncoded("DER");
    }

    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        System.out.println("Payment server stand-in on 127.0.0.1:" + port + ", point " + pointId);
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized BigDecimal getBalance() {
        return balance;
    }

    private void handle(HttpExchange exchange) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;)
                body.write(buf, 0, n);
            byte[] answer = answer(body.toByteArray());
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the connection is gone
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized byte[] answer(byte[] request) throws Exception {
        String text = new String(request, CP);
        if (text.startsWith("command=JT_EXPORT_CONFIGURATION"))
            return exportConfiguration(params(text.trim())).getBytes(CP);
        int end = text.lastIndexOf('\n');
        int start = text.lastIndexOf('\n', end - 1);
        if (end < 0 || start < 0)
            throw new IllegalArgumentException("unsigned request");
        List<String> lines = new ArrayList<>();
        for (String line : text.substring(0, start).split("\n"))
            lines.add(line.trim());
        boolean valid = accessId.equals(text.substring(start + 1, end).trim());
        if (valid) {
            Signature verifier = Signature.getInstance("MD5withRSA");
            verifier.initVerify(pointKeys.getPublic());
            verifier.update(request, 0, end);
            try {
                valid = verifier.verify(Base64.getMimeDecoder().decode(text.substring(end + 1).trim()));
            } catch (Exception e) {
                valid = false;
            }
        }
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            if (out.length() > 0)
                out.append('\n');
            // an empty line would end the answer: the signature follows it
            out.append(valid ? command(params(line)).replace("\r", "").replaceAll("\n+", "\n") : error(989, "Ошибка проверки ЭЦП"));
        }
        Signature signer = Signature.getInstance("MD5withRSA");
        signer.initSign(serverKeys.getPrivate());
        byte[] data = out.toString().getBytes(CP);
        signer.update(data);
        return (out + "\n\n" + Base64.getEncoder().encodeToString(signer.sign())).getBytes(CP);
    }

    private static Map<String, String> params(String line) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : line.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "windows-1251"));
        }
        return map;
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "windows-1251");
    }

    private static String error(int code, String text) throws Exception {
        return "error=" + code + "&errortext=" + enc(text);
    }

    private String exportConfiguration(Map<String, String> p) throws Exception {
        if (!pointId.equals(p.get("pointid")) || !password.equals(p.get("password")))
            return error(2, "Неверный номер точки или пароль");
        PrivateKey key = pointKeys.getPrivate();
        String pkcs1 = Base64.getEncoder().encodeToString(
                PrivateKeyInfo.getInstance(key.getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded("DER"));
        return "<?xml version=\"1.0\"?>\n<config>\n" + hostSettings() + "\n<access-id>" + accessId
                + "</access-id>\n<s-c>" + certificate + "</s-c>\n<p-k>" + pkcs1 + "</p-k>\n<mpi>1000</mpi>\n"
                + config + "\n</config>";
    }

    private String hostSettings() {
        return "<s><v n=\"server_host\">127.0.0.1</v><v n=\"server_port\">" + port + "</v></s>";
    }

    /** Settings and commissions: those the point saved last, else config.xml's */
    private String exportSettings() {
        String settings = importedSettings != null ? importedSettings : section("s");
        String commissions = importedCommissions != null ? importedCommissions : section("c-l");
        return "<?xml version=\"1.0\"?>\n<config>\n" + hostSettings() + "\n" + settings + "\n" + commissions + "\n</config>";
    }

    private String section(String tag) {
        Matcher m = Pattern.compile("(?s)<" + tag + ">.*?</" + tag + ">").matcher(config);
        return m.find() ? m.group() : "";
    }

    private static String stripDeclaration(String xml) {
        return xml == null ? null : xml.replaceAll("<\\?xml[^>]*\\?>", "").trim();
    }

    private String command(Map<String, String> p) throws Exception {
        String command = String.valueOf(p.get("command"));
        switch (command) {
        case "JT_EXPORT_PROVIDERS":
            return "<?xml version=\"1.0\"?>\n<config>\n" + hostSettings() + "\n" + section("p-l") + "\n</config>";
        case "JT_EXPORT_SETTINGS":
            return exportSettings();
        case "JT_IMPORT_SETTINGS":
            importedSettings = stripDeclaration(p.get("settings"));
            importedCommissions = stripDeclaration(p.get("commissions"));
            return "done=1";
        case "JT_INFO_MESSAGES":
            return "done=1&xmldata=" + enc(messages(Integer.parseInt(p.get("id"))));
        case "JT_GET_BALANCE_INFO":
            return "done=1&balance=" + balance.setScale(2);
        case "JT_CHECK_TARGET":
            return checkTarget(p);
        case "JT_SEARCH_PAYMENT":
            return searchPayments(p);
        case "JT_START_PAYMENT":
            return startPayment(p);
        default:
            break;
        }
        Tx tx = p.get("transactionid") == null ? null : transactions.get(Integer.valueOf(p.get("transactionid")));
        if (!command.equals("JT_COMMIT_PAYMENT") && !command.equals("JT_GET_STATUS") && !command.equals("JT_CANCEL"))
            return error(1, "Неизвестная команда");
        if (tx == null)
            return error(7, "Транзакция не найдена");
        if (command.equals("JT_COMMIT_PAYMENT") && tx.status == 1) {
            if (balance.compareTo(tx.total) < 0) {
                tx.status = 4;
                return error(4, "Недостаточно средств на счету");
            }
            balance = balance.subtract(tx.total);
            tx.status = 2;
        } else if (command.equals("JT_GET_STATUS") && tx.status == 2) {
            tx.status = 3;
        } else if (command.equals("JT_CANCEL")) {
            if (tx.status != 3)
                return error(8, "Отменить можно только проведенный платеж");
            balance = balance.add(tx.total);
            tx.status = 5;
        }
        return "done=1&transactionid=" + tx.id + "&status=" + tx.status;
    }

    private String startPayment(Map<String, String> p) throws Exception {
        Provider provider = providers.get(Integer.valueOf(p.get("psid")));
        int paymentId = Integer.parseInt(p.get("paymentid"));
        for (Tx tx : transactions.values())
            if (tx.paymentId == paymentId && tx.status < 4)
                return "done=1&transactionid=" + tx.id + "&status=" + tx.status;
        if (provider == null)
            return error(5, "Неизвестная ПС");
        if (p.get("target") == null || p.get("target").isEmpty())
            return error(6, "Не указано назначение платежа");
        BigDecimal total = new BigDecimal(p.get("amount_total"));
        if (total.compareTo(provider.min) < 0 || total.compareTo(provider.max) > 0)
            return error(19, "Сумма вне пределов " + provider.min + " - " + provider.max);
        if (balance.compareTo(total) < 0)
            return error(4, "Остаток " + balance.setScale(2) + " меньше суммы платежа");
        Tx tx = new Tx();
        tx.id = transactions.size() + 1;
        tx.paymentId = paymentId;
        tx.status = 1;
        tx.providerId = Integer.parseInt(p.get("psid"));
        tx.amount = new BigDecimal(p.get("amount"));
        tx.total = total;
        tx.target = p.get("target");
        transactions.put(tx.id, tx);
        return "done=1&transactionid=" + tx.id + "&status=1";
    }

    private String checkTarget(Map<String, String> p) throws Exception {
        Provider provider = providers.get(Integer.valueOf(p.get("psid")));
        if (provider == null)
            return error(5, "Неизвестная ПС");
        String target = p.get("target");
        if (target == null || provider.targetMask != null && !target.matches(maskRegex(provider.targetMask)))
            return error(28, "Номер " + target + " не соответствует шаблону оператора");
        return "done=1&check_info=" + enc("Номер " + target + " найден у оператора.<br>Можно проводить платеж.");
    }

    /** Regular expression of a MaskedField mask "pattern;keepLiterals" */
    static String maskRegex(String mask) {
        String pattern = mask.substring(0, mask.indexOf(';'));
        boolean literals = mask.charAt(mask.indexOf(';') + 1) == '1';
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            String part;
            switch (c) {
            case '0': part = "\\d"; break;
            case '9': part = "\\d?"; break;
            case '#': part = "[\\d+-]?"; break;
            case 'L': part = "[A-Za-z]"; break;
            case 'l': part = "[A-Za-z]?"; break;
            case 'A': part = "[A-Za-z0-9]"; break;
            case 'a': part = "[A-Za-z0-9]?"; break;
            case 'C': part = "."; break;
            default:
                if (c == '\\' && i + 1 < pattern.length())
                    c = pattern.charAt(++i);
                part = literals ? Pattern.quote(String.valueOf(c)) : "";
            }
            re.append(part);
        }
        return re.toString();
    }

    private String searchPayments(Map<String, String> p) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
        Date begin = day.parse(p.get("begin"));
        Date end = new Date(day.parse(p.get("end")).getTime() + 86400000L);
        StringBuilder xml = new StringBuilder("<payments>");
        for (Tx tx : transactions.values()) {
            if (tx.target.contains(p.get("target")) && !tx.created.before(begin) && tx.created.before(end))
                xml.append("<p><i>").append(tx.paymentId).append("</i><s>").append(tx.status).append("</s><ac>")
                        .append(tx.amount).append("</ac><ap>").append(tx.total).append("</ap><ds>")
                        .append(tx.created.getTime()).append("</ds><pi>").append(tx.providerId).append("</pi><ti>")
                        .append(tx.id).append("</ti><f><n>target</n><v>").append(tx.target).append("</v></f></p>");
        }
        return "done=1&xmldata=" + enc(xml.append("</payments>").toString());
    }

    private String messages(int newerThan) throws Exception {
        StringBuilder xml = new StringBuilder("<messages>");
        int id = 0;
        for (String line : Files.readAllLines(new File(dir, "messages.txt").toPath(), Charset.forName("UTF-8"))) {
            int bar = line.indexOf('|');
            if (line.startsWith("#") || bar < 0)
                continue;
            if (++id > newerThan)
                xml.append("<m id=\"").append(id).append("\" d=\"").append(line.substring(0, bar)).append("\">")
                        .append(line.substring(bar + 1).replace("&", "&amp;").replace("<", "&lt;")).append("</m>");
        }
        return xml.append("</messages>").toString();
    }

    public static void main(String[] args) throws Exception {
        new PaymentServer(new File("stubs"), args.length > 0 ? Integer.parseInt(args[0]) : 18170).start();
    }
}
