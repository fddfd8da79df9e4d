/*
 * Runs the Data update item against a local HTTP server bound to the host, port and path of the
 * app's timetable_url, then checks the stored file and the rebuilt pages. Success must store the
 * body byte for byte and recreate the activity. A 404 must show the failure toast and leave the
 * seeded file as it was.
 */
package cz.briletec.kosmos_2016;

import static org.junit.Assert.assertEquals;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DataUpdateTest extends TimetableTestBase {
    private HttpServer server;

    /** Serves body at the setting's address, or 404 when body is null. */
    private void serve(MainActivity activity, final String body) throws Exception {
        URL url = new URL(activity.getString(R.string.timetable_url));
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            // A length of -1 tells HttpServer there is no body, as an empty response needs; 0
            // would mean a chunked body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String storedFile() throws Exception {
        // Reads the app's private file, which stays the same across the activity that update
        // recreates.
        return new String(Files.readAllBytes(
                controller.get().getFileStreamPath(MainActivity.TIMETABLE_FILE).toPath()), "UTF-8");
    }

    @Test
    public void updateStoresTheDownloadAndRebuildsThePages() throws Exception {
        MainActivity activity = start(null, "2027-07-09T12:00");
        serve(activity, "2027|07|09|16|00|18|00|1|Deep Field|New\n");
        update(activity);
        assertEquals("2027|07|09|16|00|18|00|1|Deep Field|New\n", storedFile());
        // controller.get() is the activity rebuilt by the update; the pages of the old one were
        // discarded.
        assertEquals(Arrays.asList("FRIDAY||2027/07/09", " Deep Field|  16:00 - 18:00  |New"),
                rows(page(controller.get(), 1)));
    }

    @Test
    public void failedUpdateSaysSoAndKeepsTheOldFile() throws Exception {
        MainActivity activity = start(TWO_STAGES, "2027-07-09T12:00");
        serve(activity, null);
        update(activity);
        assertEquals(activity.getString(R.string.data_update_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(TWO_STAGES, storedFile());
    }
}
