// Stands in for the public certificates of the https hosts the app names: made at start, trusted by this JVM.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class Tls {

    private static final String PASSWORD = "changeit";

    private Tls() {
    }

    /**
     * Makes a certificate for the given host names or IP addresses with this JDK's keytool, adds it
     * to the trust store named by javax.net.ssl.trustStore (which OkHttp and Conscrypt read for
     * every new client), sets it as the default for HttpsURLConnection and SSLContext, and returns
     * a server socket factory that presents it (for NanoHTTPD.makeSecure).
     */
    public static SSLServerSocketFactory serverSocketFactory(String... hosts) throws Exception {
        synchronized ("standin.Tls") {
            Path dir = Files.createTempDirectory("standin-tls");
            File keys = dir.resolve("server.p12").toFile();
            StringBuilder san = new StringBuilder("SAN=");
            for (String h : hosts) {
                san.append(san.length() > 4 ? "," : "").append(h.matches("[0-9.]+") ? "ip:" : "dns:").append(h);
            }
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=" + hosts[0], "-ext", san.toString(), "-keystore", keys.getPath(),
                    "-storetype", "PKCS12", "-storepass", PASSWORD).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("keytool: " + out);
            }
            KeyStore server = load(keys, "PKCS12", PASSWORD);
            trust(server.getCertificate("server"), dir);

            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(server, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            // The JDK's TLS builds its EC tables on first use, which fails once Conscrypt is the first provider.
            context.createSSLEngine();
            return context.getServerSocketFactory();
        }
    }

    private static KeyStore load(File file, String type, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance(type);
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, password == null ? null : password.toCharArray());
        }
        return ks;
    }

    /** Writes the current trust store plus cert to dir/trust.p12 and every stand-in certificate to dir/standin.pem. */
    private static void trust(Certificate cert, Path dir) throws Exception {
        String current = System.getProperty("javax.net.ssl.trustStore");
        KeyStore old = load(current != null ? new File(current) : Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toFile(),
                System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()), System.getProperty("javax.net.ssl.trustStorePassword"));
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        for (String alias : Collections.list(old.aliases())) {
            if (old.isCertificateEntry(alias)) {
                trust.setCertificateEntry(alias, old.getCertificate(alias));
            }
        }
        trust.setCertificateEntry("standin-" + dir.getFileName(), cert);
        File store = dir.resolve("trust.p12").toFile();
        try (OutputStream o = new FileOutputStream(store)) {
            trust.store(o, PASSWORD.toCharArray());
        }
        StringBuilder pem = new StringBuilder();
        for (String alias : Collections.list(trust.aliases())) {
            if (alias.startsWith("standin-")) {
                pem.append("-----BEGIN CERTIFICATE-----\n")
                        .append(Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(trust.getCertificate(alias).getEncoded()))
                        .append("\n-----END CERTIFICATE-----\n");
            }
        }
        Files.write(dir.resolve("standin.pem"), pem.toString().getBytes(StandardCharsets.US_ASCII));
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("standin.cert", dir.resolve("standin.pem").toString());

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }
}
