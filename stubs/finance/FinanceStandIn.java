/*
 * Stand-in for the finance web service (query1/query2.finance.yahoo.com). It listens on
 * 127.0.0.1:443 and speaks TLS 1.2 with an RSA certificate for both host names, issued by a CA of
 * its own made at start; it answers GET /v8/finance/chart/{symbol} and GET /v1/finance/search from
 * the table in FinanceMarket. The JVM reaches it through -Djdk.net.hosts.file=stubs/finance/hosts,
 * and the app trusts it once FinanceTls.configure is handed the CA that ensureRunning returns.
 * The TLS server is SpongyCastle's: under Robolectric, Conscrypt heads the JVM's security providers
 * and the JDK's own TLS no longer initialises.
 */
package finance;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.ExtendedKeyUsage;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.ExtensionsGenerator;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.asn1.x509.KeyPurposeId;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.TBSCertificate;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.V3TBSCertificateGenerator;
import org.spongycastle.crypto.params.AsymmetricKeyParameter;
import org.spongycastle.crypto.tls.AlertDescription;
import org.spongycastle.crypto.tls.CipherSuite;
import org.spongycastle.crypto.tls.DefaultTlsClient;
import org.spongycastle.crypto.tls.DefaultTlsServer;
import org.spongycastle.crypto.tls.DefaultTlsSignerCredentials;
import org.spongycastle.crypto.tls.HashAlgorithm;
import org.spongycastle.crypto.tls.ProtocolVersion;
import org.spongycastle.crypto.tls.ServerOnlyTlsAuthentication;
import org.spongycastle.crypto.tls.SignatureAlgorithm;
import org.spongycastle.crypto.tls.SignatureAndHashAlgorithm;
import org.spongycastle.crypto.tls.TlsAuthentication;
import org.spongycastle.crypto.tls.TlsClientProtocol;
import org.spongycastle.crypto.tls.TlsFatalAlert;
import org.spongycastle.crypto.tls.TlsServerProtocol;
import org.spongycastle.crypto.tls.TlsSignerCredentials;
import org.spongycastle.crypto.util.PrivateKeyFactory;

public final class FinanceStandIn {

    public static final String[] HOSTS = { "query1.finance.yahoo.com", "query2.finance.yahoo.com" };
    public static final int PORT = 443;
    /** Where the CA of the running stand-in is written, for other processes and class loaders. */
    public static final Path CA_FILE = Paths.get(System.getProperty("java.io.tmpdir"), "finance-standin", "ca.pem");

    /**
     * Robolectric may load this class in several class loaders of one JVM; system properties are
     * shared by all of them, so the CA is kept there too.
     */
    private static final String CA_PROPERTY = "finance.standin.ca";

    private static String caPem;
    private static Thread acceptor;

    private FinanceStandIn() {
    }

    /**
     * Starts the stand-in in a daemon thread when 127.0.0.1:443 is free and returns its CA
     * certificate as PEM. When the port is taken by another instance, returns that instance's CA
     * from CA_FILE once a TLS handshake with it succeeds.
     */
    public static synchronized String ensureRunning() throws Exception {
        if (caPem == null)
            caPem = System.getProperty(CA_PROPERTY);
        if (caPem != null)
            return caPem;

        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        try {
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
        } catch (BindException e) {
            server.close();
            caPem = awaitOtherInstance();
            return caPem;
        }
        try {
            caPem = start(server);
        } catch (Exception e) {
            server.close();
            throw e;
        }
        System.setProperty(CA_PROPERTY, caPem);
        return caPem;
    }

    /** Runs the stand-in in the foreground until the process is stopped. */
    public static void main(String[] args) throws Exception {
        ensureRunning();
        if (acceptor == null) {
            System.out.println("Finance stand-in already runs on 127.0.0.1:" + PORT + "; CA certificate: " + CA_FILE);
            return;
        }
        System.out.println("Finance stand-in listening on 127.0.0.1:" + PORT + " for " + String.join(", ", HOSTS));
        System.out.println("CA certificate: " + CA_FILE);
        acceptor.join();
    }

    /** Makes the CA and the server certificate, publishes the CA and starts accepting. */
    private static String start(final ServerSocket server) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(2048);
        KeyPair caKeys = generator.generateKeyPair();
        KeyPair serverKeys = generator.generateKeyPair();
        X500Name caName = new X500Name("CN=Finance Stand-in Root CA,O=Finance Stand-in");
        Certificate ca = certificate(caName, caName, caKeys.getPublic(), caKeys.getPrivate(), true);
        Certificate leaf = certificate(new X500Name("CN=" + HOSTS[0] + ",O=Finance Stand-in"), caName,
                serverKeys.getPublic(), caKeys.getPrivate(), false);
        final org.spongycastle.crypto.tls.Certificate chain = new org.spongycastle.crypto.tls.Certificate(
                new Certificate[] { leaf, ca });
        final AsymmetricKeyParameter key = PrivateKeyFactory.createKey(serverKeys.getPrivate().getEncoded());

        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(ca.getEncoded(ASN1Encoding.DER))
                + "\n-----END CERTIFICATE-----\n";
        Files.createDirectories(CA_FILE.getParent());
        Path temporary = Files.createTempFile(CA_FILE.getParent(), "ca", ".tmp");
        Files.write(temporary, pem.getBytes(StandardCharsets.US_ASCII));
        Files.move(temporary, CA_FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);

        acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    final Socket socket;
                    try {
                        socket = server.accept();
                    } catch (IOException e) {
                        return;
                    }
                    Thread worker = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            serve(socket, chain, key);
                        }
                    }, "finance-standin-connection");
                    worker.setDaemon(true);
                    worker.start();
                }
            }
        }, "finance-standin");
        acceptor.setDaemon(true);
        acceptor.start();
        return pem;
    }

    /** Builds an X.509 v3 certificate signed with SHA256withRSA by issuerKey. */
    private static Certificate certificate(X500Name subject, X500Name issuer, PublicKey key,
            PrivateKey issuerKey, boolean authority) throws Exception {
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption,
                DERNull.INSTANCE);
        long now = System.currentTimeMillis();
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(new BigInteger(63, new SecureRandom()).add(BigInteger.ONE)));
        tbs.setSignature(algorithm);
        tbs.setIssuer(issuer);
        tbs.setSubject(subject);
        tbs.setStartDate(new Time(new Date(now - 24L * 3600 * 1000)));
        tbs.setEndDate(new Time(new Date(now + 825L * 24 * 3600 * 1000)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));

        ExtensionsGenerator extensions = new ExtensionsGenerator();
        extensions.addExtension(Extension.basicConstraints, true, new BasicConstraints(authority));
        if (authority) {
            extensions.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        } else {
            // digitalSignature for ECDHE_RSA, keyEncipherment for RSA key exchange.
            extensions.addExtension(Extension.keyUsage, true,
                    new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
            extensions.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
            GeneralName[] names = new GeneralName[HOSTS.length];
            for (int i = 0; i < HOSTS.length; i++)
                names[i] = new GeneralName(GeneralName.dNSName, HOSTS[i]);
            extensions.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
        }
        tbs.setExtensions(extensions.generate());
        TBSCertificate body = tbs.generateTBSCertificate();

        Signature signature = Signature.getInstance("SHA256withRSA", "SunRsaSign");
        signature.initSign(issuerKey);
        signature.update(body.getEncoded(ASN1Encoding.DER));
        return Certificate.getInstance(new DERSequence(new ASN1Encodable[] { body, algorithm,
                new DERBitString(signature.sign()) }));
    }

    /**
     * Waits up to 15 s for the instance holding the port to publish a CA that it really serves
     * with, so a file left by an earlier run is never taken for the current one.
     */
    private static String awaitOtherInstance() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            if (Files.exists(CA_FILE)) {
                String pem = new String(Files.readAllBytes(CA_FILE), StandardCharsets.US_ASCII);
                if (serves(pem))
                    return pem;
            }
            if (System.currentTimeMillis() > end)
                throw new IOException("127.0.0.1:" + PORT + " is taken, and not by a finance stand-in whose CA is in "
                        + CA_FILE);
            Thread.sleep(200);
        }
    }

    /** Whether the server on the port completes a handshake with a chain holding this CA. */
    private static boolean serves(String pem) {
        final byte[] caDer;
        try {
            caDer = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        } catch (IllegalArgumentException e) {
            return false;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 2000);
            socket.setSoTimeout(5000);
            TlsClientProtocol protocol = new TlsClientProtocol(socket.getInputStream(), socket.getOutputStream(),
                    new SecureRandom());
            protocol.connect(new DefaultTlsClient() {
                @Override
                public TlsAuthentication getAuthentication() {
                    return new ServerOnlyTlsAuthentication() {
                        @Override
                        public void notifyServerCertificate(org.spongycastle.crypto.tls.Certificate chain)
                                throws IOException {
                            for (Certificate certificate : chain.getCertificateList()) {
                                if (Arrays.equals(certificate.getEncoded(ASN1Encoding.DER), caDer))
                                    return;
                            }
                            throw new TlsFatalAlert(AlertDescription.bad_certificate);
                        }
                    };
                }
            });
            protocol.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Handles one connection: TLS 1.2, one request, one response, then close. */
    private static void serve(Socket socket, final org.spongycastle.crypto.tls.Certificate chain,
            final AsymmetricKeyParameter key) {
        try {
            socket.setSoTimeout(20000);
            TlsServerProtocol protocol = new TlsServerProtocol(socket.getInputStream(), socket.getOutputStream(),
                    new SecureRandom());
            protocol.accept(new DefaultTlsServer() {
                @Override
                protected ProtocolVersion getMinimumVersion() {
                    return ProtocolVersion.TLSv12;
                }

                @Override
                protected ProtocolVersion getMaximumVersion() {
                    return ProtocolVersion.TLSv12;
                }

                @Override
                protected int[] getCipherSuites() {
                    return new int[] { CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA };
                }

                @Override
                protected TlsSignerCredentials getRSASignerCredentials() {
                    return new DefaultTlsSignerCredentials(context, chain, key,
                            new SignatureAndHashAlgorithm(HashAlgorithm.sha256, SignatureAlgorithm.rsa));
                }
            });
            String head = readHead(protocol.getInputStream());
            if (head == null)
                return;
            String[] requestLine = head.substring(0, head.indexOf('\r')).split(" ");
            String[] answer = null;
            if (requestLine.length == 3 && requestLine[0].equals("GET") && requestLine[2].startsWith("HTTP/1."))
                answer = answer(requestLine[1]);
            if (answer == null)
                answer = new String[] { "404 Not Found", FinanceMarket.error("Not Found", "Not found: "
                        + String.join(" ", requestLine), "finance") };
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            String headers = "HTTP/1.1 " + answer[0] + "\r\n"
                    + "Content-Type: application/json;charset=utf-8\r\n"
                    + "Content-Length: " + body.length + "\r\n"
                    + "Cache-Control: no-store\r\n"
                    + "Connection: close\r\n\r\n";
            OutputStream out = protocol.getOutputStream();
            out.write(headers.getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
            // Only one request is answered per connection before closing, whereas HTTP/1.1
            // connections stay open by default; a client that reuses a connection must open a new
            // one for each request.
            protocol.close();
        } catch (Exception e) {
            // A client that went away or failed the handshake; nothing to answer.
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /**
     * Returns {status, body} for the two known paths, or null for anything else, a malformed
     * query included. An unknown chart symbol, range or interval is a 404 with the chart error
     * body.
     */
    private static String[] answer(String target) {
        try {
            int question = target.indexOf('?');
            String path = question < 0 ? target : target.substring(0, question);
            Map<String, String> query = new HashMap<String, String>();
            if (question >= 0) {
                for (String pair : target.substring(question + 1).split("&")) {
                    int equals = pair.indexOf('=');
                    if (equals > 0)
                        query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }

            String chartPrefix = "/v8/finance/chart/";
            if (path.startsWith(chartPrefix) && path.length() > chartPrefix.length()
                    && path.indexOf('/', chartPrefix.length()) < 0) {
                String symbol = URLDecoder.decode(path.substring(chartPrefix.length()), StandardCharsets.UTF_8);
                String range = query.get("range"), interval = query.get("interval");
                String body = FinanceMarket.chart(symbol, range, interval, System.currentTimeMillis() / 1000);
                if (body == null)
                    return new String[] { "404 Not Found", FinanceMarket.error("Not Found", "No data found, symbol may be delisted: "
                            + symbol + " (range=" + range + ", interval=" + interval + ")", "chart") };
                return new String[] { "200 OK", body };
            }
            if (path.equals("/v1/finance/search") && query.containsKey("q")) {
                String count = query.get("quotesCount");
                return new String[] { "200 OK", FinanceMarket.search(query.get("q"), count == null ? 6 : Integer.parseInt(count)) };
            }
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Reads the request line and headers up to the empty line; null if the client sent none. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            matched = (b == "\r\n\r\n".charAt(matched)) ? matched + 1 : (b == '\r' ? 1 : 0);
            if (matched == 4)
                return new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
            if (head.size() > 16384)
                throw new IOException("Request head too large");
        }
        return null;
    }
}
