package org.talbenor.logic;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Text fields travel URL-encoded (UTF-8) to and from the server.
 */
public class TextLogic {

	private static TextLogic mTextLogic;

	public static synchronized TextLogic getIntent() {
		if (mTextLogic == null) {
			mTextLogic = new TextLogic();
		}
		return mTextLogic;
	}

	public String enCodeUrl(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public String deCodeUrl(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/** Money as an edit text: at most two decimals, no trailing zeros, no grouping. */
	public String enCodeMoney(double money) {
		BigDecimal value = new BigDecimal(Double.toString(money)).setScale(2, BigDecimal.ROUND_HALF_UP);
		value = value.stripTrailingZeros();
		if (value.scale() < 0) {
			value = value.setScale(0);
		}
		return value.toPlainString();
	}
}
