/*
 * Tests UpFileLogic against the StubServer's HTTP file service, whose URL setUp stores as the
 * user's file server. The Listener records each callback into events as a comma-joined string, and
 * waitFor polls that string while idling the main looper so callbacks posted to the main thread
 * run. One test uploads two local files next to an item already on the server and checks the
 * resulting URLs and their content. The other stops the server first and expects a failure with
 * the local path left in place.
 */
package com.quadalix.file;

import android.os.Looper;

import com.quadalix.imageloader.ImageUrlItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.talbenor.data.TeamApplication;

import stubserver.StubServer;

import static org.junit.Assert.*;

/**
 * Picture upload against the stand-in's HTTP side: local paths become the server's urls in the
 * same items, pictures already on the server are left alone, and a failed upload reaches the
 * listener.
 */
@RunWith(RobolectricTestRunner.class)
public class UpFileLogicTest {

	private StubServer server;
	private TeamApplication app;
	/**
	 * Shared by the Listener and waitFor; each callback appends a comma-separated event, e.g.
	 * started,progress0:100,complete.
	 */
	private final StringBuilder events = new StringBuilder();

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		app = (TeamApplication) RuntimeEnvironment.getApplication();
		app.getUserInfo().setFile_server_url(server.getFileServerUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void uploadReplacesLocalPathsWithServerUrls() throws Exception {
		File small = write("a_s.jpg", "small picture");
		File big = write("a_b.jpg", "big picture");
		ArrayList<ImageUrlItem> items = new ArrayList<ImageUrlItem>();
		items.add(item(small.getPath(), big.getPath()));
		// putFile returns server URLs, so this item stands for pictures already uploaded and must
		// come back unchanged.
		ImageUrlItem onServer = item(server.putFile("old_s.jpg", new byte[] { 1 }), server.putFile("old_b.jpg", new byte[] { 2 }));
		String oldSmall = onServer.getSmall_pic_url();
		items.add(onServer);

		new UpFileLogic(app).onStartUp(items, new Listener());
		waitFor("complete");

		// The regex strips every progress entry, so e.g. started,progress0:100,complete becomes
		// started,complete, which also fixes the order.
		assertEquals("started,complete", events.toString().replaceAll(",progress[^,]*", ""));
		// Fetching the new URL must return the exact bytes written to the local file.
		assertEquals("small picture", get(items.get(0).getSmall_pic_url()));
		assertEquals("big picture", get(items.get(0).getBig_pic_url()));
		assertEquals(oldSmall, items.get(1).getSmall_pic_url());
		// At least one progress callback must report index 0 with offset 100.
		assertTrue(events.toString().contains("progress0:100"));
	}

	@Test
	public void failedUploadReportsAndKeepsLocalPath() throws Exception {
		File small = write("b_s.jpg", "s");
		ArrayList<ImageUrlItem> items = new ArrayList<ImageUrlItem>();
		items.add(item(small.getPath(), small.getPath()));
		// Stopping the server before the upload makes the connection fail.
		server.stop();

		new UpFileLogic(app).onStartUp(items, new Listener());
		waitFor("failed");

		assertFalse(events.toString().contains("complete"));
		// On failure the item keeps its local path instead of a server URL.
		assertEquals(small.getPath(), items.get(0).getSmall_pic_url());
	}

	private void waitFor(String event) throws InterruptedException {
		// At most 250 rounds of 20 ms, about 5 s; nothing is asserted here, so a missing event
		// shows up in the test's own asserts.
		for (int i = 0; i < 250 && !events.toString().contains(event); i++) {
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static ImageUrlItem item(String small, String big) {
		ImageUrlItem item = new ImageUrlItem();
		item.setSmall_pic_url(small);
		item.setBig_pic_url(big);
		return item;
	}

	private File write(String name, String text) throws Exception {
		File file = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	private static String get(String url) throws Exception {
		// The URL must point at the local server before it is opened.
		assertTrue(url, url.startsWith("http://127.0.0.1:"));
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private class Listener implements OnUpFileListener {
		@Override
		public void onStarted() {
			events.append("started");
		}

		@Override
		public void onFailed() {
			events.append(",failed");
		}

		@Override
		public void onComplete() {
			events.append(",complete");
		}

		@Override
		public void onProgress(int index, int offset, long len) {
			events.append(",progress").append(index).append(':').append(offset);
		}
	}
}
