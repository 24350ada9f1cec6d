/*
 * A six-slot photo editor for a profile, laid out as a square grid in which the first slot covers
 * a 2×2 block and five smaller slots wrap around its right and bottom edges. A tap on a slot first
 * passes a storage and phone-state permission check in the hosting BaseActivity. The slot's state
 * then decides the action: update the avatar, add a photo, or open a delete menu. The tapped index
 * is kept in clickPosition so that the asynchronous upload and delete requests write their results
 * back to that same slot. The host supplies the photos through bindData and receives the tap
 * events through OnEditPictureClickListener.
 */
package com.pelvonor.chat.customview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.PhotoUploadResponse;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EditInfoPictureLayout extends FrameLayout implements View.OnClickListener {



    /**
     * Slot events for the host: the first method is called for an empty slot, the second for a
     * filled slot 0, and the third for a filled slot 1–5 (the bottom-sheet menu is already shown).
     */
    public interface OnEditPictureClickListener {
        void onClickToAddPiture(int position);

        void onClickToUpdateAvatar();

        void onClickShowMenu(int position);
    }

    private OnEditPictureClickListener mListener;

    /**
     * The gap between neighbouring slots, used both for the slot sizes and for the margins.
     */
    private int padding;

    /**
     * Slot views indexed by position 0–5, filled in onFinishInflate, so list index equals the
     * position used by the listener, bindData and clickPosition.
     */
    private List<EditInfoPictureItemView> layouts;

    public EditInfoPictureLayout(Context context) {
        super(context);
        init();
    }

    public EditInfoPictureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditInfoPictureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EditInfoPictureLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        layouts = new ArrayList<>();
        inflate(getContext(), R.layout.edit_info_picture_layout, this);
        padding = OtherUtils.dpToPx(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 这里设置自己宽高相等

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The measured width and height are replaced by their larger value, so the view is always
        // square even if the layout gives it a shorter height.
        int max = Math.max(width, height);
        setMeasuredDimension(max, max);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.layout_1).setOnClickListener(this);
        findViewById(R.id.layout_2).setOnClickListener(this);
        findViewById(R.id.layout_3).setOnClickListener(this);
        findViewById(R.id.layout_4).setOnClickListener(this);
        findViewById(R.id.layout_5).setOnClickListener(this);
        findViewById(R.id.layout_6).setOnClickListener(this);

        // The add order must match the switch in onClick (layout_1 → 0 … layout_6 → 5).
        layouts.add((EditInfoPictureItemView) findViewById(R.id.layout_1));
        layouts.add((EditInfoPictureItemView) findViewById(R.id.layout_2));
        layouts.add((EditInfoPictureItemView) findViewById(R.id.layout_3));
        layouts.add((EditInfoPictureItemView) findViewById(R.id.layout_4));
        layouts.add((EditInfoPictureItemView) findViewById(R.id.layout_5));
        layouts.add((EditInfoPictureItemView) findViewById(R.id.layout_6));

        // The grid width is the screen width minus 16dp on each side.
        int screenWidth = OtherUtils.getScreenWidth(getContext());
        screenWidth = screenWidth - OtherUtils.dpToPx(16) * 2;

        // Three small slots plus two gaps fill the width, and the big slot spans two small slots
        // plus one gap. For example, with a width of 1000 and a padding of 4, smallWidth = (1000 −
        // 8) / 3 = 330 and bigWidth = 664.
        int smallWidth = (screenWidth - padding * 2) / 3;
        int bigWidth = smallWidth * 2 + padding;

        LayoutParams lp_1 = new LayoutParams(bigWidth, bigWidth);
        findViewById(R.id.layout_1).setLayoutParams(lp_1);

        LayoutParams lp_2 = new LayoutParams(smallWidth, smallWidth);
        // Slots 2–4 form the right column at x = padding + bigWidth (668 in the example), at y =
        // 0, padding + smallWidth (334) and padding + bigWidth (668).
        lp_2.leftMargin = padding + bigWidth;
        findViewById(R.id.layout_2).setLayoutParams(lp_2);

        LayoutParams lp_3 = new LayoutParams(smallWidth, smallWidth);
        lp_3.leftMargin = padding + bigWidth;
        lp_3.topMargin = padding + smallWidth;
        findViewById(R.id.layout_3).setLayoutParams(lp_3);

        LayoutParams lp_4 = new LayoutParams(smallWidth, smallWidth);
        lp_4.leftMargin = padding + bigWidth;
        lp_4.topMargin = padding + bigWidth;
        findViewById(R.id.layout_4).setLayoutParams(lp_4);

        LayoutParams lp_5 = new LayoutParams(smallWidth, smallWidth);
        lp_5.leftMargin = padding + smallWidth;
        // Slots 5 and 6 form the bottom row at y = padding + bigWidth, with slot 6 at x = 0 and
        // slot 5 at x = padding + smallWidth (334).
        lp_5.topMargin = padding + bigWidth;
        findViewById(R.id.layout_5).setLayoutParams(lp_5);

        LayoutParams lp_6= new LayoutParams(smallWidth, smallWidth);
        lp_6.leftMargin = 0;
        lp_6.topMargin = padding + bigWidth;
        findViewById(R.id.layout_6).setLayoutParams(lp_6);

    }

    @Override
    public void onClick(View v) {
        // The bottom-sheet menu buttons are also routed to this method, so without a listener they
        // do nothing either, not even dismiss.
        if (mListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_1:
                handleClick(0);
                break;
            case R.id.layout_2:
                handleClick(1);
                break;
            case R.id.layout_3:
                handleClick(2);
                break;
            case R.id.layout_4:
                handleClick(3);
                break;
            case R.id.layout_5:
                handleClick(4);
                break;
            case R.id.layout_6:
                handleClick(5);
                break;
            // These ids come from the menu inflated in showMenuDialog, which registers this view
            // as their click listener.
            case R.id.tv_cancle:
                mDialogMenu.dismiss();
                break;
            case R.id.tv_delete:
                mDialogMenu.dismiss();
                //删除照片
                deletePhoto();
                break;
            case R.id.tv_update:
                mDialogMenu.dismiss();
                //上传照片
                uploadPhoto();
                break;
        }
    }

    private String[] permissionMustNeedManifest = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,};

    private void handleClick(final int position) {
        // Requires the context to be a BaseActivity, or the cast throws. When permissionCheck
        // returns true, the click goes on at once. Otherwise toClick runs only if the activity
        // later invokes the listener passed here; 8 is the request code handed to it.
        boolean state = ((BaseActivity) getContext()).permissionCheck(permissionMustNeedManifest, 8, new BaseActivity.OnPermissionManifestListener() {
            @Override
            public void onPermissionManifest() {
                toClick(position);
            }
        });

        if (state) {
            toClick(position);
        }
    }

    /**
     * The slot the last handled tap targeted. The crop/upload callback and deletePhoto read it
     * when their responses arrive, so tapping another slot in between redirects the result to the
     * new slot.
     */
    private int clickPosition;

    private void toClick(int position) {
        clickPosition = position;
        // A filled slot 0 always goes to the avatar path and never shows the menu. A filled slot
        // 1–5 shows the menu first and then notifies the host, and an empty slot only notifies the
        // host.
        if (layouts.get(position).hasPicture()) {
            if (position == 0) {
                // 0 代表更新头像
                mListener.onClickToUpdateAvatar();
            } else {
                // 当前图片已存在，显示图片菜单
                showMenuDialog();

                mListener.onClickShowMenu(position);
            }
        } else {
            mListener.onClickToAddPiture(position);
        }
    }


    /**
     * 更新头像
     * @param url
     */
    public void upateAvatar(String url) {
        layouts.get(0).updateUrl(url);
    }

    public void setOnEditPictureClickListener(OnEditPictureClickListener listener) {
        this.mListener = listener;
    }

    public void uploadPhoto() {
        AndroidImagePicker.getInstance().pickAndCrop((Activity) getContext(), true,
                1024, onImageCropCompleteCoverListener,true);
    }

    /**
     * 修改图片地址
     * @param photo
     */
    private void updatePicture(Photo photo) {
        layouts.get(clickPosition).bindData(photo);
    }

    /**
     * 删除当前的图片
     *
     */
    private void deletePicture() {
        layouts.get(clickPosition).deletePhoto();
    }

    public void bindData(List<Photo> photo_list) {
        // A null or empty list returns early and leaves the current slots untouched. Photos are
        // bound to slots 0, 1, … in list order, anything after the sixth is ignored, and slots
        // past the end of a shorter list keep what they had.
        if (photo_list == null || photo_list.size() == 0) {
            return;
        }
        for (int i = 0; i < photo_list.size(); i++) {
            if (i < layouts.size()) {
                layouts.get(i).bindData(photo_list.get(i));
            }
        }
    }



    private BottomSheetDialog mDialogMenu;
    private void showMenuDialog() {

        // A new dialog is built on every call and stored in mDialogMenu, which onClick dismisses
        // when a menu item is tapped.
        mDialogMenu = new BottomSheetDialog(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.edit_userinfo_menu_layout, null);
        mDialogMenu.setContentView(view);
        view.findViewById(R.id.tv_delete).setOnClickListener(this);
        View tv_update = view.findViewById(R.id.tv_update);
        tv_update.setVisibility(GONE);
        view.findViewById(R.id.tv_update).setOnClickListener(this);
        view.findViewById(R.id.tv_cancle).setOnClickListener(this);
        // Clears the bottom-sheet container's default background so that only the inflated menu
        // layout's own background shows.
        mDialogMenu.getWindow().findViewById(com.fy.tablayout.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        mDialogMenu.show();
    }


    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteCoverListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            PopLoading.getInstance().setText("正在保存").show(getContext());
            // The cropped bitmap is first uploaded as a file. The returned file names are then
            // registered as a public photo through a second POST, and the loading popup is hidden
            // on each success or failure path.
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int id, ArrayList<UploadFile> object) {
                    // The upload counts as failed unless the first returned entry has a non-empty
                    // file name.
                    if (object == null || object.isEmpty() || object.get(0) == null ||
                            object.get(0).getFile_name() == null || object.get(0).getFile_name().isEmpty()) {
                        PopLoading.getInstance().hide(getContext());
                        ToastUtils.getInstance().showToast(getContext(), "上传文件失败");
                        return;
                    }
                    Map<String, String> params = new HashMap();
                    // The file names are appended one after another with no separator to form the
                    // "photos" parameter; with one cropped image this is a single name.
                    StringBuilder sb = new StringBuilder();
                    for (UploadFile uploadFile : object) {
                        sb.append(uploadFile.getFile_name());
                    }
                    params.put("photos", sb.toString());
                    params.put("created_in", CreateInType.PHOTO_LIST_ACTIVITY.getValue());
                    params.put("public", "1");
                    String url = ApiUtils.getApiPhotoCreate();
                    NormalPostRequest loginPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            PopLoading.getInstance().hide(getContext());
                            if (!MySingleton.showErrorCode(getContext(), response)) {
                                PhotoUploadResponse photoUploadResponse = JSON.parseObject(response.toString(), PhotoUploadResponse.class);
                                // Only the first returned photo is bound, to the slot in
                                // clickPosition. The success toast shows whenever showErrorCode
                                // reports no error, even if the list is empty.
                                if (photoUploadResponse.getPhoto_list() != null && photoUploadResponse.getPhoto_list().size() > 0) {
                                    //直接上传成功
                                    updatePicture(photoUploadResponse.getPhoto_list().get(0));
                                }
                                ToastUtils.getInstance().showToast(getContext(), "上传成功");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PopLoading.getInstance().hide(getContext());
                            MySingleton.showVolleyError(getContext(),error);
                        }
                    }, params);
                    // Volley's DefaultRetryPolicy: a 5000 ms initial timeout, up to 3 retries and
                    // a backoff multiplier of 1, so the timeout stays 5000 ms on each retry.
                    loginPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
                    MySingleton.getInstance().getRequestQueue().add(loginPostRequest);
                }

                @Override
                public void onFailure(int id, int error_code, int error_message) {
                    PopLoading.getInstance().hide(getContext());
                    ToastUtils.getInstance().showToast(getContext(), "图片上传失败，请重新尝试");
                }
            });
        }
    };


    /*********************************************请求服务器****************************************/
    /**
     * 删除照片
     */
    private void deletePhoto() {
        // Deletes the photo in the slot at clickPosition on the server. Because the request body
        // is null, Volley sends a GET with the id appended as an "&id=" query fragment. The slot
        // is cleared locally only after the response passes showErrorCode.
        final Photo mPhoto= layouts.get(clickPosition).getPhoto();
        PopLoading.getInstance().setText("正在删除").show(getContext());
        String api = ApiUtils.getApiPhotoDelete("&id=" + mPhoto.id);
        JsonObjectRequest request = new JsonObjectRequest(api, null, (result) -> {
            PopLoading.getInstance().hide(getContext());
            if (!MySingleton.showErrorCode(getContext(), result)) {
                deletePicture();
                ToastUtils.getInstance().showToast(getContext(), "删除成功");
            }
        }, (volleyError) -> {
            MySingleton.showVolleyError(getContext(), volleyError);
            PopLoading.getInstance().hide(getContext());
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
