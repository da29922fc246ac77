/*
 * Handles image picking, preview and upload for an application form around an imageUrls list that
 * the caller owns and edits in place. onClickPicItem either opens the large gallery for an
 * existing entry or starts a pick, depending on picSelectedType. The host activity must forward
 * onActivityResult, which changes the list and asks the caller to refresh its UI. startUploadPic
 * passes the list to the upload logic, whose callbacks drive a progress dialog and end in
 * onPicUploadComplete.
 */
package com.quadalix.cn.apply.pic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadalix.R;
import com.quadalix.cn.pic.BitmapLogic;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.dialog.RoundProgressDialog;
import com.quadalix.file.OnUpFileListener;
import com.quadalix.file.UpFileLogic;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.menu.Bitmap_Menu;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.FileLogic;
import org.talbenor.system.AndroidSystem;

public class ApplyPicUpload {
	
	private Bitmap_Menu picSelectedMenu;
	private UpFileLogic mUpFileLogic;
	private RoundProgressDialog mDialog;
	private Activity activity;
	private ArrayList<ImageUrlItem> imageUrls;
	private View mainView;
	private ApplyPicInterface picInterface;
	
	/**
	 * Selection modes: 1 opens a menu offering album or camera, 2 goes straight to the album, 3
	 * straight to the camera.
	 */
	public static int Pic_Selected_Type_All = 1;
	public static int Pic_Selected_Type_Picture = 2;
	public static int Pic_Selected_Type_TakePhoto = 3;
	
	private int picSelectedType;
	
	private MyListener listener;
	private BitmapLogic mBitLogic;
	
	public interface ApplyPicInterface{
		public void onUpdatePicShowUI();
		public void onPicUploadComplete();
	}
	
	public ApplyPicUpload(Activity activity, View mainView, ArrayList<ImageUrlItem> imageUrls,
			ApplyPicInterface picInterface){
		this(activity, mainView, Pic_Selected_Type_All, imageUrls, picInterface);
	}
	
	public ApplyPicUpload(Activity activity, View mainView, int picSelectedType,
			ArrayList<ImageUrlItem> imageUrls, ApplyPicInterface picInterface){
		this.activity = activity;
		this.mainView = mainView;
		this.imageUrls = imageUrls;
		this.picInterface = picInterface;
		this.picSelectedType = picSelectedType;
		listener = new MyListener();
		picSelectedMenu = new Bitmap_Menu(activity, mainView, listener);
		mUpFileLogic = new UpFileLogic((TeamApplication) activity.getApplication());
		mDialog = new RoundProgressDialog(activity, listener);
		mBitLogic = new BitmapLogic();
	}
	
	public void startUploadPic(){
		mUpFileLogic.onStartUp(imageUrls, listener);
	}
	
	public void cancelDialog(){
		mDialog.cancelDialog();
	}
	
	public void onClickPicItem(int index){
		
		// An index at or past the list size is the add tile, which the picture adapter places
		// after the images.
		if (imageUrls.size() > index) {
			Intent intent = new Intent(activity, ShowBigGalleryActivity.class);
			PicData data = new PicData();
			data.setImageUrls(imageUrls);
			data.setIndex(index);
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("picData", data);
			intent.putExtra("add", true);
			intent.putExtras(mBundle);
			// The gallery's answer is recognised in onActivityResult by resultCode 1003, not by
			// this request code.
			activity.startActivityForResult(intent, 1);
		} else {
			// The keyboard is hidden first so it does not stay over the menu or the picker.
			AndroidSystem.getIntent().onHideInputKeyboard(activity, mainView);
			if (picSelectedType == Pic_Selected_Type_All) {
				picSelectedMenu.showMenu("");
			} else if (picSelectedType == Pic_Selected_Type_Picture) {
				mBitLogic.takePicture(activity, 20001);
			} else if (picSelectedType == Pic_Selected_Type_TakePhoto) {
				mBitLogic.takePhoto(activity, 20002);
			}
		}
	}
	
	class MyListener implements Bitmap_Menu.OnMenuItemClickListener, OnUpFileListener, RoundProgressDialog.CancelListener {

		@Override
		public void onMenuItemClick(String tag, int index) {
			// Menu index 0 is the album and 1 is the camera. They use the same request codes as
			// the direct modes, so onActivityResult handles both paths alike.
			if (index == 0) {
				mBitLogic.takePicture(activity, 20001);
			} else if (index == 1) {
				mBitLogic.takePhoto(activity, 20002);
			}
		}

		@Override
		public void onStarted() {
			// The dialog opens labelled for picture 1; onProgress later relabels it with index +
			// 1, since its index counts from zero.
			mDialog.showDialog("", activity.getString(R.string.upload_pic_num, 1));
		}

		@Override
		public void onFailed() {
			mDialog.cancelDialog();
			TeamToast.getToast(activity).showToast(R.string.upload_ret_failed);
		}

		@Override
		public void onComplete() {
			// The dialog stays open with the submitting text until cancelDialog is called.
			mDialog.onShowDialog(activity.getString(R.string.submit_text_doing));
			if(picInterface != null){
				picInterface.onPicUploadComplete();
			}
		}

		@Override
		public void onProgress(int index, int offset, long len) {
			mDialog.onSetProgress(offset, activity.getString(R.string.upload_pic_num, index + 1));
		}

		@Override
		public void onCancel(String tag) {
			cancelDialog();
		}

	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// This check comes before the request-code checks. The returned list replaces the contents
		// of the same list object, so an adapter sharing it sees the change.
		if (resultCode == 1003) {
			if (data != null) {
				PicData mPicData = (PicData) data.getParcelableExtra("picData");
				imageUrls.clear();
				imageUrls.addAll(mPicData.getImageUrls());
				if(picInterface != null){
					picInterface.onUpdatePicShowUI();
				}
			}
		} else if (requestCode == 20001) {//相册选择图片
			if (data != null) {
				String[] name = mBitLogic.onResultAblumPic(activity, data, 100);
				// name[0] is the small picture and name[1] the big one; a null or shorter result
				// adds nothing.
				if (name != null && name.length >= 2) {
					ImageUrlItem mItem = new ImageUrlItem();
					mItem.setSmall_pic_url(name[0]);
					mItem.setBig_pic_url(name[1]);
					imageUrls.add(mItem);
					if(picInterface != null){
						picInterface.onUpdatePicShowUI();
					}
				}
			}
		} else if (requestCode == 20002) {//拍照
			// The camera result is read from the fixed temp file rather than from the intent, so
			// only cancellation is checked here.
			if (resultCode != Activity.RESULT_CANCELED) {
				String[] name = mBitLogic.onResultPic(activity, FileLogic.PIC_FILE_TEMP, 100);
				if (name != null && name.length >= 2) {
					ImageUrlItem mItem = new ImageUrlItem();
					mItem.setSmall_pic_url(name[0]);
					mItem.setBig_pic_url(name[1]);
					imageUrls.add(mItem);
					if(picInterface != null){
						picInterface.onUpdatePicShowUI();
					}
				}
			}
		}
	}

}
