/*
 * Shows one customer progress entry, the first id in the logic's data manager list, with its
 * submitter's avatar and name, label, source, text or voice message, location, time, pictures and
 * replies, and lets the user reply, expand long text, play the audio and open the pictures in a
 * gallery. onCreate inflates the root view and init binds the views, wires every control to one
 * shared MyListener, builds the helper objects and then calls showData to fill the screen. Later
 * events all go through MyListener or ReplyItemListener, and most of them re-read progress index 0
 * from logic. init must finish before onDestroy, onKeyDown or onWindowFocusChanged run, because
 * those use mAudioMedia and logic without checks.
 */
package com.quadalix.cn.customer.info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.news.AudioMedia;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.cn.report.ReportDateLogic;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.file.LocSignDownFileLoader;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.view.MyTextView;
import com.quadalix.view.ResizeRelativeLayout;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.PictureLogic;

public class CustomerProgressNewlyInfoReply extends MyActivity {

    /**
     * Neither key is read inside this class.
     */
    public static String PROGRESS_ID_STRING = "proId";
    public static String PROGRESS_IS_CLUE = "isClue";

    private ImageView user_head_image;
    private TextView dynamic_name_text;
    private TextView dynamic_lebel_text;
    private MyTextView dynamic_content_text;
    private TextView dynamic_content_shrink;
    private TextView dynamic_location_text;
    private TextView dynamic_time_text;

    private LinearLayout reply_layout;

    private LinearLayout dynamic_from_layout;
    private TextView dynamic_from_text;
    private ImageView one_pic_image;
    private View pic_include;

    private LinearLayout audio_layout;
    private ImageView audio_image;
    private TextView audio_time_text;

    private MyListener listener;
    private View view;
    private TeamToast mToast;
    private DateLogic mDateLogic;

    private CustomerProgressNewlyInfoReplyLogic logic;

    private TeamApplication ta;

    /**
     * False means the content is collapsed to five lines. Each tap on dynamic_content_shrink flips
     * it, and true raises the limit to 100 lines.
     */
    private boolean shrinkFlag = false;

    private AudioMedia mAudioMedia;
    private SendReplyLogic mSendLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is kept in a field because AudioMedia receives it and onLoadingComplete
        // looks up finished images by tag inside it.
        view = View.inflate(this, R.layout.activity_customer_progress_newlyreply_info, null);
        setContentView(view);
        init();
    }

    @Override
    protected void onDestroy() {
        // The logic and the audio player are released before super.onDestroy.
        logic.onDestroy();
        mAudioMedia.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击键盘上的返回按钮事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Audio is stopped before the default back handling runs, and super is still returned
            // so that back keeps its normal behaviour.
            mAudioMedia.onDestroy();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus changes go to AudioMedia so that it can react when the window gains or loses
        // focus.
        mAudioMedia.onWindowFocusChanged(hasFocus);
    }

    private void init() {
        user_head_image = (ImageView) findViewById(R.id.user_head_image);
        dynamic_name_text = (TextView) findViewById(R.id.dynamic_name_text);
        dynamic_lebel_text = (TextView) findViewById(R.id.dynamic_lebel_text);
        dynamic_content_text = (MyTextView) findViewById(R.id.dynamic_content_text);
        dynamic_content_shrink = (TextView) findViewById(R.id.dynamic_content_shrink);
        dynamic_location_text = (TextView) findViewById(R.id.dynamic_location_text);
        dynamic_time_text = (TextView) findViewById(R.id.dynamic_time_text);

        reply_layout = (LinearLayout) findViewById(R.id.reply_layout);

        dynamic_from_layout = (LinearLayout) findViewById(R.id.dynamic_from_layout);
        dynamic_from_text = (TextView) findViewById(R.id.dynamic_from_text);
        one_pic_image = (ImageView) findViewById(R.id.one_pic_image);
        pic_include = findViewById(R.id.pic_include);

        audio_layout = (LinearLayout) findViewById(R.id.audio_layout);
        audio_image = (ImageView) findViewById(R.id.audio_image);
        audio_time_text = (TextView) findViewById(R.id.audio_time_text);

        listener = new MyListener();

        findViewById(R.id.back_image).setOnClickListener(listener);
        // The content text reports its measured width through this callback, and
        // onLineCountCallBack uses it to decide whether the expand toggle is needed.
        dynamic_content_text.setCalculateLineCountCallBack(listener);
        findViewById(R.id.handle_image).setOnClickListener(listener);
        // 查看内容是否显示完整
        dynamic_content_shrink.setOnClickListener(listener);
        // 播放音频
        audio_layout.setOnClickListener(listener);

        mToast = TeamToast.getToast(this);

        // Built after the view is inflated and before showData, which puts AudioMedia tags on the
        // audio views.
        mAudioMedia = new AudioMedia(this, view, null, null);

        ta = (TeamApplication) getApplication();
        // logic must exist before showData, which reads every value through
        // logic.getDataManager().
        logic = new CustomerProgressNewlyInfoReplyLogic(this);

        mSendLogic = new SendReplyLogic(this, (ResizeRelativeLayout) view.findViewById(R.id.resize_layout), null);
        mSendLogic.setOnSendReplyListener(listener);
        mDateLogic = new DateLogic(this);
        // Called last because it needs all view fields, ta, mDateLogic and logic to be set.
        showData();

    }

    protected void showData() {
        // Nothing is filled when the list is empty, so the views keep their layout defaults. When
        // the list has entries, only index 0 is shown.
        if (logic.getDataManager().getShowRroIdListSize() > 0) {
            int proId = logic.getDataManager().getShowProId(0);
            CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(proId);
            int userId = proData.getProSubmitterId();
            // The staff directory entry is preferred. The avatar stored on the progress record is
            // used only when the staff URL is blank.
            StaffItem submitterItem = ta.getDepartData().getStaffMap(userId);
            String userHeadUrl = submitterItem.getUserUrl();
            if (TextUtils.isEmpty(userHeadUrl.trim())) {
                userHeadUrl = proData.getProSubmitterHead();
            }
            displayImage(user_head_image, userHeadUrl, 0, R.drawable.user_head_default);

            String userName = submitterItem.getUserName();
            // Fallback order is staff name, then the name stored on the progress, then the numeric
            // id. For example, user 42 with both names blank is shown as "42".
            if (TextUtils.isEmpty(userName.trim())) {
                userName = proData.getProSubmitterName();
                if (TextUtils.isEmpty(userName.trim())) {
                    userName = "" + userId;
                }
            }
            dynamic_name_text.setText(userName);

            dynamic_lebel_text.setText(proData.getProLebel());

            String proFrom = proData.getProBusinessName();
            // The source row is hidden when the business name is blank after trimming.
            if (TextUtils.isEmpty(proFrom.trim())) {
                dynamic_from_layout.setVisibility(View.GONE);
            } else {
                dynamic_from_layout.setVisibility(View.VISIBLE);
                dynamic_from_text.setText(proFrom);
            }
            // Message type 1 is a voice message, so the text and its expand toggle are hidden and
            // the audio row is shown instead.
            if (proData.getProMsgType() == 1) {
                audio_layout.setVisibility(View.VISIBLE);
                dynamic_content_text.setVisibility(View.GONE);
                dynamic_content_shrink.setVisibility(View.GONE);

                String audioUrl = proData.getProAudioPath();
                // The "0" here matches position 0, which startPlayer later turns into the string
                // "0" when this audio plays.
                audio_image.setTag(AudioMedia.getListTag(audioUrl, "0"));

                int time = proData.getProAudioTimeLen();
                // The duration text is left empty when there is no URL or the length is below 1.
                // Otherwise, for example, 12 is formatted through locsign_audio_time.
                if (TextUtils.isEmpty(audioUrl) || time < 1) {
                    audio_time_text.setText("");
                } else {
                    audio_time_text.setText(getString(R.string.locsign_audio_time, time));
                }
            } else {
                audio_layout.setVisibility(View.GONE);
                dynamic_content_text.setVisibility(View.VISIBLE);
                // The expand toggle's visibility is not set here. onLineCountCallBack sets it once
                // the text reports its width.
                dynamic_content_text.setText(proData.getProContent());
            }
            String proLocation = proData.getProLocationStr();
            if (TextUtils.isEmpty(proLocation.trim())) {
                dynamic_location_text.setVisibility(View.GONE);
            } else {
                dynamic_location_text.setVisibility(View.VISIBLE);
                dynamic_location_text.setText(proLocation);
            }

            onShowTime(proData);
            onShowPic(proData);
            onShowReply();
        }
    }

    /**
     * 显示图片
     */
    private void onShowPic(CustomerProgressData proData) {

        // More than one picture uses the 3x3 grid. Slot i is shown only when i is below the
        // picture count, so 4 pictures fill slots 0 to 3 and hide 4 to 8. At most nine are
        // displayed.
        if (proData.getProImgUrlsSize() > 1) {
            one_pic_image.setVisibility(View.GONE);
            pic_include.setVisibility(View.VISIBLE);
            int[] imageIds = {R.id.one_row_one_image, R.id.one_row_twe_image, R.id.one_row_tree_image,

                    R.id.twe_row_one_image, R.id.twe_row_twe_image, R.id.twe_row_tree_image,

                    R.id.tree_row_one_image, R.id.tree_row_twe_image, R.id.tree_row_tree_image};
            for (int i = 0; i < imageIds.length; i++) {
                ImageView image = (ImageView) pic_include.findViewById(imageIds[i]);
                // Every slot gets the click listener, including hidden ones. The slot id picks the
                // gallery index in onClick.
                image.setOnClickListener(listener);
                if (i < proData.getProImgUrlsSize()) {
                    image.setVisibility(View.VISIBLE);
                    displayImage(image, proData.getProImgUrlsItem(i).getSmall_pic_url(), 0, R.drawable.pic_down_default);
                } else {
                    image.setVisibility(View.GONE);
                }
            }
        } else {
            // Exactly one picture goes in the single large image, sized to 150 dp converted to
            // pixels. Zero pictures hide both the single image and the grid.
            if (proData.getProImgUrlsSize() > 0) {
                pic_include.setVisibility(View.GONE);
                one_pic_image.setVisibility(View.VISIBLE);
                one_pic_image.setOnClickListener(listener);
                PictureLogic mLogic = new PictureLogic();
                displayImage(one_pic_image, proData.getProImgUrlsItem(0).getSmall_pic_url(), mLogic.dip2px(this, 150),
                        R.drawable.pic_down_default);
            } else {
                pic_include.setVisibility(View.GONE);
                one_pic_image.setVisibility(View.GONE);
            }
        }
    }

    private void onShowReply() {
        // Old rows are removed first so that calling this again rebuilds the list rather than
        // adding duplicate rows.
        reply_layout.removeAllViews();
        ArrayList<Integer> replyList = new ArrayList<Integer>();
        replyList.addAll(logic.getReplyList());
        if (replyList.size() > 0) {
            reply_layout.setVisibility(View.VISIBLE);
            // The current time is read once so that every reply time is measured against the same
            // moment.
            int cTime = ta.getCurrSystermTime();
            for (int i = 0; i < replyList.size(); i++) {
                // This local view hides the root view field inside the loop.
                View view = View.inflate(this, R.layout.include_reply_layout, null);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.reply_item);
                TextView nameTv = (TextView) view.findViewById(R.id.reply_name);
                TextView timeTv = (TextView) view.findViewById(R.id.reply_time);
                TextView textTv = (TextView) view.findViewById(R.id.reply_text);

                int replyId = replyList.get(i);
                ReportReplyItem mItem = logic.getDataManager().getReplyItem(replyId);

                // The formatted name is built only once per item and stored back on it, so later
                // rebuilds reuse it. The content below works the same way.
                CharSequence nameCS = mItem.getReplyNameCS();
                if (nameCS == null) {
                    nameCS = SendReplyLogic.getReplyShowName(ta, mItem);
                    mItem.setReplyNameCS(nameCS);
                }
                nameTv.setText(nameCS);

                String timeStr = mItem.getReplyTimeStr();
                // When the item has no stored time string, one is computed against cTime on each
                // call and is not saved back.
                if (TextUtils.isEmpty(timeStr)) {
                    timeStr = ReportDateLogic.getReplyTimeStr(this, mDateLogic, mItem, cTime);
                }
                timeTv.setText(timeStr);

                CharSequence contentCS = mItem.getReplyContentCS();
                if (contentCS == null) {
                    contentCS = SendReplyLogic.getReplyShowContent(this, mItem.getReplyContent());
                    mItem.setReplyContentCS(contentCS);
                }
                textTv.setText(contentCS);

                // Replies by the current user get no click handler. Other rows open the editor in
                // reply type 2 aimed at that replier.
                if (mItem.getReplyerId() != ta.getUserInfo().getUserId()) {
                    layout.setOnClickListener(new ReplyItemListener(mItem.getReplyerId(), mItem.getReplyerName()));
                }

                reply_layout.addView(view);
            }
        } else {
            reply_layout.setVisibility(View.GONE);
        }
    }

    private void onShowTime(CustomerProgressData proData) {
        String timeStr = proData.getProCreateTimeStr();
        // The formatted creation time is computed on first display and cached on proData, so later
        // calls reuse the same text.
        if (TextUtils.isEmpty(timeStr)) {
            timeStr = ReportDateLogic.getDailyTimeStr(this, mDateLogic, proData.getProCreateTime(),
                    ta.getCurrSystermTime());
            proData.setProCreateTimeStr(timeStr);
        }
        dynamic_time_text.setText(timeStr);
    }

    /**
     * 显示图片工具类
     */
    private void displayImage(ImageView item_pic_image, String url, float showWidth, int defaltDrawabel) {
        DisplayImageData data = new DisplayImageData.Builder().setKey(url)
                .setPictureType(DisplayImageData.PictureType.PREVIEW)
                .setTag(url).setUri(new String[] {url}).build();
        DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(defaltDrawabel).showImageForEmptyUri(defaltDrawabel).setShowWidth(showWidth)
                .showStubImage(defaltDrawabel).cacheOnDisc(true).build();

        ImageLoader.getInstance().displayImage(data, item_pic_image, options, new ImageLoadingListener() {

            @Override
            public void onProgressUpdate(String Tag, int offset, int len) {

            }

            @Override
            public void onLoadingStarted(String Tag) {

            }

            @Override
            public void onLoadingFailed(String Tag) {

            }

            @Override
            public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int imageRes) {
                // The loader's bitmap is used when it supplies one, and the resource id is used
                // otherwise.
                if (mBitmap != null) {
                    imageView.setImageBitmap(mBitmap);
                } else {
                    imageView.setImageResource(imageRes);
                }
            }

            @Override
            public void onLoadingComplete(String Tag, Bitmap loadedImage) {
                // The target is found by looking up the tag in the root view. If no view there
                // carries that tag, the loaded bitmap is not applied.
                ImageView imageView = (ImageView) view.findViewWithTag(Tag);
                if (imageView != null) {
                    imageView.setImageBitmap(loadedImage);
                }
            }
        });
    }

    /**
     * The reply editor is closed, then the full picture list and the tapped index go to the
     * gallery under the "picData" key. Grid indices run row by row, so second row, third column
     * gives 5.
     */
    private void onStartShowBig(int index) {
        onGoneEditText();
        int proId = logic.getDataManager().getShowProId(0);
        CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(proId);

        Intent intent = new Intent(this, ShowBigGalleryActivity.class);

        PicData data = new PicData();
        data.setImageUrls(proData.getProImgUrls());
        data.setIndex(index);

        Bundle mBundle = new Bundle();
        mBundle.putParcelable("picData", data);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    class MyListener implements MyTextView.CalculateLineCountCallBack, View.OnClickListener,
            SendReplyLogic.OnProgressSendReplyListener, LocSignDownFileLoader.DownLoadCallBack {

        @Override
        public void onLineCountCallBack(int Width) {

            int proId = logic.getDataManager().getShowProId(0);
            CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(proId);

            // The content is laid out at the reported width and the toggle is shown only above
            // five lines, the same limit the collapsed state uses.
            Layout layout = dynamic_content_text.createWorkingLayout(proData.getProContent(), Width);

            if (layout.getLineCount() > 5) {
                dynamic_content_shrink.setVisibility(View.VISIBLE);
            } else {
                dynamic_content_shrink.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSendMsg(int replyType, int index, String replyContent, int receiverId, String receiverName) {
            // The send request is passed on to the logic unchanged.
            logic.onSendReplyMsg(replyType, index, replyContent, receiverId, receiverName);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_image:
                    onGoneEditText();
                    mAudioMedia.onDestroy();
                    finish();
                    break;
                case R.id.handle_image:
                    int proId = logic.getDataManager().getShowProId(0);
                    CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(proId);
                    // Type 1 opens the editor addressed to the progress submitter. When the
                    // submitter name stored on the progress is empty, the name comes from the
                    // staff directory.
                    int receiverId = proData.getProSubmitterId();
                    String receiverName = proData.getProSubmitterName();
                    if (TextUtils.isEmpty(receiverName)) {
                        StaffItem submitterItem = ta.getDepartData().getStaffMap(receiverId);
                        receiverName = submitterItem.getUserName();
                    }
                    mSendLogic.onShowEditText(1, receiverId, receiverName);
                    break;
                case R.id.dynamic_content_shrink:
                    onGoneEditText();
                    // The flag is flipped first, and the new value chooses the line limit and the
                    // button label, either 100 lines with the retract label or 5 lines with the
                    // expand label.
                    shrinkFlag = !shrinkFlag;
                    dynamic_content_text.setText(dynamic_content_text.getText());
                    if (shrinkFlag) {
                        dynamic_content_text.setMaxLines(100);
                        dynamic_content_shrink.setText(R.string.content_retract);
                    } else {
                        dynamic_content_text.setMaxLines(5);
                        dynamic_content_shrink.setText(R.string.content_expand);
                    }
                    break;
                case R.id.audio_layout:
                    proId = logic.getDataManager().getShowProId(0);
                    proData = logic.getDataManager().getCustomerProgressData(proId);
                    // Playback starts only for voice messages, so a tap on the audio row of a text
                    // entry does nothing.
                    if (proData.getProMsgType() == 1) {
                        startPlayer(proData.getProAudioPath(), 0);
                    }
                    break;
                // The single large image and the first grid slot both open the gallery at index 0.
                case R.id.one_pic_image:
                case R.id.one_row_one_image:
                    onStartShowBig(0);
                    break;
                case R.id.one_row_twe_image:
                    onStartShowBig(1);
                    break;
                case R.id.one_row_tree_image:
                    onStartShowBig(2);
                    break;
                case R.id.twe_row_one_image:
                    onStartShowBig(3);
                    break;
                case R.id.twe_row_twe_image:
                    onStartShowBig(4);
                    break;
                case R.id.twe_row_tree_image:
                    onStartShowBig(5);
                    break;
                case R.id.tree_row_one_image:
                    onStartShowBig(6);
                    break;
                case R.id.tree_row_twe_image:
                    onStartShowBig(7);
                    break;
                case R.id.tree_row_tree_image:
                    onStartShowBig(8);
                    break;
            }
        }

        @Override
        public void downLoadComplete(String position, String url) {
            // Playback follows a download only when a position came back and the URL is not blank.
            // The position is the "0" set by startPlayer.
            if (position != null) {
                if (!TextUtils.isEmpty(url.trim())) {
                    mAudioMedia.startPlayer(url, position);
                }
            }
        }

        @Override
        public void downLoadFailed(String url) {
            mToast.showToast(R.string.download_failed);
        }
    }

    private void startPlayer(String audioPath, int position) {
        // A file not yet on disk is queued for download with the shared listener and plays in
        // downLoadComplete. A file already on disk plays at once.
        if (!LocSignDownFileLoader.getInstance().isFileExits(audioPath)) {
            LocSignDownFileLoader.getInstance().execute(audioPath, listener, "" + position);
        } else {
            mAudioMedia.startPlayer(audioPath, "" + position);
        }
    }

    protected void cancelReplyDialog() {
        mSendLogic.cancelReplyDialog();
    }

    /**
     * 取消评论或者回复评论行为
     */
    protected void onGoneEditText() {
        mSendLogic.onGoneEditText();
        mSendLogic.clearEditText();
    }

    /**
     * Holds the replier's id and name captured when the reply row was built, so that tapping the
     * row replies to that person with reply type 2.
     */
    private class ReplyItemListener implements View.OnClickListener {

        private int receiverId;
        private String receiverName;

        private ReplyItemListener(int receiverId, String receiverName) {
            this.receiverId = receiverId;
            this.receiverName = receiverName;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reply_item:
                    mSendLogic.onShowEditText(2, receiverId, receiverName);
                    break;
            }
        }

    }

}
