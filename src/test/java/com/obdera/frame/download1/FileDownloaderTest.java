/*
 * Tests FileDownloader against a local HttpServer that answers Range requests. An anonymous
 * subclass with no-op hooks downloads a random file with four threads, and the saved file must
 * match the source byte for byte.
 */
package com.obdera.frame.download1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 多线程分段下载，download()阻塞到文件下载完整 */
	@Test
	public void downloadBlocksUntilFileIsComplete() throws Exception {
		// 300 × 1024 + 7 = 307207 bytes, a size that does not split evenly across four threads.
		// Seed 1 makes the bytes the same on every run.
		final byte[] data = new byte[300 * 1024 + 7];
		new Random(1).nextBytes(data);
		// Port 0 lets the system choose a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/book.zip", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String range = ex.getRequestHeaders().getFirst("Range");
				int from = 0, to = data.length - 1;
				if (range != null) {
					// Parses "bytes=from-to". For example, bytes 0-1023 sends those 1024 bytes
					// with status 206 and a Content-Range that names the full length.
					String[] r = range.substring("bytes=".length()).split("-");
					from = Integer.parseInt(r[0]);
					to = Integer.parseInt(r[1]);
					ex.getResponseHeaders().add("Content-Range",
							"bytes " + from + "-" + to + "/" + data.length);
				}
				// Without a Range header, the whole file goes back with status 200.
				ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
				OutputStream os = ex.getResponseBody();
				os.write(data, from, to - from + 1);
				os.close();
			}
		});
		server.start();
		try {
			FileDownloader d = new FileDownloader() {
				@Override
				public void saveLengthAndUpdate() {
				}

				@Override
				public void doBusinessAndUpdatePercent() {
				}
			};
			d.downloadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/book.zip";
			d.saveDir = tmp.getRoot().getAbsolutePath();
			d.filename = "book.zip";
			d.threadNum = 4;
			d.download();

			assertEquals(data.length, d.getFileSize());
			assertArrayEquals(data, Files.readAllBytes(new File(tmp.getRoot(), "book.zip").toPath()));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
