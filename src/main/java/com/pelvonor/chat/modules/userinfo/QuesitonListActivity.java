/*
 * Shows a list of questions fetched from the server and passes the one the user answers back to
 * whichever activity started this screen. onCreate attaches an empty QuestionListAdapter and then
 * calls requestData, which sends a Volley JSON request. The response is parsed into the inherited
 * user field, and setupData copies that user's question list into the adapter. Tapping a row opens
 * AnswerQuestionActivity for a result, with the Question as a serializable extra. When that screen
 * returns RESULT_OK, the answered Question is forwarded in this activity's own result and the
 * activity finishes.
 */
package com.pelvonor.chat.modules.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.userinfo.adapter.QuestionListAdapter;
import com.pelvonor.chat.modules.userinfo.listener.OnQuestionClickListener;
import com.pelvonor.chat.modules.userinfo.model.Question;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuesitonListActivity extends BaseActivity implements OnQuestionClickListener {
    /**
     * Request code passed to startActivityForResult when the answer screen is opened.
     */
    private static final int RC_ANSWER_QUESITON = 1;

    private TitleBarLayout mTitlebar;

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;

    private QuestionListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quesitonlist);
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list so the RecyclerView can be attached before data
        // arrives; refrresh later fills this same list in place.
        mAdapter = new QuestionListAdapter(this, new ArrayList<Question>());
        mAdapter.setOnQuestionClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mProgressBar = findViewById(R.id.progress_bar);

        mTitlebar = findViewById(R.id.titlebar);
        // The activity itself is registered as the title bar's click listener.
        mTitlebar.setOnBarClickListener(this);
        mTitlebar.setBarTitle("小编专访");

        // The fetch starts only after the adapter and progress bar exist, because both response
        // callbacks use them.
        requestData();
    }

    private void setupData() {
        // user is inherited and is assigned in requestData's response handler, so setupData must
        // only run after that assignment.
        List<Question> questionList = user.getQuestion_list();
        // A null or empty list leaves the adapter empty, and only a toast is shown.
        if (questionList != null && questionList.size() > 0) {
            mAdapter.refrresh(questionList);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.getInstance().showToast("没有问题");
        }
    }

    private void requestData() {
        String url = ApiUtils.getApiUserInfo("question_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress bar is hidden on both success and error, so it does not stay
                // visible once the request ends.
                mProgressBar.setVisibility(View.GONE);
                try {
                    // Any exception from fastjson parsing or from setupData is caught and only
                    // printed, so a malformed body leaves the list empty with no message.
                    user = JSON.parseObject(response.toString(), User.class);
                    setupData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        // Volley grows the timeout by itself times the multiplier on each retry, so the four
        // attempts wait 5000, 10000, 20000 and 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    @Override
    public void onQuesiontClick(Question question, int position) {
        Intent intent = new Intent(this, AnswerQuestionActivity.class);
        Bundle bundle = new Bundle();
        // The Question must be Serializable to travel in the Bundle under the key "question", the
        // same key that onActivityResult reads back.
        bundle.putSerializable("question", question);
        intent.putExtras(bundle);
        startActivityForResult(intent, RC_ANSWER_QUESITON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK, the answered Question is copied into a fresh result Intent under the same
        // key so this activity's caller receives it, and then the screen closes; other result
        // codes leave the list open.
        if (resultCode == RESULT_OK) {
            Question answer = (Question) data.getSerializableExtra("question");

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("question", answer);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
