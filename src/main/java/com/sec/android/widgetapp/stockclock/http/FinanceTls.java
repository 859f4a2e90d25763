/*
 * Performs HTTPS GET requests for finance chart and search paths over a TLS 1.2 connection that
 * the code drives itself, checking the server against trust roots loaded from a PEM stream.
 * configure must succeed before any request, because it fills the shared static trust manager that
 * verify reads during every handshake. get tries two query hosts in order, opens a socket, runs
 * the handshake with a server name extension, writes a raw HTTP/1.1 request, then parses the
 * status line, headers and a chunked, length-delimited or read-to-end body capped at 2097152
 * bytes. line and copy are the byte-level readers this parsing builds on.
 */
package com.sec.android.widgetapp.stockclock.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.spongycastle.crypto.tls.Certificate;
import org.spongycastle.crypto.tls.CertificateRequest;
import org.spongycastle.crypto.tls.DefaultTlsClient;
import org.spongycastle.crypto.tls.ProtocolVersion;
import org.spongycastle.crypto.tls.ServerName;
import org.spongycastle.crypto.tls.ServerNameList;
import org.spongycastle.crypto.tls.TlsAuthentication;
import org.spongycastle.crypto.tls.TlsClientProtocol;
import org.spongycastle.crypto.tls.TlsCredentials;
import org.spongycastle.crypto.tls.TlsExtensionsUtils;

public final class FinanceTls {

    /**
     * Set once by configure and shared by every handshake; while it is null, verify rejects every
     * server.
     */
    private static X509TrustManager trust;

    /**
     * Builds an in-memory key store from each BEGIN/END CERTIFICATE block in the stream and keeps
     * an X509 trust manager built over it. Once trust is set, later calls only close the stream,
     * so the first set of roots wins. Throws if no complete block is found, and the stream is
     * closed on every path.
     */
    public static synchronized void configure(InputStream pemStream) throws Exception {
        if (trust != null) {
            pemStream.close();
            return;
        }

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null arguments creates an empty key store that is ready for entries.
        keyStore.load(null, null);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(pemStream, "US-ASCII"));
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            StringBuilder current = null;
            String line;
            int certificateIndex = 0;
            while ((line = reader.readLine()) != null) {
                // Text outside a BEGIN/END pair is ignored, because current stays null there.
                if (line.equals("-----BEGIN CERTIFICATE-----"))
                    current = new StringBuilder();
                if (current != null)
                    current.append(line).append('\n');
                // An END line with no open BEGIN is skipped; complete blocks become entries
                // finance-0, finance-1 and so on, in stream order.
                if (line.equals("-----END CERTIFICATE-----") && current != null) {
                    keyStore.setCertificateEntry("finance-" + certificateIndex++,
                            factory.generateCertificate(new ByteArrayInputStream(current.toString().getBytes("US-ASCII"))));
                    current = null;
                }
            }
            if (certificateIndex == 0)
                throw new CertificateException("No trust roots");
        } finally {
            pemStream.close();
        }

        TrustManagerFactory managerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        managerFactory.init(keyStore);
        // If the factory returns several X509 managers, the last one is kept.
        for (TrustManager manager : managerFactory.getTrustManagers()) {
            if (manager instanceof X509TrustManager)
                trust = (X509TrustManager) manager;
        }
        if (trust == null)
            throw new GeneralSecurityException("No certificate validator");
    }

    /**
     * Converts the TLS library's chain to platform X509Certificate objects, checks it against the
     * configured roots and the leaf's validity dates, then requires the host to match a DNS
     * subject alternative name. Every failure, including a missing trust manager, is rethrown as
     * IOException, which aborts the handshake.
     */
    private static void verify(Certificate bouncyCertificate, String host) throws IOException {
        try {
            if (trust == null)
                throw new CertificateException("Trust not initialized");
            X509Certificate[] chain = new X509Certificate[bouncyCertificate.getLength()];
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < chain.length; i++) {
                chain[i] = (X509Certificate) factory.generateCertificate(
                        new ByteArrayInputStream(bouncyCertificate.getCertificateAt(i).getEncoded()));
            }
            if (chain.length == 0)
                throw new CertificateException("Empty server chain");
            // The leaf's key algorithm name, such as RSA or EC, is passed as the auth type.
            trust.checkServerTrusted(chain, chain[0].getPublicKey().getAlgorithm());
            chain[0].checkValidity();

            // Match the host against the dNSName (type 2) subject alternative names
            boolean ok = false;
            Collection<?> alternatives = chain[0].getSubjectAlternativeNames();
            if (alternatives != null) {
                for (Object item : alternatives) {
                    List<?> name = (List<?>) item;
                    if (!Integer.valueOf(2).equals(name.get(0)))
                        continue;
                    String altName = ((String) name.get(1)).toLowerCase(Locale.US);
                    if (host.equals(altName))
                        ok = true;
                    // A wildcard covers one leftmost label: host api.example.com matches
                    // *.example.com because the text after its first dot is example.com, while
                    // example.com itself compares com with example.com and does not match.
                    if (altName.startsWith("*.")) {
                        int firstDot = host.indexOf('.');
                        if (firstDot > 0 && host.substring(firstDot + 1).equals(altName.substring(2)))
                            ok = true;
                    }
                }
            }
            if (!ok)
                throw new CertificateException("Certificate hostname mismatch: " + host);
        } catch (Exception e) {
            throw new IOException("Server certificate verification failed: " + e);
        }
    }

    /**
     * Tries the first host and, on any exception, the second; if both fail, the second host's
     * exception is the one rethrown.
     */
    public static String get(String pathAndQuery) throws Exception {
        Exception last = null;
        for (String host : new String[] { "query1.finance.yahoo.com", "query2.finance.yahoo.com" }) {
            try {
                return get(host, pathAndQuery);
            } catch (Exception e) {
                last = e;
            }
        }
        throw last;
    }

    /**
     * Only chart and search paths are accepted, and this is checked before any connection is
     * opened.
     */
    private static String get(final String host, String pathAndQuery) throws Exception {
        if (!pathAndQuery.startsWith("/v8/finance/chart/")
                && !pathAndQuery.startsWith("/v1/finance/search?")) {
            throw new IOException("Invalid finance path");
        }
        Socket socket = new Socket();
        try {
            // Allows 12 seconds to connect and 18 seconds for each blocking read, which covers
            // every TLS record read afterwards.
            socket.connect(new InetSocketAddress(host, 443), 12 * 1000);
            socket.setSoTimeout(18 * 1000);
            TlsClientProtocol protocol = new TlsClientProtocol(socket.getInputStream(),
                    socket.getOutputStream(), new SecureRandom());
            // connect blocks until the handshake completes; the anonymous client fixes both the
            // minimum and the offered version at TLS 1.2.
            protocol.connect(new DefaultTlsClient() {
                @Override
                public ProtocolVersion getMinimumVersion() {
                    return ProtocolVersion.TLSv12;
                }

                @Override
                public ProtocolVersion getClientVersion() {
                    return ProtocolVersion.TLSv12;
                }

                @Override
                @SuppressWarnings("unchecked")
                public Hashtable getClientExtensions() throws IOException {
                    // The default extensions are kept and one server name of type 0, a host name,
                    // is added, so the server can choose the certificate for this host.
                    Hashtable extensions = super.getClientExtensions();
                    if (extensions == null)
                        extensions = new Hashtable();
                    Vector serverNames = new Vector();
                    serverNames.addElement(new ServerName((short) 0, host));
                    TlsExtensionsUtils.addServerNameExtension(extensions,
                            new ServerNameList(serverNames));
                    return extensions;
                }

                @Override
                public TlsAuthentication getAuthentication() {
                    return new TlsAuthentication() {
                        @Override
                        public void notifyServerCertificate(Certificate serverCertificate)
                                throws IOException {
                            // Called during the handshake with the server's chain; an exception
                            // thrown here makes connect fail.
                            FinanceTls.verify(serverCertificate, host);
                        }

                        @Override
                        public TlsCredentials getClientCredentials(CertificateRequest req) {
                            // No client certificate is offered.
                            return null;
                        }
                    };
                }
            });

            OutputStream out = protocol.getOutputStream();
            // Connection: close makes reading to end of stream a valid fallback when neither
            // chunked encoding nor a length is sent, and identity encoding keeps the body
            // uncompressed.
            String request = "GET " + pathAndQuery + " HTTP/1.1\r\n"
                    + "Host: " + host + "\r\n"
                    + "User-Agent: Mozilla/5.0\r\n"
                    + "Accept: application/json\r\n"
                    + "Accept-Encoding: identity\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(request.getBytes("US-ASCII"));
            out.flush();
            InputStream in = protocol.getInputStream();
            String status = line(in);
            // Only status 200 is accepted; a redirect or error status fails this host, so the
            // caller's loop moves on to the other one.
            if (status == null || (!status.startsWith("HTTP/1.1 200 ")
                    && !status.startsWith("HTTP/1.0 200 "))) {
                throw new IOException("Yahoo HTTP: " + status);
            }
            int headersLength = 0;
            int length = -1;
            boolean chunked = false;
            String header;
            // Headers end at the first empty line or at end of stream; their combined length,
            // without line endings, may not exceed 32768 characters.
            while ((header = line(in)) != null && header.length() > 0) {
                headersLength += header.length();
                if (headersLength > 32768)
                    throw new IOException("Headers too large");
                String lower = header.toLowerCase(Locale.US);
                if (lower.startsWith("transfer-encoding:")
                        && lower.indexOf("chunked") >= 0)
                    chunked = true;
                // Substring from 15 skips the 15 characters of content-length: and keeps only the
                // value; a non-numeric value throws NumberFormatException.
                if (lower.startsWith("content-length:"))
                    length = Integer.parseInt(header.substring(15).trim());
            }
            if (length > 2097152)
                throw new IOException("Response too large");

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Chunked encoding is chosen over Content-Length when both are present.
            if (chunked) {
                while (true) {
                    String chunkLine = line(in);
                    if (chunkLine == null)
                        throw new EOFException();
                    int semicolon = chunkLine.indexOf(';');
                    if (semicolon >= 0)
                        chunkLine = chunkLine.substring(0, semicolon);
                    // Chunk sizes are hex with any extension after a semicolon removed, so 1a;x=y
                    // gives 26 bytes; a size of zero ends the body and trailer lines are left
                    // unread.
                    int size = Integer.parseInt(chunkLine.trim(), 16);
                    if (size == 0)
                        break;
                    if (size < 0 || body.size() + size > 2097152)
                        throw new IOException("Response too large");
                    copy(in, body, buffer, size);
                    // Each chunk's data must be followed directly by an empty line.
                    if (!"".equals(line(in)))
                        throw new IOException("Invalid chunk terminator");
                }
            } else if (length >= 0) {
                // A Content-Length body is read exactly; if the stream ends earlier, EOFException
                // is thrown.
                copy(in, body, buffer, length);
            } else {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (body.size() + read > 2097152)
                        throw new IOException("Response too large");
                    body.write(buffer, 0, read);
                }
            }

            // The body is decoded as UTF-8, and the finally block closes the socket whether or not
            // parsing succeeded.
            return new String(body.toByteArray(), "UTF-8");
        } finally {
            socket.close();
        }
    }

    /**
     * Reads exactly remaining bytes into out, in pieces no larger than buffer; a stream that ends
     * early throws EOFException instead of returning partial data.
     */
    private static void copy(InputStream in, ByteArrayOutputStream out, byte[] buffer, int remaining)
            throws IOException {
        while (remaining > 0) {
            int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
            if (read < 0)
                throw new EOFException();
            out.write(buffer, 0, read);
            remaining -= read;
        }
    }

    // Reads one line terminated by LF, dropping CR; null at end of stream with nothing read
    private static String line(InputStream in) throws IOException {
        // A line longer than 8192 bytes, not counting CR, throws, which bounds memory for the
        // status, header and chunk-size lines.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while (true) {
            b = in.read();
            if (b == -1 || b == '\n')
                break;
            if (b != '\r')
                line.write(b);
            if (line.size() > 8192)
                throw new IOException("Line too long");
        }
        // A last line without LF is still returned; a lone LF gives an empty string, and only end
        // of stream with nothing read gives null.
        if (b == -1 && line.size() == 0)
            return null;
        return new String(line.toByteArray(), "US-ASCII");
    }
}
