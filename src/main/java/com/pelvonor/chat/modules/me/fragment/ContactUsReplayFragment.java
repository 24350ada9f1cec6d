/*
 * Lets the user write a reply to the support ticket whose id arrives in the fragment arguments,
 * optionally attach photos or one video, optionally include an uploaded log, and then post the
 * reply. A submit tap goes through submitLog when log uploading is enabled, which zips and uploads
 * the log via postFile; every outcome of that path ends in onSendClick. onSendClick uploads the
 * picked photos first when the grid is in photo mode, and either way submit finally posts the text
 * with whichever of logfile, contact, photo names and video fields are set. The grid adapter's
 * type (1 photos, 2 video), imageItems and the three video fields are the shared state that the
 * pick, record, delete and submit paths read and write. A video is attached by recording, then
 * setting a cover in a second activity, and its result fills the video fields.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.LogCollect;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.CaptureVideoActivity;
import com.pelvonor.chat.modules.me.ContactUsDetailActivity;
import com.pelvonor.chat.modules.me.VideoSetCoverActivity;
import com.pelvonor.chat.modules.me.adapter.AddQuestionGvAdapter;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class ContactUsReplayFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener{
    /**
     * Request codes that onActivityResult uses to tell the recorder result from the cover-setting
     * result.
     */
    public static final int VIDEO_RECORDER = 110;
    public static final int SET_COVER_REQ_CODE = 111;

    private View mContentView;
    private EditText mEtContent;
    private EditText mEtContact;
    private GridView mGridView;
    private AddQuestionGvAdapter mAdapter;
    private TitleBarLayout mTitleBar;
    /**
     * Photos picked so far, accumulated across picks; stays null until the first pick and is
     * trimmed by grid position in delete.
     */
    private List<ImageItem> imageItems;
    /**
     * Server key of the uploaded log; reset to an empty string on any upload failure and sent with
     * the reply only when non-empty.
     */
    private String logfile;
    /**
     * Set only from a successful cover-setting result and cleared by delete; each of the three is
     * sent with the reply only when non-empty.
     */
    private String videoPath;
    private String videoCoverPath;
    private String videoLength;

    /**
     * Permissions checked with request code 8 before a log upload is started from the submit
     * button.
     */
    private String[] permissionMustNeedManifest = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * Ticket id read back in onCreate and appended to the reply API query.
     */
    private String mId;

    // Submit and close buttons, guarded against rapid repeated taps
    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View view) {
            int id = view.getId();
            if (id == R.id.fl_close) {
                OtherUtils.hideSoftInputFromWindow(mEtContact);
                OtherUtils.hideSoftInputFromWindow(mEtContent);
                ((ContactUsDetailActivity) getActivity()).replySucceed();
            } else if (id == R.id.tv_submit) {
                // Photos and the reply itself skip the permission check; only the log upload path
                // is gated. submitLog runs here when permissionCheck returns true, and the lambda
                // is handed to permissionCheck alongside.
                if (PreferenceManager.getInstance().isUploadingLog()) {
                    // Uploading the log needs storage and phone state permissions
                    if (((BaseActivity) getContext()).permissionCheck(permissionMustNeedManifest, 8, () -> submitLog())) {
                        submitLog();
                    }
                } else {
                    onSendClick();
                }
            }
        }
    };

    /**
     * The id travels in the arguments Bundle so it is restored along with the fragment when the
     * system recreates it.
     */
    public static ContactUsReplayFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("id", id);
        ContactUsReplayFragment fragment = new ContactUsReplayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mId = bundle.getString("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a second onCreateView reuses it; it is detached from its
        // old parent first because Android refuses to add a view that still has a parent.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.contact_us_reply_layout, container, false);
            setupView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }

        return mContentView;
    }

    private void setupView() {
        mEtContent = mContentView.findViewById(R.id.et_content);
        mEtContact = mContentView.findViewById(R.id.et_phone);

        mGridView = mContentView.findViewById(R.id.gridview);
        // Starts empty; later picks and the video result fill it through refresh and switch its
        // type between photo and video mode.
        mAdapter = new AddQuestionGvAdapter(getActivity(), new ArrayList<>());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);

        // Submit and close share the one-second debounce listener, so a fast double tap cannot
        // start two uploads or two replies.
        mContentView.findViewById(R.id.tv_submit).setOnClickListener(noDoubleClickListener);
        mContentView.findViewById(R.id.fl_close).setOnClickListener(noDoubleClickListener);
        mContentView.findViewById(R.id.rootLayout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_close: {
                OtherUtils.hideSoftInputFromWindow(mEtContact);
                OtherUtils.hideSoftInputFromWindow(mEtContent);
                ((ContactUsDetailActivity) getActivity()).replySucceed();
                break;
            }

            case R.id.tv_submit: {
                if (PreferenceManager.getInstance().isUploadingLog()) {
                    submitLog();
                } else {
                    onSendClick();
                }

                break;
            }
        }
    }

    /**
     * Content is checked before zipping so an empty reply never triggers a log upload. The loading
     * dialog shown here is hidden only later, in submit's or uploadPicture's callbacks, and a
     * failed or missing zip still falls through to sending the reply without a log.
     */
    private void submitLog() {
        if (TextUtils.isEmpty(mEtContent.getText().toString().trim())) {
            ToastUtils.getInstance().showToast("请输入问题");
            return;
        }

        PopLoading.getInstance().setText("正在提交").show(getActivity());
        LogCollect.uploadTheLog(new LogCollect.OnZipListener() {
            @Override
            public void onZipListener(File file) {
                if (file != null && file.exists()) {
                    postFile("liveLog", file);
                } else {
                    onSendClick();
                }
            }

            @Override
            public void onFail() {
                onSendClick();
            }

        });
    }

    private void postFile(String topic, File file) {
        // The zip goes in the multipart field upload_file, with topic used as its file name, to
        // the upload endpoint in file mode.
        String url = ApiUtils.getApiUploadFile("&upload_type=file");
        OkHttpUtils.post().url(url)
                .addFile("upload_file", topic, file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only drops the log; the reply is still sent.
                        logfile = "";
                        onSendClick();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A true result from showErrorCode is treated as a failed upload: the
                            // log is dropped and the reply continues without it.
                            if (MySingleton.showErrorCode(MyApplication.getInstance().getTopAct(), jsonObject)) {
                                logfile = "";
                                onSendClick();
                                LogUtil.log("上传失败");
                                return;
                            }

                            // file_list is parsed as a JSON array of strings and only its first
                            // entry is used; for example, a one-key list sets logfile to that key,
                            // while an empty list or an empty first key counts as failure.
                            List<String> image_key_list = JSON.parseArray(jsonObject.getString("file_list"), String.class);
                            if (image_key_list.size() > 0 && !TextUtils.isEmpty(image_key_list.get(0))) {
                                logfile = image_key_list.get(0);
                                // The local zip is deleted only after the server returned a key
                                // for it.
                                LogCollect.delZipLiveLog();
                                onSendClick();
                                LogUtil.log("上传成功 " + image_key_list.get(0));
                            } else {
                                logfile = "";
                                onSendClick();
                                LogUtil.log("上传失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            logfile = "";
                            onSendClick();
                            LogUtil.log("上传失败");
                        }
                    }
                });
    }

    /**
     * Converging point for the direct submit path and every log-upload outcome, so the loading
     * dialog may already be showing when it is reached.
     */
    private void onSendClick() {
        if (TextUtils.isEmpty(mEtContent.getText().toString().trim())) {
            ToastUtils.getInstance().showToast("请输入问题");
            return;
        }

        // With photos attached in photo mode, submission continues inside uploadPicture's callback
        // with the uploaded names; otherwise the reply goes out with no photos.
        if (mAdapter.getType() == 1 && imageItems != null && imageItems.size() > 0) {
            uploadPicture();
            return;
        }

        submit("");
    }

    /**
     * Content is checked again because this runs after asynchronous uploads, during which the text
     * may have been cleared.
     */
    private void submit(String photos) {
        String content = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.getInstance().showToast("请输入问题");
            return;
        }

        // Optional fields are added only when non-empty, so the request carries no blank keys.
        HashMap<String, String> params = new HashMap<>();
        params.put("title", content);

        if (!TextUtils.isEmpty(logfile)) {
            params.put("logfile", logfile);
        }

        String phone = mEtContact.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            params.put("contact_content", phone);
        }

        if (!TextUtils.isEmpty(photos)) {
            params.put("photos", photos);
        }

        if (!TextUtils.isEmpty(videoPath)) {
            params.put("video_url", videoPath);
        }

        if (!TextUtils.isEmpty(videoCoverPath)) {
            params.put("video_cover", videoCoverPath);
        }

        if (!TextUtils.isEmpty(videoLength)) {
            params.put("video_length", videoLength);
        }

        String api = ApiUtils.getApiTicketReply("&id=" + mId);
        OkHttpUtils.post()
                .url(api)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The loading dialog is hidden on both outcomes, whichever path showed it.
                        PopLoading.getInstance().hide(getActivity());
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.no_network_tips));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        PopLoading.getInstance().hide(getActivity());

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On a server error code the fragment stays open so the user can
                            // retry.
                            if (MySingleton.showErrorCode(getActivity(), jsonObject)) {
                                return;
                            }

                            // Success is reported to the host activity through replySucceed, the
                            // same call the close button makes.
                            ToastUtils.getInstance().showToast(getActivity(), "回复成功");
                            LogUtil.log("reponse --> " + jsonObject.toString());
                            ((ContactUsDetailActivity) getActivity()).replySucceed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Uploads every item in imageItems as one task; the callbacks switch to the UI thread with
     * runOnUiThread before touching views or the dialog.
     */
    private void uploadPicture() {
        PopLoading.getInstance().setText("照片上传中").show(getActivity());
        UploadTaskManager.getInstance().addTask(new UploadFileTask2(imageItems), new IUploadCallback() {
            @Override
            public void onSuccess(int i, ArrayList<UploadFile> arrayList) {
                getActivity().runOnUiThread(() -> {
                    // An empty result is treated as a failure even though onSuccess was called.
                    if (arrayList == null || arrayList.isEmpty()) {
                        PopLoading.getInstance().hide(getActivity());
                        ToastUtils.getInstance().showToast(getActivity(), "上传文件失败");
                        return;
                    }

                    String name = "";
                    for (UploadFile file : arrayList) {
                        // Names are joined with a trailing comma, e.g. uploaded files a and b give
                        // "a,b,". The loading dialog stays up until submit's callback hides it.
                        name += file.getFile_name() + ",";
                    }

                    submit(name);
                });
            }

            @Override
            public void onFailure(int i, int i1, int i2) {
                getActivity().runOnUiThread(() -> {
                    PopLoading.getInstance().hide(getActivity());
                    ToastUtils.getInstance().showToast(getActivity(), "图片上传失败，请重新尝试");
                });
            }
        });
    }

    /**
     * Appends the newly picked items to imageItems and hands only their paths to the adapter; an
     * empty or null pick changes nothing.
     */
    private AndroidImagePicker.OnImagePickCompleteListener imagePickCompleteListener = new AndroidImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImagePickComplete(List<ImageItem> items, List<Photo> photos) {
            if (items == null || items.size() == 0) {
                return;
            }

            // Any successful pick puts the grid in photo mode.
            mAdapter.setType(1);
            if (imageItems == null) {
                imageItems = new ArrayList<>();
            }
            imageItems.addAll(items);
            List<String> urls = new ArrayList<>();
            for (ImageItem imageItem : items) {
                urls.add(imageItem.path);
            }

            mAdapter.refresh(false, urls);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        // Only the position just past the last data item opens the add menu; taps on attached
        // items do nothing.
        if (i == mAdapter.getDataSize()) {
            addMenu();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
        BSheetDialog.Builder builder = BSheetDialog.Builder(getActivity());
        builder.addItem(1, "删除");
        builder.setOnItemClickListener(which -> {
            if (which == 1) {
                delete(i);
            }
        });

        // In photo mode the delete sheet appears only for data positions, not the add cell; in
        // video mode it appears for any position.
        if (mAdapter.getType() == 1) {
            if (i < mAdapter.getDataSize()) {
                builder.build().show();
            }
        } else {
            builder.build().show();
        }

        return false;
    }

    /**
     * In video mode all three video fields are cleared so submit stops sending them, and the grid
     * returns to photo mode. In photo mode the same position is removed from imageItems, which
     * relies on the grid order matching imageItems.
     */
    private void delete(int position) {
        if (mAdapter.getType() == 2) {
            videoLength = "";
            videoCoverPath = "";
            videoPath = "";
            mAdapter.setType(1);
        } else {
            mAdapter.setType(1);
            imageItems.remove(position);
        }

        mAdapter.delete(position);
    }

    private void addMenu() {
        BSheetDialog.Builder builder = BSheetDialog.Builder(getActivity());
        builder.addItem(1, "添加照片");
        // Video is offered only when nothing is attached, so one reply never carries both photos
        // and a video.
        if (mAdapter.getDataSize() == 0) {
            builder.addItem(2, "添加视频");
        }
        builder.setOnItemClickListener(value -> {
            switch (value) {
                case 1: {
                    addPicture();
                    break;
                }

                case 2: {
                    addVideo();
                    break;
                }
            }
        });

        builder.build().show();
    }

    private void addPicture() {
        // The picker limit is 9 minus what is already attached; with 4 photos in the grid it
        // allows 5 more.
        AppHelper.pickPhotos(getActivity(), 9 - mAdapter.getDataSize(), true, true, imagePickCompleteListener);
    }

    private void addVideo() {
        // Recording starts only when SpeedDatingState is 0; any other value shows a toast instead.
        if (MyApplication.SpeedDatingState == 0) {
            uploadVideo();
        } else {
            ToastUtils.getInstance().showToast("请先结束速配");
        }
    }

    private void uploadVideo() {
        File file = null;
        try {
            // A temp file in the video cache directory gives the recorder a unique output path; if
            // it cannot be created the exception is only printed and no recorder starts.
            file = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
            CaptureVideoActivity.start(getActivity(), file.getAbsolutePath(), VIDEO_RECORDER, "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A recorder result carrying local_path goes through uploadFile's existence check;
        // otherwise its path extra goes straight to the cover activity. Both routes come back
        // under SET_COVER_REQ_CODE.
        if (requestCode == VIDEO_RECORDER) {
            if (data == null || data.getExtras() == null) {
                return;
            }

            if (data.getExtras().getString("local_path") != null) {
                uploadFile(data.getExtras().getString("local_path"));
            } else {
                Intent videoIntent = new Intent(getContext(), VideoSetCoverActivity.class);
                videoIntent.putExtra("path", data.getExtras().getString("path"));
                videoIntent.putExtra("is_add_question", true);
                startActivityForResult(videoIntent, SET_COVER_REQ_CODE);
            }
        } else if (requestCode == SET_COVER_REQ_CODE) {
            // Fields are read only on RESULT_OK; the cover becomes the single grid item and the
            // grid switches to video mode.
            if (resultCode == Activity.RESULT_OK) {
                videoPath = data.getStringExtra("filename");
                videoCoverPath = data.getStringExtra("cover_filename");
                videoLength = data.getStringExtra("length");


                List<String> urls = new ArrayList<>();
                urls.add(videoCoverPath);
                mAdapter.setType(2);
                mAdapter.refresh(urls);
            } else {
                ToastUtils.getInstance().showToast("获取视频信息错误，请重新尝试");
            }
        }
    }

    /**
     * Nothing is uploaded here: the path is checked on disk and then passed to the cover activity,
     * whose result fills the video fields.
     */
    private void uploadFile(String localPath) {
        if (!new File(localPath).exists()) {
            ToastUtils.getInstance().showToast(getContext(), "文件不存在或已被损坏");
            return;
        }

        Intent videoIntent = new Intent(getContext(), VideoSetCoverActivity.class);
        videoIntent.putExtra("local_path", localPath);
        videoIntent.putExtra("is_add_question", true);
        startActivityForResult(videoIntent, SET_COVER_REQ_CODE);
    }
}
