/*
 * Lets the user create a faction from a cropped logo image, a 2–3 character name and a
 * description, paying the squad price in coins. On start it fetches the coin balance and the price
 * to label and enable the create button. Tapping the button checks the input locally, then fetches
 * both values again before spending anything. If the balance covers the price, the logo bitmap is
 * uploaded through UploadTaskManager. The returned file name is then sent to the create endpoint
 * with the URL-encoded name and description, and a success result is reported to the caller.
 */
package com.pelvonor.chat.modules.faction;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.task.OnUploadListener2;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.SimpleTextChangedListener;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class CreateFactionActivity extends BaseActivity {
    /**
     * Request code that FactionActivity.onActivityResult matches, together with
     * CREATE_FACTION_SUCCESS_RESULT_CODE, before it reloads.
     */
    public final static int CREATE_FACTION_REQUEST_CODE = 1;
    /**
     * Set just before finish() once the create call succeeds. Any other exit leaves the default
     * result, which FactionActivity's branch for this request code does not act on.
     */
    public final static int CREATE_FACTION_SUCCESS_RESULT_CODE = 512;
    private SimpleDraweeView avatarView;
    private EditText factionNameEdit;
    private EditText factionDescEdit;
    private TextView inputCounterView;
    private TextView createButton;
    /**
     * Cropped logo from selectAvatar. createFaction stops while it is null, and it uploads this
     * bitmap, not the PNG preview file.
     */
    private Bitmap avatar;
    /**
     * Comes from the latest user-info response. optLong gives 0 for a missing key, so an absent
     * coins or price value compares as 0.
     */
    private long money;
    private long squadPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        if (mainView != null) {
            mainView.setFitsSystemWindows(false);
        }
        setWindowAttributes();
        setContentView(R.layout.activity_create_faction);
        initView();
        getDataFromServer();
    }

    private void initView() {
        // On API 19 and above, the topLine spacer takes the status bar's height, so the views
        // below it start under that height.
        if (Build.VERSION.SDK_INT >= 19) {
            View topLine = findViewById(R.id.topLine);
            topLine.getLayoutParams().height = OtherUtils.getStatusBarHeight(this);
        }
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
        avatarView = findViewById(R.id.avatar);
        factionNameEdit = findViewById(R.id.factionNameEdit);
        factionDescEdit = findViewById(R.id.factionDescEdit);
        inputCounterView = findViewById(R.id.inputCounter);
        createButton = findViewById(R.id.createButton);
        // Stays disabled until getDataFromServer gets a successful response, so createFaction
        // cannot run before a price has been shown.
        createButton.setEnabled(false);
        avatarView.setOnClickListener(v -> selectAvatar());
        factionDescEdit.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current description length against 40; for example, 12 characters
                // gives 12/40.
                inputCounterView.setText(String.format("%1$s/40", String.valueOf(s.length())));
            }
        });
        createButton.setOnClickListener(view -> createFaction());
    }

    private void getDataFromServer() {
        // One user-info request asks for both the squad_price and coins fields.
        String url = ApiUtils.getApiUserInfo("squad_price|coins");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(CreateFactionActivity.this, response)) {
                    money = response.optLong("coins");
                    squadPrice = response.optLong("squad_price");
                    // The price fills the create_now_ format string, and only then is the button
                    // enabled. An error code or a network error leaves it disabled.
                    createButton.setText(getString(R.string.create_now_, String.valueOf(squadPrice)));
                    createButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(CreateFactionActivity.this, error);
            }
        });
        // 5000 ms initial timeout, up to 3 retries and a backoff multiplier of 1.0, the same as
        // the balance check in createFaction.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    // A name has 2 to 3 characters, each a Chinese character or an uppercase Latin letter
    private boolean checkFactionName(String factionName) {
        // Length counts UTF-16 chars. For example, "AB" passes, "A" and "ABCD" fail on length, and
        // "Ab" fails at 'b' because lowercase letters are rejected.
        if (factionName.length() >= 2 && factionName.length() <= 3) {
            boolean isCn = false;
            char[] charList = factionName.toCharArray();
            // isCn holds the verdict for the last char checked, and the loop stops at the first
            // char that fails, so true comes back only when every char passes.
            for (char item : charList) {
                if (String.valueOf(item).matches("[\u4e00-\u9fa5]")) {
                    isCn = true;
                } else if (item >= 'A' && item <= 'Z') {
                    isCn = true;
                } else {
                    isCn = false;
                }
                if (!isCn) {
                    break;
                }
            }
            return isCn;
        }
        return false;
    }

    private void createFaction() {
        // Checks run in the order logo, name, description. The first failure shows a toast and
        // returns before any popup or request.
        if (avatar == null) {
            ToastUtils.getInstance().showToast(this, "请选择帮派Logo");
            return;
        }
        String factionName = factionNameEdit.getText().toString();
        if (!checkFactionName(factionName)) {
            ToastUtils.getInstance().showToast(this, getString(R.string.input_faction_name_hint));
            return;
        }
        String factionDesc = factionDescEdit.getText().toString();
        if (factionDesc.isEmpty()) {
            ToastUtils.getInstance().showToast(this, getString(R.string.input_faction_desc_hint));
            return;
        }
        // The popup stays up across the balance check, the upload and the create call. Each way
        // the flow can end below hides it.
        PopLoading.getInstance().setText("正在创建").show(CreateFactionActivity.this);
        // Balance and price are fetched again rather than read from the fields, so the check uses
        // values current at tap time. The button label is refreshed from the same response.
        String url = ApiUtils.getApiUserInfo("squad_price|coins");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(CreateFactionActivity.this, response)) {
                    money = response.optLong("coins");
                    squadPrice = response.optLong("squad_price");
                    createButton.setText(getString(R.string.create_now_, String.valueOf(squadPrice)));

                    // An equal amount is enough. With 100 coins and a price of 100 the upload
                    // starts; with 99 the popup is hidden and the recharge view opens with
                    // CreateInType.CREATE_SQUAD.
                    if (money < squadPrice) {
                        PopLoading.getInstance().hide(CreateFactionActivity.this);
                        OnekeyRechargeView.getInstance().setTitle("余额不足").show(CreateFactionActivity.this, CreateInType.CREATE_SQUAD.getValue());
                    } else {
                        // The upload runs first because the create call needs the file name it
                        // returns.
                        UploadTaskManager.getInstance().addTask(new UploadFileTask2(avatar), new OnUploadListener2() {
                            @Override
                            public void onSuccess(String fileName) {
                                // Name and description are free text, so they are URL-encoded into
                                // the query. The file name is appended as returned, and type is
                                // fixed at 1.
                                String url = ApiUtils.getApiSquadCreate("&name=" + Uri.encode(factionName) + "&desc=" + Uri.encode(factionDesc) + "&avatar=" + fileName + "&type=1");
                                JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        if (!MySingleton.showErrorCode(CreateFactionActivity.this, response)) {
                                            // The result is set before finish() so the caller's
                                            // onActivityResult receives it.
                                            setResult(CREATE_FACTION_SUCCESS_RESULT_CODE);
                                            finish();
                                        }
                                        // Hidden whether or not the server reported an error code,
                                        // since this is the last step of the flow.
                                        PopLoading.getInstance().hide(CreateFactionActivity.this);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        MySingleton.showVolleyError(CreateFactionActivity.this, error);
                                        PopLoading.getInstance().hide(CreateFactionActivity.this);
                                    }
                                });
                                // This create call uses a 5000 ms timeout with Volley's default
                                // retry count and backoff multiplier, unlike the two user-info
                                // requests.
                                request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                MySingleton.getInstance().getRequestQueue().add(request);
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                ToastUtils.getInstance().showToast(CreateFactionActivity.this, errorMsg);
                                PopLoading.getInstance().hide(CreateFactionActivity.this);
                            }
                        });
                    }
                } else {
                    // An error code in the balance response ends the flow here, with only the
                    // popup to hide.
                    PopLoading.getInstance().hide(CreateFactionActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(CreateFactionActivity.this, error);
                PopLoading.getInstance().hide(CreateFactionActivity.this);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void selectAvatar() {
        // After a pick and crop, the bitmap is kept as the avatar and also written as a
        // full-quality PNG named by the current time in the external cache dir. That file's URI
        // feeds the preview.
        AndroidImagePicker.getInstance().pickAndCrop(this, true, 1024, (bitmap, uri) -> {
            // Assigned before the file write, so a failed write or preview still leaves a logo for
            // createFaction to upload.
            avatar = bitmap;
            File tempFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".png");

            try (OutputStream os = new FileOutputStream(tempFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();

                Uri fileUri = Uri.fromFile(tempFile);
                avatarView.setImageURI(fileUri);
            } catch (Exception ignored) {
            }
        }, true);
    }

    /**
     * Each of the five status-bar hooks from BaseActivity is overridden with an empty body, so
     * none of them acts on this screen.
     */
    @Override
    protected void initStatusBar() {
    }

    @Override
    public void setStatusBarStyle(int type, boolean keep, boolean withoutSys) {
    }

    @Override
    public void setStatusBarColor(int color) {
    }

    @Override
    public void hideStatusBar() {
    }

    @Override
    public void showStatusBar() {
    }
}
