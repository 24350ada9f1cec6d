/*
 * Maps levels, numeric codes and tag names to Android resource ids, relative asset paths, sizes
 * and ARGB color triples for the chat and live-room screens. The class keeps no state besides
 * constant arrays, so its methods are independent and need no call order. String-keyed methods
 * switch on the exact text, so they need a non-null argument unless they check for null first, as
 * getVipLevel and the two tag methods do. Int-keyed methods use inclusive ranges, explicit cases
 * or index arithmetic. Each one falls back to a default when nothing matches, except the two
 * fan-group array lookups, which throw when the index is out of range.
 */
package com.pelvonor.chat.config.preference;

import android.content.Context;
import android.text.TextUtils;

import com.quavovia.huadeng.R;

import java.util.Random;

/**
 * Every member is static, so callers use the class directly and never create an instance.
 */
public class ImageRes {
    /**
     * Twenty charm-level drawables in a fixed order. No method in this class reads the array, so
     * callers choose the index and must keep it within 0..19.
     */
    public static final int[] CHARM_LEVEL_ICON = {R.drawable.charm_level_1, R.drawable.charm_level_10, R.drawable.charm_level_20, R.drawable.charm_level_30, R.drawable.charm_level_40, R.drawable.charm_level_50, R.drawable.charm_level_100,
            R.drawable.charm_level_150, R.drawable.charm_level_200, R.drawable.charm_level_250, R.drawable.charm_level_300, R.drawable.charm_level_350, R.drawable.charm_level_400, R.drawable.charm_level_450,
            R.drawable.charm_level_500, R.drawable.charm_level_600, R.drawable.charm_level_700, R.drawable.charm_level_800, R.drawable.charm_level_900, R.drawable.charm_level_1000};
    /**
     * Has the same length as CHARM_LEVEL_ICON, so an index that is valid for one is valid for the
     * other.
     */
    public static final int[] WEALTH_LEVEL_ICON = {R.drawable.wealth_level_1, R.drawable.wealth_level_10, R.drawable.wealth_level_20, R.drawable.wealth_level_30, R.drawable.wealth_level_40, R.drawable.wealth_level_50, R.drawable.wealth_level_100,
            R.drawable.wealth_level_150, R.drawable.wealth_level_200, R.drawable.wealth_level_250, R.drawable.wealth_level_300, R.drawable.wealth_level_350, R.drawable.wealth_level_400, R.drawable.wealth_level_450,
            R.drawable.wealth_level_500, R.drawable.wealth_level_600, R.drawable.wealth_level_700, R.drawable.wealth_level_800, R.drawable.wealth_level_900, R.drawable.wealth_level_1000};

    /**
     * Twenty color ids, the same length as the two icon arrays. One index in 0..19 therefore stays
     * in bounds across all four arrays.
     */
    public static final int[] CHARM_LEVEL_BG_COLOR = {R.color.live_level_1, R.color.live_level_2, R.color.live_level_3, R.color.live_level_4, R.color.live_level_5, R.color.live_level_6, R.color.live_level_7,
            R.color.live_level_8, R.color.live_level_9, R.color.live_level_10, R.color.live_level_11, R.color.live_level_12, R.color.live_level_13, R.color.live_level_14,
            R.color.live_level_15, R.color.live_level_16, R.color.live_level_17, R.color.live_level_18, R.color.live_level_19, R.color.live_level_20};
    /**
     * Parallel to CHARM_LEVEL_BG_COLOR, with twenty entries. Adding a level to one of these arrays
     * without the others breaks the shared index range.
     */
    public static final int[] WEALTH_LEVEL_BG_COLOR = {R.color.wealth_level_1, R.color.wealth_level_2, R.color.wealth_level_3, R.color.wealth_level_4, R.color.wealth_level_5, R.color.wealth_level_6, R.color.wealth_level_7,
            R.color.wealth_level_8, R.color.wealth_level_9, R.color.wealth_level_10, R.color.wealth_level_11, R.color.wealth_level_12, R.color.wealth_level_13, R.color.wealth_level_14,
            R.color.wealth_level_15, R.color.wealth_level_16, R.color.wealth_level_17, R.color.wealth_level_18, R.color.wealth_level_19, R.color.wealth_level_20};
    //直播列表分类item背景色
    public static final int[][] LIVE_ITEM_TYPE_BG = {{R.color.live_item_1, R.color.live_item_2}, {R.color.live_item_3, R.color.live_item_4}, {R.color.live_item_5, R.color.live_item_6},
                                                    {R.color.live_item_7, R.color.live_item_8}, {R.color.live_item_9, R.color.live_item_10}, {R.color.live_item_11, R.color.live_item_12}};
    //粉丝团等级图标
	private static int[] fansGroupIcon = {R.drawable.icon_fst_touxiang_1, R.drawable.icon_fst_touxiang_10, R.drawable.icon_fst_touxiang_20, R.drawable.icon_fst_touxiang_30, R.drawable.icon_fst_touxiang_40, R.drawable.icon_fst_touxiang_50};
    //语音房间粉丝团等级图标
    private static int[] fansGroupVoiceRoomIcon = {R.drawable.yy_fst_1, R.drawable.yy_fst_2, R.drawable.yy_fst_3, R.drawable.yy_fst_4, R.drawable.yy_fst_5, R.drawable.yy_fst_6};
    //贵族小图标
    public static final int[] imageNoble = {R.drawable.jianshi_xiaotu, R.drawable.qishi_xiaotu, R.drawable.lingzhu_xiaotu, R.drawable.gongjue_xiaotu, R.drawable.junwang_xiaotu, R.drawable.dihuang_xiaotu, R.drawable.chaoshen_xiaotu};
    //贵族大图标
    public static final int[] imageNobleBg = {R.drawable.qishi_jinchang, R.drawable.zijue_jinchang, R.drawable.zhuhou_jinchang, R.drawable.gongjue_jinchang, R.drawable.junwang_jinchang, R.drawable.diwang_jinchang, R.drawable.shenhuang_jinchang};

	/**
	 * Picks one of six icons by integer division, so each block of ten levels shares an icon:
	 * level 0–9 gives index 0, 25 gives index 2 and 59 gives index 5. Level 60 or above gives
	 * index 6 and throws ArrayIndexOutOfBoundsException. Java division truncates toward zero, so
	 * -1..-9 still map to index 0, while -10 and below throw.
	 */
	public static int getFansGroupIcon(int level) {
		return fansGroupIcon[(level / 10)];
	}

    /**
     * Uses the same division and the same valid range, 0..59, as getFansGroupIcon, but over a
     * separate six-entry array. Both arrays need six entries for the two methods to accept the
     * same levels.
     */
    public static int getFansGroupVoiceRoomIcon(int level) {
        return fansGroupVoiceRoomIcon[(level / 10)];
    }

    /**
     * 获取vip等级图标
     */
    public static int getVipLevel(final String member_level) {
        int result = 0;
        // TextUtils.isEmpty is true for both null and "". This guard is what keeps a null level
        // away from the switch below, which would otherwise throw NullPointerException.
        if (TextUtils.isEmpty(member_level)) {
            return R.drawable.icon_menber_level_0;
        }
        // Only the exact strings "0" to "3" match. Inputs such as "01", " 1" or "4" fall to
        // default and show the level-0 icon, the same as empty input.
        switch (member_level) {
            case "0":
                result = R.drawable.icon_menber_level_0;
                break;
            case "1":
                result = R.drawable.icon_menber_level_1;
                break;
            case "2":
                result = R.drawable.icon_menber_level_2;
                break;
            case "3":
                result = R.drawable.icon_menber_level_3;
                break;
            default:
                result = R.drawable.icon_menber_level_0;
                break;
        }
        return result;
    }

    /**
     * 直播间查看在线列表右侧图标
     *
     * @param level 守护等级 0--> 1:1级  2:2级  3:3级
     */
    public static int getLiveRoomAudienceListWardRes(String level) {
        // The fallback is a color resource, not a drawable. For any level other than "1" to "3"
        // (including "0"), callers get R.color.transparent and must be able to load a color id
        // where they otherwise get an image.
        int result = R.color.transparent;
        // There is no null check here. A switch on a null String throws NullPointerException, so
        // level must be non-null here and in every String-keyed method below except getTagBgColor
        // and getTagEditBgColor.
        switch (level) {
            case "1":
                result = R.drawable.gj_shh_1;
                break;
            case "2":
                result = R.drawable.gj_shh_2;
                break;
            case "3":
                result = R.drawable.gj_shh_3;
                break;
        }
        return result;
    }

    /**
     * 直播间守护等级图标
     *
     * @param ward_level 守护等级 0--> 1:1级  2:2级  3:3级
     */
    public static int getWardLevel(final String ward_level) {
        int result = 0;
        switch (ward_level) {
            case "1":
                result = R.drawable.icon_sh_1;
                break;
            case "2":
                result = R.drawable.icon_sh_2;
                break;
            case "3":
                result = R.drawable.icon_sh_3;
                break;
            // Unknown levels and "0" map to the level-one icon rather than to nothing. Unlike
            // getLiveRoomAudienceListWardRes, this method never returns an empty image, and the
            // initial 0 is always overwritten.
            default:
                result = R.drawable.icon_sh_1;
                break;
        }
        return result;
    }

    /**
     * 直播间守护弹幕背景
     *
     * @param level 守护等级  1:1级,2:2级,3:3级
     */
    public static int getWardMsgBg(String level) {
        // Every branch assigns result, including default, so it needs no initial value. The
        // compiler's definite-assignment check rejects any new case that forgets to set it.
        int result;
        switch (level) {
            case "1":
                result = R.drawable.bg_qp_shh_1;
                break;
            case "2":
                result = R.drawable.bg_qp_shh_3;
                break;
            case "3":
                result = R.drawable.bg_qp_shh_2;
                break;
            // Anything other than exactly "1", "2" or "3", such as "0" or "", gets the default
            // bubble background.
            default:
                result = R.drawable.bg_qp_default;
                break;
        }
        return result;
    }

    /**
     * 直播间连麦列表守护背景
     *
     * @param level 守护等级  1:1级,2:2级,3:3级
     */
    public static int getLiveRoomConnectMicWardRes(String level) {
        // The initial value doubles as the fallback, so an unmatched level returns yy_pt. For
        // every input this method and getVoiceWardLevel return identical ids.
        // getLiveRoomAudienceListWardRes returns the same images for "1" to "3" but a transparent
        // color otherwise, so keep all three in step when the level images change.
        int result = R.drawable.yy_pt;
        switch (level) {
            case "1":
                result = R.drawable.gj_shh_1;
                break;
            case "2":
                result = R.drawable.gj_shh_2;
                break;
            case "3":
                result = R.drawable.gj_shh_3;
                break;
        }
        return result;
    }

    /**
     * 语音直播间守护等级图标
     *
     * @param ward_level 守护等级 0--> 1:1级  2:2级  3:3级
     */
    public static int getVoiceWardLevel(final String ward_level) {
        // The initial 0 is always replaced, because default assigns yy_pt.
        int result = 0;
        switch (ward_level) {
            case "1":
                result = R.drawable.gj_shh_1;
                break;
            case "2":
                result = R.drawable.gj_shh_2;
                break;
            case "3":
                result = R.drawable.gj_shh_3;
                break;
            default:
                result = R.drawable.yy_pt;
                break;
        }
        return result;
    }

    /**
     * 守护等级文本颜色
     *
     * @param level 守护等级  1:1级,2:2级,3:3级
     */
    public static int getWardTextColor(String level) {
        int result;
        switch (level) {
            case "1":
                result = R.color.ward_text_color1;
                break;
            case "2":
                result = R.color.ward_text_color2;
                break;
            case "3":
                result = R.color.ward_text_color3;
                break;
            // Unknown levels get a transparent color, so text drawn with it is invisible rather
            // than falling back to a level-one color.
            default:
                result = R.color.transparent;
                break;
        }
        return result;
    }

    /**
     * 守护等级名
     *
     * @param level 守护等级  1:1级,2:2级,3:3级
     */
    public static String getWardName(String level, Context context) {
        // Unmatched levels return the empty string, not null, so the result can be set as text
        // directly. The Context is only dereferenced in the three matched cases, so a null context
        // causes no error for other levels.
        String result = "";
        switch (level) {
            case "1":
                result = context.getResources().getString(R.string.protect_open_1);
                break;
            case "2":
                result = context.getResources().getString(R.string.protect_open_2);
                break;
            case "3":
                result = context.getResources().getString(R.string.protect_open_3);
                break;
        }
        return result;
    }

    /**
     * 进入房间提示文本
     *
     * @param level 守护等级
     */
    public static String getWardRoomInString(String level, Context context) {
        // Unmatched levels keep this hard-coded text instead of a string resource, so it does not
        // follow the app's string resources the way the three matched cases do.
        String result = "进入本房间";
        switch (level) {
            case "1":
                result = context.getResources().getString(R.string.ward_room_in_1);
                break;
            case "2":
                result = context.getResources().getString(R.string.ward_room_in_2);
                break;
            case "3":
                result = context.getResources().getString(R.string.ward_room_in_3);
                break;
        }
        return result;
    }

    /**
     * 守护图片转圈
     *
     * @param level 守护等级
     */
    public static String getProtectRotateUrl(String level) {
        // The returned paths begin with "/" and carry no scheme or host, so the result is not a
        // complete URL on its own. The initial value equals the "1" case, so any other level gets
        // the level-one animation path.
        String result = "/assets/api/room/ward/in_level_1.webp";
        switch (level) {
            case "1":
                result = "/assets/api/room/ward/in_level_1.webp";
                break;
            case "2":
                result = "/assets/api/room/ward/in_level_2.webp";
                break;
            case "3":
                result = "/assets/api/room/ward/in_level_3.webp";
                break;
        }
        return result;
    }

    /**
     * 守护进入动画地址
     *
     * @param level 守护等级
     */
    public static String getProtectNewUrl(String level) {
        // Matched levels return paths in the same relative folder that getProtectRotateUrl uses.
        // Any other non-null level keeps this initial path.
        String result = "/assets/api/room/ward/in_level_1.webp";
        switch (level) {
            case "1":
                result = "/assets/api/room/ward/in_level_new_1.webp";
                break;
            case "2":
                result = "/assets/api/room/ward/in_level_new_2.webp";
                break;
            case "3":
                result = "/assets/api/room/ward/in_level_new_3.webp";
                break;
        }
        return result;
    }

    /**
     * 获取骑士图片播放的时间
     *
     * @param level 守护等级
     */
    public static int getProtectDuration(String level) {
        // Levels "1" and "2" both give 3780 and "3" gives 4270. Any other non-null input keeps
        // 3000.
        int result = 3000;
        switch (level) {
            case "1":
                result = 3780;
                break;
            case "2":
                result = 3780;
                break;
            case "3":
                result = 4270;
                break;
        }
        return result;
    }

    /**
     * 进入本房间图片
     *
     * @param level 守护等级
     */
    public static int getWardRoomInBg(String level) {
        // The starting value is the fallback, so "0", "" and any unknown level return pic_bg_zj.
        int result = R.drawable.pic_bg_zj;
        switch (level) {
            case "1":
                result = R.drawable.bg_sh_room_in_1;
                break;
            case "2":
                result = R.drawable.bg_sh_room_in_3;
                break;
            case "3":
                result = R.drawable.bg_sh_room_in_2;
                break;
        }
        return result;
    }

    /**
     * Returns a new two-element array on each call, so callers can modify it without affecting
     * later calls. Only "1" yields 74 and 46. "2", "3" and every other non-null string yield 80
     * and 55.
     */
    public static int[] getProtectRotateSize(String level) {
        int[] result = new int[2];
        switch (level) {
            case "1":
                result[0] = 74;
                result[1] = 46;
                break;
            case "2":
                result[0] = 80;
                result[1] = 55;
                break;
            case "3":
                result[0] = 80;
                result[1] = 55;
                break;
            default:
                result[0] = 80;
                result[1] = 55;
                break;
        }
        return result;
    }

    public static int getTagBgColor(String tagName) {
        // The custom-label drawable is both the starting value and the fallback, so null, empty
        // and unrecognised tag names all get it. Matching uses the exact Chinese text.
        int resId = R.drawable.me_edit_information_label_custom_selected;
        if (tagName != null) {
            // The four category names here are the same as in getTagEditBgColor. Adding a category
            // means changing both methods so the selected and edit backgrounds agree.
            switch (tagName) {
                case "性格":
                    resId = R.drawable.me_edit_information_label_orange_selected;
                    break;
                case "爱好":
                    resId = R.drawable.me_edit_information_label_green_selected;
                    break;
                case "外形":
                    resId = R.drawable.me_edit_information_label_blue_selected;
                    break;
                case "技能":
                    resId = R.drawable.me_edit_information_label_red_selected;
                    break;
            }
        }
        return resId;
    }

    public static int getRandomColor() {
        // A new Random is created on each call, so each call is an independent pick with equal
        // odds among three backgrounds.
        Random random = new Random();
        int position = random.nextInt(3);

        int resId = R.drawable.shape_speed_dating_tag_bg_1;
        // nextInt(3) returns only 0, 1 or 2, and each has a case, so the initial value is always
        // overwritten. Raising the bound without adding cases would send the new values to
        // background 1.
        switch (position) {
            case 0:
                resId = R.drawable.shape_speed_dating_tag_bg_1;
                break;
            case 1:
                resId = R.drawable.shape_speed_dating_tag_bg_2;
                break;
            case 2:
                resId = R.drawable.shape_speed_dating_tag_bg_3;
                break;
        }
        return resId;
    }

    /**
     * Uses the same null guard and the same four exact names as getTagBgColor, but returns the
     * edit-state background. Anything else, including null, gets the custom background.
     */
    public static int getTagEditBgColor(String tagName) {
        int resId = R.drawable.me_edit_information_label_custom_bg;
        if (tagName != null) {
            switch (tagName) {
                case "性格":
                    resId = R.drawable.me_edit_information_label_orange_bg;
                    break;
                case "爱好":
                    resId = R.drawable.me_edit_information_label_green_bg;
                    break;
                case "外形":
                    resId = R.drawable.me_edit_information_label_blue_bg;
                    break;
                case "技能":
                    resId = R.drawable.me_edit_information_label_red_bg;
                    break;
            }
        }
        return resId;
    }

    /**
     * 等级数获取对应卡片背景色
     */
    public static int[] getUserCardBorderGradientViewColorList(int level) {
        // Each branch returns a new three-element array of ARGB ints with alpha in the top byte;
        // for example, 0xffffac95 is fully opaque. Ranges are inclusive and checked in order:
        // level 75 fails the first test and matches 70..79. The 100..119, 120..149 and 150..9999
        // bands return identical colors.
        if (60 <= level && level <= 69) {
            return new int[]{0xffffac95, 0xfffffd96, 0xffff672b};
        } else if (70 <= level && level <= 79) {
            return new int[]{0xffff9fc9, 0xfff1f1f1, 0xffff4caf};
        } else if (80 <= level && level <= 89) {
            return new int[]{0xff9578ff, 0xfff9ff97, 0xff624fff};
        } else if (90 <= level && level <= 99) {
            return new int[]{0xffff9f6b, 0xfffff9a3, 0xffff5148};
        } else if (100 <= level && level <= 119) {
            return new int[]{0xffffbd49, 0xfffff9a3, 0xffcd8003};
        } else if (120 <= level && level <= 149) {
            return new int[]{0xffffbd49, 0xfffff9a3, 0xffcd8003};
        } else if (150 <= level && level <= 9999) {
            return new int[]{0xffffbd49, 0xfffff9a3, 0xffcd8003};
        } else {
            // Levels below 60, above 9999 or negative get three zeros, which are fully
            // transparent, so a gradient border built from them draws nothing.
            return new int[]{0x00000000, 0x00000000, 0x00000000};
        }
    }

    public static int[] getRoomUserInBorderGradientViewColorList(int level) {
        // Uses the same inclusive bands as getUserCardBorderGradientViewColorList but different
        // triples; for example, level 65 gets 0xffff995d, 0xffffffff, 0xffff7b1c. The band edges
        // are written separately in each method, so changing one method's bands leaves the other
        // unchanged.
        if (60 <= level && level <= 69) {
            return new int[]{0xffff995d, 0xffffffff, 0xffff7b1c};
        } else if (70 <= level && level <= 79) {
            return new int[]{0xffff8cf2, 0xffffffff, 0xffdc00a3};
        } else if (80 <= level && level <= 89) {
            return new int[]{0xffb19cff, 0xfffff879, 0xff6f21ff};
        } else if (90 <= level && level <= 99) {
            return new int[]{0xfffd9e93, 0xfffff879, 0xffcb1a14};
        } else if (100 <= level && level <= 119) {
            return new int[]{0xffffbd49, 0xfffffcd8, 0xffcd8003};
        } else if (120 <= level && level <= 149) {
            return new int[]{0xffffbd49, 0xfffffcd8, 0xffcd8003};
        } else if (150 <= level && level <= 9999) {
            return new int[]{0xffffbd49, 0xfffffcd8, 0xffcd8003};
        } else {
            return new int[]{0x00000000, 0x00000000, 0x00000000};
        }
    }

    public static int[] getRoomUserInBorderViewColor(int role) {
        // Roles 1 to 7 each return one color repeated three times, so a gradient drawn from it
        // looks flat. Any other role, including 0, gets fully transparent zeros.
        if (role == 1) {
            return new int[]{0xffdc3e00, 0xffdc3e00, 0xffdc3e00};
        } else if (role == 2) {
            return new int[]{0xff0fa529, 0xff0fa529, 0xff0fa529};
        } else if (role == 3) {
            return new int[]{0xff519aff, 0xff519aff, 0xff519aff};
        } else if (role == 4) {
            return new int[]{0xffc1110b, 0xffc1110b, 0xffc1110b};
        } else if (role == 5) {
            return new int[]{0xff7a0dd4, 0xff7a0dd4, 0xff7a0dd4};
        } else if (role == 6) {
            return new int[]{0xffff4400, 0xffff4400, 0xffff4400};
        } else if (role == 7) {
            return new int[]{0xfffe7b05, 0xfffe7b05, 0xfffe7b05};
        }
        return new int[]{0x00000000, 0x00000000, 0x00000000};
    }

    public static int getRoleDrawable(String role) {
        // The -1 is never returned, because default assigns a resource. That default id comes from
        // com.torvalia.roomlibrary.R rather than this app's R class.
        int result = -1;
        switch (role) {
            case "new_star":
                //新秀
                result = R.drawable.icon_new_star;
                break;
            case "super_admin":
                //超管
                result = R.drawable.icon_super_admin;
                break;
            case "rank_exp":
                //自定义标签
                result = R.drawable.icon_zidingyi_biaoqian;
                break;
            default:
                result = com.torvalia.roomlibrary.R.drawable.image_default;
                break;
        }
        return result;
    }

    /**
     * 相亲选择配对，数字倒计时
     */
    public static int getBlindDateCountDown(int value) {
        // Only 0..10 have digit images. Any other value, such as 11 or -1, shows the 0 image, so a
        // countdown that starts above 10 displays 0 until it reaches 10.
        int result = 0;
        switch (value) {
            case 0:
                result = R.drawable.xiangqin_shuzi_0;
                break;
            case 1:
                result = R.drawable.xiangqin_shuzi_1;
                break;
            case 2:
                result = R.drawable.xiangqin_shuzi_2;
                break;
            case 3:
                result = R.drawable.xiangqin_shuzi_3;
                break;
            case 4:
                result = R.drawable.xiangqin_shuzi_4;
                break;
            case 5:
                result = R.drawable.xiangqin_shuzi_5;
                break;
            case 6:
                result = R.drawable.xiangqin_shuzi_6;
                break;
            case 7:
                result = R.drawable.xiangqin_shuzi_7;
                break;
            case 8:
                result = R.drawable.xiangqin_shuzi_8;
                break;
            case 9:
                result = R.drawable.xiangqin_shuzi_9;
                break;
            case 10:
                result = R.drawable.xiangqin_shuzi_10;
                break;
            default:
                result = R.drawable.xiangqin_shuzi_0;
        }
        return result;
    }

    /**
     * 获取粉丝团等级
     */
    public static int getFransGroupLevel(int todayHearts) {
        // Bands are inclusive, checked in order and wider at higher values. For example, 85 falls
        // in 70..99 and returns fensituan_70ji, and 650 falls in 500..699 and returns
        // fensituan_500ji.
        if (todayHearts >= 0 && todayHearts <= 9) {
            return R.drawable.fensituan_1ji;
        } else if (10 <= todayHearts && todayHearts <= 19) {
            return R.drawable.fensituan_10ji;
        } else if (20 <= todayHearts && todayHearts <= 29) {
            return R.drawable.fensituan_20ji;
        } else if (30 <= todayHearts && todayHearts <= 39) {
            return R.drawable.fensituan_30ji;
        } else if (40 <= todayHearts && todayHearts <= 49) {
            return R.drawable.fensituan_40ji;
        } else if (50 <= todayHearts && todayHearts <= 69) {
            return R.drawable.fensituan_50ji;
        } else if (70 <= todayHearts && todayHearts <= 99) {
            return R.drawable.fensituan_70ji;
        } else if (100 <= todayHearts && todayHearts <= 199) {
            return R.drawable.fensituan_100ji;
        } else if (200 <= todayHearts && todayHearts <= 299) {
            return R.drawable.fensituan_200ji;
        } else if (300 <= todayHearts && todayHearts <= 399) {
            return R.drawable.fensituan_300ji;
        } else if (400 <= todayHearts && todayHearts <= 499) {
            return R.drawable.fensituan_400ji;
        } else if (500 <= todayHearts && todayHearts <= 699) {
            return R.drawable.fensituan_500ji;
        } else if (700 <= todayHearts && todayHearts <= 899) {
            return R.drawable.fensituan_700ji;
        } else if (900 <= todayHearts && todayHearts <= 999) {
            return R.drawable.fensituan_900ji;
        } else if (1000 <= todayHearts) {
            return R.drawable.fensituan_1000ji;
        }
        // Only negative values reach this line, because every non-negative int matches one of the
        // branches above. They get the lowest-level image.
        return R.drawable.fensituan_1ji;
    }

    /**
     * 获取贵族图片
     */
    public static int getNobleBg(final int level) {
        // Levels 1 to 7 each get their own image. The starting value equals case 1, so 0,
        // negatives and levels above 7 also show the level-one frame.
        int result = R.drawable.jianshi_fayankuang;
        switch (level) {
            case 1:
                result = R.drawable.jianshi_fayankuang;
                break;
            case 2:
                result = R.drawable.qishi_fayankuang;
                break;
            case 3:
                result = R.drawable.lingzhu_fayankuang;
                break;
            case 4:
                result = R.drawable.gongjue_fayankuang;
                break;
            case 5:
                result = R.drawable.junwsang_fayankuang;
                break;
            case 6:
                result = R.drawable.dihuang_fayankuang;
                break;
            case 7:
                result = R.drawable.chaoshen_fayankuang;
                break;
        }
        return result;
    }

    /**
     * 使用等级数据获取background
     */
    public static int getRoomUserInBg(int level) {
        // Uses inclusive ten-level bands from 20 to 99. The 100..119, 120..149 and 150..9999 bands
        // all share bg9.
        if (20 <= level && level <= 29) {
            return R.drawable.pic_djrc_bg1;
        } else if (30 <= level && level <= 39) {
            return R.drawable.pic_djrc_bg2;
        } else if (40 <= level && level <= 49) {
            return R.drawable.pic_djrc_bg3;
        } else if (50 <= level && level <= 59) {
            return R.drawable.pic_djrc_bg4;
        } else if (60 <= level && level <= 69) {
            return R.drawable.pic_djrc_bg5;
        } else if (70 <= level && level <= 79) {
            return R.drawable.pic_djrc_bg6;
        } else if (80 <= level && level <= 89) {
            return R.drawable.pic_djrc_bg7;
        } else if (90 <= level && level <= 99) {
            return R.drawable.pic_djrc_bg8;
        } else if (100 <= level && level <= 119) {
            return R.drawable.pic_djrc_bg9;
        } else if (120 <= level && level <= 149) {
            return R.drawable.pic_djrc_bg9;
        } else if (150 <= level && level <= 9999) {
            return R.drawable.pic_djrc_bg9;
        } else {
            // Covers levels below 20, above 9999 and negative ones with bg1, the same image as
            // 20..29. For example, level 5 and level 25 get the same background.
            return R.drawable.pic_djrc_bg1;
        }
    }
}
