/*
 * Fetches files by http url into a local audio folder and reports each result on the main thread
 * through a DownLoadCallBack, echoing the caller's String tag or int position. A url whose local
 * file already exists and is non-empty counts as done, with no request. The local name comes from
 * the url alone, so a caller can check for a file before asking.
 */
package com.quadalix.file;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.talbenor.log.TeamLog;
import org.talbenor.logic.FileLogic;

/**
 * Downloads voice files from the file server into FileLogic.FILE_ROOT/audio, one file a url.
 * The callback comes on the UI thread with the original url.
 */
public class LocSignDownFileLoader {

	/**
	 * The record screens pass a String tag (the row), the location-sign list an int position;
	 * each overrides the form it uses.
	 */
	public interface DownLoadCallBack {
		default void downLoadComplete(String tag, String url) {
		}

		default void downLoadComplete(int position, String url) {
		}

		void downLoadFailed(String url);
	}

	private static LocSignDownFileLoader instance;

	/**
	 * One worker thread runs downloads one at a time in the order asked, so a second request for a
	 * url finds the file the first one saved.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private LocSignDownFileLoader() {
	}

	public static synchronized LocSignDownFileLoader getInstance() {
		if (instance == null) {
			instance = new LocSignDownFileLoader();
		}
		return instance;
	}

	/** The local file of url (it may not be there yet). */
	public String getFilePath(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// The extension is kept only when the dot is within the last five characters: for rec.amr
		// the dot is at 3 of 7, 7 - 3 = 4, so .amr is kept, while a name with no dot gets no
		// extension.
		String ext = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
		// The name joins the url's hash in hex with the url's length, so two urls share a file
		// only if both values match.
		return FileLogic.FILE_ROOT + File.separator + "audio" + File.separator + Integer.toHexString(url.hashCode())
				+ "_" + url.length() + ext;
	}

	public boolean isFileExits(String url) {
		File file = new File(getFilePath(url));
		return file.isFile() && file.length() > 0;
	}

	public void execute(final String url, final DownLoadCallBack callBack, final String tag) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							callBack.downLoadComplete(tag, url);
						} else {
							callBack.downLoadFailed(url);
						}
					}
				});
			}
		});
	}

	public void execute(final String url, final DownLoadCallBack callBack, final int position) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							callBack.downLoadComplete(position, url);
						} else {
							callBack.downLoadFailed(url);
						}
					}
				});
			}
		});
	}

	private boolean download(String url) {
		if (isFileExits(url)) {
			return true;
		}
		File file = new File(getFilePath(url));
		// Bytes go to a .part file that is renamed only when complete and non-empty, so a cut
		// download never passes isFileExits.
		File temp = new File(file.getPath() + ".part");
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return temp.length() > 0 && temp.renameTo(file);
		} catch (IOException e) {
			TeamLog.showErrorLog("LocSignDownFileLoader", url + ": " + e);
			return false;
		} finally {
			// After a successful rename the .part path no longer exists, so this only removes what
			// a failed or empty download left behind.
			temp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
