/*
 * Shows a confirmation dialog for one action on a family member, chosen by an integer type, and
 * reports the user's yes back through a listener together with the member, its list position and
 * the type. onCreate inflates the layout and wires the two buttons. bindData must come after
 * onCreate, because it writes into the title and content views found there. Inside the prompt, the
 * member's name becomes a clickable pink span.
 */
package com.pelvonor.chat.modules.family.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.avchat.Clickable;
import com.pelvonor.chat.modules.family.model.FamilyMemenber;
import com.quavovia.huadeng.R;

public class MemberHandleConfirmDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept from bindData so that onYes can hand back exactly what the caller passed in.
     */
    private FamilyMemenber mMember;
    private int mPosition;
    private int mHandlerType;
    private TextView mTvContent;
    private TextView mTvTitle;

    public interface MemberHandleConfirmClickListener {
        void onYes(FamilyMemenber member, int position, int handlerType);

        void onCancle();
    }

    /**
     * Optional; while it is null, a yes click only closes the dialog.
     */
    private MemberHandleConfirmClickListener mListener;

    public void setMemberHandleConfirmClickListener(MemberHandleConfirmClickListener listener) {
        this.mListener = listener;
    }

    public MemberHandleConfirmDialog(@NonNull Context context) {
        super(context);
    }

    public MemberHandleConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MemberHandleConfirmDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_family_apply_dialog);
        mTvContent = findViewById(R.id.content);
        mTvTitle=findViewById(R.id.title);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.yes).setOnClickListener(this);

        ((TextView) findViewById(R.id.yes)).setText("确定");
        ((TextView) findViewById(R.id.cancel)).setText("取消");

        // Stretches the dialog window to the full screen width, while its height follows the
        // content.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * Handler types 1, 2 and 3 each set their own title and prompt; any other value leaves both
     * strings empty. The position is not read here and is only returned on confirm.
     */
    public void bindData(FamilyMemenber member, int position, int handlerType) {
        this.mMember = member;
        this.mPosition = position;
        this.mHandlerType = handlerType;
        String title = "";
        String content = "";

        String name = member.getName();

        switch (mHandlerType) {
            case 1:
                title = "移除提示";
                content = "是否将" + name + "移除（糯米守护）家族成员列表";
                break;
            case 2:
                title = "添加副族长提示";
                content = "是否将" + name + "设为（糯米守护）的副族长";
                break;
            case 3:
                title = "添加长老提示";
                content = "是否将" + name + "设为（糯米守护）的长老";
                break;
        }
        mTvTitle.setText(title);

        // For a name such as "Ann", the span covers characters 3 to 6 of the prompt, so only the
        // name reacts to taps.
        SpannableString spannableString = new SpannableString(content);
        JSONObject jsonObject = new JSONObject();
        // The span's extra data carries an id fixed at 2, not one taken from the member.
        jsonObject.put("id", Integer.valueOf(2));
        // the member name follows the three-character prefix of the content
        spannableString.setSpan(new Clickable(getContext(), Clickable.ClickType.OPEN_HOMEPAGE, "", jsonObject, R.color.family_pink), 3, name.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvContent.setText(spannableString);
        // LinkMovementMethod is what lets the span receive taps; the transparent highlight keeps
        // the tapped text from getting a colored press background.
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        mTvContent.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yes:
                // The dialog closes before the listener runs, and the callback receives the values
                // stored by the last bindData call.
                dismiss();
                if (mListener != null) {
                    mListener.onYes(mMember, mPosition, mHandlerType);
                }
                break;
            case R.id.cancel:
                // Cancel only closes the dialog; the listener is not told.
                dismiss();
                break;
        }
    }
}
