package co.draleria.apps.voya;

import java.io.File;
import java.util.List;

import stubserver.StubServer;

/**
 * The stand-in server (stubs/) on the port of URL_HTTPBase, started once per test JVM. Robolectric loads
 * classes once per sandbox, so the running server is kept in the system properties and found again there.
 */
public final class TestServer {
    private static final String KEY = "voya.test.stubserver";

    /** Starts the server if no test has yet; returns what it logged (URL_Log_* calls), newest last. */
    @SuppressWarnings("unchecked")
    public static synchronized List<String> start() {
        try {
            Object server = System.getProperties().get(KEY);
            // another test JVM on this machine may hold the port for a while: wait for it
            for (long end = System.currentTimeMillis() + 180_000; server == null; Thread.sleep(500)) {
                try {
                    server = StubServer.start(18080, new File("stubs/data"));
                    System.getProperties().put(KEY, server);
                } catch (java.net.BindException e) {
                    if (System.currentTimeMillis() > end) throw e;
                }
            }
            return (List<String>) server.getClass().getField("logs").get(server);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
