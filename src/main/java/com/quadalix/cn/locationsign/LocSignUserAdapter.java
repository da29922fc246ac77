/*
 * Feeds the main list. Adapter row 0 is a top row holding the search entry and a group layout that
 * the logic fills. Every later row shows one entry of mLogic.getTreeData(), either as a department
 * with a fixed logo or as a staff member with a selection mark, position and an avatar loaded
 * asynchronously. ItemListener handles both image loader callbacks and clicks. A click on the
 * search row starts the activity's slide, and a click on a group name passes its tag to the logic.
 * The last bound group_layout is kept so onChangedGroupView can rebuild the groups without a full
 * list refresh.
 */
package com.quadalix.cn.locationsign;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.TreeItem;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;

import org.talbenor.data.TeamApplication;

class LocSignUserAdapter extends BaseAdapter {

    private LocSignUserActivity mSign;
    private LocSignUserLogic mLogic;

    private LayoutInflater inflater;
    private TeamApplication mApplication;
    private ItemListener listener;

    private ListView mListView;

    private LinearLayout group_layout;

    protected LocSignUserAdapter(LocSignUserActivity mSign
            , LocSignUserLogic mLogic
            , ListView mListView) {
        this.mSign = mSign;
        this.mLogic = mLogic;
        this.mListView = mListView;
        inflater = LayoutInflater.from(mSign);
        mApplication = (TeamApplication) mSign.getApplication();
        listener = new ItemListener();
    }

    @Override
    public int getCount() {
        // One extra row for the top row; five tree items give six rows.
        return mLogic.getTreeData().getTreeIdListSize() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // Type 0 is only for position 0. This must match getViewTypeCount's 2 so a recycled view
        // always carries a holder filled for its own layout.
        int Type = 0;

        switch(position) {
            case 0:
                Type = 0;
                break;

            default:
                Type = 1;
                break;
        }

        return Type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder;

        if(convertView == null) {

            mViewHolder = new ViewHolder();

            switch(getItemViewType(position)) {
                case 0:
                    convertView = inflater.inflate(R.layout.list_track_top_item, null);

                    mViewHolder.group_layout = (LinearLayout) convertView.findViewById(R.id.group_layout);
                    mViewHolder.search_layout = (LinearLayout) convertView.findViewById(R.id.search_layout);

                    break;

                default:
                    convertView = inflater.inflate(R.layout.list_add_depart_item, null);

                    mViewHolder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
                    mViewHolder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
                    mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
                    mViewHolder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);

                    break;
            }
            // The holder travels with the view, so a recycled view skips the findViewById lookups.
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        switch(getItemViewType(position)) {
            case 0:
                // Remembers the latest bound top row's group container for onChangedGroupView.
                group_layout = mViewHolder.group_layout;
                mViewHolder.search_layout.setOnClickListener(listener);
                mLogic.addGroupView(mViewHolder.group_layout, listener);
                break;

            default:
                // Shifts past the top row, so adapter position 1 shows tree index 0.
                onDepartItem(mViewHolder, position - 1);
                break;
        }


        return convertView;
    }

    private void onDepartItem(ViewHolder mViewHolder, int position) {

        TreeItem item = mLogic.getTreeData().getTreeIdListItem(position);

        if(item.isDepart()) {
            DepartItem mItem = mApplication.getDepartData().getDepartMap(item.getId());
            mViewHolder.item_select_image.setVisibility(View.GONE);

            mViewHolder.item_position_text.setVisibility(View.GONE);
            mViewHolder.item_name_text.setText(mItem.getDepartName());
            // Resetting the tag keeps a pending avatar load from matching this view, since
            // onLoadingComplete finds its target by tag, and so the department logo stays.
            mViewHolder.item_pic_image.setTag("");
            mViewHolder.item_pic_image.setImageResource(R.drawable.depart_logo);
        } else {
            StaffItem mItem = mApplication.getDepartData().getStaffMap(item.getId());
            mViewHolder.item_select_image.setVisibility(View.VISIBLE);

            // Only the staff entry whose id equals the logic's current user id shows the selected
            // mark; every other staff entry shows the unselected one.
            if(item.getId() == mLogic.getUserId()) {
                mViewHolder.item_select_image.setImageResource(R.drawable.selected_logo);
            } else {
                mViewHolder.item_select_image.setImageResource(R.drawable.not_selected_logo);
            }

            mViewHolder.item_position_text.setVisibility(View.VISIBLE);
            mViewHolder.item_name_text.setText(mItem.getUserName());
            mViewHolder.item_position_text.setText(mItem.getUserPosition());
            displayImage(mViewHolder.item_pic_image, mItem.getUserUrl());
        }
    }

    private void displayImage(ImageView item_pic_image, String url) {
        // The url serves as cache key, tag and the only uri, and that tag is what
        // onLoadingComplete searches for.
        DisplayImageData mImageData = new DisplayImageData.Builder()
                .setKey(url)
                .setPictureType(DisplayImageData.PictureType.PREVIEW)
                .setTag(url)
                .setUri(new String[]{url})
                .build();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.user_head_default)
                .showImageForEmptyUri(R.drawable.user_head_default)
                .showStubImage(R.drawable.user_head_default)
                .cacheOnDisc(true)
                .build();

        ImageLoader.getInstance().displayImage(mImageData, item_pic_image, options, listener);
    }

    protected void onChangedGroupView() {
        // Null until the top row has been bound once, so earlier calls do nothing.
        if(group_layout != null) {
            mLogic.addGroupView(group_layout, listener);
        }
    }

    class ItemListener implements ImageLoadingListener, View.OnClickListener {
        @Override
        public void onLoadingStarted(String Tag) {

        }

        @Override
        public void onLoadingFailed(String Tag) {

        }

        @Override
        public void onLoadingComplete(String Tag, Bitmap loadedImage) {
            // The bitmap goes only to an image view in this list that still carries the finished
            // load's tag. A row recycled and retagged in the meantime is skipped.
            ImageView imageView = (ImageView)mListView.findViewWithTag(Tag);
            if (imageView != null) {
                imageView.setImageBitmap(loadedImage);
            }
        }

        @Override
        public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int imageRes) {
            // A supplied bitmap takes precedence, and the resource id is used only when it is
            // null.
            if (mBitmap != null) {
                imageView.setImageBitmap(mBitmap);
            } else {
                imageView.setImageResource(imageRes);
            }
        }

        @Override
        public void onProgressUpdate(String Tag, int offset, int len) {

        }

        @Override
        public void onClick(View view) {
            switch(view.getId()) {

                case R.id.search_layout:
                    mSign.onShowTopAnimation();
                    break;

                case R.id.group_name_text:
                    // The group id comes from the clicked view's tag, and a null tag would throw
                    // here.
                    String group_id = view.getTag().toString();
                    mLogic.onClickGroupView(group_id);
                    break;

            }
        }
    }

    /**
     * Only the fields for the row's own view type are filled. The first two serve the top row, the
     * other four the tree rows, and the rest stay null.
     */
    class ViewHolder{

        //===============第一条记录===================
        LinearLayout group_layout;
        LinearLayout search_layout;
        //===============第二条记录===================
        ImageView item_select_image;
        ImageView item_pic_image;
        TextView item_name_text;
        TextView item_position_text;

    }
}
