/*
 * Replaces local picture paths in a list of ImageUrlItems with the urls an http upload returns,
 * one item after another on a new background thread. For each item, the small and the big picture
 * are read whole into memory and sent, and the returned urls are written back on the main thread.
 * Progress, failure and completion are posted there too, in the order they happen. The first
 * IOException stops the run with onFailed and leaves that item and every later one with its local
 * paths.
 */
package com.quadalix.file;

import android.os.Handler;
import android.os.Looper;

import com.quadalix.imageloader.ImageUrlItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamLog;
import org.talbenor.logic.FileLogic;
import org.talbenor.logic.TextLogic;

/**
 * Uploads the local pictures of a list to the file server (the address the login reply gives:
 * POST <file_server_url>upload?name=NAME with the bytes; the answer is the file's url) and puts
 * the returned urls in place of the local paths in the same ImageUrlItems. Pictures that
 * already hold server urls are skipped.
 */
public class UpFileLogic {

	private TeamApplication mApplication;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpFileLogic(TeamApplication application) {
		mApplication = application;
	}

	public void onStartUp(final ArrayList<ImageUrlItem> items, final OnUpFileListener listener) {
		// An empty list completes at once on the calling thread, without onStarted.
		if (items.isEmpty()) {
			listener.onComplete();
			return;
		}
		listener.onStarted();
		// The server address is read once here, so every item in a run goes to the same server.
		final String serverUrl = mApplication.getUserInfo().getFile_server_url();
		// The worker walks this copy, so adding items to or removing them from the caller's list
		// does not change the run.
		final ArrayList<ImageUrlItem> list = new ArrayList<ImageUrlItem>(items);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < list.size(); i++) {
					final ImageUrlItem item = list.get(i);
					final int index = i;
					try {
						String small = item.getSmall_pic_url();
						String big = item.getBig_pic_url();
						byte[] smallBytes = isLocal(small) ? FileLogic.readAll(new FileInputStream(small)) : null;
						byte[] bigBytes = isLocal(big) ? FileLogic.readAll(new FileInputStream(big)) : null;
						final long len = (smallBytes != null ? smallBytes.length : 0) + (bigBytes != null ? bigBytes.length : 0);
						post(listener, index, 0, len);
						final String smallUrl = smallBytes != null ? upload(serverUrl, small, smallBytes) : small;
						// The percent of the item done after its small picture: for 20,000 small
						// and 80,000 big bytes, len is 100,000 and this posts 20,000 * 100 /
						// 100,000 = 20.
						post(listener, index, smallBytes != null && len > 0 ? (int) (smallBytes.length * 100 / len) : 0, len);
						final String bigUrl = bigBytes != null ? upload(serverUrl, big, bigBytes) : big;
						post(listener, index, 100, len);
						// The urls change on the main thread; these posts come before the final
						// onComplete post, so the listener sees every item already updated.
						handler.post(new Runnable() {
							@Override
							public void run() {
								item.setSmall_pic_url(smallUrl);
								item.setBig_pic_url(bigUrl);
							}
						});
					} catch (IOException e) {
						TeamLog.showErrorLog("UpFileLogic", e.toString());
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onFailed();
							}
						});
						return;
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete();
					}
				});
			}
		}).start();
	}

	private void post(final OnUpFileListener listener, final int index, final int offset, final long len) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onProgress(index, offset, len);
			}
		});
	}

	private static boolean isLocal(String path) {
		// Null values, empty values and http or https urls are left as they are and not uploaded.
		return path != null && path.length() > 0 && !path.startsWith("http://") && !path.startsWith("https://");
	}

	/** Sends one file; returns the url the server answers. */
	private static String upload(String serverUrl, String path, byte[] bytes) throws IOException {
		String name = TextLogic.getIntent().enCodeUrl(new File(path).getName());
		// serverUrl is joined as it is, so it must already end where upload can follow it.
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "upload?name=" + name).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload " + path + ": http " + conn.getResponseCode());
			}
			String url = new String(FileLogic.readAll(conn.getInputStream()), "UTF-8").trim();
			if (url.length() == 0) {
				throw new IOException("upload " + path + ": no url");
			}
			return url;
		} finally {
			conn.disconnect();
		}
	}
}
