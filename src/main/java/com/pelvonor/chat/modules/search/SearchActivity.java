/*
 * Runs a search screen: one container holds a history, label or result fragment, and a horizontal
 * row above it lists recently viewed items fetched page by page with Volley. The text field
 * decides what shows: emptying it brings back the history fragment, and searching stores the
 * trimmed text in ChatRepository and swaps in a result fragment. Scrolling the row to its end
 * increments mViewdPage and fetches again. Failed or empty pages step the counter back, so the
 * next scroll asks for the same page.
 */
package com.pelvonor.chat.modules.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.search.adapter.SearchViewedAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.Objects;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    public static Bitmap bg;
    private EditText et_content;
    private View clean, zuijinfangwenHintView;
    private RecyclerView mRecyclerView;
    private FragmentManager fm,supportFragmentManager;
    private ImageView bgView;
    private SearchViewedAdapter mSearchViewedAdapter;
    /**
     * The next page of the viewed row to request. It starts at 1 and is never decremented below 1,
     * and page 1 replaces the adapter contents.
     */
    private int mViewdPage = 1;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_search2);
        hideStatusBar();

        View topLine = findViewById(R.id.topLine);
        if (Build.VERSION.SDK_INT >= 19) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topLine.getLayoutParams();
            // Gives the spacer view the status bar's height, so content drawn under the
            // transparent status bar starts below it.
            layoutParams.height = ScreenUtil.getStatusBarHeight(this);
            topLine.setLayoutParams(layoutParams);
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= 23) {
                    // Replaces the earlier flags with the same layout flags plus the
                    // light-status-bar flag, which gives dark status icons on API 23 and above.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                // Below API 21 the status bar can only be made translucent, not fully transparent.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.searchButton).setOnClickListener(this);

        et_content = (EditText) findViewById(R.id.et_content);
        et_content.addTextChangedListener(new EditChangedListener());
        et_content.setOnEditorActionListener(this);

        clean = findViewById(R.id.clean);
        clean.setOnClickListener(this);

        zuijinfangwenHintView = findViewById(R.id.zuijinfangwenHint);

        mRecyclerView = (RecyclerView) findViewById(R.id.search_my_view_recycleview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(SearchActivity.this);
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSearchViewedAdapter = new SearchViewedAdapter(SearchActivity.this);
        mRecyclerView.setAdapter(mSearchViewedAdapter);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int padding = ScreenUtil.dip2px(8.0f);
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item gets 8dp on each side, so neighbours sit 16dp apart. The first item's
                // left and the last item's right are doubled to 16dp so the row's edges match the
                // inner gaps.
                outRect.set(padding, 0, padding, 0);
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                if (childAdapterPosition == 0) {
                    outRect.left = padding*2;
                }

                if (childAdapterPosition == Objects.requireNonNull(parent.getAdapter()).getItemCount()-1) {
                    outRect.right = padding*2;
                }
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //通过recyclerView检测用户的滑到末尾了
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !mRecyclerView.canScrollHorizontally(1)) {
                    onLoadMore();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // The label fragment is committed first, but initData below commits the history fragment
        // into the same container, so the history fragment is what ends up showing.
        transaction.replace(R.id.fl_search_content, new SearchLabelFragment());
        transaction.commitAllowingStateLoss();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Tapping this view hides the keyboard for whichever view has focus, if one does.
        findViewById(R.id.hideSoftInputView).setOnClickListener(v -> {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        initData();
        // Fetches page 1 of the viewed row. initData ran first while the adapter was empty, so the
        // row stays hidden until a non-empty response shows it.
        initViewedData();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                supportFinishAfterTransition();
                break;
            case R.id.searchButton:
                pressSearch();
                break;
            case R.id.clean:
                // Clearing the text fires afterTextChanged with an empty field. The case then
                // shows the history again and reopens the keyboard on the field.
                et_content.setText("");
                clean.setVisibility(View.GONE);
                initData();
                OtherUtils.showSoftInputFromWindow(et_content);
                break;

        }

    }

    /**
     * 获取数据
     */
    private void initData() {
        //把历史记录fragment放进去
        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fl_search_content, new SearchHistoryFragment());
        transaction.commitAllowingStateLoss();
        // The row is hidden only when the adapter exists and is empty; a null adapter falls
        // through to showing it.
        if (mSearchViewedAdapter != null && mSearchViewedAdapter.getItemCount() == 0) {
            zuijinfangwenHintView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            zuijinfangwenHintView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

    }

    public void startSearch() {
        OtherUtils.hideSoftInputFromWindow(et_content);
        // The result fragment gets the field's text as typed, while pressSearch records the
        // trimmed form in history.
        SearchResultFragment searchResultFragment = SearchResultFragment.newInstance(et_content.getText().toString());
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.fl_search_content, searchResultFragment);
        transaction.commitAllowingStateLoss();
        // The viewed row is hidden while results fill the container, and returns through initData
        // when the field is emptied.
        zuijinfangwenHintView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void initViewedData() {
        // The page number is appended to the query, so each call asks for the page held in
        // mViewdPage.
        String url = ApiUtils.getApiUserInfo("live_list_history" + "&page=" + mViewdPage);

        final JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // On this early return the page counter is moved back as well.
                            if (MySingleton.showErrorCode(SearchActivity.this, response)) {
                                if (mViewdPage > 1)
                                    mViewdPage--;
                                return;
                            }

                            User user = JSON.parseObject(response.toString(), User.class);

                            // Page 1 replaces the list, and later pages append to it.
                            if (mViewdPage == 1)
                                mSearchViewedAdapter.clear();

                            // A missing or empty page steps the counter back. For example, if page
                            // 3 is empty the counter returns to 2, and the next scroll to the end
                            // asks for 3 again.
                            if (user == null || user.getLive_list_history() == null || user.getLive_list_history().size() == 0) {
                                if (mViewdPage > 1)
                                    mViewdPage--;
                            } else
                                mSearchViewedAdapter.addAll(user.getLive_list_history());
                            // Row visibility follows the adapter count after the merge, so an
                            // empty first page hides the row.
                            int visibility = mSearchViewedAdapter.getItemCount() != 0 ? View.VISIBLE : View.GONE;
                            zuijinfangwenHintView.setVisibility(visibility);
                            mRecyclerView.setVisibility(visibility);
                        } catch (Exception e) {
                            // A parse or UI error is only logged, which leaves the page counter
                            // where it was.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure after all retries also steps the page back, so the same page
                // can be requested again.
                if (mViewdPage > 1)
                    mViewdPage--;
            }
        });
        // Waits 5 seconds, then retries up to 3 times with a backoff multiplier of 1.0, so every
        // attempt keeps the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search key takes the same path as the search button. Returning true
        // consumes the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            pressSearch();
            return true;
        }
        return false;
    }

    private void onLoadMore() {
        mViewdPage++;
        initViewedData();
    }

    class EditChangedListener implements TextWatcher {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // An emptied field always returns the container to the history fragment and hides the
            // clear button.
            if (s.length() == 0) {
                initData();
                clean.setVisibility(View.GONE);
            } else {
                clean.setVisibility(View.VISIBLE);

            }

        }
    }

    /**
     * Gives code holding this activity access to the search field.
     */
    public EditText getEt_content() {
        return et_content;
    }

    private boolean isEmpty() {
        // Whitespace-only input counts as empty.
        return TextUtils.isEmpty(et_content.getText().toString().trim());
    }

    private void pressSearch() {
        if (isEmpty())
            ToastUtils.getInstance().showToast(this, "请输入昵称或ID");
        else {
            // History is written before the result fragment is shown.
            ChatRepository.getInstance().addSearchHistory(et_content.getText().toString().trim());
            startSearch();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
