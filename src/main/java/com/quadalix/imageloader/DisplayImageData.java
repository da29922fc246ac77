package com.quadalix.imageloader;

/**
 * What ImageLoader shows: key = cache key, tag = the ImageView's tag (echoed to the listener),
 * uri = the source (an http url or a local file path).
 */
public class DisplayImageData {

	public enum PictureType {
		/** a thumbnail in a list or grid */
		PREVIEW,
		/** the full picture (the big gallery) */
		ORIGINAL
	}

	private String key;
	private String tag;
	private String[] uri;
	private PictureType pictureType;

	private DisplayImageData(Builder builder) {
		key = builder.key;
		tag = builder.tag;
		uri = builder.uri;
		pictureType = builder.pictureType;
	}

	public PictureType getPictureType() {
		return pictureType;
	}

	public String getKey() {
		return key;
	}

	public String getTag() {
		return tag;
	}

	/** The first source, "" when there is none. */
	public String getUri() {
		if (uri == null || uri.length == 0 || uri[0] == null) {
			return "";
		}
		return uri[0].trim();
	}

	public static class Builder {
		private String key = "";
		private String tag = "";
		private String[] uri;
		private PictureType pictureType = PictureType.PREVIEW;

		public Builder setKey(String key) {
			this.key = key == null ? "" : key;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag == null ? "" : tag;
			return this;
		}

		public Builder setUri(String[] uri) {
			this.uri = uri;
			return this;
		}

		/** PREVIEW is scaled to the options' showWidth; ORIGINAL keeps the picture's own size. */
		public Builder setPictureType(PictureType pictureType) {
			this.pictureType = pictureType;
			return this;
		}

		public DisplayImageData build() {
			return new DisplayImageData(this);
		}
	}
}
