/*
 * STAND-IN for the vendor's update server, which can't be had here (see README): a plain file
 * server that answers over HTTPS on 127.0.0.1 with the files of one folder, for SettingsFragment's
 * update check (Plug-PlantProduktion.txt, "version;hint") and download (Plug-PlantProduktion.apk).
 * The URL in the app stays as written: the JVM that runs the app resolves downloads.vendor.example
 * to this machine (-Djdk.net.hosts.file=target/hosts) and trusts the self-made certificate in
 * target/standin.p12 (-Djavax.net.ssl.trustStore=target/standin-trust.p12); android-res.sh makes
 * all three.
 *
 * java standin.UpdateServer FOLDER [PORT (443)] [KEYSTORE (target/standin.p12)]
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {
    private final HttpsServer server;

    public UpdateServer(File folder, int port, File keystore) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                byte[] content = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, content.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(content);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new UpdateServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 443,
                new File(args.length > 2 ? args[2] : "target/standin.p12"));
        System.out.println("Stand-in update server on 127.0.0.1; Ctrl-C ends it");
    }
}
