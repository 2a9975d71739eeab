/*
 * Stand-in for the servers the app talks to: the short-link redirect hosts (stamplink.example,
 * scan.example, stamps.example), the PHP/user host (getdata.php, getProcessValue_wip.php,
 * getProcessValue.php), server.example (api/v0.2/listtagoprets, transactionverify) and the store's
 * page on play.google.com. Plain JDK 17. HTTPS on 127.0.0.1:443 (loopback only); the hosts file stubs/hosts points the names at 127.0.0.1. Its state comes from a data file
 * (format: the head of stubs/data/sample.txt) and every answer is computed from that state.
 *
 * Run alone:  java stubs/server/stubserver/StubServer.java [data file]
 * Tests:      StubServer.start(file); StubServer.stampText(name); StubServer.reset();
 * Properties: stubserver.keystore (target/stubs/keystore.jks; password changeit).
 *
 * Signatures: Ed25519 (JDK "SunEC"). A record's public key is the raw 32-byte Ed25519 key (RFC 8032);
 * the app sends it as lower-case hex and transactionverify checks the transaction's signature over
 * the UTF-8 bytes of its opretbody (by default the lower-case hex of the block's SHA-512 Hash).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.NamedParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    public static final String DEFAULT_DATA = "stubs/data/sample.txt";

    /**
     * The running server's control, kept in the system properties under this key as a JDK type, so
     * that a copy of this class in another class loader (Robolectric makes one per sandbox) talks to
     * the server already bound in this JVM instead of binding again.
     */
    private static final String HOOK = "stubserver.control";

    private StubServer() {
    }

    // ------------------------------------------------------------------------------- public API

    /** Starts the server on the data file, or, if this JVM already runs it, switches it to that file
     *  (the same file again keeps its state as it is). */
    public static synchronized void start(String dataFile) {
        String path = new File(dataFile).getAbsolutePath();
        Function<String, String> hook = hook();
        if (hook == null) {
            Instance instance = new Instance();
            instance.state = State.load(path);
            instance.listen();
            System.getProperties().put(HOOK, instance);
        } else {
            hook.apply("load " + path);
        }
    }

    /** The stamp text (standard Base64 without padding) of the stamp named in the data file; starts
     *  the server on the default data file when none runs. */
    public static String stampText(String name) {
        if (hook() == null)
            start(System.getProperty("stubserver.data", DEFAULT_DATA));
        return hook().apply("stamp " + name);
    }

    /** Reloads the data file, so waiting flags, locations and blocks are as the file says. */
    public static void reset() {
        if (hook() != null)
            hook().apply("reset");
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : System.getProperty("stubserver.data", DEFAULT_DATA));
        log("stamps: " + hook().apply("list"));
        new CountDownLatch(1).await();
    }

    @SuppressWarnings("unchecked")
    private static Function<String, String> hook() {
        return (Function<String, String>) System.getProperties().get(HOOK);
    }

    static void log(String line) {
        System.err.println("[stub-server] " + line);
    }

    // ------------------------------------------------------------------------------- the server

    private static final class Instance implements Function<String, String>, HttpHandler {
        volatile State state;

        @Override
        public synchronized String apply(String command) {
            String arg = command.substring(command.indexOf(' ') + 1);
            if (command.startsWith("load ")) {
                if (!arg.equals(state.file))
                    state = State.load(arg);
                return "";
            }
            if (command.equals("reset")) {
                state = State.load(state.file);
                return "";
            }
            if (command.startsWith("stamp ")) {
                Stamp stamp = state.stamps.get(arg);
                if (stamp == null)
                    throw new IllegalArgumentException("no stamp '" + arg + "' in " + state.file);
                return stamp.text;
            }
            if (command.equals("list")) {
                StringBuilder out = new StringBuilder();
                for (Stamp s : state.stamps.values())
                    out.append("\n  ").append(s.name).append(" = ").append(s.text);
                for (Map.Entry<String, String> l : state.links.entrySet())
                    out.append("\n  link ").append(l.getKey()).append(" -> ").append(l.getValue());
                return out.toString();
            }
            throw new IllegalArgumentException(command);
        }

        /** Binds the server from a daemon thread, so that its dispatcher thread, which runs the
         *  handler, is a daemon too. */
        void listen() {
            Thread starter = new Thread(() -> {
                try {
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    https.createContext("/", this);
                    https.start();
                    log("https on 127.0.0.1:443 with " + state.file);
                } catch (Exception e) {
                    log("https not started on port 443: " + e);
                }
            }, "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        private static SSLContext sslContext() throws Exception {
            char[] password = "changeit".toCharArray();
            File file = new File(System.getProperty("stubserver.keystore", "target/stubs/keystore.jks"));
            KeyStore keyStore = KeyStore.getInstance(file, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String path = ex.getRequestURI().getPath();
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String host = ex.getRequestHeaders().getFirst("Host");
                log(ex.getRequestMethod() + " " + host + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
                Answer answer;
                synchronized (this) {
                    State s = state;
                    if ("POST".equals(ex.getRequestMethod())) {
                        if (path.endsWith("/getProcessValue_wip.php"))
                            answer = s.processWip(json(body));
                        else if (path.endsWith("/getProcessValue.php"))
                            answer = s.processLocation(json(body));
                        else if (path.endsWith("/getdata.php"))
                            answer = s.getData(form(body));
                        else if (path.endsWith("/api/v0.2/listtagoprets"))
                            answer = s.listTagOprets(json(body));
                        else if (path.endsWith("/api/v0.2/transactionverify"))
                            answer = s.transactionVerify(json(body));
                        else
                            answer = new Answer(404, "{\"error\":\"no such path\"}");
                    } else if (path.equals("/store/apps/details")) {
                        answer = s.storePage(form(ex.getRequestURI().getRawQuery()));
                    } else {
                        // Every request that is not a POST and not to /store/apps/details is
                        // treated as a short link on whatever host it reaches. Its last path
                        // segment is the link id, so /a/b/xyz looks up "xyz".
                        answer = s.shortLink(path.substring(path.lastIndexOf('/') + 1));
                    }
                }
                log("  -> " + answer.status + (answer.location != null ? " Location: " + answer.location : " " + answer.body));
                if (answer.location != null)
                    ex.getResponseHeaders().set("Location", answer.location);
                byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
                if (bytes.length > 0)
                    ex.getResponseHeaders().set("Content-Type", answer.type);
                ex.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
                if (bytes.length > 0)
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(bytes);
                    }
            } catch (RuntimeException e) {
                log("  -> 500 " + e);
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        }
    }

    private static final class Answer {
        final int status;
        final String body;
        String location;
        String type = "application/json; charset=utf-8";

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    // ------------------------------------------------------------------------------- the state

    private static final class Ftp {
        String host = "", port = "22", login = "", password = "", fail;
    }

    private static final class Key {
        PrivateKey privateKey;
        byte[] publicRaw;
    }

    private static final class Block {
        String mcu;
        long number;
        int nonce;
        boolean tampered;
        boolean afterLocation;
        byte[] raw;
        Map<String, String> fields;
        int line;
    }

    private static final class Stamp {
        String name;
        String mcu;
        long number;
        String text;
    }

    private static final class Tx {
        String txid, hrt, opretbody;
        String mcu;
        long number;
        long time;
        byte[] signature;
    }

    private static final class State {
        String file;
        final Map<String, String> store = new HashMap<>();
        final Map<String, Ftp> ftp = new HashMap<>();
        final Map<String, String> flags = new HashMap<>();
        final Map<String, double[]> locations = new HashMap<>();
        final Map<String, Key> keys = new HashMap<>();
        final Map<String, TreeMap<Long, Block>> blocks = new HashMap<>();
        final Map<String, Stamp> stamps = new LinkedHashMap<>();
        final Map<String, String> links = new LinkedHashMap<>();
        final Map<String, Tx> txs = new LinkedHashMap<>();

        // ---------------------------------------------------------------- answers

        /** getProcessValue_wip.php: GETFTPPARAMS, ISWAITINGFLAG, SETWAITINGFLAG. */
        Answer processWip(Map<String, String> req) {
            String process = req.getOrDefault("process", "");
            String mcu = req.getOrDefault("mcuid", "").toUpperCase(Locale.ROOT);
            switch (process) {
                case "GETFTPPARAMS": {
                    Ftp f = ftp.getOrDefault(mcu, ftp.get("*"));
                    if (f == null)
                        return failure("Unknown MCU id");
                    if (f.fail != null)
                        return failure(f.fail);
                    return ok("{\"RESULT\":\"SUCCESS\",\"ftpHost\":\"" + f.host + "\",\"ftpPort\":\"" + f.port
                            + "\",\"ftpLogin\":\"" + f.login + "\",\"ftpPassword\":\"" + f.password + "\"}");
                }
                case "ISWAITINGFLAG":
                    return ok("{\"RESULT\":\"SUCCESS\",\"VALUE\":\"" + flags.getOrDefault(mcu, "0") + "\"}");
                case "SETWAITINGFLAG": {
                    int rows = 0;
                    if (flags.containsKey(mcu)) {
                        flags.put(mcu, req.getOrDefault("waitingflag", "0"));
                        rows = 1;
                    }
                    return ok("{\"RESULT\":\"SUCCESS\",\"TOTALUPDATEDROWS\":" + rows + "}");
                }
                default:
                    return failure("Unknown process");
            }
        }

        /** getProcessValue.php: WAITINGFLAGSETLOCATION keeps the location of the MCU. */
        Answer processLocation(Map<String, String> req) {
            if (!"WAITINGFLAGSETLOCATION".equals(req.get("process")))
                return failure("Unknown process");
            try {
                double lat = Double.parseDouble(req.getOrDefault("latitude", ""));
                double lng = Double.parseDouble(req.getOrDefault("longitude", ""));
                locations.put(req.getOrDefault("mcuid", "").toUpperCase(Locale.ROOT), new double[] {lat, lng});
            } catch (NumberFormatException e) {
                return failure("Bad location");
            }
            return ok("{\"RESULT\":\"SUCCESS\",\"TOTALUPDATEDROWS\":1}");
        }

        /** getdata.php: the block's record bytes and its hash chain. */
        Answer getData(Map<String, String> req) {
            String mcu = req.getOrDefault("mcuid", "").toUpperCase(Locale.ROOT);
            Block block = null;
            try {
                block = visible(blocks.getOrDefault(mcu, new TreeMap<>()).get(Long.parseLong(req.get("blocknum"))));
            } catch (RuntimeException e) {
                // no block
            }
            if (block == null)
                return failure("No record");
            Base64.Encoder b64 = Base64.getEncoder();
            byte[] hash = hash(block);
            if (block.tampered)
                hash[0] ^= 0x5A;
            return ok("{\"Block\":\"" + block.number + "\",\"Nonce\":\"" + block.nonce
                    + "\",\"Data\":\"" + b64.encodeToString(data(block))
                    + "\",\"PrevHash\":\"" + b64.encodeToString(prevHash(block))
                    + "\",\"Hash\":\"" + b64.encodeToString(hash) + "\"}");
        }

        /** api/v0.2/listtagoprets: the transactions whose tag address is addr. */
        Answer listTagOprets(Map<String, String> req) {
            String addr = req.get("addr");
            if (addr == null)
                return new Answer(400, "{\"error\":\"addr is missing\"}");
            StringBuilder out = new StringBuilder("{\"records\":[");
            String comma = "";
            for (Tx tx : txs.values())
                if (tagAddress(tx.mcu, tx.number).equals(addr)) {
                    out.append(comma).append("{\"opretbody\":\"").append(tx.opretbody)
                            .append("\",\"hrt\":\"").append(tx.hrt).append("\",\"txid\":\"").append(tx.txid).append("\"}");
                    comma = ",";
                }
            return ok(out.append("]}").toString());
        }

        /** api/v0.2/transactionverify: checks the transaction's Ed25519 signature with the key sent. */
        Answer transactionVerify(Map<String, String> req) {
            Tx tx = txs.get(req.getOrDefault("txid", ""));
            if (tx == null)
                return new Answer(404, "{\"error\":\"Unknown transaction\"}");
            String status;
            String pubkey = req.get("pubkey");
            if (pubkey == null || pubkey.isEmpty()) {
                status = "no public key";
            } else {
                try {
                    PublicKey key = publicKey(hex(pubkey));
                    Signature verifier = Signature.getInstance("Ed25519", "SunEC");
                    verifier.initVerify(key);
                    verifier.update(tx.opretbody.getBytes(StandardCharsets.UTF_8));
                    status = verifier.verify(tx.signature) ? "verified" : "not verified";
                } catch (Exception e) {
                    status = "invalid public key";
                }
            }
            return ok("{\"txid\":\"" + tx.txid + "\",\"tx timestamp\":" + tx.time + ",\"hrt\":\"" + tx.hrt
                    + "\",\"signature status\":\"" + status + "\"}");
        }

        /** Short links: a redirect to the stamplink page that carries the stamp. */
        Answer shortLink(String id) {
            String name = links.get(id);
            if (name == null)
                return new Answer(404, "");
            Answer a = new Answer(302, "");
            a.location = "https://stamplink.example/?link=" + URLEncoder.encode(stamps.get(name).text, StandardCharsets.UTF_8);
            return a;
        }

        /** The store's app page, carrying the current version. */
        Answer storePage(Map<String, String> query) {
            String pkg = query.getOrDefault("id", "");
            String version = store.getOrDefault(pkg, store.get("*"));
            if (version == null)
                return new Answer(404, "");
            // The page holds only a title and the softwareVersion div. This is far less than the
            // store's real app page, so a reader that needs anything else from that page finds
            // nothing here.
            Answer a = new Answer(200, "<!DOCTYPE html><html><head><title>" + pkg + "</title></head><body>"
                    + "<div itemprop=\"softwareVersion\">" + version + "</div></body></html>");
            a.type = "text/html; charset=utf-8";
            return a;
        }

        private static Answer ok(String body) {
            return new Answer(200, body);
        }

        private static Answer failure(String message) {
            return new Answer(200, "{\"RESULT\":\"FAILURE\",\"VALUE\":\"" + message + "\"}");
        }

        // ---------------------------------------------------------------- blocks

        Block visible(Block b) {
            return b == null || (b.afterLocation && !locations.containsKey(b.mcu)) ? null : b;
        }

        /** SHA-512( i64 LE block ‖ i32 LE nonce ‖ Data ‖ image (none) ‖ PrevHash ), as the app checks. */
        byte[] hash(Block b) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-512");
                md.update(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putLong(b.number).putInt(b.nonce).array());
                md.update(data(b));
                md.update(prevHash(b));
                return md.digest();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** The hash of the MCU's previous block, or nothing for its first. */
        byte[] prevHash(Block b) {
            Map.Entry<Long, Block> prev = blocks.get(b.mcu).lowerEntry(b.number);
            return prev == null ? new byte[0] : hash(prev.getValue());
        }

        /** The record bytes as the app's record readers take them (big-endian; strings int32 length + UTF-8). */
        byte[] data(Block b) {
            if (b.raw != null)
                return b.raw;
            try {
                Map<String, String> f = b.fields;
                int version = Integer.parseInt(f.getOrDefault("version", "2"));
                double[] here = locations.get(b.mcu);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeInt(version);
                out.write(mcuBytes(f.getOrDefault("header", b.mcu)));
                out.writeDouble(f.containsKey("lat") ? Double.parseDouble(f.get("lat")) : here != null ? here[0] : 0);
                out.writeDouble(f.containsKey("lng") ? Double.parseDouble(f.get("lng")) : here != null ? here[1] : 0);
                long created = time(f.getOrDefault("created", "0"));
                out.writeLong(created);
                out.writeLong(f.containsKey("updated") ? Long.parseLong(f.get("updated")) : b.number);
                for (String name : USER_STRINGS)
                    string(out, f.getOrDefault(name, ""));
                bytes(out, f.containsKey("device") ? device(f.get("device")) : deviceOf(created));
                string(out, f.getOrDefault("checksum", ""));
                bytes(out, bytes(f.getOrDefault("payload", "")));
                if (version >= 3 && version <= 6) {
                    out.writeLong(duration(f.getOrDefault("validity", "0")));
                    string(out, f.getOrDefault("patient_first", ""));
                    string(out, f.getOrDefault("patient_last", ""));
                    bytes(out, bytes(f.getOrDefault("photo", "")));
                    bytes(out, bytes(f.getOrDefault("photo_id", "")));
                    // The v4-v6 readers always take the birthday, so only v3 may leave it out.
                    if (version > 3 || f.containsKey("birthday"))
                        out.writeLong(time(f.getOrDefault("birthday", "0")));
                }
                boolean optional = f.containsKey("type") || f.containsKey("pubkey");
                if (version == 4) {
                    for (String name : new String[] {"disease", "dose", "vaccine", "med_product", "manufacturer"})
                        string(out, f.getOrDefault(name, ""));
                    out.writeLong(time(f.getOrDefault("date", "0")));
                    string(out, f.getOrDefault("country", ""));
                    for (String name : new String[] {"batch1", "batch1_expiry", "batch2", "batch2_expiry", "ends"})
                        optional |= f.containsKey(name);
                    if (optional) {
                        string(out, f.getOrDefault("batch1", ""));
                        out.writeLong(time(f.getOrDefault("batch1_expiry", "0")));
                        string(out, f.getOrDefault("batch2", ""));
                        string(out, "");
                        string(out, "");
                        string(out, "");
                        out.writeLong(time(f.getOrDefault("batch2_expiry", "0")));
                        out.writeLong(time(f.getOrDefault("ends", "0")));
                        out.writeInt(Integer.parseInt(f.getOrDefault("type", "0")));
                        bytes(out, bytes(f.getOrDefault("pubkey", "")));
                    }
                } else if (version == 5 || version == 6) {
                    if (version == 5) {
                        string(out, f.getOrDefault("test_name", ""));
                        string(out, f.getOrDefault("test_type", ""));
                        string(out, f.getOrDefault("test_result", ""));
                    } else {
                        string(out, f.getOrDefault("disease", ""));
                    }
                    out.writeLong(time(f.getOrDefault("date", "0")));
                    string(out, f.getOrDefault("country", ""));
                    if (optional) {
                        out.writeInt(Integer.parseInt(f.getOrDefault("type", "0")));
                        bytes(out, bytes(f.getOrDefault("pubkey", "")));
                    }
                } else if (version == 7) {
                    out.writeInt(Integer.parseInt(f.getOrDefault("count", "0")));
                    bytes(out, bytes(f.getOrDefault("pubkey", "")));
                }
                return bytes.toByteArray();
            } catch (Exception e) {
                throw new IllegalArgumentException(file + ":" + b.line + ": " + e, e);
            }
        }

        private static void string(DataOutputStream out, String s) throws IOException {
            bytes(out, s.getBytes(StandardCharsets.UTF_8));
        }

        private static void bytes(DataOutputStream out, byte[] b) throws IOException {
            out.writeInt(b.length);
            out.write(b);
        }

        /** Byte values: "", hex:…, base64:…, text:…, png:RRGGBB (a 16×16 PNG), key:NAME (raw public key). */
        byte[] bytes(String v) {
            if (v.isEmpty())
                return new byte[0];
            String kind = v.substring(0, Math.max(0, v.indexOf(':')));
            String rest = v.substring(v.indexOf(':') + 1);
            switch (kind) {
                case "hex": return hex(rest);
                case "base64": return Base64.getDecoder().decode(rest);
                case "text": return rest.getBytes(StandardCharsets.UTF_8);
                case "png": return png(Integer.parseInt(rest, 16));
                case "key": {
                    Key key = keys.get(rest);
                    if (key == null)
                        throw new IllegalArgumentException("no key " + rest);
                    return key.publicRaw;
                }
                default: throw new IllegalArgumentException("bad byte value " + v);
            }
        }

        /** device Y,M,D,h,m,s,series,model,colour → year (2 bytes BE) and one byte each. */
        private byte[] device(String v) {
            if (v.contains(":"))
                return bytes(v);
            String[] p = v.split(",");
            byte[] b = new byte[p.length + 1];
            int year = Integer.parseInt(p[0].trim());
            b[0] = (byte) (year >> 8);
            b[1] = (byte) year;
            for (int i = 1; i < p.length; i++)
                b[i + 1] = (byte) Integer.parseInt(p[i].trim());
            return b;
        }

        private static byte[] deviceOf(long created) {
            ZonedDateTime t = Instant.ofEpochMilli(created).atZone(ZoneOffset.UTC);
            return new byte[] {(byte) (t.getYear() >> 8), (byte) t.getYear(), (byte) t.getMonthValue(),
                (byte) t.getDayOfMonth(), (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond(), 1, 1, 1};
        }

        // ---------------------------------------------------------------- loading

        static State load(String path) {
            try {
                State s = new State();
                s.file = path;
                s.read(Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8));
                return s;
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot read " + path, e);
            }
        }

        private static final class Entry {
            String type;
            String[] args;
            int line;
            final Map<String, String> props = new LinkedHashMap<>();
        }

        private void read(List<String> lines) {
            List<Entry> entries = new ArrayList<>();
            Entry current = null;
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                String text = line.trim();
                if (text.isEmpty() || text.startsWith("#"))
                    continue;
                if (!Character.isWhitespace(line.charAt(0))) {
                    current = new Entry();
                    String[] words = text.split("\\s+");
                    current.type = words[0];
                    if (!TYPES.contains(current.type))
                        throw new IllegalArgumentException(file + ":" + (i + 1) + ": unknown entry " + current.type);
                    current.args = Arrays.copyOfRange(words, 1, words.length);
                    current.line = i + 1;
                    entries.add(current);
                } else {
                    if (current == null)
                        throw new IllegalArgumentException(file + ":" + (i + 1) + ": property before any entry");
                    int space = text.indexOf(' ');
                    String name = space < 0 ? text : text.substring(0, space);
                    current.props.put(ALIASES.getOrDefault(name, name), space < 0 ? "" : text.substring(space + 1).trim());
                }
            }
            // Keys and blocks first: stamps, links and transactions refer to them.
            for (String type : TYPES)
                for (Entry e : entries)
                    if (e.type.equals(type))
                        try {
                            add(e);
                        } catch (RuntimeException ex) {
                            throw new IllegalArgumentException(file + ":" + e.line + ": " + ex.getMessage(), ex);
                        }
        }

        /** The entry types, in the order they are added. */
        private static final List<String> TYPES = List.of("key", "store", "ftp", "flag", "block", "stamp", "link", "tx");

        private void add(Entry e) {
            Map<String, String> p = e.props;
            switch (e.type) {
                case "store":
                    store.put(e.args[0], e.args[1]);
                    break;
                case "flag":
                    flags.put(mcu(e.args[0]), e.args[1]);
                    break;
                case "ftp": {
                    Ftp f = new Ftp();
                    f.host = p.getOrDefault("host", "");
                    f.port = p.getOrDefault("port", "22");
                    f.login = p.getOrDefault("login", "");
                    f.password = p.getOrDefault("password", "");
                    f.fail = p.get("fail");
                    ftp.put(e.args[0].equals("*") ? "*" : mcu(e.args[0]), f);
                    break;
                }
                case "key":
                    keys.put(e.args[0], key(p.get("seed")));
                    break;
                case "block": {
                    Block b = new Block();
                    b.mcu = mcu(e.args[0]);
                    b.number = Long.parseLong(e.args[1]);
                    b.line = e.line;
                    b.nonce = Integer.parseInt(p.getOrDefault("nonce", "0"));
                    b.tampered = p.containsKey("tampered");
                    b.afterLocation = "location".equals(p.get("appears"));
                    b.raw = p.containsKey("raw") ? bytes(p.get("raw")) : null;
                    b.fields = p;
                    for (String name : p.keySet())
                        if (!BLOCK_FIELDS.contains(name))
                            throw new IllegalArgumentException("unknown block field " + name);
                    blocks.computeIfAbsent(b.mcu, k -> new TreeMap<>()).put(b.number, b);
                    data(b);
                    break;
                }
                case "stamp": {
                    Stamp s = new Stamp();
                    s.name = e.args[0];
                    s.mcu = mcu(p.get("mcu"));
                    s.number = Long.parseLong(p.get("number"));
                    Block b = blocks.getOrDefault(s.mcu, new TreeMap<>()).get(s.number);
                    Map<String, String> bf = b == null || b.fields == null ? Map.of() : b.fields;
                    float lat = Float.parseFloat(p.getOrDefault("lat", bf.getOrDefault("lat", "0")));
                    float lng = Float.parseFloat(p.getOrDefault("lng", bf.getOrDefault("lng", "0")));
                    ByteBuffer buf = ByteBuffer.allocate(52);
                    buf.put((byte) 'D').put((byte) 'S').putShort(Short.parseShort(p.getOrDefault("version", "1")))
                            .put(mcuBytes(s.mcu)).putLong(s.number).putFloat(lat).putFloat(lng).putShort((short) 0);
                    byte[] signature = p.containsKey("signature") ? bytes(p.get("signature"))
                            : Arrays.copyOf(sha256(Arrays.copyOf(buf.array(), 34)), 16);
                    buf.put(Arrays.copyOf(signature, 16));
                    int crc = crc16(buf.array(), 50);
                    buf.putShort((short) (p.containsKey("badcrc") ? crc ^ 0xFFFF : crc));
                    s.text = Base64.getEncoder().withoutPadding().encodeToString(buf.array());
                    stamps.put(s.name, s);
                    break;
                }
                case "link":
                    if (!stamps.containsKey(e.args[1]))
                        throw new IllegalArgumentException("no stamp " + e.args[1]);
                    links.put(e.args[0], e.args[1]);
                    break;
                case "tx": {
                    Tx tx = new Tx();
                    tx.txid = e.args[0];
                    Stamp s = stamps.get(p.get("stamp"));
                    if (s == null)
                        throw new IllegalArgumentException("no stamp " + p.get("stamp"));
                    tx.mcu = s.mcu;
                    tx.number = s.number;
                    tx.time = time(p.getOrDefault("time", "0"));
                    tx.hrt = p.getOrDefault("hrt", "");
                    Block b = blocks.getOrDefault(s.mcu, new TreeMap<>()).get(s.number);
                    tx.opretbody = p.containsKey("opretbody") ? p.get("opretbody")
                            : b == null ? "" : HexFormat.of().formatHex(hash(b));
                    if (p.containsKey("signature")) {
                        tx.signature = bytes(p.get("signature"));
                    } else {
                        Key signer = keys.get(p.get("signer"));
                        if (signer == null)
                            throw new IllegalArgumentException("no signer key " + p.get("signer"));
                        tx.signature = sign(signer, tx.opretbody);
                    }
                    txs.put(tx.txid, tx);
                    break;
                }
            }
        }

        private static final String[] USER_STRINGS = {"name", "code", "title", "remark", "reference", "detail",
            "source", "notes", "tag", "category", "label", "comment"};

        /** The user-param names the screens show, for the record fields they are paired with. */
        private static final Map<String, String> ALIASES = Map.ofEntries(
                Map.entry("first_name", "name"), Map.entry("last_name", "code"), Map.entry("company", "title"),
                Map.entry("address1", "remark"), Map.entry("address2", "reference"), Map.entry("city", "detail"),
                Map.entry("region", "source"), Map.entry("address3", "tag"), Map.entry("postal_code", "category"),
                Map.entry("phone", "label"), Map.entry("email", "comment"), Map.entry("url", "checksum"),
                Map.entry("centre", "country"));

        private static final Set<String> BLOCK_FIELDS = new HashSet<>(Arrays.asList(
                "nonce", "tampered", "appears", "raw", "version", "header", "lat", "lng", "created", "updated",
                "name", "code", "title", "remark", "reference", "detail", "source", "notes", "tag", "category",
                "label", "comment", "device", "checksum", "payload", "validity", "patient_first", "patient_last",
                "photo", "photo_id", "birthday", "disease", "dose", "vaccine", "med_product", "manufacturer", "date",
                "country", "batch1", "batch1_expiry", "batch2", "batch2_expiry", "ends", "type", "pubkey",
                "test_name", "test_type", "test_result", "count"));
    }

    // ------------------------------------------------------------------------------- helpers

    /** Tag address: standard Base64 without padding of mcu (12 bytes) ‖ i64 LE stamp number. */
    static String tagAddress(String mcu, long number) {
        byte[] b = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).put(mcuBytes(mcu)).putLong(number).array();
        return Base64.getEncoder().withoutPadding().encodeToString(b);
    }

    static String mcu(String text) {
        if (text == null || !text.matches("[0-9A-Fa-f]{24}"))
            throw new IllegalArgumentException("MCU id must be 24 hex digits: " + text);
        return text.toUpperCase(Locale.ROOT);
    }

    static byte[] mcuBytes(String mcu) {
        return hex(mcu(mcu));
    }

    /** CRC-16/CCITT-FALSE: poly 0x1021, init 0xFFFF, no reflection, no final xor. */
    static int crc16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++)
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
        }
        return crc;
    }

    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    static byte[] sha256(byte[] b) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Times: milliseconds, 2024-03-01 (UTC midnight) or 2024-03-01T10:15:30Z. */
    static long time(String v) {
        if (v.matches("-?\\d+"))
            return Long.parseLong(v);
        if (v.contains("T"))
            return Instant.parse(v).toEpochMilli();
        return LocalDate.parse(v).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /** Durations: milliseconds, or a number of days with a "d" suffix. */
    static long duration(String v) {
        return v.endsWith("d") ? Long.parseLong(v.substring(0, v.length() - 1)) * 86_400_000L : Long.parseLong(v);
    }

    /** An Ed25519 key pair from a 32-byte hex seed (random when there is none). */
    static Key key(String seedHex) {
        try {
            byte[] seed = seedHex == null ? null : hex(seedHex);
            KeyPairGenerator gen = KeyPairGenerator.getInstance("Ed25519", "SunEC");
            if (seed != null)
                gen.initialize(NamedParameterSpec.ED25519, new SecureRandom() {
                    @Override
                    public void nextBytes(byte[] bytes) {
                        System.arraycopy(seed, 0, bytes, 0, bytes.length);
                    }
                });
            KeyPair pair = gen.generateKeyPair();
            Key key = new Key();
            key.privateKey = pair.getPrivate();
            byte[] x509 = pair.getPublic().getEncoded();
            key.publicRaw = Arrays.copyOfRange(x509, x509.length - 32, x509.length);
            return key;
        } catch (Exception e) {
            throw new IllegalArgumentException("bad key seed", e);
        }
    }

    /** The raw 32-byte key (or an X.509 encoding) as a public key. */
    static PublicKey publicKey(byte[] key) throws Exception {
        byte[] x509 = key;
        if (key.length == 32) {
            x509 = new byte[44];
            System.arraycopy(hex("302a300506032b6570032100"), 0, x509, 0, 12);
            System.arraycopy(key, 0, x509, 12, 32);
        }
        return KeyFactory.getInstance("Ed25519", "SunEC").generatePublic(new X509EncodedKeySpec(x509));
    }

    static byte[] sign(Key key, String text) {
        try {
            Signature signer = Signature.getInstance("Ed25519", "SunEC");
            signer.initSign(key.privateKey);
            signer.update(text.getBytes(StandardCharsets.UTF_8));
            return signer.sign();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 16×16 PNG of one colour. */
    static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 16; y++) {
                raw.write(0);
                for (int x = 0; x < 16; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            byte[] buf = new byte[4096];
            int n = deflater.deflate(buf);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
            chunk(png, "IDAT", Arrays.copyOf(buf, n));
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static final Pattern PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

    /** A flat JSON object of string (or bare) values. */
    static Map<String, String> json(String body) {
        Map<String, String> map = new HashMap<>();
        Matcher m = PAIR.matcher(body);
        while (m.find())
            map.put(m.group(1), m.group(2) != null ? m.group(2).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(3));
        return map;
    }

    /** An application/x-www-form-urlencoded body or query. */
    static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        if (body == null)
            return map;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
