/*
 * Shows the adolescent-mode film catalogue as a two-column grid. It pages film entries from a
 * server and hands a tapped entry's video URL to the detail player. getFilmListFromServer fetches
 * the page held in filmPageIndex and appends the entries to mDatas, the same list the adapter
 * renders. The load-more callback advances the page, and the failure handlers roll it back. Back
 * navigation is swallowed, so the only way off this screen is the title bar's right text, which
 * opens the password screen in quit mode.
 */
package com.pelvonor.chat.modules.adolescent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.adolescent.Film_list;
import com.pelvonor.chat.modules.adolescent.adapter.FilmAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class AdolescentModelActivity extends BaseActivity {
    /**
     * Serves both as the request code for the detail screen and as the result code that screen
     * sets when playback fails, so onActivityResult compares both against it.
     */
    public static final int REQUEST_CODE = 1;
    public FilmAdapter mFilmAdapter;
    /**
     * Handed to the adapter by reference, so each change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<Film_list.FilmDataBean> mDatas = new ArrayList<>();
    private LoadMoreRecyclerView mRv_film;
    /**
     * Next page to request, starting at 1. Load-more increments it, and a failed request
     * decrements it again so the same page is retried.
     */
    private int filmPageIndex = 1;
    private Vibrator mVibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adolescent_model_activity);
        setSwipeBackEnable(false);
        // Opening this screen marks the current user, keyed by the user ID as a string, as not
        // having quit adolescent mode.
        PreferenceManager.getInstance().setIsQuitAdolescentModel(String.valueOf(PreferenceManager.getInstance().getUserId()), false);
        initView();
    }

    /**
     * Does nothing, so the system back key cannot close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onBarRightTextClick() {
        mVibrator.vibrate(30);
        Intent intent = new Intent(AdolescentModelActivity.this, AdolescentOpenActivity.class);
        // A true QUIT_PATTERN makes the password screen check a password instead of setting one.
        intent.putExtra(AdolescentOpenActivity.QUIT_PATTERN, true);
        startActivity(intent);
    }

    public void initView() {
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        TitleBarLayout viewById = findViewById(R.id.title_bar);
        viewById.setBarTitle("青少年模式");
        viewById.setBarRightText("退出");
        viewById.setOnBarClickListener(this);
        viewById.getIvBack().setVisibility(View.GONE);
        viewById.setRightTextColor(R.color.black);
        mRv_film = findViewById(R.id.rv_film);
        mRv_film.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRv_film.setLayoutManager(manager);
        mFilmAdapter = new FilmAdapter(mDatas);
        mRv_film.setAdapter(mFilmAdapter);
        getFilmListFromServer();
        // Advances the page only when something is already loaded. If page 1 came back empty or
        // failed, the next load-more asks for page 1 again instead of skipping to page 2.
        mRv_film.setOnLoaMoreListener(() -> {
            if (!mDatas.isEmpty()) {
                filmPageIndex++;
            }
            getFilmListFromServer();
        });

        mFilmAdapter.setOnItemClickListener(new FilmAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mVibrator.vibrate(30);
                Intent intent = new Intent(AdolescentModelActivity.this, AdolescentModelDetailsActivity.class);
                intent.putExtra(AdolescentModelDetailsActivity.VIDEO_URL, mDatas.get(position).getVideoUrl());
                // Started for a result so that a player error in the detail screen, which finishes
                // with result code 1, can be reported here.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 1 counts as a failure. A normal back press finishes the detail screen with
        // the default cancelled result, which shows nothing.
        if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE) {
            ToastUtils.getInstance().showToast("播放失败，请稍后重试");
        }
    }

    /**
     * 从服务器获取影片数据，并显示
     */
    private void getFilmListFromServer() {
        // The current page number is appended as a query parameter to the teens API URL.
        String url = ApiUtils.getApiTeens() + "&page=" + filmPageIndex;
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // The body is parsed into a Film_list only when MySingleton.showErrorCode returns
            // false; otherwise the page counter is rolled back.
            if (!MySingleton.showErrorCode(this, response)) {
                Film_list film_list = JSONUtil.fromJSON(response, Film_list.class);
                //第一页时清空数据
                if (filmPageIndex == 1) {
                    // Page 1 replaces the list and resets the footer status, so a fresh load after
                    // a no-more or failed state can page again.
                    mDatas.clear();
                    mRv_film.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                }
                if (film_list.getData() == null) {
                    mRv_film.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else {
                    mDatas.addAll(film_list.getData());
                    // A page with fewer than 10 entries is taken as the last one. For example, 7
                    // entries are appended and the footer switches to no-more-data, while exactly
                    // 10 leaves paging open.
                    if (film_list.getData().size() < 10) {
                        mRv_film.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    }
                }
                mFilmAdapter.notifyDataSetChanged();
            } else {
                if (filmPageIndex > 1) {
                    // Undoes the load-more increment. With the index at 3, a failure returns it to
                    // 2, and the next load-more requests 3 again; page 1 is never decremented.
                    filmPageIndex--;
                }
            }
            // Reached on both the success and the server-error paths, so the loading footer is
            // released either way.
            mRv_film.loadingComplete();
        }, error -> {
            if (filmPageIndex > 1) {
                filmPageIndex--;
            }
            mRv_film.setStatus(LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED);
            mRv_film.loadingComplete();
        });
        // Volley policy with a 5000 ms initial timeout and up to 3 retries. Multiplier 1.0 makes
        // Volley double the timeout on each retry: 5000, 10000, 20000, then 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

}
