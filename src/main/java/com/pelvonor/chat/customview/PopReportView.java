/*
 * Shows a full-screen report dialog where the user types a reason and attaches either up to nine
 * photos or one video, then posts the report with Volley. One shared instance is configured
 * through chained setters for type, type_id and to_uid, and show then builds the dialog. Picked
 * photos go into imageItems and the grid adapter. A picked video is checked and handed to
 * VideoSetCoverActivity, and its file name, cover name and length arrive later through an EventBus
 * UpdateVideoCoverEvent. On confirm, any photos are uploaded through UploadTaskManager first and
 * their returned names are sent as pics; video fields are sent as stored.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.event.UpdateVideoCoverEvent;
import com.pelvonor.chat.modules.me.VideoSetCoverActivity;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Implements the grid's item click listener so that a tap on the trailing add cell opens the media
 * menu; all report state lives in this one instance.
 */
public class PopReportView implements AdapterView.OnItemClickListener{

    /**
     * Created lazily and then shared, so type, type_id and to_uid keep the values from an earlier
     * report until the setters run again.
     */
    private static PopReportView _instance;
    private Dialog win;
    private Context context;
    private String type;
    private String type_id;
    private String to_uid;
    private EditText editText;
    private ReportPhotoListAdaper mAdapter;
    private NoScrollGridView gridView_report_photo;
    /**
     * Photos picked so far, in pick order. It stays null until the first pick and is reset to null
     * whenever show builds a new dialog. uploadPicture uploads this list, not the adapter's list.
     */
    private List<ImageItem> imageItems;
    /**
     * These three video fields are set only by onUpdateVideoCoverEvent. submit sends each one only
     * when it is non-empty.
     */
    private String videoPath;
    private String videoCoverPath;
    private String videoLength;
    /**
     * Blocks a second photo upload while one is running. Either upload callback clears it, and so
     * does every show call.
     */
    private boolean isSending = false;
    private boolean isShowCamera = true;

    public static PopReportView getInstance() {
        if (_instance == null)
            _instance = new PopReportView();
        return _instance;
    }

    /**
     * These setters return this so callers can chain them before show; submit sends each value
     * unchanged as a request parameter.
     */
    public PopReportView setType(String type) {
        this.type = type;
        return this;
    }

    public PopReportView setShowCamera(boolean isShowCamera) {
        this.isShowCamera = isShowCamera;
        return this;
    }

    public PopReportView setType_id(String type_id) {
        this.type_id = type_id;
        return this;
    }

    public PopReportView setTo_uid(String to_uid) {
        this.to_uid = to_uid;
        return this;
    }


    /**
     * An Activity that is not finishing always gets a freshly built dialog, because any existing
     * one is dismissed and dropped first. With any other context, an existing dialog is reused
     * along with its earlier picks.
     */
    public void show(final Context context) {
        this.context = context;
        if (this.win != null && context instanceof Activity) {
            if (!((Activity) context).isFinishing() && this.win != null && this.win.getContext() != null) {
                this.win.dismiss();
                this.win = null;
            }
        }

        if (this.win == null) {
            // Clearing the media here keeps a previous report's photos or video out of the new
            // one.
            imageItems = null;
            videoPath = null;
            videoCoverPath = null;
            videoLength = null;
            ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.customview_popreport_view, null);
            this.win = new Dialog(context, R.style.Dialog_Fullscreen);
            this.win.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources()
                    .getColor(android.R.color.transparent)));
            this.win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.win.setContentView(v);
            this.win.getWindow().setWindowAnimations(R.style.AppBaseTheme);

            editText = (EditText) win.findViewById(com.lihang.R.id.content);

            win.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View submit) {
                    send();
                }
            });

            win.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View cancel) {
                    // Unregistering on cancel stops later cover events from reaching a closed
                    // dialog; show registers again when it rebuilds the dialog.
                    if (EventBus.getDefault().isRegistered(PopReportView.this))
                        EventBus.getDefault().unregister(PopReportView.this);
                    win.dismiss();
                }
            });

            mAdapter = new ReportPhotoListAdaper(context, new ArrayList<String>());
            gridView_report_photo = (NoScrollGridView) v.findViewById(R.id.gridView_report_photo);
            gridView_report_photo.setAdapter(mAdapter);
            gridView_report_photo.setOnItemClickListener(this);

            // The isRegistered check is needed because EventBus throws if the same object is
            // registered twice.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        }

        // Resetting the guard on each show means an upload left running when the dialog closed
        // does not block the next report.
        isSending = false;
        if (context instanceof Activity) {
            // The dialog is shown only for an Activity that is not finishing; with other contexts
            // it is built but left hidden.
            if (!((Activity) context).isFinishing() && !this.win.isShowing())
                this.win.show();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The add cell sits at index getDataSize(). In video mode getCount equals the data size,
        // so there is no add cell and the menu cannot open again.
        if (position == mAdapter.getDataSize()) {
            addMenu();
        }
    }


    private void addMenu() {
        BSheetDialog.Builder builder = BSheetDialog.Builder(this.context);
        // The video option appears only while the grid is empty, so a video is never added after
        // photos.
        builder.addItem(1, "添加照片");
        if (mAdapter.getDataSize() == 0)
            builder.addItem(2, "添加视频");
        // Item ids match the addItem calls above: 1 picks photos and 2 picks a video.
        builder.setOnItemClickListener((int dialogId) -> {
            switch (dialogId) {
                case 1:
                    addPicture();
                    break;
                case 2:
                    addVideo();
                    break;
            }
        });
        builder.build().show();
    }

    private void addPicture() {
        // Limits the pick to the slots that remain. With 3 photos already shown, at most 6 more
        // can be chosen, keeping the total at the 9 that getCount also uses.
        AppHelper.pickPhotos(this.context, 9 - mAdapter.getDataSize(), true, true, imagePickCompleteListener);
    }

    private void addVideo() {
        // A video can be picked only while MyApplication.SpeedDatingState is 0; otherwise only a
        // toast is shown.
        if (MyApplication.SpeedDatingState == 0) {
            uploadVideo();
        } else
            ToastUtils.getInstance().showToast("请先结束速配");
    }

    private void uploadVideo() {
        try {
            // The cast requires context to be a BaseActivity. A failed cast is caught below and
            // only logged, with no toast.
            AndroidImagePicker.getInstance().pickSingleVideo((BaseActivity) context,
                    new AndroidImagePicker.OnImagePickCompleteListener() {
                        @Override
                        public void onImagePickComplete(List<ImageItem> items, List<Photo> photos) {
                            try {
                                FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
                                int video_length;
                                long filesize;
                                try {
                                    retriever.setDataSource(items.get(0).path);
                                    // Duration is in milliseconds. Missing metadata makes valueOf
                                    // throw, and the catch drops the pick with a toast.
                                    video_length = Integer.valueOf(retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION));
                                    filesize = Long.valueOf(retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_FILESIZE));
                                } finally {
                                    retriever.release();
                                }
                                // Clips shorter than 5000 ms are rejected: a 4900 ms video is
                                // refused, while exactly 5000 passes.
                                if (video_length < 5000) {
                                    ToastUtils.getInstance().showToast(context, "视频长度不能小于5秒", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The limit is 50 * 1024 * 1024 = 52,428,800 bytes, and a file of
                                // exactly that size passes.
                                if (filesize > (50 * 1024 * 1024)) {
                                    ToastUtils.getInstance().showToast(context, "视频大小不能大于50M", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                if (!new File(items.get(0).path).exists()) {
                                    ToastUtils.getInstance().showToast(context, "文件不存在或已被损坏");
                                    return;
                                }
                                // An accepted video goes to VideoSetCoverActivity with is_report
                                // set. The picked path is not stored here, because the video
                                // fields are filled only by onUpdateVideoCoverEvent.
                                Intent intent = new Intent(context, VideoSetCoverActivity.class);
                                intent.putExtra("local_path", items.get(0).path);
                                intent.putExtra("is_report", true);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.getInstance().showToast(context, "文件不存在或已被损坏");
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateVideoCoverEvent(UpdateVideoCoverEvent event) {
        try {
            LogUtil.log("UpdateVideoCoverEvent");
            videoPath = event.filename;
            videoCoverPath = event.cover_filename;
            videoLength = event.length;
            List<String> videoList = new ArrayList<>();
            videoList.add(videoCoverPath);
            mAdapter.setType(2);
            mAdapter.refresh(videoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Photos are uploaded first only when the adapter is in photo mode and photos were picked. In
     * every other case, including video reports and text-only reports, submit runs at once with an
     * empty pics value.
     */
    private void send() {
        String text = ((EditText) win.findViewById(com.lihang.R.id.content)).getText().toString();
        if (text.length() == 0 || text.isEmpty()) {
            ToastUtils.getInstance().showToast(context, "请填写一个举报原因");
            return;
        }
        if (mAdapter.getType() == ReportPhotoListAdaper.TYPE_PHOTO && imageItems != null && imageItems.size() > 0) {
            uploadPicture();
        } else {
            submit("");
        }
    }

    /**
     * The reason is checked again because the upload success callback calls this directly.
     * Optional fields are added only when non-empty, so a text-only report sends just content,
     * type, type_id and to_uid.
     */
    private void submit(String picture) {
        String text = ((EditText) win.findViewById(com.lihang.R.id.content)).getText().toString();
        if (text.length() == 0 || text.isEmpty()) {
            ToastUtils.getInstance().showToast(context, "请填写一个举报原因");
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", text);
        params.put("type", type);
        params.put("type_id", type_id);
        params.put("to_uid", to_uid);
        if (!TextUtils.isEmpty(picture))
            params.put("pics", picture);
        if (!TextUtils.isEmpty(videoPath))
            params.put("video_url", videoPath);
        if (!TextUtils.isEmpty(videoCoverPath))
            params.put("video_cover", videoCoverPath);
        if (!TextUtils.isEmpty(videoLength))
            params.put("video_length", videoLength);
        PopLoading.getInstance().setText("提交中").show(context);
        String url = ApiUtils.postApiUserReportCreate();
        NormalPostRequest request = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(context);
                            // Success requires a status of ok. Any other reply shows err_msg when
                            // present and leaves the dialog open for another try.
                            if (response.has("status") && response.getString("status").equals("ok")) {

                                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.report_success));
                                // Setting win to null makes the next show build a fresh dialog
                                // with cleared media. The cast requires context to be an Activity;
                                // otherwise the exception is caught below after the toast.
                                if (win != null && win.isShowing() && !((Activity) context).isFinishing()) {
                                    if (EventBus.getDefault().isRegistered(PopReportView.this))
                                        EventBus.getDefault().unregister(PopReportView.this);
                                    win.dismiss();
                                    win = null;
                                }
                            } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                                ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                            }
                        } catch (Exception e) {
                            PopLoading.getInstance().hide(context);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On network failure the dialog stays open with its text and picks, so the
                        // user can confirm again.
                        PopLoading.getInstance().hide(context);
                        error.printStackTrace();
                        ToastUtils.getInstance().showToast(context, "举报提交失败，请重新尝试");
                    }
                },
                params);
        // Each attempt times out after 5000 ms, with no retries, so a report is not created twice.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    private void uploadPicture() {
        if (isSending) {
            ToastUtils.getInstance().showToast(context, "正在上传文件，不可重复操作");
            return;
        }
        isSending = true;
        PopLoading.getInstance().setText("正在发布").show(context);
        // The task receives the whole imageItems list; the callback turns the returned UploadFile
        // list into the pics string.
        UploadTaskManager.getInstance().addTask(new UploadFileTask2(imageItems), new IUploadCallback() {
            @Override
            public void onSuccess(int code, ArrayList<UploadFile> files) {
                isSending = false;
                String pictures = "";
                // A null or empty result counts as a failure: the loading view is hidden and
                // nothing is submitted.
                if (files == null || files.isEmpty()) {
                    PopLoading.getInstance().hide(context);
                    ToastUtils.getInstance().showToast(context, "上传文件失败");
                } else {
                    for (UploadFile uf : files) {
                        // Each name is followed by a comma, so files a.jpg and b.jpg give
                        // "a.jpg,b.jpg," with a trailing comma.
                        pictures += uf.getFile_name() + ",";
                    }
                    submit(pictures);
                }
            }

            @Override
            public void onFailure(int i, int j, int key) {
                isSending = false;
                PopLoading.getInstance().hide(context);
                ToastUtils.getInstance().showToast(context, "图片上传失败，请重新尝试");
            }
        });
    }

    /**
     * Each pick is appended rather than replacing earlier ones: both imageItems and the adapter
     * grow. Picks of 2 and then 3 photos show 5 thumbnails plus the add cell.
     */
    private AndroidImagePicker.OnImagePickCompleteListener imagePickCompleteListener = new AndroidImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImagePickComplete(List<ImageItem> items, List<Photo> photos) {
            if (items != null && items.size() != 0) {
                mAdapter.setType(ReportPhotoListAdaper.TYPE_PHOTO);
                if (imageItems == null)
                    imageItems = new ArrayList<>();
                imageItems.addAll(items);
                List<String> pictures = new ArrayList<>();
                for (ImageItem imageItem : items) {
                    pictures.add(imageItem.path);
                }
                mAdapter.refresh(true, pictures);
            }
        }
    };

    /**
     * Backs the grid with either local photo paths (TYPE_PHOTO) or one video cover name
     * (TYPE_VIDEO). The mode decides whether a trailing add cell exists and how each entry becomes
     * an image URI.
     */
    public class ReportPhotoListAdaper extends BaseAdapter {
        public static final int TYPE_PHOTO = 1;
        public static final int TYPE_VIDEO = 2;
        private int type = TYPE_PHOTO;
        private Context mContext;
        private LayoutInflater mInflater;
        private List<String> mData;
        private int mSize;

        public ReportPhotoListAdaper(Context context, List<String> data) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            this.mData = data;
            // Cell side for four columns after the fixed margins. If dpToPx(28) is 84 and
            // dpToPx(24) is 72 on a 1080-pixel-wide screen, each cell is (1080 - 156) / 4 = 231
            // px.
            this.mSize = (OtherUtils.getScreenWidth(mContext) - OtherUtils.dpToPx(28) - OtherUtils.dpToPx(24)) / 4;
        }

        public void refresh(List<String> data) {
            refresh(false, data);
        }

        /**
         * When isAdd is false the list is cleared first, so refresh(list) replaces the data and
         * refresh(true, list) appends to it; both redraw the grid.
         */
        public void refresh(boolean isAdd, List<String> data) {
            if (!isAdd) {
                mData.clear();
            }
            mData.addAll(data);
            notifyDataSetChanged();
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Removes by position from the displayed list only.
         */
        public void delete(int id) {
            mData.remove(id);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // In photo mode there is one extra add cell while fewer than 9 photos are shown: 3
            // photos give 4 cells, and 9 photos give 9 cells with no add cell.
            if (type == TYPE_PHOTO)
                return mData.size() < 9 ? mData.size() + 1 : mData.size();
            else
                return mData.size();
        }

        public int getDataSize() {
            return mData.size();
        }

        public List<String> getData() {
            return mData;
        }

        @Override
        public String getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = mInflater.inflate(R.layout.gridview_item_photo, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The index one past the data is the add cell; getCount creates it only in photo mode.
            if (i == mData.size()) {
                OtherUtils.displayDrawable(mContext, viewHolder.imageView, R.drawable.room_add_picture);
            } else {
                String path = getItem(i);
                String uri;
                if (type == TYPE_VIDEO)
                    uri = OtherUtils.getFileUrl(path);
                else
                    uri = "file://" + path;
                OtherUtils.displayImage(mContext, uri, viewHolder.imageView);
            }

            return view;
        }

        class ViewHolder {
            ImageView imageView;

            /**
             * Every cell is forced to a square of mSize pixels so four of them fit one row.
             */
            public ViewHolder(View view) {
                imageView = view.findViewById(R.id.imageView_photo);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = mSize;
                params.height = mSize;
                imageView.setLayoutParams(params);
            }
        }
    }

}
