/*
 * Shows the list of prizes just received, using VipGiftAdaptor in a vertical RecyclerView, with
 * one button that closes the dialog. The prize list is given to the constructor and bound in
 * onCreate. Window styling is applied there before the content view is set.
 */
package com.pelvonor.chat.customview.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.modules.me.adapter.VipGiftAdaptor;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class ReceiveRewardDialog extends AppCompatDialog {

    private Context mContext;
    private List<PrizeBean> mAwardInfos;

    public ReceiveRewardDialog(Context context, List<PrizeBean> awardInfos) {
        // Theme 0 makes AppCompatDialog resolve the dialog theme from the context.
        super(context, 0);
        mContext = context;
        mAwardInfos = awardInfos;
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // The transparent background removes the default frame. The 20 dp side padding on the
        // decor view keeps the content off the screen edges.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // dpToPx converts 20 dp to pixels for the device density before it is used as padding.
        int padding = OtherUtils.dpToPx(20);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        setContentView(R.layout.diaolog_get_vip_gift);
        findViewById(R.id.button_get).setOnClickListener(v -> dismiss());
        //整合adapter和数据，给view填充数据
        RecyclerView recyclerView_vip_gift = findViewById(R.id.recyclerView_vip_gift);
        recyclerView_vip_gift.setLayoutManager(new LinearLayoutManager(mContext));
        VipGiftAdaptor mAdaptor = new VipGiftAdaptor(mContext);
        recyclerView_vip_gift.setAdapter(mAdaptor);
        // The adapter is new and starts empty. A null or empty prize list leaves it empty, so the
        // dialog shows no rows but still shows the button.
        mAdaptor.clear();
        if (mAwardInfos != null && mAwardInfos.size() != 0) {
            mAdaptor.addAll(mAwardInfos);
        }
        mAdaptor.notifyDataSetChanged();
    }
}
