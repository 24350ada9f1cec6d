/*
 * Builds backgrounds, text colours, icons and shadow colours for tag names. Each value comes from
 * the colour set that the static block maps to the name, or from DEFAULT_TEXT_COLOR_MODEL when the
 * name is absent. The two drawable builders and getTagColors build an object once per tag string,
 * store it in a static map and return that same instance on later calls. Every drawable has a
 * checked state and a default state: plain tags are filled when checked and outlined otherwise,
 * and live-room tags use a left-to-right gradient when checked and a white outline otherwise.
 */
package com.pelvonor.chat.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.quavovia.huadeng.R;

import java.util.HashMap;
import java.util.Map;

public class TagUtils {

    private static final float RADIUS = ScreenUtil.dip2px(100);
    private static final int STROKE = ScreenUtil.dip2px(0.5f);
    /**
     * Fallback for any name missing from TEXT_COLOR_MODEL_LIST; its values equal those of the
     * map's first entry.
     */
    private static final TagColorModel DEFAULT_TEXT_COLOR_MODEL = new TagColorModel(0xffff4d81, 0xffffffff, R.drawable.icon_yuliao_red, 0xfff45786);
    private static final Map<String, TagColorModel> TEXT_COLOR_MODEL_LIST = new HashMap<>();
    /**
     * The per-tag caches are filled on first request and never cleared, so they grow with each
     * distinct tag string passed in.
     */
    private static final Map<String, Drawable> CACHE_DRAWABLES = new HashMap<>();
    private static final Map<String, ColorStateList> CACHE_COLOR_STATE_LISTS = new HashMap<>();
    private static final Map<String, Drawable> LIVE_LIST_DRAWABLES = new HashMap<>();
    private static final int LIVE_LIST_DRAWABLE_STROKE = ScreenUtil.dip2px(0.5f);
    /**
     * Checked comes first, then the empty set. The empty set matches every state, so it must stay
     * last or it would hide the checked entry.
     */
    private static final int[][] STATES = new int[][]{
            new int[]{android.R.attr.state_checked},
            new int[0]
    };

    static {
        TEXT_COLOR_MODEL_LIST.put("热门", new TagColorModel(0xffff4d81, 0xffffffff, R.drawable.icon_yuliao_red, 0xfff45786));
        TEXT_COLOR_MODEL_LIST.put("交友", new TagColorModel(0xffff98b6, 0xffffffff, R.drawable.icon_yuliao_red, 0xfff45786));
        TEXT_COLOR_MODEL_LIST.put("电台", new TagColorModel(0xffffa587, 0xffffffff, R.drawable.icon_yuliao_red, 0xfff45786));
        TEXT_COLOR_MODEL_LIST.put("听歌", new TagColorModel(0xff6cdec0, 0xffffffff, R.drawable.icon_yuliao_red, 0xfff45786));
        TEXT_COLOR_MODEL_LIST.put("找女朋友", new TagColorModel(0xffff9696, 0xffffffff, R.drawable.icon_yuliao_red, 0xfff45786));
        TEXT_COLOR_MODEL_LIST.put("王者荣耀", new TagColorModel(0xffffc459, 0xffffffff, R.drawable.icon_yuliao_red, 0xfff45786));
        TEXT_COLOR_MODEL_LIST.put("刺激战场", new TagColorModel(0xff78d477, 0xffffffff, R.drawable.icon_yuliao_red, 0xfff45786));
        TEXT_COLOR_MODEL_LIST.put("连睡", new TagColorModel(0xff7cd5ff, 0xffffffff, R.drawable.icon_yuliao_red, 0xfff45786));
        TEXT_COLOR_MODEL_LIST.put("活跃", new TagColorModel(0xffff4d81, 0xffffffff, R.drawable.icon_yuliao_red, 0xfff45786));
        TEXT_COLOR_MODEL_LIST.put("同城", new TagColorModel(0xff83adff, 0xffffffff, R.drawable.icon_yuliao_red, 0xfff45786));

        TEXT_COLOR_MODEL_LIST.put("新人", new TagColorModel(0xff4cd6af, 0xFFffffff, R.drawable.icon_yuliao_lv, 0xff30bc95));
        TEXT_COLOR_MODEL_LIST.put("求撩", new TagColorModel(0xfffdbf5b, 0xffffffff, R.drawable.icon_yuliao_yellow, 0xffeaa73c));
        TEXT_COLOR_MODEL_LIST.put("音乐", new TagColorModel(0xff4cd6af, 0xFFffffff, R.drawable.icon_yuliao_lv, 0xff30bc95));
        TEXT_COLOR_MODEL_LIST.put("情感", new TagColorModel(0xff97baff, 0xffffffff, R.drawable.icon_yuliao_lan, 0xff18a8ff));
        TEXT_COLOR_MODEL_LIST.put("游戏", new TagColorModel(0xffb2a7ff, 0xffffffff, R.drawable.icon_yuliao_zi, 0xff8e7ff9));

        TEXT_COLOR_MODEL_LIST.put("真心话", new TagColorModel(0xffff98b6, 0xffffffff, R.drawable.icon_yuliao_red, 0xfff45786));

        // Eight radii as x/y pairs, in the order top-left, top-right, bottom-right, bottom-left.
        // That gives 6 dp on top-left and bottom-right and 2 dp on the other two corners. The
        // blank final field declared below may be assigned here.
        int length = OtherUtils.dpToPx(6);
        int rx = OtherUtils.dpToPx(2);
        LIVE_LIST_DRAWABLE_RADIUS = new float[]{length, length, rx, rx, length, length, rx, rx};
    }

    /**
     * color1 fills the checked background, outlines the unchecked one and colours unchecked text.
     * color2 colours checked text. bg is a drawable resource id returned by getTagBackgroundIcon,
     * and shadowColor is returned by getTagShadowColor.
     */
    private static class TagColorModel {
        int color1, color2;
        int bg, shadowColor;

        TagColorModel(int color1, int color2, int bg, int shadowColor) {
            this.color1 = color1;
            this.color2 = color2;
            this.bg = bg;
            this.shadowColor = shadowColor;
        }
    }

    public static Drawable getTagBackgroundDrawable(String tag) {
        Drawable drawable = CACHE_DRAWABLES.get(tag);
        if (drawable != null) {
            return drawable;
        }
        TagColorModel model = TEXT_COLOR_MODEL_LIST.get(tag);
        if (model == null) {
            model = DEFAULT_TEXT_COLOR_MODEL;
        }
        // StateListDrawable uses the first state set that matches, so the empty set, which matches
        // everything, is added after the checked one.
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(RADIUS);
        gradientDrawable.setColor(model.color1);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, gradientDrawable);

        GradientDrawable grayDrawable = new GradientDrawable();
        grayDrawable.setCornerRadius(RADIUS);
        grayDrawable.setColor(Color.TRANSPARENT);
        grayDrawable.setStroke(STROKE, model.color1);
        stateListDrawable.addState(new int[]{}, grayDrawable);

        CACHE_DRAWABLES.put(tag, stateListDrawable);
        return stateListDrawable;
    }

    public static ColorStateList getTagColors(String tag) {
        ColorStateList csl = CACHE_COLOR_STATE_LISTS.get(tag);
        if (csl != null) {
            return csl;
        }
        TagColorModel model = TEXT_COLOR_MODEL_LIST.get(tag);
        if (model == null) {
            model = DEFAULT_TEXT_COLOR_MODEL;
        }
        // Checked text gets color2 and every other state gets color1. Paired with the background,
        // this gives white text on a filled tag and coloured text on an outlined one for every
        // mapped colour set.
        csl = new ColorStateList(
                STATES,
                new int[]{model.color2, model.color1}
        );
        CACHE_COLOR_STATE_LISTS.put(tag, csl);
        return csl;
    }

    private static final float[] LIVE_LIST_DRAWABLE_RADIUS;

    public static Drawable getLiveRoomTag(String tag) {
        Drawable drawable = LIVE_LIST_DRAWABLES.get(tag);
        if (drawable != null) {
            return drawable;
        }
        // This one tag uses a fixed drawable resource loaded with the application context instead
        // of a generated shape, and it is cached like the others.
        if ("生日快乐".equals(tag)) {
            drawable = ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.tab_srkl);
            LIVE_LIST_DRAWABLES.put(tag, drawable);
            return drawable;
        }
        StateListDrawable drawableList = new StateListDrawable();
        GradientDrawable selectDrawable = new GradientDrawable();
        selectDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        selectDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        selectDrawable.setCornerRadii(LIVE_LIST_DRAWABLE_RADIUS);
        // Switching on tag requires it to be non-null. The named cases and the default choose one
        // of four two-colour gradients, used only for the checked state.
        switch (tag) {
            case "萌新求罩":
            case "妩媚女友":
            case "性感小猫":
                selectDrawable.setColors(new int[]{0xFFff4181, 0xFFffa940});
                break;
            case "娇萌可爱":
            case "甜美萝莉":
            case "温柔娴静":
                selectDrawable.setColors(new int[]{0xFFff5056, 0xFFf8bc4e});
                break;
            case "速配":
                selectDrawable.setColors(new int[]{0xFFff4d81, 0xFFffa940});
                break;
            default:
                selectDrawable.setColors(new int[]{0xFFff4181, 0xFFff98ba});
                break;
        }
        drawableList.addState(new int[]{android.R.attr.state_checked}, selectDrawable);

        // The unchecked state is transparent with a white outline and has the same corners as the
        // checked gradient.
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setCornerRadii(LIVE_LIST_DRAWABLE_RADIUS);
        normalDrawable.setColor(Color.TRANSPARENT);
        normalDrawable.setStroke(LIVE_LIST_DRAWABLE_STROKE, 0xffffffff);
        drawableList.addState(new int[]{}, normalDrawable);

        LIVE_LIST_DRAWABLES.put(tag, drawableList);
        return drawableList;
    }

    /**
     * Unlike the methods above, this and getTagShadowColor read the colour map on every call
     * without a cache, falling back to the default model.
     */
    public static int getTagBackgroundIcon(String tag) {
        TagColorModel model = TEXT_COLOR_MODEL_LIST.get(tag);
        if (model == null) {
            model = DEFAULT_TEXT_COLOR_MODEL;
        }
        return model.bg;
    }

    public static int getTagShadowColor(String tag) {
        TagColorModel model = TEXT_COLOR_MODEL_LIST.get(tag);
        if (model == null) {
            model = DEFAULT_TEXT_COLOR_MODEL;
        }
        return model.shadowColor;
    }
}
