/*
 * Pages through one item's photos, one image page per stored file name. Tapping a page opens
 * PhotoViewerActivity on the whole list, starting at the tapped index. Long-pressing a page pops a
 * menu offering to save the image. Saving downloads the image with OkHttpUtils into the app's save
 * directory under a timestamp file name. After the download it shows a toast and broadcasts a
 * media-scan request for the new file.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ContactUsDetailItemVpAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * These are raw file names. They are turned into URLs through OtherUtils.getFileUrl only where
     * an image is loaded or passed on.
     */
    List<String> mData;

    public ContactUsDetailItemVpAdapter(Context context, List<String> data) {
        this.mContext = context;
        this.mData = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.contact_us_detail_photo, container, false);
        final SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.sdv);
        imageView.setImageURI(OtherUtils.getFileUrl(mData.get(position)));
        // The inflated page is added to the container and also returned as the page key.
        // isViewFromObject and destroyItem rely on that identity.
        container.addView(view);
        imageView.setOnClickListener(v -> startPhotoViewerActivity(v, position));
        // Returning true consumes the long press, so the tap listener does not also open the
        // viewer.
        imageView.setOnLongClickListener(v -> {
            PopMenuView.getInstance()
                    .addMenu("保存图片", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveImage(OtherUtils.getFileUrl(mData.get(position)));
                        }
                    })
                    .addMenu("取消", new View.OnClickListener() {
                        // The cancel entry has an empty handler.
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show(mContext);
            return true;
        });
        return view;
    }

    /**
     * The file is named after the current time in milliseconds. At time 12345 it would be
     * "12345.jpg", joined directly onto dirPath to form the path shown in the success toast.
     * Failure shows a retry toast. Success shows the toast and asks for a media scan.
     */
    final void saveImage(String url) {
        String dirPath = AppHelper.getSaveImagePathDir();
        String fileName = System.currentTimeMillis() + "";
        final String fullName = dirPath + fileName + ".jpg";
        OkHttpUtils.get()
                .url(OtherUtils.getFileUrl(url))
                .build()
                .execute(new FileCallBack(dirPath, fileName + ".jpg") {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.getInstance().showToast("下载失败，请重新尝试");
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        ToastUtils.getInstance().showToast("保存成功：" + fullName);
                        downloadDone(fullName);
                    }
                });
    }

    /**
     * Sends ACTION_MEDIA_SCANNER_SCAN_FILE for the saved file, so gallery apps can index it
     * without waiting for a later scan.
     */
    private void downloadDone(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        mContext.sendBroadcast(intent);
    }

    /**
     * Removes the view that instantiateItem added, which is the same object it returned.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Every page's file name is converted to a URL so the viewer can browse them all. The extra
     * "id" is the tapped index, and "uid" is the current user's id. The view's own context starts
     * the activity.
     */
    private void startPhotoViewerActivity(View view, int clickposition) {
        ArrayList<String> mUrls = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            mUrls.add(OtherUtils.getFileUrl(mData.get(i)));
        }
        Intent intent = new Intent(view.getContext(), PhotoViewerActivity.class);
        intent.putExtra("id", clickposition);
        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
        intent.putStringArrayListExtra("photo_list", mUrls);
        view.getContext().startActivity(intent);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page key is its view, so identity comparison is enough.
        return view == object;
    }


}
