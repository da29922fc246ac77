/*
 * Shows a read-only note field and up to three thumbnail pictures inside a parent layout. The
 * constructor inflates the row, appends it to the given layout and hides the three picture slots.
 * parserJsonValue fills the note text from JSON. setPic makes one slot visible per picture and
 * starts loading each thumbnail with this object as the loading listener. The imgList map sends
 * each finished bitmap back to its slot by URL. Tapping a slot opens the full gallery at that
 * picture's position.
 */
package com.quadalix.cn.apply.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.talbenor.logic.TextLogic;

class ViewInfoNote extends ViewParentInfo implements ImageLoadingListener{

    private Context context;
    private TextView item_text;
    private ImageView item_pic_1, item_pic_2, item_pic_3;
    private String uploadKey;

    /**
     * Maps each thumbnail URL to the slot showing it, so onLoadingComplete can route a bitmap by
     * URI alone; insertion order follows the fill order in setPic.
     */
    private LinkedHashMap<String, ImageView> imgList;

    /**
     * Runs all view setup at once: the row is added to item_layout before any field is set, so the
     * caller's layout holds it even if a later step throws.
     */
    public ViewInfoNote(Context context, String title, String hint, String hintColor,
                        String textColor, String uploadKey, LinearLayout item_layout) {

        this.context = context;

        View view = View.inflate(context, R.layout.apply_modelinfo_note, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        item_layout.addView(view, params);

        TextView item_title = (TextView) view.findViewById(R.id.item_title);

        item_title.setText(title);

        item_text = (TextView) view.findViewById(R.id.item_text);
        item_text.setHint(hint);
        // Color.parseColor throws IllegalArgumentException for a malformed string, so both colour
        // arguments must be valid colour strings such as "#999999".
        item_text.setHintTextColor(Color.parseColor(hintColor));
        item_text.setTextColor(Color.parseColor(textColor));

        item_pic_1 = (ImageView) view.findViewById(R.id.apply_pic_image_1);
        item_pic_2 = (ImageView) view.findViewById(R.id.apply_pic_image_2);
        item_pic_3 = (ImageView) view.findViewById(R.id.apply_pic_image_3);

        // INVISIBLE rather than GONE keeps each slot's space, so the row height stays the same
        // whether or not pictures arrive.
        item_pic_1.setVisibility(View.INVISIBLE);
        item_pic_2.setVisibility(View.INVISIBLE);
        item_pic_3.setVisibility(View.INVISIBLE);

        this.uploadKey = uploadKey;

        imgList = new LinkedHashMap<String, ImageView>();
    }

    @Override
    public void parserJsonValue(JSONObject object, TextLogic textLogic) throws JSONException {
        // isNull is true for a missing key and for an explicit JSON null; in both cases the field
        // keeps its hint and any earlier text.
        if(!object.isNull(uploadKey)){
            String str = textLogic.deCodeUrl(object.getString(uploadKey));
            item_text.setText(str);
        }

    }

    @Override
    public void setPic(ArrayList<ImageUrlItem> imageUrls) {
        // Slots past the picture count stay null; for example, two pictures leave index 2 null.
        String[] small_pic_urls = new String[3];

        // cases fall through so every slot up to the picture count is filled
        switch (imageUrls.size()) {
            case 3:
                small_pic_urls[2] = imageUrls.get(2).getSmall_pic_url();
                // A repeated URL overwrites the earlier map entry; because slots fill from 3 down
                // to 1, two equal URLs end up mapped to the lower slot only.
                imgList.put(small_pic_urls[2], item_pic_3);
                item_pic_3.setVisibility(View.VISIBLE);
            case 2:
                small_pic_urls[1] = imageUrls.get(1).getSmall_pic_url();
                imgList.put(small_pic_urls[1], item_pic_2);
                item_pic_2.setVisibility(View.VISIBLE);
            case 1:
                small_pic_urls[0] = imageUrls.get(0).getSmall_pic_url();
                imgList.put(small_pic_urls[0], item_pic_1);
                item_pic_1.setVisibility(View.VISIBLE);
                break;
        }

        // All three slots go to the loader, including ones whose URI is still null; each one's
        // bitmap arrives through this object's listener callbacks.
        displayImage(item_pic_3, small_pic_urls[2]);
        displayImage(item_pic_2, small_pic_urls[1]);
        displayImage(item_pic_1, small_pic_urls[0]);

        // One listener serves all three slots and keeps the whole URL list, so the gallery can
        // page through every picture, not only the one tapped.
        MyListener myListener = new MyListener(imageUrls);

        item_pic_1.setOnClickListener(myListener);
        item_pic_2.setOnClickListener(myListener);
        item_pic_3.setOnClickListener(myListener);

    }

    @Override
    public void onLoadingStarted(String imageUri) {

    }

    @Override
    public void onLoadingFailed(String imageUri) {

    }

    @Override
    public void onLoadingComplete(String imageUri, Bitmap loadedImage) {
        // Returns null for a URI that setPic never registered, and such a bitmap is dropped.
        ImageView imageView = imgList.get(imageUri);
        if(imageView != null){
            imageView.setImageBitmap(loadedImage);
        }
    }

    @Override
    public void onLoadingDefault(ImageView mImageView, Bitmap bitmap, int res) {
        if(bitmap != null){
            mImageView.setImageBitmap(bitmap);
        }else{
            mImageView.setImageResource(res);
        }
    }

    @Override
    public void onProgressUpdate(String imageUri, int current, int total) {

    }

    /**
     * The URI serves as the loader key, the tag and the single source, so a finished load can be
     * matched back through imgList.
     */
    private void displayImage(ImageView item_pic_image, String uri){

        DisplayImageData mImageData = new DisplayImageData.Builder().
                setKey(uri).setTag(uri).setPictureType(DisplayImageData.
                PictureType.PREVIEW).setUri(new String[]{uri}).build();

        // RGB_565 uses two bytes per pixel and has no alpha channel. One placeholder drawable
        // covers the stub, failure and empty-URI cases, and loaded images are cached on disk.
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.pic_down_default)
                .showImageForEmptyUri(R.drawable.pic_down_default)
                .showStubImage(R.drawable.pic_down_default)
                .cacheOnDisc(true).build();

        ImageLoader.getInstance().displayImage(mImageData, item_pic_image, mOptions, this);
    }


    /**
     * Turns a tap on a slot into a gallery launch that starts at the matching index.
     */
    private class MyListener implements View.OnClickListener {

        private ArrayList<ImageUrlItem> imageUrls;

        private MyListener(ArrayList<ImageUrlItem> replyImgs) {
            this.imageUrls = replyImgs;
        }

        @Override
        public void onClick(View v) {
            // Slot ids map to indices 0, 1 and 2, the same order setPic uses to fill them from the
            // list.
            switch (v.getId()){
                case R.id.apply_pic_image_1:
                    startActivity(imageUrls, 0);
                    break;
                case R.id.apply_pic_image_2:
                    startActivity(imageUrls, 1);
                    break;
                case R.id.apply_pic_image_3:
                    startActivity(imageUrls, 2);
                    break;
            }
        }

        /**
         * The list and start index travel to the gallery as a single Parcelable under the key
         * "picData".
         */
        private void startActivity(ArrayList<ImageUrlItem> imageUrls, int index) {
            Intent intent = new Intent(context, ShowBigGalleryActivity.class);
            PicData data =new PicData();
            data.setImageUrls(imageUrls);
            data.setIndex(index);
            Bundle mBundle=new Bundle();
            mBundle.putParcelable("picData",data);
            intent.putExtras(mBundle);
            context.startActivity(intent);
        }
    }

}
