/*
 * Shows a rank badge: a name drawn with a gradient and shadow chosen by the icon code, and either
 * five star images in full, half or grey state or a single star with a count. setData compares
 * each of the three strings with the previous ones and only redraws the parts that changed, so
 * repeated identical calls do no work. Child views are looked up in init right after the layout is
 * inflated.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvonor.chat.customview.CustomGradientTextView;
import com.quavovia.huadeng.R;

public class PKLevelView extends ConstraintLayout {

    /**
     * Last values passed to setData; they start null, so the first call with non-null values
     * updates every part.
     */
    private String icon;
    private String name;
    private String star;

    private CustomGradientTextView tv_name;
    private ImageView iv_icon;
    private ImageView iv_star_1;
    private ImageView iv_star_2;
    private ImageView iv_star_3;
    private ImageView iv_star_4;
    private ImageView iv_star_5;
    private ImageView iv_star_more;
    private CustomGradientTextView tv_star_more;

    public PKLevelView(Context context) {
        super(context);
        init();
    }

    public PKLevelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PKLevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_pk_level, this, true);
        tv_name = findViewById(R.id.tv_name);
        iv_icon = findViewById(R.id.iv_icon);
        iv_star_1 = findViewById(R.id.iv_star_1);
        iv_star_2 = findViewById(R.id.iv_star_2);
        iv_star_3 = findViewById(R.id.iv_star_3);
        iv_star_4 = findViewById(R.id.iv_star_4);
        iv_star_5 = findViewById(R.id.iv_star_5);
        iv_star_more = findViewById(R.id.iv_star_more);
        tv_star_more = findViewById(R.id.tv_star_more);
    }

    public void setData(String icon, String name, String star) {
        // TextUtils.equals treats two nulls as equal, so null only counts as a change when the
        // previous value was non-null.
        if (!TextUtils.equals(this.icon, icon)) {
            this.icon = icon;
            setLevelIcon(this.icon);
        }

        if (!TextUtils.equals(this.name, name)) {
            this.name = name;
            setLevelName(this.name);
        }

        if (!TextUtils.equals(this.star, star)) {
            this.star = star;
            setLevelStar(this.star);
        }
    }

    /**
     * Picks gradient stops and a shadow colour for codes "1" to "7"; any other code gets plain
     * white. Code "7" uses six stops, and the others use four.
     */
    private void setLevelIcon(String icon) {
        int[] colors;
        int shadowColor;
        switch (icon) {
            case "1":
                colors = new int[]{ 0xfffef1c9, 0xffefb752, 0xfffceaba, 0xfffacc78 };
                shadowColor = Color.parseColor("#D46400");
                break;
            case "2":
                colors = new int[]{ 0xffeaeeff, 0xff82d6ff, 0xfff8f9fd, 0xff85d7ff };
                shadowColor = Color.parseColor("#3E6DA1");
                break;
            case "3":
                colors = new int[]{ 0xfffffffd, 0xfffff139, 0xfffffffd, 0xfffff242 };
                shadowColor = Color.parseColor("#E46D39");
                break;
            case "4":
                colors = new int[]{ 0xfffbfafe, 0xffcefcfe, 0xfffbfafe, 0xff7cccff };
                shadowColor = Color.parseColor("#6E72E3");
                break;
            case "5":
                colors = new int[]{ 0xffbdffff, 0xffe8b4ff, 0xffd4f9ff, 0xffde9bf8 };
                shadowColor = Color.parseColor("#B438E7");
                break;
            case "6":
                colors = new int[]{ 0xffe3ecff, 0xff39efff, 0xffeff9ff, 0xff43f3ff };
                shadowColor = Color.parseColor("#2046BA");
                break;
            case "7":
                colors = new int[]{ 0xfffffedb, 0xffffe38e, 0xffff7d9b, 0xffffe38d, 0xffff95a4, 0xffffe8a2 };
                shadowColor = Color.parseColor("#AF2C0F");
                break;
            default:
                colors = new int[]{ 0xffffffff, 0xffffffff };
                shadowColor = Color.parseColor("#FFFFFF");
                break;
        }
        // Shadow of radius 1 px offset 2 px downward, under the gradient text.
        tv_name.setShadowLayer(1f, 0f, 2f, shadowColor);
        tv_name.setColors(colors);
    }

    private void setLevelName(String name) {
        tv_name.setText(name);
    }

    private void setLevelStar(String star) {
        // The star string must parse as a float; Float.valueOf throws NumberFormatException
        // otherwise.
        float number = Float.valueOf(star);
        // Above five, the five slots are replaced by one star and a count, e.g. "7" shows "×7"
        // using the string as passed.
        if (number > 5f) {
            iv_star_1.setVisibility(View.GONE);
            iv_star_2.setVisibility(View.GONE);
            iv_star_3.setVisibility(View.GONE);
            iv_star_4.setVisibility(View.GONE);
            iv_star_5.setVisibility(View.GONE);
            iv_star_more.setVisibility(View.VISIBLE);
            tv_star_more.setVisibility(View.VISIBLE);
            tv_star_more.setText("×" + star);
        } else {
            iv_star_more.setVisibility(View.GONE);
            tv_star_more.setVisibility(View.GONE);
            iv_star_1.setVisibility(View.VISIBLE);
            iv_star_2.setVisibility(View.VISIBLE);
            iv_star_3.setVisibility(View.VISIBLE);
            iv_star_4.setVisibility(View.VISIBLE);
            iv_star_5.setVisibility(View.VISIBLE);
            // Works in tenths: "3.5" gives temp 35. Slot i is full while temp covers (i+1)*10, so
            // slots 1 to 3 (remainders 25, 15, 5) are full, slot 4 (remainder -5) is half, and
            // slot 5 (-15) is grey.
            int temp = (int) (number * 10);
            int[] level = new int[5];
            for (int i = 0; i < level.length; i++) {
                int value = temp - (i + 1) * 10;
                if (value >= 0) {
                    level[i] = R.drawable.icon_duanwei_xingxing;
                } else {
                    // A slot is half only when exactly five tenths are left; "3.4" gives -6 for
                    // slot 4, which is grey, so fractions other than .5 round down.
                    if (value + 5 == 0) {
                        level[i] = R.drawable.icon_duanwei_xingxing_ban;
                    } else {
                        level[i] = R.drawable.icon_duanwei_xingxing_hui;
                    }
                }
            }
            iv_star_1.setImageResource(level[0]);
            iv_star_2.setImageResource(level[1]);
            iv_star_3.setImageResource(level[2]);
            iv_star_4.setImageResource(level[3]);
            iv_star_5.setImageResource(level[4]);
        }
    }
}
