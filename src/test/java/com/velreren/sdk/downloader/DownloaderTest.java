/*
 * Drives the Downloader SDK against a local HttpServer. The server sends a fixed random body in
 * two halves and holds the second half behind a latch, so tests can pause, stop, cancel or resume
 * in the middle of a transfer. Each request's Range header is recorded, which shows whether a
 * resume reused the open connection or sent a new range. Private state is reached by reflection:
 * the SimpleFileDownloader kept per url in the SDK's map, and the worker Thread inside its task,
 * whose state and join are used to wait for the transfer to settle.
 */
package com.velreren.sdk.downloader;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.velreren.downloader.DownloadTask;
import com.velreren.downloader.SimpleFileDownloader;
import com.velreren.game.GameTestBase;
import com.velreren.sdk.manager.SDKManager;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class DownloaderTest extends GameTestBase {
    /**
     * 20000 bytes filled from a fixed seed in setup, so every run and every test compares against
     * the same content.
     */
    private static final byte[] BODY = new byte[20000];
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Holds each response after its first half until counted down. Tests open it at chosen
     * moments, and stopServer opens it so that no handler thread stays blocked after a test.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * The response code the handler sends: 206 for partial content unless a test switches it to
     * 200.
     */
    private volatile int status = 206;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        new Random(7).nextBytes(BODY);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // The handler expects a Range header of the form bytes=N-, and N is the text between
            // the six-character prefix and the dash. For example, bytes=9000- gives 9000, and the
            // reply then covers 11000 bytes.
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.sendResponseHeaders(status, BODY.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // With from at 9000, the first write is 5500 bytes. The other 5500 follow only
                // after the gate opens or the five-second wait runs out.
                int half = (BODY.length - from) / 2;
                out.write(BODY, from, half);
                out.flush();
                gate.await(5, TimeUnit.SECONDS);
                out.write(BODY, from + half, BODY.length - from - half);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // A cached pool lets a request blocked on the gate run alongside a second, resumed
        // request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        jsReady();
    }

    @After
    public void stopServer() {
        gate.countDown();
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    private static JSONObject download(String cmd, String url) throws Exception {
        return send("Downloader", cmd, "{\"url\":\"" + url + "\"}");
    }

    private static int downloadSize(String url) throws Exception {
        return download("getDownloadSize", url).getJSONObject("result").getInt("value");
    }

    private void assertComplete(String name) throws Exception {
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        assertEquals(file.getPath(), await("onDownloadComplete", 1).get(0).getJSONObject("data").getString("path"));
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    private static SimpleFileDownloader downloader(String url) throws Exception {
        // Reads the SDK's private map of downloaders keyed by url.
        Map<?, ?> downloaders = (Map<?, ?>) field(SDKManager.getInstance().getSdk("Downloader"), Downloader.class, "mDownloaders");
        return (SimpleFileDownloader) downloaders.get(url);
    }

    private static Thread worker(String url) throws Exception {
        Object task = field(downloader(url), SimpleFileDownloader.class, "mTask");
        return (Thread) field(task, DownloadTask.class, "mThread");
    }

    @Test
    public void startDownloadSendsProgressThenTheCompleteFile() throws Exception {
        // Opens the gate first so the whole body arrives without a pause. The first request must
        // ask from byte 0.
        gate.countDown();
        assertEquals(200, download("startDownload", url("a.bin")).getInt("code"));
        assertComplete("a.bin");
        List<JSONObject> progress = events("onDownloadProgress");
        assertTrue(progress.size() > 1);
        JSONObject first = progress.get(0).getJSONObject("data");
        assertTrue(first.getInt("downloadSize") > 0);
        assertEquals(BODY.length, first.getInt("totalSize"));
        assertEquals(BODY.length, progress.get(progress.size() - 1).getJSONObject("data").getInt("downloadSize"));
        assertEquals("bytes=0-", ranges.get(0));
    }

    @Test
    public void pauseThenStartResumes() throws Exception {
        String url = url("b.bin");
        download("startDownload", url);
        await("onDownloadProgress", 1);
        // Pauses while the server holds the second half. After the gate opens, the worker must
        // park in WAITING with a partial size and no completion. Starting again resumes on the
        // same connection, so only one range is ever requested.
        download("pauseDownload", url);
        Thread worker = worker(url);
        gate.countDown();
        // Polls up to 100 times at 50 ms, five seconds in all.
        for (int i = 0; i < 100 && worker.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(50);
        }
        assertEquals(Thread.State.WAITING, worker.getState());
        int size = downloadSize(url);
        assertTrue(size > 0 && size < BODY.length);
        assertTrue(events("onDownloadComplete").isEmpty());
        download("startDownload", url);
        assertComplete("b.bin");
        assertEquals(1, ranges.size());
    }

    @Test
    public void stopThenStartResumesFromTheSavedRecordWithARange() throws Exception {
        String url = url("c.bin");
        download("startDownload", url);
        await("onDownloadProgress", 1);
        Thread worker = worker(url);
        // Stopping, unlike pausing, lets the worker end. After restartGame the saved size must
        // still be reported, and the new request's Range must start at that size.
        download("stopDownload", url);
        gate.countDown();
        worker.join(5000);
        int size = downloadSize(url);
        assertTrue(size > 0 && size < BODY.length);
        restartGame();
        jsReady();
        assertEquals(size, downloadSize(url));
        download("startDownload", url);
        assertComplete("c.bin");
        assertTrue(ranges.get(1), ranges.get(1).startsWith("bytes=" + size + "-"));
    }

    /**
     * Starts a download and waits until the worker has the first half and the gate holds the rest.
     */
    private static void awaitFirstHalf(String url) throws Exception {
        // Polls for up to five seconds and returns after that even if half the body has not
        // arrived.
        download("startDownload", url);
        for (int i = 0; i < 100 && downloadSize(url) < BODY.length / 2; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void stopThenStartAtOnceCountsEachByteOnce() throws Exception {
        String url = url("f.bin");
        awaitFirstHalf(url);
        Thread worker = worker(url);
        // Stop and start are sent back to back while the old worker is still blocked on the gate.
        // Waiting for the second range puts the new request in flight before both finish. The
        // final size must equal the body length, so no byte is counted by both workers.
        download("stopDownload", url);
        download("startDownload", url);
        for (int i = 0; i < 100 && ranges.size() < 2; i++) {
            Thread.sleep(50);
        }
        gate.countDown();
        worker.join(5000);
        assertComplete("f.bin");
        assertEquals(BODY.length, downloadSize(url));
    }

    @Test
    public void cancelDuringAReadKeepsTheReset() throws Exception {
        String url = url("g.bin");
        awaitFirstHalf(url);
        Thread worker = worker(url);
        // cancel is called directly while the read is blocked. Once the worker ends, the size must
        // be back to 0 and the target file must be gone.
        downloader(url).cancel();
        gate.countDown();
        worker.join(5000);
        assertEquals(0, downloadSize(url));
        assertFalse(downloader(url).getInfo().getTargetFile().exists());
    }

    @Test
    public void fullAnswerOrNoConnectionSendsDownloadError() throws Exception {
        gate.countDown();
        // A 200 reply to a range request must be reported as onDownloadError.
        status = 200;
        download("startDownload", url("d.bin"));
        await("onDownloadError", 1);
        int port;
        // Binds a free port and closes it at once, so connecting there fails. That error must
        // carry a non-empty message, and no download may complete.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        download("startDownload", "http://127.0.0.1:" + port + "/e.bin");
        assertFalse(await("onDownloadError", 2).get(1).getString("errorMsg").isEmpty());
        assertTrue(events("onDownloadComplete").isEmpty());
    }
}
