/*
 * Turns a JSON array of award entries into AwardInfo objects and shows them in a fullscreen dialog
 * with up to three rows, each with an image, a name and an "X<count>" label. setAwardInfo parses
 * the string and calls showPopupWindow only when at least one entry was read. Any exception during
 * parsing or display is caught there and printed. Entries after the third are parsed but never
 * displayed.
 */
package com.pelvonor.chat.customview.webview.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrizeNotice {

    /**
     * Reassigned on every showPopupWindow call, so it refers to the latest dialog only.
     */
    private Dialog popupWindow;
    /**
     * Used to inflate the layout, build the Dialog and read the background color resource.
     */
    private Context mContext;

    public PrizeNotice(Context context) {
        this.mContext = context;
    }

    /**
     * Expects a JSON array of objects with number, name and pic keys. For example,
     * [{"number":2,"name":"A","pic":"p"}] gives one visible row labelled "X2". A null parse result
     * or an empty array shows nothing.
     */
    public void setAwardInfo(String data) {
        try {
            JSONArray array = JSON.parseArray(data);
            List<AwardInfo> infos = new ArrayList<AwardInfo>();
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    // A null element makes object null, so the next line throws. The catch below
                    // then drops the whole batch, not just that entry.
                    JSONObject object = array.getJSONObject(i);
                    AwardInfo info = new AwardInfo();
                    // getIntValue yields 0 when the key is absent, so a missing count shows as X0.
                    info.setNumber(object.getIntValue("number"));
                    info.setName(object.getString("name"));
                    info.setPic(object.getString("pic"));
                    infos.add(info);
                }
            }
            if (infos.size() > 0) {
                showPopupWindow(infos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call builds a new Dialog and stores it in popupWindow. The close button dismisses
     * the dialog it was created with.
     */
    private void showPopupWindow(List<AwardInfo> list) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_get_award, null);
        final LinearLayout linear1 = (LinearLayout) contentView.findViewById(R.id.linear1);
        final LinearLayout linear2 = (LinearLayout) contentView.findViewById(R.id.linear2);
        final LinearLayout linear3 = (LinearLayout) contentView.findViewById(R.id.linear3);

        final SimpleDraweeView imageView1 = (SimpleDraweeView) contentView.findViewById(R.id.imageView_gift1);
        final SimpleDraweeView imageView2 = (SimpleDraweeView) contentView.findViewById(R.id.imageView_gift2);
        final SimpleDraweeView imageView3 = (SimpleDraweeView) contentView.findViewById(R.id.imageView_gift3);
        final TextView textView1 = (TextView) contentView.findViewById(R.id.textView_gift1);
        final TextView textView2 = (TextView) contentView.findViewById(R.id.textView_gift2);
        final TextView textView3 = (TextView) contentView.findViewById(R.id.textView_gift3);
        final TextView num1 = (TextView) contentView.findViewById(R.id.textView_num1);
        final TextView num2 = (TextView) contentView.findViewById(R.id.textView_num2);
        final TextView num3 = (TextView) contentView.findViewById(R.id.textView_num3);
        View not_get_Button = contentView.findViewById(R.id.button_get);
        final Dialog dialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
        not_get_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        popupWindow = dialog;
        // Requesting no title must happen before setContentView on the next line, since Android
        // rejects window features requested after content is added.
        popupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupWindow.setContentView(contentView);
        popupWindow.getWindow().setWindowAnimations(R.style.AppBaseTheme);
        // Using getDrawable on a color resource gives a solid drawable of R.color.black30 as the
        // window background behind the content.
        popupWindow.getWindow().setBackgroundDrawable(mContext.getResources().getDrawable(R.color.black30));
        // All rows start hidden, and each is revealed only if the list reaches its index. With two
        // entries, linear1 and linear2 become visible and linear3 stays GONE.
        linear1.setVisibility(View.GONE);
        linear2.setVisibility(View.GONE);
        linear3.setVisibility(View.GONE);
        if (list.size() >= 1) {
            linear1.setVisibility(View.VISIBLE);
            // The raw pic string goes through OtherUtils.getFileUrl before being handed to the
            // drawee view.
            imageView1.setImageURI(OtherUtils.getFileUrl(list.get(0).getPic()));
            textView1.setText(list.get(0).name);
            num1.setText("X" + list.get(0).getNumber());
        }
        if (list.size() >= 2) {
            linear2.setVisibility(View.VISIBLE);
            imageView2.setImageURI(OtherUtils.getFileUrl(list.get(1).getPic()));
            textView2.setText(list.get(1).name);
            num2.setText("X" + list.get(1).getNumber());
        }
        if (list.size() >= 3) {
            linear3.setVisibility(View.VISIBLE);
            imageView3.setImageURI(OtherUtils.getFileUrl(list.get(2).getPic()));
            textView3.setText(list.get(2).name);
            num3.setText("X" + list.get(2).getNumber());
        }
        // Called only after every row is filled, so the dialog is shown with its final content.
        popupWindow.show();
    }

    /**
     * Holds one parsed award entry. showPopupWindow reads name directly through the field and the
     * other two values through getters.
     */
    class AwardInfo implements Serializable {
        String name;     //道具名字
        int number;    //道具数量
        /**
         * Image reference for the entry, or null when the key is absent from the JSON object.
         */
        String pic;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }
}
