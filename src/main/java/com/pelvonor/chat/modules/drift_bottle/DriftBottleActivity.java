/*
 * Runs the drift-bottle screen. It fetches remaining throw and pick-up counts, plus background and
 * animation asset paths, from the bottle index API into mBottle. From there the user can open
 * their bottle list, open the throw dialog or pick up a bottle. Picking plays a fishing animation,
 * calls the find API when the animation ends, and shows the opened bottle or an error. Every pick
 * outcome ends in setPickUpViewState, which restores the layout and re-fetches the counts. Day or
 * night is fixed once in onCreate and chooses between the white and night variant of each asset
 * pair. mBottle stays null until the first successful fetch: pickUpOneBottleAnimation is reached
 * only after the pick-up handler's null check, while throwOneBottleAnimation reads it unchecked.
 */
package com.pelvonor.chat.modules.drift_bottle;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Bottle;
import com.pelvonor.chat.model.DriftBottle;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleErrorDialog;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleOpenBottleDialog;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleThrowDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

/**
 * 漂流瓶主界面
 */

public class DriftBottleActivity extends BaseActivity {

    /**
     * Holds the last successful index response. It is replaced on each successful refresh and kept
     * unchanged when a refresh fails.
     */
    private Bottle mBottle;
    private LinearLayout my_bottle_layout;
    private RelativeLayout pickUpAnimationLayout;
    private SimpleDraweeView pickUpAnimation;
    private SimpleDraweeView throwAnimation;
    private ImageView mImageBg, mBottomSeat, pick_up_img;
    private LinearLayout mBottomLayout;
    /**
     * Set once in onCreate from OtherUtils.getTimeState. True selects the white_* assets and false
     * the night_* ones.
     */
    private boolean isDayTime;
    /**
     * Counter labels filled from the index response. The click handler treats the text "0" as no
     * chances left, so before the first response they hold whatever the layout gives them.
     */
    private TextView throw_number, pick_up_number;
    private RelativeLayout throw_layout, pick_up_layout;


    /**
     * Serves the back, manage, throw and pick-up buttons, dispatched by view id.
     */
    private NoDoubleClickListener listener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.backBtn:
                    finish();
                    break;
                case R.id.rightBtn:  //我的漂流箱
                    intent = new Intent(DriftBottleActivity.this, DriftBottleMyBottleActivity.class);
                    intent.putExtra("isDaytime", isDayTime);
                    // The background extra is null until the index has loaded. After that it is
                    // the asset host joined with the day or night webp path.
                    intent.putExtra("bg", mBottle == null ? null : ApiUtils.getAssetHost() + (isDayTime ?
                            mBottle.getData().getWhite_webp() : mBottle.getData().getNight_webp()));
                    startActivity(intent);
                    break;
                case R.id.throw_layout:  //扔出漂流瓶
                    // Throwing is gated only by the label text, not by mBottle. So the dialog can
                    // open before the data loads, and it then receives a null background.
                    if (!"0".equals(throw_number.getText().toString())) {
                        new DriftBottleThrowDialog(DriftBottleActivity.this, isDayTime, mBottle == null ? null : ApiUtils.getAssetHost() + (isDayTime ?
                                mBottle.getData().getWhite_webp() : mBottle.getData().getNight_webp())).show();
                    } else {
                        String info = getResources().getString(R.string.drift_bottle_no_chance);
                        new DriftBottleErrorDialog(DriftBottleActivity.this, info).show();
                    }
                    break;
                case R.id.pick_up_layout:  //捡起一个漂流瓶
                    // Picking needs mBottle because the fishing animation URL is read from it. A
                    // tap before the index loads does nothing.
                    if (mBottle == null) {
                        break;
                    }
                    if (!"0".equals(pick_up_number.getText().toString())) {
                        pickUpOneBottleAnimation();
                    } else {
                        String info = getResources().getString(R.string.drift_bottle_no_chance);
                        new DriftBottleErrorDialog(DriftBottleActivity.this, info).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drift_bottle);
        hideStatusBar();
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.drift_bottle));
        title.getPaint().setFakeBoldText(true);
        View top_line = findViewById(R.id.top_line); //状态栏占位
        // From KitKat on, the spacer is sized to the status bar height so the content below it
        // clears the status bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) top_line.getLayoutParams();
            params.height = ScreenUtil.getStatusBarHeight(this);
            top_line.setLayoutParams(params);
        }
        findViewById(R.id.head_line).setVisibility(View.GONE);
        findViewById(R.id.floatTop).setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.top_left_back_text).setVisibility(View.INVISIBLE);
        findViewById(R.id.top_right_img).setVisibility(View.INVISIBLE);

        TextView rightBtn = (TextView) findViewById(R.id.top_right_text);
        rightBtn.setText(getResources().getString(R.string.drift_bottle_manage));
        rightBtn.setTextColor(getResources().getColor(R.color.black3));

        findViewById(R.id.backBtn).setOnClickListener(listener);
        //管理我的瓶子
        my_bottle_layout = (LinearLayout) findViewById(R.id.rightBtn);
        my_bottle_layout.setOnClickListener(listener);

        pickUpAnimationLayout = (RelativeLayout) findViewById(R.id.imageView_ani_pickup_layout);
        pickUpAnimation = (SimpleDraweeView) findViewById(R.id.imageView_ani_pickup);
        throwAnimation = (SimpleDraweeView) findViewById(R.id.imageView_ani_throw);

        pick_up_img = (ImageView) findViewById(R.id.pick_up_img);
        mBottomLayout = (LinearLayout) findViewById(R.id.piaoliuping_bottom_layout);
        mBottomSeat = (ImageView) findViewById(R.id.piaoliuping_disebg);
        mImageBg = (ImageView) findViewById(R.id.bg);
        throw_number = (TextView) findViewById(R.id.throw_number);
        pick_up_number = (TextView) findViewById(R.id.pick_up_number);
        throw_layout = (RelativeLayout) findViewById(R.id.throw_layout);
        pick_up_layout = (RelativeLayout) findViewById(R.id.pick_up_layout);
        throw_layout.setOnClickListener(listener);
        pick_up_layout.setOnClickListener(listener);
        // Night mode swaps the seat image and switches the back icon, title, manage text and both
        // button images to their night variants.
        if (OtherUtils.getTimeState()) {
            mBottomSeat.setImageDrawable(getResources().getDrawable(R.drawable.bai_diban));
            isDayTime = true;
        } else {
            isDayTime = false;
            mBottomSeat.setImageDrawable(getResources().getDrawable(R.drawable.ye_diban));
            ImageView backImg = (ImageView) findViewById(R.id.top_left_back_img);
            backImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_back_bai));
            title.setTextColor(getResources().getColor(R.color.white));
            rightBtn.setTextColor(getResources().getColor(R.color.white));
            findViewById(R.id.throw_img).setBackgroundResource(R.drawable.icon_wanrengping);
            pick_up_img.setImageDrawable(getResources().getDrawable(R.drawable.icon_wan_laowang));
        }
        // Called last because the response handler writes to the counter and background views
        // bound above.
        initData();
    }

    public void initData() {
        String url = ApiUtils.getApiBottleIndex();
        JsonObjectRequest jsonObject = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing status key or a parse failure lands in the catch and is only
                    // printed. The error listener is empty too, so a failed fetch leaves mBottle
                    // and the counters unchanged.
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        mBottle = JSON.parseObject(response.toString(), Bottle.class);
                        throw_number.setText(String.valueOf(mBottle.getData().getSend()));
                        pick_up_number.setText(String.valueOf(mBottle.getData().getFishing()));
                        // The background loads only while the view has no drawable. The refresh
                        // after each pick therefore keeps the first image instead of reloading it.
                        if (mImageBg.getDrawable() == null) {
                            OtherUtils.displayImage(DriftBottleActivity.this, ApiUtils.getAssetHost() + (isDayTime ?
                                    mBottle.getData().getWhite_webp() : mBottle.getData().getNight_webp()), mImageBg, R.color.transparent);
                        }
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
        // Volley grows the timeout by itself times the multiplier on each retry, so the four
        // attempts wait 5, 10, 20 and 40 seconds.
        jsonObject.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));//设置5秒超时，重试3次
        MySingleton.getInstance().getRequestQueue().add(jsonObject);
    }

    /**
     * 恢复打捞界面并刷新数据
     */
    public void setPickUpViewState() {
        // Undoes each visibility change made by pickUpOneBottleAnimation, then re-fetches the
        // index so the counters reflect the pick just made.
        pickUpAnimationLayout.setVisibility(View.GONE);
        pick_up_img.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mBottomSeat.setVisibility(View.VISIBLE);
        initData();
    }

    /**
     * 打捞瓶子动画播放完回调
     */
    private ControllerListener pickUpListener = new BaseControllerListener<ImageInfo>() {

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            // Fresco reports the decoded image here, and anim is non-null only for an animated
            // image. The animation runs for a fixed 3000 ms before the find API is called,
            // regardless of its real length.
            if (anim != null) {
                anim.start();
                // new Handler() binds to the calling thread's looper, so the delayed stop and the
                // request run on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anim.stop();
                        // Skips the request once the activity is finishing, so no dialog is raised
                        // on a closing screen.
                        if (DriftBottleActivity.this.isFinishing()) {
                            return;
                        }
                        pickUpOneBottle();
                    }
                }, 3000);
            } else {
                // With no animation to play, the find API is never called. The tap then only
                // restores the layout and refreshes the counts.
                setPickUpViewState();
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            // A failed animation load also restores the layout without picking a bottle.
            setPickUpViewState();
        }
    };

    /**
     * 打捞瓶子动画播放
     */
    private void pickUpOneBottleAnimation() {
        // Hides the idle pick-up image, the bottom bar and the seat, and shows the animation
        // layout. setPickUpViewState reverses exactly these four changes.
        pick_up_img.setVisibility(View.INVISIBLE);
        pickUpAnimationLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.GONE);
        mBottomSeat.setVisibility(View.GONE);
        String url = ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getFishing_white_webp() : mBottle.getData().getFishing_night_webp());
        // Passing the view's old controller lets Fresco reuse it. Attaching pickUpListener is what
        // drives the rest of the pick-up flow.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setControllerListener(pickUpListener)
                .setOldController(pickUpAnimation.getController())
                .build();
        pickUpAnimation.setController(controller);
    }

    /**
     * 立即捡瓶子
     */
    private void pickUpOneBottle() {
        String url = ApiUtils.getApiBottleFind();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Status ok opens the bottle dialog with the screen's background, and
                            // err with an err_msg shows that message; anything else shows nothing.
                            // Every branch, the catch and the network error listener end in
                            // setPickUpViewState, so the screen does not stay in animation mode.
                            String status = response.getString("status");
                            if (status.equalsIgnoreCase("ok")) {
                                DriftBottle bottle = JSON.parseObject(response.toString(), DriftBottle.class);
                                new DriftBottleOpenBottleDialog(DriftBottleActivity.this, isDayTime, bottle, mBottle == null ?
                                        null : ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getWhite_webp()
                                        : mBottle.getData().getNight_webp())).show();
                                setPickUpViewState();
                            } else if (status.equalsIgnoreCase("err") && response.has("err_msg")) {
                                new DriftBottleErrorDialog(DriftBottleActivity.this, response.getString("err_msg")).show();
                                setPickUpViewState();
                            } else {
                                setPickUpViewState();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            setPickUpViewState();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setPickUpViewState();
            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));//设置5秒超时，重试3次
        MySingleton.getInstance().getRequestQueue().add(jsonObjReq);
    }

    /**
     * 扔出瓶子
     */
    private ControllerListener throwListener = new BaseControllerListener<ImageInfo>() {

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            // The throw animation shows for 1900 ms, then the view is hidden and the buttons
            // become clickable again. A missing animation or a load failure does the same at once.
            if (anim != null) {
                anim.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anim.stop();
                        throwAnimation.setVisibility(View.GONE);
                        setBottomLayoutAble(true);
                    }
                }, 1900);
            } else {
                throwAnimation.setVisibility(View.GONE);
                setBottomLayoutAble(true);
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            throwAnimation.setVisibility(View.GONE);
            setBottomLayoutAble(true);
        }
    };

    /**
     * Reads mBottle without a null check, so it may only run once the index has loaded. The
     * buttons stay unclickable until throwListener re-enables them, which keeps a pick or a second
     * throw from overlapping this animation.
     */
    public void throwOneBottleAnimation() {
        throwAnimation.setVisibility(View.VISIBLE);
        setBottomLayoutAble(false);
        String url = ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getWhite_send_webp() : mBottle.getData().getNight_send_webp());
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setControllerListener(throwListener)
                .setOldController(throwAnimation.getController())
                .build();
        throwAnimation.setController(controller);
    }

    private void setBottomLayoutAble(boolean enable) {
        // The back button is not touched, so leaving the screen stays possible during a throw.
        throw_layout.setClickable(enable);
        pick_up_layout.setClickable(enable);
        my_bottle_layout.setClickable(enable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isDayTime is already set, because onCreate runs before the first onResume. It is passed
        // on to the base activity's status bar styling.
        setStatusBarStyle(R.color.white, true, isDayTime);
    }
}
