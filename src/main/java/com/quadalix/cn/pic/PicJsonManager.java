package com.quadalix.cn.pic;

import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.talbenor.logic.TextLogic;

/**
 * The pictures of a record as stored with it: the value of "pic_info_list",
 * [{"small_pic":enc,"big_pic":enc}], urls URL-encoded like every string of the protocol.
 */
public class PicJsonManager {

	public String getPicUrlJson(ArrayList<ImageUrlItem> imageUrls) {
		TextLogic textLogic = TextLogic.getIntent();
		JSONArray array = new JSONArray();
		try {
			for (ImageUrlItem item : imageUrls) {
				JSONObject object = new JSONObject();
				object.put("small_pic", textLogic.enCodeUrl(item.getSmall_pic_url()));
				object.put("big_pic", textLogic.enCodeUrl(item.getBig_pic_url()));
				array.put(object);
			}
		} catch (JSONException e) {
		}
		return array.toString();
	}
}
