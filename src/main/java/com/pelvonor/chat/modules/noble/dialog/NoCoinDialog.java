/*
 * Tells the user they lack coins and offers three actions: close, top up, or go and upgrade
 * nobility. Builder-style setters store the describe text and an optional pay item. initView reads
 * both while the dialog is created, so the setters must be called before show(). Every button
 * click vibrates briefly, runs its action and then dismisses the dialog.
 */
package com.pelvonor.chat.modules.noble.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.noble.GoodPayItem;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.thridparty.pay.PayDialog;
import com.quavovia.huadeng.R;

/*
    金币不足
 */
public class NoCoinDialog extends Dialog implements View.OnClickListener{

    public String mDescribe;
    public TextView mTvDescribe;
    private Vibrator mVibrator;
    private GoodPayItem mGoodPayItem;

    /**
     * Builds the dialog with the shared CommonDialogStyle theme. The one-argument constructor
     * passes theme 0 instead and so takes the context's default dialog theme.
     */
    public static NoCoinDialog getInstance(Context context){
        return new NoCoinDialog(context, R.style.CommonDialogStyle);
    }
    public NoCoinDialog setDescribe(String describe){
        mDescribe = describe;
        return this;
    }
    public NoCoinDialog setData(GoodPayItem item){
        mGoodPayItem = item;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_coin_upgrade_noble_dialog);
        adaptiveWindow();
        initView();
    }

    private void initView(){
        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        mTvDescribe = findViewById(R.id.tv_describe);
        mTvDescribe.setText(mDescribe);

        // With a pay item, the coin and button labels come from it. Without one, the coin line is
        // hidden and the button falls back to a plain recharge label.
        if(mGoodPayItem != null){
            TextView tvCoin = findViewById(R.id.tv_coin);
            tvCoin.setText(mGoodPayItem.getCoin_text());
            TextView tvUpUp = findViewById(R.id.top_up);
            tvUpUp.setText(mGoodPayItem.getPay_text());
        }else {
            findViewById(R.id.tv_coin).setVisibility(View.GONE);
            TextView tvUpUp = findViewById(R.id.top_up);
            tvUpUp.setText("充值金币");
        }

        findViewById(R.id.bt_close).setOnClickListener(this);
        findViewById(R.id.upgrade).setOnClickListener(this);
        findViewById(R.id.bt_top_up).setOnClickListener(this);
    }

    /**
     * 设置弹窗布局
     */
    private void adaptiveWindow() {
        // Runs after setContentView in onCreate. It stretches the dialog to the full window width
        // while its height follows the content.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    public NoCoinDialog(@NonNull Context context) {
        this(context, 0);
    }

    public NoCoinDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected NoCoinDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        // Gives a 30 ms haptic pulse. mVibrator is set in initView, so clicks rely on onCreate
        // having run.
        mVibrator.vibrate(30);
        switch (v.getId()){
            case R.id.bt_close:
                break;
            case R.id.bt_top_up:
                if(mGoodPayItem == null){
                    // With no pay item, this opens the recharge screen, building the intent from
                    // the topmost activity.
                    getContext().startActivity(new Intent(MyApplication.getInstance().getTopActivityStance(), RechargeActivity.class));
                }else {
                    // With a pay item, this opens a payment dialog for one unit. Its price is
                    // parsed from getRmb with Integer.valueOf, so that value must be a
                    // whole-number string such as "30".
                    new PayDialog.Builder()
                            .number(1)
                            .act(MyApplication.getInstance().getTopActivityStance())
                            .price(Integer.valueOf(mGoodPayItem.getRmb()))
                            .build()
                            .show();
                }
                break;
            case R.id.upgrade:
                Intent intent = new Intent(getContext(), NobleActivity.class);
                intent.putExtra("UPGRADE_NOBILITY_ITEM", true);
                getContext().startActivity(intent);
                break;
        }
        // Every button reaches this line, including close, which has no other action.
        dismiss();
    }
}
