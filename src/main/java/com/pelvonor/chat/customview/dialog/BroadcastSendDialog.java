/*
 * Wraps an AlertDialog that lists preset broadcast messages loaded from the server and lets the
 * user add one or send the selected one. Each show builds a fresh window, dismissing an earlier
 * one whose activity is still alive, then installs the layout, wires the buttons through initView
 * and starts the list request. The adapter created in initRecyclerView is shared by the add and
 * send handlers and filled by requestData. The listener receives either the whole list or the
 * current selection.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.adapter.live.DefaultBroadcastAdapter;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.live.DefaultBroadcast;
import com.pelvonor.chat.model.response.BroadcastListResponse;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class BroadcastSendDialog {

    /**
     * Holds the dialog from the latest show call. close and dismiss act on it, and the click
     * handlers and request callbacks read its context.
     */
    private AlertDialog win;
    private int layoutId = R.layout.dialog_send_broadcast;
    private View mViewClose;

    private BroadcastDialogListener mListener;

    private RecyclerView mRecyclerView;
    private DefaultBroadcastAdapter mAdapter;

    private ProgressBar mProgressBar;

    private DialogInterface.OnDismissListener onDismissListener;

    public BroadcastSendDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public void setDialogListener(BroadcastDialogListener listener){
        this.mListener = listener;
    }

    public void show(Context context) {
        if(context == null){
            return;
        }
        try {
            // The old dialog is dismissed only while its activity is not finishing, which avoids
            // touching a window whose activity is going away. Exceptions here are logged so a new
            // dialog can still be built below.
            if (win != null) {
                if (win.getContext() != null) {
                    Activity activity = OtherUtils.scanForActivity(win.getContext());
                    if (activity != null && !activity.isFinishing()) {
                        win.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            win = new AlertDialog.Builder(context).create();
            Window window = win.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            win.setCanceledOnTouchOutside(true);
            // The dialog is shown only for an unfinished Activity context. setContentView comes
            // after show because AlertDialog installs its own content when first shown, which
            // would replace a layout set earlier.
            if (context instanceof Activity && !((Activity) context).isFinishing() && !win.isShowing()) {
                win.show();
            }
            window.setContentView(layoutId);
            window.setGravity(Gravity.CENTER);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            initView(window);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dismiss() {
        if (win != null) {
            win.dismiss();
        }
    }

    //初始化界面
    private void initView(Window window) {
        if (null == window) return;
        // Applied to each newly built dialog, so a listener set before show carries over to the
        // window that show recreates.
        if (onDismissListener != null) {
            win.setOnDismissListener(onDismissListener);
        }
        mViewClose = win.findViewById(R.id.fl_close_dialog);
        mViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (win != null) {
                    win.dismiss();
                }
            }
        });

        win.findViewById(R.id.ll_add_broadcast_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onAddBroadcastClick(mAdapter.getData());
                }
            }
        });

        win.findViewById(R.id.tv_send_broadcase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener receives the adapter's current
                // selection after the dialog has closed.
                if (win != null) {
                    win.dismiss();
                }

                if(mListener != null){
                   mListener.onSendClick(mAdapter.getCurrentSelected());
                }
            }
        });

        mProgressBar = win.findViewById(R.id.progress_bar);

        initRecyclerView();
        requestData();
    }

    private void initRecyclerView(){
        mRecyclerView = win.findViewById(R.id.rv_broadcast_msg_default);
        mAdapter = new DefaultBroadcastAdapter(mRecyclerView.getContext(),new ArrayList<>());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(win.getContext()));
        mRecyclerView.setAdapter(mAdapter);
    }

    public void close(Context context) {
        if (context instanceof Activity) {
            // Only closes when the caller is the activity the dialog was built in, so another
            // screen calling close leaves it open.
            if (win != null && context == OtherUtils.scanForActivity(win.getContext())) {
                if (!((Activity) context).isFinishing()) {
                    win.dismiss();
                }
            }
        }
    }

    private void requestData(){
        String url = ApiUtils.getApiBroadcastList();
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // The progress bar is hidden on both success and error. The list becomes visible only
            // when showErrorCode reports no error.
            mProgressBar.setVisibility(View.GONE);
            if(!MySingleton.showErrorCode(win.getContext(),response)){
                mRecyclerView.setVisibility(View.VISIBLE);
                // fastjson maps the whole response onto BroadcastListResponse, and its data list
                // replaces the adapter's empty starting list.
                BroadcastListResponse listResponse = JSON.parseObject(response.toString(),BroadcastListResponse.class);

                mAdapter.refresh(listResponse.getData());
            }
        },error -> {
            if(win != null){
                MySingleton.showVolleyError(win.getContext(),error);
            }
            mProgressBar.setVisibility(View.GONE);
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private List<DefaultBroadcast> demoData(){
        return new ArrayList<>();
    }

    public interface BroadcastDialogListener{
        void onAddBroadcastClick(List<DefaultBroadcast> broadcasts);
        void onSendClick(DefaultBroadcast broadcast);
    }
}
