// Stand-in for the portal servers (portal-online.example, portal-local.example), which cannot be
// reached from here: a small HTTPS server on this machine that answers a request for the root with
// 200 and any other path with 404. Its self-signed certificate, for both host names, is
// stubs/portal-server.p12 (password "changeit"); the tests trust it through javax.net.ssl.trustStore
// and resolve the host names to 127.0.0.1 through jdk.net.hosts.file (stubs/hosts).
// Run alone: java stubs/PortalServerStub.java [port], from the project folder (port 443 needs root).
package com.example;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalServerStub {
    private static final char[] PASSWORD = "changeit".toCharArray();

    public static HttpsServer start(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        String path = System.getProperty("javax.net.ssl.trustStore", "stubs/portal-server.p12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            int status = "/".equals(exchange.getRequestURI().getPath()) ? 200 : 404;
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        start(port);
        System.out.println("Portal server stand-in listening on 127.0.0.1:" + port);
    }
}
