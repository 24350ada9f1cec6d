/*
 * A bottom sheet that shows watch-time reward boxes in a three-column grid and prize items in a
 * four-column grid, both filled from the watch-info endpoint. show(time) stores the caller's
 * countdown value, requests the data, then shows the dialog before the response arrives. When the
 * box adapter reports a claim, getWatchPrize calls the prize endpoint. On success it shows a
 * RoomSignInDialog, clears the stored time, reloads the grids and passes the next box's image,
 * time and click state to the listener. Error codes go to MySingleton.showErrorCode, network
 * errors are dropped, and parse exceptions are only printed.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.modules.chatroom.widget.RoomSignInDialog;
import com.pelvonor.chat.modules.room.adapter.RoomWatchAwardAdapter;
import com.pelvonor.chat.modules.room.adapter.RoomWatchTheTimeaAdapter;
import com.pelvonor.chat.modules.room.model.WatchInfo;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

/**
 * 观看时长奖品弹框
 */
public class RoomWatchTheTimeDialog extends AppCompatDialog {
    /**
     * The countdown value passed to show. When it is greater than 0, it overrides the time of each
     * entry whose click is "1", so the grid matches the running countdown.
     */
    private long mTime = 0;
    private RoomWatchTheTimeaAdapter mWatchTheTimeaAdapter;
    private RoomWatchAwardAdapter mWatchAwardAdapter;
    /**
     * Kept for showErrorCode and for building the RoomSignInDialog in response callbacks.
     */
    private Context context;
    private OnGetWatchPrizeSucListener mListener;

    public RoomWatchTheTimeDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_room_treasure_box);
        setWindowAttributes();
        setCancelable(true);
        initView();
    }

    private void initView() {
        RecyclerView treasure_box_list = findViewById(R.id.treasure_box_list);
        treasure_box_list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mWatchTheTimeaAdapter = new RoomWatchTheTimeaAdapter(getContext());
        treasure_box_list.setAdapter(mWatchTheTimeaAdapter);
        // The box adapter's success callback starts the prize request.
        mWatchTheTimeaAdapter.setOnGetSucListener(this::getWatchPrize);

        RecyclerView watch_award_list = findViewById(R.id.watch_award_list);
        watch_award_list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mWatchAwardAdapter = new RoomWatchAwardAdapter(getContext());
        watch_award_list.setAdapter(mWatchAwardAdapter);
        findViewById(R.id.ll_close).setOnClickListener(v -> dismiss());
    }

    private void getWatchPrize() {
        String watchPrizeUrl = ApiUtils.getWatchPrize();
        JsonObjectRequest request = new JsonObjectRequest(watchPrizeUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode returns true, the response is treated as an error and
                    // nothing else runs.
                    if (MySingleton.showErrorCode(context, response)) {
                        return;
                    }
                    SignSuccessBean baseDataModel = JSON.parseObject(response.toString(), SignSuccessBean.class);
                    new RoomSignInDialog(context, baseDataModel).show();
                    // mTime is cleared before the reload, so the fresh list is shown without any
                    // override.
                    mTime = 0;
                    initData();
                    // getString and getLong throw when a key is missing. In that case the listener
                    // is skipped, but the sign-in dialog and the reload have already started.
                    String watchImg = response.getString("watch_img");
                    long watchTime = response.getLong("watch_time");
                    String watchClick = response.getString("watch_click");
                    if (mListener != null) {
                        mListener.getWatchPrizeSucListener(watchImg, watchTime, watchClick);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Sets a 5000 ms first timeout with up to 3 retries. With Volley's backoff multiplier of 1
        // the timeout doubles on each retry: 5000, then 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public interface OnGetWatchPrizeSucListener {
        void getWatchPrizeSucListener(String watchImg, long watchTime, String watchClick);
    }

    public void setOnGetWatchPrizeSucListener(OnGetWatchPrizeSucListener listener) {
        mListener = listener;
    }

    public void initData() {
        String watchInfoUrl = ApiUtils.getWatchInfo();
        JsonObjectRequest request = new JsonObjectRequest(watchInfoUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On an error response neither grid is refreshed.
                    if (MySingleton.showErrorCode(context, response)) {
                    } else {
                        WatchInfo watchInfo = JSONUtil.fromJSON(response, WatchInfo.class);
                        // For example, with mTime 120 every entry whose click is "1" gets time
                        // 120, and the other entries keep their server values.
                        if (mTime > 0) {
                            for (int i = 0; i < watchInfo.getList().size(); i++) {
                                if (TextUtils.equals(watchInfo.getList().get(i).getClick(), "1")) {
                                    watchInfo.getList().get(i).setTime(mTime);
                                }
                            }
                        }
                        // Both adapters get the whole new lists from this response.
                        mWatchTheTimeaAdapter.refreshData(watchInfo.getList());
                        mWatchAwardAdapter.refreshData(watchInfo.getPrize());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public void show(long time) {
        // mTime must be set before initData, because the response handler reads it.
        mTime = time;
        initData();
        super.show();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setDimAmount(0.4f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        // Unlike the watch-out dialog, this window sits at the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }
}
