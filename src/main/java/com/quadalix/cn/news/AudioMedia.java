package com.quadalix.cn.news;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.quadalix.R;
import com.quadalix.file.LocSignDownFileLoader;

import org.talbenor.log.TeamLog;
import org.talbenor.log.TeamToast;

/**
 * Plays a voice file that LocSignDownFileLoader has downloaded, one at a time. While it plays,
 * the row's voice image (found under root by the tag getListTag(url, tag)) shows the playing
 * animation. Starting the one that plays stops it.
 */
public class AudioMedia {

	private Activity activity;
	private View root;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnErrorListener errorListener;

	private MediaPlayer player;
	private String playingTag;
	private ImageView playingImage;
	private Drawable playingImageOld;

	public AudioMedia(Activity activity, View root, MediaPlayer.OnCompletionListener completionListener) {
		this(activity, root, completionListener, null);
	}

	public AudioMedia(Activity activity, View root, MediaPlayer.OnCompletionListener completionListener,
			MediaPlayer.OnErrorListener errorListener) {
		this.activity = activity;
		this.root = root;
		this.completionListener = completionListener;
		this.errorListener = errorListener;
	}

	/** The tag of the voice image of a row: the adapters set it, the player finds it. */
	public static String getListTag(String url, String tag) {
		return "audio" + url + tag;
	}

	public void startPlayer(String url, int position) {
		startPlayer(url, "" + position);
	}

	public void startPlayer(String url, String tag) {
		String listTag = getListTag(url, tag);
		boolean same = player != null && listTag.equals(playingTag);
		stopPlayer();
		if (same) {
			return;
		}
		final MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(LocSignDownFileLoader.getInstance().getFilePath(url));
			mp.prepare();
		} catch (Exception e) {
			TeamLog.showErrorLog("AudioMedia", url + ": " + e);
			mp.release();
			TeamToast.getToast(activity).showToast(R.string.audio_play_failed);
			return;
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer m) {
				stopPlayer();
				if (completionListener != null) {
					completionListener.onCompletion(m);
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer m, int what, int extra) {
				stopPlayer();
				return errorListener != null && errorListener.onError(m, what, extra);
			}
		});
		player = mp;
		playingTag = listTag;
		mp.start();
		startAnimation();
	}

	private void startAnimation() {
		View view = root != null ? root.findViewWithTag(playingTag) : null;
		if (view instanceof ImageView) {
			playingImage = (ImageView) view;
			playingImageOld = playingImage.getDrawable();
			playingImage.setImageResource(R.drawable.audio_play_anim);
			((AnimationDrawable) playingImage.getDrawable()).start();
		}
	}

	public void stopPlayer() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
			}
			player.release();
			player = null;
		}
		playingTag = null;
		if (playingImage != null) {
			playingImage.setImageDrawable(playingImageOld);
			playingImage = null;
			playingImageOld = null;
		}
	}

	public void onDestroy() {
		stopPlayer();
	}

	/** An animation started before the window had focus does not run; start it again. */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && playingImage != null && playingImage.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) playingImage.getDrawable()).start();
		}
	}
}
