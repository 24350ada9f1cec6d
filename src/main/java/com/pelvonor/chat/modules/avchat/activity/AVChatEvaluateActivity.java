/*
 * Rating screen opened after a connected call. It takes the peer uid, the coin chat id and a
 * formatted duration from its intent, shows the duration at once, and fills the peer's nickname
 * and avatar from a user-info request. Submit sends the star count with both ids; any other tap
 * closes the screen without rating.
 */
package com.pelvonor.chat.modules.avchat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

/**
 * After a call: the peer, the call's length and a star rating sent to coin/grade.
 */
public class AVChatEvaluateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys; AVChatController.finishCall fills all three when it opens this screen.
     */
    public static final String UID = "uid";
    public static final String COIN_CHAT_ID = "coin_chat_id";
    public static final String CALL_DURATION = "call_duration";

    private String uid;
    private RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avchat_evaluate);
        uid = getIntent().getStringExtra(UID);
        ratingBar = findViewById(R.id.rating_bar);
        ((TextView) findViewById(R.id.tv_time)).setText("通话时长 " + getIntent().getStringExtra(CALL_DURATION));
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.tv_close).setOnClickListener(this);
        // Asks only for the nickname and avatar of uid. The error handler is empty, so on failure
        // those views keep their layout defaults.
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("nickname|avatar&uid=" + uid), null, response -> {
            ((TextView) findViewById(R.id.tv_nickname)).setText(response.optString("nickname"));
            ((SimpleDraweeView) findViewById(R.id.sdv_avatar)).setImageURI(OtherUtils.getFileUrl(response.optString("avatar")));
        }, error -> {
        });
        // 5000 ms timeout and up to 3 retries with no backoff growth, so this read may be
        // repeated.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {
            // The rating is truncated to an int, so 3.5 stars is sent as star=3. grade_id is
            // always 0, and coin_chat_id comes straight from the intent.
            String url = ApiUtils.getApiCoinGrade("&to_uid=" + uid + "&star=" + (int) ratingBar.getRating() + "&grade_id=0&coin_chat_id=" + getIntent().getStringExtra(COIN_CHAT_ID));
            JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
                // On a server refusal the screen stays open so the user can submit again; on
                // success it shows a toast and closes.
                if (!MySingleton.showErrorCode(this, response)) {
                    ToastUtils.getInstance().showToast(this, "评价成功");
                    finish();
                }
            }, error -> MySingleton.showVolleyError(this, error));
            // No retries, so a timed-out rating is not sent twice.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
            MySingleton.getInstance().addToRequestQueue(request);
        } else {
            // Every other registered view, which is the close button, leaves without sending a
            // rating.
            finish();
        }
    }
}
