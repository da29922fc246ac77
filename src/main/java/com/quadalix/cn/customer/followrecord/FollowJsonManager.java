/*
 * Builds request packets for two follow-up queries and parses their JSON replies into the data
 * managers the caller passes in. Each get method puts its query fields into a JSON object and
 * passes it to ClientAPI.onCreatePacket with command 340 or 341. It returns the packet bytes, or
 * null if creation fails or throws. Each paser method applies a reply only when the reply's time
 * range, and for 341 its key words, equal what the manager holds, so replies to an older query
 * change nothing. Both paser methods still return the reply's header values so the caller can tell
 * which query was answered. Any exception during parsing is swallowed, and whatever was filled so
 * far is returned.
 */
package com.quadalix.cn.customer.followrecord;

import android.content.Context;
import android.text.TextUtils;

import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.imageloader.ImageUrlItem;
import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.logic.TextLogic;

public class FollowJsonManager {

	/**
	 * Taken from the application object and used only to build outgoing packets.
	 */
	private ClientAPI mClientAPI;

	private TeamApplication ta;

	/**
	 * URL-encodes the outgoing key words and decodes every string read from a reply.
	 */
	private TextLogic logic;

	/**
	 * The context's application object must be a TeamApplication, or the cast throws
	 * ClassCastException.
	 */
	public FollowJsonManager(Context context) {
		this.ta = (TeamApplication) context.getApplicationContext();
		this.mClientAPI = ta.getClientAPI();
		this.logic = new TextLogic();
	}


	/**
	 * Command 340 asks for progress counts over start_time..end_time; null means no packet could
	 * be built.
	 */
	public byte[] getJsonGetProgressCountInfoList(long start_time, long end_time) {

		try {
			JSONObject person = new JSONObject();

			person.put("start_time", start_time);
			person.put("end_time", end_time);

			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();

			if (mClientAPI.onCreatePacket(outData, 340, person.toString())) {

				return outData.GetByteBufferBytes();

			}

		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * Returns long[3]: [0] is is_finish_pkt and [1], [2] are the reply's start and end times; each
	 * stays 0 when its key is absent. If the manager holds 100..200 and the reply says 100..300,
	 * nothing is added to the manager, but ret still reports 100..300.
	 */
	public long[] paserJsonGetProgressCountInfoList(String json, FollowDataManager dataManager) {

		long[] ret = new long[3];

		try {

			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();

			if (!person.isNull("is_first_pkt")) {

				int is_first_pkt = person.getInt("is_first_pkt");

				// The first packet for the held range clears the manager so data from an earlier
				// reply is not merged in.
				if ( 1 == is_first_pkt && !person.isNull("start_time") && !person.isNull("end_time")
						&& dataManager.getStart_time() == person.getLong("start_time")
						&& dataManager.getEnd_time() == person.getLong("end_time") ) {
					dataManager.clearData();
				}
			}

			if (!person.isNull("is_finish_pkt")) {

				ret[0] = person.getInt("is_finish_pkt");

			}

			if (!person.isNull("start_time") && !person.isNull("end_time")) {

				ret[1] = person.getLong("start_time");

				ret[2] = person.getLong("end_time");

				if ( dataManager.getStart_time() == ret[1] && dataManager.getEnd_time() == ret[2]) {

					if(!person.isNull("progress_info_list")){

						JSONArray jsonArray = person.getJSONArray("progress_info_list");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject root = jsonArray.getJSONObject(i);

							if (!root.isNull("type")) {
								int type = root.getInt("type");
								if (!root.isNull("visit_info_list")) {
									JSONArray vArray = root.getJSONArray("visit_info_list");

									for (int j = 0; j < vArray.length(); j++) {
										JSONObject object = vArray.getJSONObject(j);

										// Entries missing user_id, times or relate are skipped,
										// and each kept entry is filed under its group's type.
										if (!object.isNull("user_id") && !object.isNull("times") && !object.isNull("relate")) {

											int user_id = object.getInt("user_id");
											int times = object.getInt("times");
											int relate = object.getInt("relate");

											FollowData fData = new FollowData();
											fData.setUserId(user_id);
											fData.setRelate(relate);
											fData.setTimes(times);

											dataManager.addData(type, fData);
										}

									}
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {

		}

		// After a parse error the partly filled array is returned; a reply that is not a JSON
		// object yields {0, 0, 0}.
		return ret;
	}
	
	/**
	 * Command 341 is a paged filter query: start_idx and get_num select the page, key_words is
	 * URL-encoded before sending, and key_type is sent under "type".
	 */
	public byte[] getJsonGetFilterProgressInfoList(long start_time,
			long end_time, String key_words, int start_idx, int get_num, int key_id, int key_type) {

		try {
			JSONObject person = new JSONObject();

			person.put("start_time", start_time);
			person.put("end_time", end_time);
			person.put("key_words", logic.enCodeUrl(key_words));
			person.put("start_idx", start_idx);
			person.put("get_num", get_num);
			person.put("key_id", key_id);
			person.put("type", key_type);

			OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();			

			if (mClientAPI.onCreatePacket(outData, 341, person.toString())) {

				return outData.GetByteBufferBytes();

			}

		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * Returns a map with at most one entry: the decoded key words mapped to long[6], where [0] is
	 * is_finish_pkt, [1] and [2] are the times, [3] is key_id, [4] is type and [5] is an
	 * end-of-list flag. The map is empty if the header fields are missing or parsing fails early.
	 * proIdList keeps log ids in reply order without duplicates.
	 */
	public LinkedHashMap<String, long[]> paserJsonGetFilterProgressInfoList(
			String json, ArrayList<Integer> proIdList, FollowInfoListDataManager dataManager) {

		LinkedHashMap<String, long[]> map = new LinkedHashMap<String, long[]> ();

		try {

			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();

			if (!person.isNull("start_idx")) {

				int start_idx = person.getInt("start_idx");
				
				// start_idx 0 for the held query marks a fresh query, so the ordered id list
				// restarts. Later pages append.
				if( 0 == start_idx && !person.isNull("start_time") && !person.isNull("end_time")
						&& !person.isNull("key_words") && !person.isNull("key_id") && !person.isNull("type")
						&& dataManager.getStart_time() == person.getLong("start_time")
						&& dataManager.getEnd_time() == person.getLong("end_time")
						&& dataManager.getKey_words().equals(logic.deCodeUrl(person.getString("key_words"))) ){
					proIdList.clear();
				}
			}
			
			// Defaults to 0 when absent, and then the end-of-list flag can never be set.
			int get_num = 0;

			if (!person.isNull("get_num")) {

				get_num = person.getInt("get_num");

			}

			long[] ret = new long[6];

			if (!person.isNull("is_finish_pkt")) {

				ret[0] = person.getInt("is_finish_pkt");

			}

			if (!person.isNull("start_time") && !person.isNull("end_time") && !person.isNull("key_words") 
					&& !person.isNull("key_id") && !person.isNull("type")) {

				ret[1] = person.getLong("start_time");

				ret[2] = person.getLong("end_time");
				
				ret[3] = person.getInt("key_id");
				
				ret[4] = person.getInt("type");

				String key_words = logic.deCodeUrl(person.getString("key_words"));
				
				// The entry is stored before the match check, so the caller gets the header even
				// for a reply to an older query.
				map.put(key_words, ret);

				if ( dataManager.getStart_time() == ret[1] && dataManager.getEnd_time() == ret[2]
						&& dataManager.getKey_words().equals(key_words) ) {

					if(!person.isNull("progress_info_list")){

						JSONArray array = person.getJSONArray("progress_info_list");
						
						// Example: with get_num 20 and 12 items, ret[5] becomes 1 because a short
						// page marks the last page; exactly 20 items leaves it 0.
						if (array.length() < get_num) {

							ret[5] = 1;

						}

						for (int i = 0; i < array.length(); i++) {

							JSONObject itemObject = array.getJSONObject(i);

							if (!itemObject.isNull("log_id")) {
								
								int log_id = itemObject.getInt("log_id");

								// log_id is boxed to Integer, so contains compares by value with a
								// linear scan of the list for each item.
								if(!proIdList.contains(log_id)){
									proIdList.add(log_id);
								}

								// Fields are written into the object the manager returns for this
								// log_id, and each optional field below is overwritten only when
								// its key is present, so absent keys keep earlier values.
								CustomerProgressData mItem = dataManager.getCustomerProgressData(log_id);

								mItem.setProId(log_id);
								
								mItem.setIsRead(1);

								mItem.setIsGetDetail(1);

								if (!itemObject.isNull("creator")) {

									int creator = itemObject.getInt("creator");

									mItem.setProSubmitterId(creator);
								}

								if (!itemObject.isNull("creator_name")) {

									String creator_name = logic
											.deCodeUrl(itemObject.getString("creator_name"));

									mItem.setProSubmitterName(creator_name);
								}

								if (!itemObject.isNull("creator_head")) {

									String creator_head = logic
											.deCodeUrl(itemObject.getString("creator_head"));

									mItem.setProSubmitterHead(creator_head);
								}

								if (!itemObject.isNull("content")) {

									String content = logic
											.deCodeUrl(itemObject.getString("content"));

									mItem.setProContent(content);
								}

								if (!itemObject.isNull("longitude")) {

									String longitude = logic
											.deCodeUrl(itemObject.getString("longitude"));

									mItem.setProLongitude(longitude);
								}

								if (!itemObject.isNull("latitude")) {

									String latitude = logic
											.deCodeUrl(itemObject.getString("latitude"));

									mItem.setProLatitude(latitude);
								}

								if (!itemObject.isNull("detailed_address")) {

									String detailed_address = logic
											.deCodeUrl(itemObject.getString("detailed_address"));

									mItem.setProLocationStr(detailed_address);
								}
								
								// Audio is set only when both the URL and the length are present;
								// the message type becomes 1 only for a non-empty URL and a
								// positive length, otherwise it keeps its previous value.
								if (!itemObject.isNull("voice_url") 
										&& !itemObject.isNull("vseconds")) {

									String voice_url = logic
											.deCodeUrl(itemObject.getString("voice_url"));
									
									int timelen = itemObject.getInt("vseconds");

									mItem.setProAudioPath(voice_url);
									
									mItem.setProAudioTimeLen(timelen);
									
									if (!TextUtils.isEmpty(voice_url) && timelen > 0) {

										mItem.setProMsgType(1);

									}
								}

								if (!itemObject.isNull("create_time")) {

									int create_time = itemObject.getInt("create_time");

									mItem.setProCreateTime(create_time);
								}
								
								// Cleared for every item, even when pic_info_list is absent, so
								// the pictures reflect only this reply.
								mItem.clearProImgUrls();

								if(!itemObject.isNull("pic_info_list")){

									JSONArray picArray = itemObject.getJSONArray("pic_info_list");

									for (int j = 0; j < picArray.length(); ++j) {

										JSONObject picObject = picArray
												.getJSONObject(j);

										ImageUrlItem iui = new ImageUrlItem();

										if( !picObject.isNull("small_pic")){

											String samllPic =logic.deCodeUrl(
													picObject.getString("small_pic"));

											iui.setSmall_pic_url(samllPic);
										}

										if( !picObject.isNull("big_pic")){

											String bigPic = logic.deCodeUrl(
													picObject.getString("big_pic"));

											iui.setBig_pic_url(bigPic);
										}

										mItem.addProImgUrls(iui);
									}
								}
							}
						}
						
						// This returns the same map as the end of the method, now with its items
						// applied.
						return map;
					}
				}
			}

		} catch (Exception e) {

		}
		
		return map;
	}
}
