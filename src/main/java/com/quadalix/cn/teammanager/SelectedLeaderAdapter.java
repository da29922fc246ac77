/*
 * Lists the staff of the department held by SelectedLeaderLogic and marks the row whose user id
 * equals the logic's current StaffId. The row count and each row's staff id come from the
 * DepartItem. Each id is resolved to a StaffItem through the application's department data.
 * Avatars load asynchronously through ImageLoader, keyed and tagged by URL. The completion
 * callback looks the target view up by that tag in the ListView.
 */
package com.quadalix.cn.teammanager;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;

import org.talbenor.data.TeamApplication;

class SelectedLeaderAdapter extends BaseAdapter {

    private SelectedLeaderActivity mLeader;
    private TeamApplication mApplication;
    private SelectedLeaderLogic mLogic;
    private ListView listView;

    /**
     * A single loading listener is shared by all rows; it tells rows apart only by the URL tag.
     */
    private SelectedLeaderListener listener;

    protected SelectedLeaderAdapter(SelectedLeaderActivity mLeader, SelectedLeaderLogic mLogic , ListView listView) {

        this.mLeader = mLeader;
        this.mLogic = mLogic;
        this.listView = listView;
        mApplication = (TeamApplication) mLeader.getApplication();
        listener = new SelectedLeaderListener();
    }

    @Override
    public int getCount() {
        // Count follows the department's staff list, so notifyDataSetChanged reflects list edits
        // made by the logic.
        return mLogic.getDepartItem().getStaffListSize();
    }

    @Override
    public Object getItem(int position) {
        // Rows are identified only by position; item clicks go through the logic's
        // onItemClick(position).
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Standard view-holder reuse: lookups happen once per inflated row and are cached in the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mLeader, R.layout.list_add_depart_item, null);

            holder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
            holder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
            holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
            holder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position maps to a staff id in the department list, and that id maps to the StaffItem.
        StaffItem mItem = mApplication.getDepartData().getStaffMap(mLogic.getDepartItem().getStaffListItem(position));

        // Visibility is set on every bind, whatever the recycled row held before.
        holder.item_position_text.setVisibility(View.VISIBLE);
        holder.item_name_text.setText(mItem.getUserName());
        holder.item_position_text.setText(mItem.getUserPosition());

        displayImage(holder.item_pic_image, mItem.getUserUrl());

        // Exactly the row whose user id equals the selection gets the selected icon; the others
        // are reset because rows are recycled.
        if (mLogic.getStaffId() == mItem.getUserId()) {

            holder.item_select_image.setImageResource(R.drawable.selected_logo);
        } else {
            holder.item_select_image.setImageResource(R.drawable.not_selected_logo);
        }

        return convertView;
    }

    private void displayImage(ImageView item_pic_image, String url) {

        // The URL serves as cache key, tag and single source for the load.
        DisplayImageData data = new DisplayImageData
                .Builder()
                .setKey(url)
                .setPictureType(DisplayImageData.PictureType.PREVIEW)
                .setTag(url)
                .setUri(new String[]{url}).build();

        // RGB_565 drops alpha and halves memory per pixel compared with ARGB_8888. The default
        // head image covers the stub, empty-URL and failure cases, with disk caching and 6-pixel
        // rounded corners.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.user_head_default)
                .showImageForEmptyUri(R.drawable.user_head_default)
                .showStubImage(R.drawable.user_head_default).cacheOnDisc(true)
                .setRoundPixels(6)
                .build();

        ImageLoader.getInstance().displayImage(data, item_pic_image, options, listener);

    }

    private class ViewHolder {
        ImageView item_select_image, item_pic_image;
        TextView item_name_text, item_position_text;
    }

    class SelectedLeaderListener implements ImageLoadingListener{

        @Override
        public void onLoadingStarted(String tag) {

        }

        @Override
        public void onLoadingFailed(String tag) {

        }

        @Override
        public void onLoadingComplete(String tag, Bitmap loadedImage) {

            // When no view in the list carries this URL as its tag, for example after the row
            // scrolled away, the bitmap is dropped.
            ImageView imageView = (ImageView) listView.findViewWithTag(tag);
            if(imageView != null){
                imageView.setImageBitmap(loadedImage);
            }
        }

        @Override
        public void onProgressUpdate(String tag, int offset, int len) {

        }

        /**
         * Uses the supplied bitmap if there is one, otherwise the resource id.
         */
        @Override
        public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int imageRes) {

            if(mBitmap != null){
                imageView.setImageBitmap(mBitmap);
            }else{
                imageView.setImageResource(imageRes);
            }
        }
    }
}
