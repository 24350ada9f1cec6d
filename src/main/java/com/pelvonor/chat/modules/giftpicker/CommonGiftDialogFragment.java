/*
 * Shows the gift picker as a full-width bottom dialog, refreshes the user's coin balance and
 * first-pay guide from the server each time it is shown, and plays a particle burst on demand.
 * Views are looked up in onCreateView, and onViewCreated fills the picker view's pages through the
 * child fragment manager. onStart then fetches coins and hands this dialog to the picker view.
 * Actions from the effect button are forwarded to whichever picker fragment the picker view
 * currently holds, and the dialog dismisses itself whenever it pauses.
 */
package com.pelvonor.chat.modules.giftpicker;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.leonids.ParticleSystem;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.GiftEffectButton;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class CommonGiftDialogFragment extends DialogFragment {

  /**
   * Values for the from argument of showDialog.
   */
  public static final int FROM_GROUP_CHAT = 1;
  public static final int FROM_SINGLE_CHAT = 2;

  private CommonGiftPickerView mGiftPickerView;
  private GiftEffectButton mGiftEffectButton;
  private FrameLayout mParticleParentView;
  private View mEmitter;
  private String mIdentify;
  private int mFrom;


  public CommonGiftDialogFragment() {
  }

  private void initView(View contentView) {
    mGiftPickerView = contentView.findViewById(R.id.giftPickView);
    mParticleParentView = contentView.findViewById(R.id.particleParentView);
    mEmitter = contentView.findViewById(R.id.emitter);
    mGiftEffectButton = contentView.findViewById(R.id.giftEffectButton);
    // Forwarding is skipped when the picker view has no current fragment.
    mGiftEffectButton.setActionListener(action -> {
      if (mGiftEffectButton != null) {
        CommonGiftPickerFragment fragment = mGiftPickerView.getGiftPickerFragment();
        if (fragment != null) {
          fragment.setGiftAction(action);
        }
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NORMAL, R.style.common_gift_dialog_fragment);
  }

  @Override
  public void onStart() {
    // Width and gravity are set before super.onStart, which is where the dialog window is shown,
    // so it opens already stretched to the screen width and pinned to the bottom.
    getDialog().getWindow().getAttributes().width = getResources().getDisplayMetrics().widthPixels;
    getDialog().getWindow().setGravity(Gravity.BOTTOM);
    super.onStart();
    initCoins();
    mGiftPickerView.setDialogFragment(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Because it dismisses on pause, leaving the host screen closes the picker instead of keeping
    // it open for later.
    dismiss();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.common_gift_dialog, container, false);
    initView(contentView);
    return contentView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // 显示礼物列表
    mGiftPickerView.showGiftView(getChildFragmentManager());
  }

  /**
   * The first call attaches and shows the fragment, and coins are then fetched from onStart. Later
   * calls reuse the attached dialog and fetch coins directly before showing it again.
   */
  public void showDialog(FragmentManager manager, String tag, String identify, int from) {
    mIdentify = identify;
    mFrom = from;
    if (!isAdded()) {
      show(manager, tag);
    } else {
      if (getDialog() != null) {
        // 查询用户余额
        initCoins();
        getDialog().show();
      }
    }
  }

  private void initCoins() {
    // Asks only for the coins, first_pay_banner and first_pay_status fields.
    String url = ApiUtils.getApiUserInfo("coins|first_pay_banner|first_pay_status");
    JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject response) {
        try {
          // Responses without coins are ignored entirely. When coins are present, the global
          // user's balance is updated first, and a missing first-pay field arrives as an empty
          // string from optString.
          if (response.has("coins")) {
            long coins = response.getLong("coins");
            UserHelper.getInstance().getUser().setCoins(coins);
            String first_pay_status = response.optString("first_pay_status");
            String first_pay_banner = response.optString("first_pay_banner");
            // Null until onCreateView has run.
            if (mGiftPickerView != null) {
              mGiftPickerView.updateMyCoinsByShow(coins);
              mGiftPickerView.showNewUserGuide(first_pay_status, first_pay_banner);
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
    // 5 second timeout, no retries, backoff multiplier 1.0.
    request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
    MySingleton.getInstance().getRequestQueue().add(request);
  }

  /**
   * 开始粒子动画
   */
  public void launchAnimator() {
    // Does nothing until the views have been looked up.
    if (mEmitter != null && mParticleParentView != null) {
      int[] drawableRes = new int[]{
          R.drawable.hd_xiaobaitu,
          R.drawable.hd_xiaogou,
          R.drawable.hd_xiaolaohu,
          R.drawable.hd_zhaocaimao
      };
      ParticleSystem particleSystem = new ParticleSystem(mParticleParentView, getResources(), 100, drawableRes, 1000);
      // Particles scale from 0.7 to 1.3 and move at 0.1 to 0.5 along angles of 180 to 285 degrees,
      // which is leftward through upward in the library's screen-angle convention. They accelerate
      // slightly toward 90 degrees (downward), spin at 90 to 180 degrees per second and fade over
      // their last 200 ms.
      particleSystem.setScaleRange(0.7f, 1.3f)
          .setSpeedModuleAndAngleRange(0.1f, 0.5f, 180, 285)
          .setAcceleration(0.0001f, 90)
          .setRotationSpeedRange(90, 180)
          .setFadeOut(200, new AccelerateInterpolator());

      // Emits a single burst of 10 particles from the emitter view.
      particleSystem.oneShot(mEmitter, 10, new DecelerateInterpolator());
    }
  }

  public CommonGiftPickerView getGiftPickerView() {
    return mGiftPickerView;
  }

  public GiftEffectButton getGiftEffectButton() {
    return mGiftEffectButton;
  }
}
