/*
 * Bottom sheet for picking user tags in one category, with a limit of 9 selected tags and optional
 * free-text tags of up to 5 characters. Callers must call setData before showing the sheet,
 * because onStart and the two network requests read the title, category, flags and type it stores.
 * On first start the sheet fetches the category's tags with Volley and fills TagAdapter. The user
 * then toggles tags or joins new ones through the input row. OK sends the checked tags to the
 * user-settings endpoint and, on success, passes the checked list and the stored type to the
 * listener before dismissing.
 */
package com.pelvonor.chat.modules.userinfo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.userinfo.adapter.TagAdapter;
import com.pelvonor.chat.modules.userinfo.model.UserTag;
import com.pelvonor.chat.modules.userinfo.model.UserTagResponse;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TagSelecteBottomSheetFragment extends BottomSheetDialogFragment implements
    View.OnClickListener, TagAdapter.TagItemClickListener {

  private View mContentView;
  private RecyclerView mRecyclerView;
  private TagAdapter mAdapter;
  private TextView mTvTitle, mTvJoin;
  private EditText mEtInput;
  private String mCategory, mTitle;
  /**
   * mIsDismiss is set once the sheet is dismissed, so a late tag response is ignored instead of
   * filling a closed sheet. It is reset for each new view.
   */
  private boolean mIsSingleChoose, mCanAddOwn, mIsDismiss;
  private int mType;
  private TextView mTvAddTip;
  private ProgressBar mProgressBar;
  private View mViewAddMyOwn;
  /**
   * Guards against reloading in onStart; it is reset in onCreateView, so each new view fetches
   * once.
   */
  private boolean mDataLoaded;

  private OnTagUpdateSuccessListener mListener;

  public TagSelecteBottomSheetFragment() {
  }

  public void setOnTagUpdateSuccessListener(OnTagUpdateSuccessListener listenr) {
    this.mListener = listenr;
  }

  /**
   * Must run after mContentView is inflated. The adapter starts with an empty list that initData
   * later fills.
   */
  private void setupView() {
    mProgressBar = mContentView.findViewById(R.id.progress_bar);
    mTvTitle = mContentView.findViewById(R.id.tv_title);
    mViewAddMyOwn = mContentView.findViewById(R.id.ll_add_myown_tag);
    mRecyclerView = mContentView.findViewById(R.id.recyclerview);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    mAdapter = new TagAdapter(getContext(), new ArrayList<UserTag>());
    mAdapter.setTagItemClickListener(this);
    mRecyclerView.setAdapter(mAdapter);

    mContentView.findViewById(R.id.tv_ok).setOnClickListener(this);
    mContentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
    mViewAddMyOwn.setOnClickListener(this);

    mTvAddTip = mContentView.findViewById(R.id.tv_add_tip);
    mEtInput = mContentView.findViewById(R.id.et_input_tag);
    mEtInput.addTextChangedListener(new EditChangedListener());
    mTvJoin = mContentView.findViewById(R.id.tv_add_join);
    mTvJoin.setOnClickListener(this);
  }

  private void initData() {

    // The category is appended unencoded to the user-info URL for the my_type_tag_data query.
    final String url = ApiUtils.getApiUserInfo("my_type_tag_data") + "&category=" + mCategory;
    JsonObjectRequest request = new JsonObjectRequest(url,
        null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {

            // The spinner is hidden whether the response is an error or data.
            mProgressBar.setVisibility(View.GONE);
            try {
              // When showErrorCode returns true, meaning it has already reported a server error,
              // nothing further happens.
              if (MySingleton.showErrorCode(getActivity(), response)) {
              } else {
                if (mIsDismiss) return;
                UserTagResponse userInfoResponse =
                    JSON.parseObject(response.toString(), UserTagResponse.class);
                // Only the first entry of my_type_tag_data is used. If that entry or a field is
                // missing, the exception is caught below and the list stays hidden.
                List<UserTag> data = userInfoResponse.getMy_type_tag_data().get(0).getList();
                // An empty or null list leaves the adapter empty, but the list view is still made
                // visible.
                if (data != null && data.size() > 0) {
                  mAdapter.refresh(data);
                }
                mRecyclerView.setVisibility(View.VISIBLE);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            mProgressBar.setVisibility(View.GONE);
            MySingleton.showVolleyError(getActivity(), error);
            error.printStackTrace();
          }
        }
    );

    // 5000 ms timeout with zero retries, so one slow response fails at once with no second
    // attempt.
    request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
    MySingleton.getInstance().getRequestQueue().add(request);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NORMAL, com.viewpagerindicator.R.style.VipBottomSheetDialogTheme);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      Bundle savedInstanceState) {
    mContentView = inflater.inflate(R.layout.tag_selecte_bottomsheet_fragment, container, false);
    setupView();
    mIsDismiss = false;
    mDataLoaded = false;
    return mContentView;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Works only while the view sits directly inside the bottom-sheet container, whose
    // CoordinatorLayout params carry a BottomSheetBehavior; other parents cause a cast failure.
    CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) mContentView
        .getParent()).getLayoutParams()).getBehavior();
    // The sheet opens at 80% of the screen height; for example, a 2000 px screen gives a 1600 px
    // peek height and view height.
    int peekHeight =
        (int) (OtherUtils.getScreenHeight(getContext()) * 0.8);
    ((BottomSheetBehavior) behavior).setPeekHeight(peekHeight);
    mContentView.getLayoutParams().height = peekHeight;


    mTvTitle.setText(mTitle);
    mViewAddMyOwn.setVisibility(mCanAddOwn ? View.VISIBLE : View.GONE);

    // Loads once per created view, so returning to the sheet keeps the current selections.
    if (!mDataLoaded) {
      mDataLoaded = true;
      initData();
    }
  }

  /**
   * Stores the configuration read later by onStart, initData, save and the update callback. The
   * single flag is only stored here.
   */
  public void setData(String title, String category, boolean single, boolean canAddOwn, int type) {
    this.mCategory = category;
    this.mTitle = title;
    this.mIsSingleChoose = single;
    this.mCanAddOwn = canAddOwn;
    this.mType = type;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    mIsDismiss = true;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_ok:
        save();
        break;
      case R.id.tv_cancel:
        dismiss();
        break;
      case R.id.ll_add_myown_tag:
        addMyOwn();
        break;
      case R.id.tv_add_join:
        joinOwn();
        break;
    }
  }

  /**
   * An empty or whitespace-only input is ignored. Otherwise the trimmed text becomes a new tag
   * that is already selected.
   */
  private void joinOwn() {
    String name = mEtInput.getText().toString().trim();
    if (name.isEmpty()) {
      return;
    }
    UserTag userTag = new UserTag();
    userTag.setIs_select(1);
    userTag.setName(name);
    mAdapter.addOwn(userTag);
    // Scrolls to the first row after a 100 ms delay rather than immediately.
    mRecyclerView.postDelayed(new Runnable() {
      @Override
      public void run() {
        mRecyclerView.smoothScrollToPosition(0);
      }
    }, 100);
    // Clearing the input also runs the text watcher, which disables the join button.
    mEtInput.setText("");
  }

  private void addMyOwn() {
    // Refuses to open the input row once 9 tags are selected. The limit matches the one enforced
    // in onTagItemClick.
    if (mAdapter.getCurrentSelected() >= 9) {
      ToastUtils.getInstance().showToast("最多能选9个");
      return;
    }

    // Opening the row twice is a no-op, so focus and keyboard are only requested once.
    if (mContentView.findViewById(R.id.ll_add_input).getVisibility() == View.VISIBLE) {
      return;
    }

    mTvAddTip.setVisibility(View.GONE);
    mContentView.findViewById(R.id.ll_add_input).setVisibility(View.VISIBLE);

    // Focus and the soft keyboard are requested 100 ms later, after the input row has just become
    // visible.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        mEtInput.setFocusable(true);
        mEtInput.setFocusableInTouchMode(true);
        mEtInput.requestFocus();

        InputMethodManager inputManager =
            (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEtInput, InputMethodManager.SHOW_IMPLICIT);
      }
    }, 100);
  }

  private void save() {
    // The value is whatever getCheckedData returns, joined into the URL together with the
    // category. The loading popup stays up until one of the callbacks below hides it.
    final String requestUrl =
        ApiUtils.getApiUserSet("&key=tag&value=" + mAdapter.getCheckedData() + "&category="
            + mCategory);
    PopLoading.getInstance().setText("数据提交中").show(getActivity());
    JsonObjectRequest request = new JsonObjectRequest(requestUrl,
        null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            PopLoading.getInstance().hide(getActivity());
            try {
              // On success, the listener receives the adapter's checked list and the type given in
              // setData, and the sheet closes. On a server error, err_msg is shown when the
              // response has one.
              if (!MySingleton.showErrorCode(getActivity(), response)) {
                ToastUtils.getInstance().showToast("标签修改成功");
                if (mListener != null) {
                  mListener.onUpdateTagSuccess(mAdapter.getCheckListData(), mType);
                }
                dismiss();
              } else {
                if (response.has("err_msg")) {
                  ToastUtils.getInstance().showToast(response.getString("err_msg"));
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
              ToastUtils.getInstance().showToast("标签修改失败，请重新尝试");
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            MySingleton.showVolleyError(getActivity(), error);
            PopLoading.getInstance().hide(getActivity());
            error.printStackTrace();
          }
        }
    );

    request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
    MySingleton.getInstance().getRequestQueue().add(request);
  }

  @Override
  public void onTagItemClick(int cuerrntPosition) {

    // The adapter decides whether this tap is allowed; only a refused tap shows the 9-tag limit
    // message.
    boolean isCanSelected = mAdapter.checkedCanSelectedAble(cuerrntPosition);
    if (isCanSelected) {
      mAdapter.updateChecked(cuerrntPosition);
    } else {
      ToastUtils.getInstance().showToast("最多能选9个");
    }
  }

  public interface OnTagUpdateSuccessListener {

    void onUpdateTagSuccess(List<UserTag> data, int dataType);
  }

  /**
   * Limits the join input to charMaxNum characters and enables the join button only while the
   * input has text.
   */
  class EditChangedListener implements TextWatcher {

    private CharSequence temp;//监听前的文本
    private int editStart;//光标开始位置
    private int editEnd;//光标结束位置
    private final int charMaxNum = 5;//最大输入长度


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      // Keeps the sequence seen before the change so its length can be checked after the edit.
      temp = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      editStart = mEtInput.getSelectionStart();
      editEnd = mEtInput.getSelectionEnd();

      // When the text is too long, the character just before the cursor is removed and the cursor
      // is moved back one. For example, typing a 6th character with the cursor at 6 deletes range
      // 5 to 6 and leaves the cursor at 5.
      if (temp.length() > charMaxNum) {
        s.delete(editStart - 1, editEnd);
        int tempSelection = editStart - 1;
        mEtInput.setText(s);
        mEtInput.setSelection(tempSelection);
      }

      // Runs for every change, including the clear done in joinOwn.
      mTvJoin.setEnabled(s.length() != 0);

    }
  }


}
