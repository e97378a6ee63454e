/*
 * Serves a zipped book from a local HTTP server, runs BookFileDownloader.download() on the test
 * thread, and then drains the main looper so the Handler records every message it was sent. The
 * test then checks the book directory under external storage. The htm entry must be stored
 * encrypted with the key passed to the downloader and read back through ReadUtil once
 * Constants.ANDROID_ID holds that key. The other entries must match byte for byte, and the zip
 * must be gone from the save directory.
 */
package com.obdera.chinaacc.ebook.shelf.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdera.chinaacc.ebook.app.config.Constants;
import com.obdera.chinaacc.ebook.app.util.PathUtil;
import com.obdera.chinaacc.ebook.read.util.ReadUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookFileDownloaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a three-entry zip in memory whose paths match the files checked later; close()
	 * finishes the last entry and writes the zip directory, so it has to come before
	 * toByteArray().
	 */
	private static byte[] zip(String html, byte[] image) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		zos.putNextEntry(new ZipEntry("list.xml"));
		zos.write("<book/>".getBytes("UTF-8"));
		zos.putNextEntry(new ZipEntry("htm/1.htm"));
		zos.write(html.getBytes("UTF-8"));
		zos.putNextEntry(new ZipEntry("Images/a.png"));
		zos.write(image);
		zos.close();
		return bos.toByteArray();
	}

	/** 下载完zip后解压到图书目录，htm加密保存，阅读器用设备key读回；download()阻塞到完成，最后发8 */
	@Test
	public void downloadUnzipsBookAndEncryptsHtm() throws Exception {
		String html = "<html><body>第一章 总论</body></html>";
		byte[] image = { 1, 2, 3, 4, 5 };
		final byte[] data = zip(html, image);
		// Port 0 lets the system pick a free port, and the download URL is built from the bound
		// address afterwards.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/book/b9.zip", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					// The declared length equals the zip size, so the body is sent with a fixed
					// length instead of chunked.
					ex.sendResponseHeaders(200, data.length);
					OutputStream os = ex.getResponseBody();
					os.write(data);
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		server.start();
		final List<Integer> events = new ArrayList<Integer>();
		// Messages are queued on the main looper and recorded only when it is idled after
		// download() returns; each one must carry a Map whose bookid is b9.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				assertEquals("b9", ((Map<?, ?>) msg.obj).get("bookid"));
				events.add(msg.what);
			}
		};
		String key = "0123456789abcdef";
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/book/b9.zip";
		File saveDir = tmp.newFolder("download");
		try {
			// Arguments in order: book id, URL, save directory, zip file name, 4, handler,
			// context, key, and the DownloadService that keeps the download record.
			new BookFileDownloader("b9", url, saveDir.getAbsolutePath(), "b9.zip", 4, handler,
					RuntimeEnvironment.getApplication(), key,
					new DownloadService(RuntimeEnvironment.getApplication())).download();
		} finally {
			// Stopping in finally frees the port even when download() throws.
			server.stop(0);
		}
		// Runs the queued handler messages; before this call the events list is still empty.
		shadowOf(Looper.getMainLooper()).idle();

		// Only the final message (8) and the presence of a 6 are checked; the order of the other
		// messages is left open.
		assertEquals(Integer.valueOf(8), events.get(events.size() - 1));
		assertTrue(events.contains(6));
		File bookDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ PathUtil.getPathBook() + File.separator + "b9");
		File htm = new File(bookDir, "htm/1.htm");
		// The raw file bytes must differ from the source HTML, which shows the htm entry was not
		// stored as plain text.
		assertNotEquals(html, new String(Files.readAllBytes(htm.toPath()), "UTF-8"));
		// Sets the static key to the downloader's key so that readHTML decrypts with it.
		Constants.ANDROID_ID = key;
		assertEquals(html, ReadUtil.readHTML(htm.getAbsolutePath(), true));
		assertEquals("<book/>", new String(Files.readAllBytes(new File(bookDir, "list.xml").toPath()), "UTF-8"));
		assertArrayEquals(image, Files.readAllBytes(new File(bookDir, "Images/a.png").toPath()));
		assertFalse(new File(saveDir, "b9.zip").exists());
	}
}
