/*
 * Shows a bottom sheet that lists video prices, lets the user pick one and sends the pick to the
 * server. The caller first calls setData with a title and a source list, which is copied item by
 * item. The fragment then inflates the layout and binds the copy to a VideoPriceAdapter. On start
 * it sizes the sheet to 70% of the screen height and shows the title. Pressing OK sends the
 * selected item's id in a single-attempt request; if the server reports no error, the sheet closes
 * and the registered listener receives the chosen price and the adapter's list.
 */
package com.pelvonor.chat.modules.me.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.VideoPrice;
import com.pelvonor.chat.modules.me.adapter.VideoPriceAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PriceSelecteBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private TextView mTvTitle;
    private RecyclerView mRecyclerView;
    /**
     * Filled by setData with clones of the caller's items; it must be set before onCreateView,
     * because setupView hands it to the adapter.
     */
    private List<VideoPrice> mData;
    private VideoPriceAdapter mAdapter;
    private View mContentView;
    /**
     * Stored by setData and applied only in onStart, since the title view does not exist until the
     * layout is inflated.
     */
    private String mTitle;

    private OnPriceDialogListener mListener;

    /**
     * Called only after the server accepts the new price; data is the adapter's list, which holds
     * the clones and not the caller's originals.
     */
    public interface OnPriceDialogListener {
        void onUpdatePriceSuccess(VideoPrice priceModel, List<VideoPrice> data);
    }

    public void setOnPriceDialogListener(OnPriceDialogListener listener) {
        mListener = listener;
    }

    private void setupView() {
        mTvTitle = mContentView.findViewById(R.id.tv_title);
        mRecyclerView = mContentView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new VideoPriceAdapter(getContext(), mData);
        mRecyclerView.setAdapter(mAdapter);
        mContentView.findViewById(R.id.tv_ok).setOnClickListener(this);
        mContentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, which runs before the dialog is built in a later lifecycle
        // step.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, com.viewpagerindicator.R.style.VipBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.price_selecte_bottomsheet_fragment, container, false);
        setupView();
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sheet behavior sits on the content view's parent, which exists only once the dialog
        // has attached the view, so this lookup cannot move to onCreateView.
        BottomSheetBehavior mBehavior = (BottomSheetBehavior) ((CoordinatorLayout.LayoutParams) ((View) mContentView.getParent()).getLayoutParams()).getBehavior();
        // Example: on a 2000 px tall screen, the peek height and the content height both become
        // 1400 px, so the sheet peeks at its full content height.
        int peekHeight = (int) (OtherUtils.getScreenHeight(getContext()) * 0.7);
        mBehavior.setPeekHeight(peekHeight);
        mContentView.getLayoutParams().height = peekHeight;
        mTvTitle.setText(mTitle);
    }

    public void setData(String title, boolean showSyntheticItem, List<VideoPrice> data) {
        mTitle = title;
        // With null data the list is empty rather than null, so the adapter still receives a list.
        mData = new ArrayList<>(data != null ? data.size() : 0);// 每一项都克隆一份，不改动传入的列表
        if (data != null) {
            mData.clear();
            for (int i = 0; i < data.size(); i++) {
                mData.add((VideoPrice) data.get(i).clone());
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_ok:
                save();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void save() {
        // The adapter tracks which row is selected; this same object is later passed to the
        // listener on success.
        VideoPrice price = mAdapter.getSelectedItem();
        String url = ApiUtils.getApiUserSetPrice("&id=" + price.getId());
        // The loading popup is hidden in both the success listener and the error listener.
        PopLoading.getInstance().setText("数据提交中").show(getActivity());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(getActivity());

                try {
                    // showErrorCode returns false when the response carries no error code; on
                    // true, the server's err_msg, if present, is shown as a toast.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        dismiss();
                        ToastUtils.getInstance().showToast("聊价修改成功");
                        if (mListener != null) {
                            mListener.onUpdatePriceSuccess(price, mAdapter.getData());
                        }
                        dismiss();
                    } else {
                        if (response.has("err_msg")) {
                            ToastUtils.getInstance().showToast(response.getString("err_msg"));
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.getInstance().showToast("聊价修改失败，请重新尝试");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
                PopLoading.getInstance().hide(getActivity());
                error.printStackTrace();
            }
        });
        // 5 second timeout and zero retries, so each OK tap sends the price change only once.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


}
