package game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** What the tests share: the replacement server, waiting for background work, private fields. */
public final class Host {
    private static StubServer server;

    private Host() {
    }

    /** The replacement server, started once; the https handler sends the *.example hosts to it. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start();
        } else {
            System.setProperty("stubserver.port", String.valueOf(server.port()));
        }
        return server;
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
