package co.draleria.apps.voya;

import java.io.File;
import java.net.BindException;

import stubserver.StubServer;

/**
 * The stand-in server (stubs/) on the port the app's resources name, shared by the test classes of one JVM: start()
 * reuses the running one. While another process holds the port (another build on this machine), start() waits for it.
 */
public final class TestServer {
    public static final int PORT = 18080;
    private static StubServer server;

    public static synchronized StubServer start() throws Exception {
        long end = System.currentTimeMillis() + 180_000;
        while (server == null) {
            try {
                server = StubServer.start(PORT, new File("stubs/data"));
            } catch (BindException busy) {
                if (System.currentTimeMillis() > end) throw busy;
                Thread.sleep(500);
            }
        }
        return server;
    }

    public static synchronized void stop() {
        if (server != null) server.stop();
        server = null;
    }
}
