/*
 * The caller starts the album or camera activity, then passes the result to onResultAblumPic or
 * onResultPic, which read the whole image into memory. savePic decodes those bytes once per size
 * and writes two JPEGs with one shared name stem; any read or decode failure comes back as null.
 */
package com.quadalix.cn.pic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.talbenor.log.TeamLog;
import org.talbenor.logic.FileLogic;

/**
 * Picks a picture from the album or takes one with the camera (into FileLogic.PIC_FILE_TEMP),
 * then writes a small and a big copy to FileLogic.FILE_ROOT/pic and returns their paths.
 */
public class BitmapLogic {

	/** longest side of the thumbnail and of the big copy, in px */
	private static final int SMALL_SIDE = 240;
	private static final int BIG_SIDE = 1280;

	public void takePicture(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public void takePhoto(Activity activity, int requestCode) {
		File file = new File(FileLogic.PIC_FILE_TEMP);
		file.getParentFile().mkdirs();
		// A photo left from an earlier capture is removed, so onResultPic's isFile check finds a
		// file only when this capture wrote one.
		file.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full-size image to that file instead of
		// returning a thumbnail in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/** The album's pick: {small path, big path}, or null when it can't be read. */
	public String[] onResultAblumPic(Activity activity, Intent data, int quality) {
		Uri uri = data.getData();
		if (uri == null) {
			return null;
		}
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			return savePic(FileLogic.readAll(in), quality);
		} catch (IOException e) {
			TeamLog.showErrorLog("BitmapLogic", uri + ": " + e);
			return null;
		}
	}

	/** A photo written to path: {small path, big path}, or null when there is none. */
	public String[] onResultPic(Activity activity, String path, int quality) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			return savePic(FileLogic.readAll(new FileInputStream(file)), quality);
		} catch (IOException e) {
			TeamLog.showErrorLog("BitmapLogic", path + ": " + e);
			return null;
		}
	}

	private String[] savePic(byte[] bytes, int quality) throws IOException {
		File dir = new File(FileLogic.FILE_ROOT, "pic");
		dir.mkdirs();
		String name = "pic_" + System.currentTimeMillis();
		File small = new File(dir, name + "_s.jpg");
		File big = new File(dir, name + "_b.jpg");
		// The big copy is written only after the small one succeeds; either one failing makes the
		// whole result null.
		if (!writeScaled(bytes, SMALL_SIDE, quality, small) || !writeScaled(bytes, BIG_SIDE, quality, big)) {
			return null;
		}
		return new String[] { small.getPath(), big.getPath() };
	}

	private boolean writeScaled(byte[] bytes, int maxSide, int quality, File out) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		// A bounds-only decode of bytes that are not an image leaves width or height not positive.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return false;
		}
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Picks the largest power-of-two sample that keeps the longest side at or above maxSide: a
		// 4000 px side gives 2 (2000 px) for 1280 and 16 (250 px) for 240.
		while (side / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		if (bitmap == null) {
			return false;
		}
		side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Exact scale-down of the sampled bitmap with the ratio kept by integer math: 2000x1500 at
		// 1280 becomes 1280x960, and Math.max keeps a very thin side at 1 px.
		if (side > maxSide) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * maxSide / side),
					Math.max(1, bitmap.getHeight() * maxSide / side), true);
		}
		FileOutputStream fos = new FileOutputStream(out);
		// The stream is closed in finally even when compress throws; the return value is
		// compress's own success flag.
		try {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} finally {
			fos.close();
		}
	}
}
