/*
 * A dialog for entering a family name and description and for uploading a cropped avatar. Tapping
 * the avatar opens the image picker for the Activity given to setActivity. The cropped bitmap is
 * queued with UploadTaskManager, and on success the returned file name is turned into the avatar's
 * URL. Loading, hide and toast calls all go through mAct.runOnUiThread, so they do nothing when no
 * Activity is set or after dismiss has cleared it.
 */
package com.pelvonor.chat.modules.family.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

public class CreateFamilyDialog extends Dialog implements View.OnClickListener {

    private SimpleDraweeView mSdvAvatar;
    private EditText mEtDesc;
    private EditText mEtName;
    private TextView mTvPictureTip;
    private TextView mTvOk;

    /**
     * Starts true and is changed only by bindData, where it just selects the label text.
     */
    private boolean mIsCreate = true;

    /**
     * Uses views found in onCreate, so it must be called after the dialog has been created or
     * shown, not right after construction.
     */
    public void bindData(boolean isCreate) {
        mIsCreate = isCreate;
        mTvPictureTip.setText(mIsCreate ? "修改家族头像" : "上传家族头像");
        mTvOk.setText(mIsCreate ? "修改" : "确定");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_family_dialog);
        mSdvAvatar = findViewById(R.id.sdv_family_avatar);
        mEtDesc = findViewById(R.id.et_family_desc);
        mEtName = findViewById(R.id.et_family_name);
        mTvPictureTip = findViewById(R.id.tv_upload_pic_tip);
        mTvOk = findViewById(R.id.tv_ok);

        // Stops the dialog from closing on outside touches, then sizes its window to the full
        // width and the height of its content.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

        findViewById(R.id.tv_cancle).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        mSdvAvatar.setOnClickListener(this);
        // Clearing mAct on dismiss makes later upload callbacks skip their UI work and stops the
        // dialog from holding the Activity.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAct = null;
            }
        });
    }

    public CreateFamilyDialog(@NonNull Context context) {
        super(context);
    }

    public CreateFamilyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CreateFamilyDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        // A tap on tv_cancle closes the dialog, and a tap on the avatar starts picking a picture.
        switch (v.getId()) {
            case R.id.tv_cancle:
                dismiss();
                break;
            case R.id.sdv_family_avatar:
                uploadAvatar();
                break;
        }
    }

    private Activity mAct;

    public void setActivity(Activity activity) {
        mAct = activity;
    }

    public void uploadAvatar() {
        // The picker is given mAct, so setActivity must be called before the avatar is tapped.
        AndroidImagePicker.getInstance().pickAndCrop(mAct, true, 1024, onImageCropCompleteListener);
    }

    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            showLoading("正在保存");
            // The bitmap is queued as an UploadFileTask2. The callback's UI work is posted through
            // mAct.runOnUiThread, or the dialog's helpers, rather than done directly.
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int imageCount, ArrayList<UploadFile> uploadFiles) {
                    // The upload counts as successful only if the first entry exists and has a
                    // non-empty file name. For example, a first entry whose file name is empty
                    // hides the loading popup and shows the failure toast.
                    if (uploadFiles == null || uploadFiles.isEmpty() || uploadFiles.get(0) == null ||
                            (uploadFiles.get(0).getFile_name() == null || uploadFiles.get(0).getFile_name().isEmpty())) {
                        hideLoading();
                        showToast("上传文件失败");
                        return;
                    }
                    String fileName = uploadFiles.get(0).getFile_name();
                    // The avatar is updated only while an Activity is still set. The loading popup
                    // is hidden in both cases.
                    if (mAct != null) {
                        mAct.runOnUiThread(() -> {
                            mSdvAvatar.setImageURI(OtherUtils.getFileUrl(fileName));
                        });
                    }
                    hideLoading();
                }

                @Override
                public void onFailure(int imageCount, int successCount, int errorFlag) {
                    // Here the popup is hidden directly with the dialog's context, not posted
                    // through mAct. If showToast throws, the fallback prepares a Looper on the
                    // calling thread, retries the toast, and then runs that thread's loop.
                    PopLoading.getInstance().hide(getContext());
                    try {
                        showToast("图片上传失败，请重新尝试");
                    } catch (Exception e) {
                        Looper.prepare();
                        showToast("图片上传失败，请重新尝试");
                        Looper.loop();
                    }
                }
            });
        }
    };

    /**
     * This helper and the two below post their work to the UI thread through mAct, and do nothing
     * when mAct is null.
     */
    private void showLoading(String msg) {
        if (mAct != null) {
            mAct.runOnUiThread(() -> {
                PopLoading.getInstance().setText(msg).show(mAct);
            });
        }
    }

    private void hideLoading() {
        if (mAct != null) {
            mAct.runOnUiThread(() -> {
                PopLoading.getInstance().hide(mAct);
            });
        }
    }

    private void showToast(String msg) {
        if (mAct != null) {
            mAct.runOnUiThread(() -> {
                ToastUtils.getInstance().showToast(getContext(), msg);
            });
        }
    }

}
