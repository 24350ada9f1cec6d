/*
 * Shows the user's own noble status in a dialog: name, avatar, level badge, end time and a
 * three-column grid of the level's perks. onCreate inflates the layout and finds the views, so
 * setData only works once the dialog has been created, normally after show(). Tapping close or the
 * root dismisses the dialog. The renew button dismisses it and then hands the current level to the
 * registered listener.
 */
package com.pelvonor.chat.modules.noble.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.Noble;
import com.pelvonor.chat.modules.noble.adapter.NobleAdapter;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class MyNobleDialog extends Dialog implements View.OnClickListener {

    private TextView mTvName;
    private TextView mTvTimeOut;
    private SimpleDraweeView mSdvAvatar;
    private ImageView mIvNoble;
    private RecyclerView mRecycleView;
    /**
     * Kept from setData so that onClick can report the level when renew is tapped.
     */
    private Noble.NobleLevelDataBean mMyLevelData;
    private NobleAdapter mAdapter;
    private OnNobleDialogClickListener mListener;

    public MyNobleDialog(Context context) {
        super(context, R.style.dialog);
    }


    public void setOnNobleDialogClickListener(OnNobleDialogClickListener listener){
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            getWindow().setWindowAnimations(R.style.AppBaseTheme);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.dialog_my_noble);

        mTvName = findViewById(R.id.tv_name);
        mTvTimeOut = findViewById(R.id.tv_timeout);
        mSdvAvatar = findViewById(R.id.sdv_avatar);
        mIvNoble = findViewById(R.id.iv_noble);

        findViewById(R.id.rank_dialog_close).setOnClickListener(this);
        findViewById(R.id.rank_dialog_root).setOnClickListener(this);
        findViewById(R.id.tv_renew).setOnClickListener(this);
        mRecycleView = findViewById(R.id.noble_recycleview);
        // Change animations are turned off so that rebinding rows does not fade or flash them.
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecycleView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setLayoutManager(new GridLayoutManager(getContext(), 3));

    }

    public void setData(String name, String imgUrl, Noble.NobleLevelDataBean levelData) {
        mMyLevelData = levelData;

        mTvName.setText(name);
        // Levels start at 1 while the image table starts at 0, so level 3 shows imageNoble[2]. The
        // level must lie within the table.
        mIvNoble.setImageResource(ImageRes.imageNoble[levelData.getLevel() - 1]);
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(imgUrl));
        mTvTimeOut.setText(levelData.getEnd_at());

        // Each call makes a new adapter in its compact layout, so repeated setData calls replace
        // the grid contents.
        mAdapter = new NobleAdapter(getContext(), levelData.getIntro_list(), true);
        mRecycleView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rank_dialog_close:
            case R.id.rank_dialog_root:
                dismiss();
                break;
            case R.id.tv_renew:
                dismiss();
                // If no listener is set, or renew is tapped before setData, nothing is sent.
                if(mListener != null && mMyLevelData != null){
                    mListener.onRenewClick(mMyLevelData.getLevel());
                }
        }
    }

    /**
     * Receives the level of the displayed noble status when the user asks to renew it.
     */
    public interface OnNobleDialogClickListener {
        void onRenewClick(int level);
    }
}
