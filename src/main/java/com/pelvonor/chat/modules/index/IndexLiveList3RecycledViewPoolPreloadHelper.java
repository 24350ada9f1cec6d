/*
 * Builds and shares one RecyclerView.RecycledViewPool for the index live list, filled ahead of
 * time with inflated view holders so the first scroll does not pay for inflation. The singleton's
 * constructor makes the pool and grabs the hidden ViewHolder view-type field by reflection.
 * preload() inflates holders, stamps each with an enum ordinal as its view type and puts it in the
 * pool. association() then hands that pool to a RecyclerView. The nested holder classes bind model
 * data to the item, banner and speed-dating layouts, and the adapter must use the same ViewType
 * ordinals so the pooled holders are picked up.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.LiveItemTypeView;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.widgets.CircularWaveView;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.TagUtils;
import com.quavovia.huadeng.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class IndexLiveList3RecycledViewPoolPreloadHelper {

    // ---------------------------- 公共可共享变量 -------------------------------------------------

    private static final IndexLiveList3RecycledViewPoolPreloadHelper INSTANCE = new IndexLiveList3RecycledViewPoolPreloadHelper();

    /**
     * Loaded once, when the class is first used, from the application's assets, so
     * MyApplication.getInstance() must already be set by then. Every item holder shares this one
     * Typeface for its online-count text.
     */
    private static final Typeface typeface = Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "DINCondensedBold.woff.ttf");

    /**
     * A Fresco "res" URI whose path is the drawable's resource id, shared by every
     * ItemViewHolder's animation view.
     */
    private static final Uri animationUri = new Uri.Builder()
            .scheme("res")
            .path(String.valueOf(R.drawable.zb_1_1s_webp_maker))
            .build();

    /**
     * Eagerly created, so every caller gets the same pool; holders preloaded once are shared by
     * every RecyclerView passed to association().
     */
    public static IndexLiveList3RecycledViewPoolPreloadHelper getInstance() {
        return INSTANCE;
    }

    // ---------------------------- 预加载代码 ---------------------------------------------------

    private Field viewHolderViewTypeFiled;

    private RecyclerView.RecycledViewPool recycledViewPool;

    private IndexLiveList3RecycledViewPoolPreloadHelper() {
        recycledViewPool = new RecyclerView.RecycledViewPool();

        try {
            // mItemViewType has no public setter, and putRecycledView files a holder under
            // getItemViewType(). Without this field a preloaded holder would land under its
            // default type and never match an adapter type. If the lookup fails, the field stays
            // null and setViewHolderType's catch swallows the resulting exception.
            viewHolderViewTypeFiled = RecyclerView.ViewHolder.class.getDeclaredField("mItemViewType");
            viewHolderViewTypeFiled.setAccessible(true);
        } catch (Exception ignore) {
        }
    }

    /**
     * Must run before the pool is used by a list for the preloaded holders to help. Each cap is
     * raised before holders are added, because the pool drops a holder once its type's heap is
     * full, and the default cap is far below 64. Calling it again keeps at most the cap per type.
     * Inflating with a null parent is needed since no RecyclerView exists yet.
     */
    public void preload(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // 首个 Item 布局最多缓存 2 个
        recycledViewPool.setMaxRecycledViews(ViewType.TYPE_FIRST_ITEM.ordinal(), 2);

        // 预加载普通 Item 布局预准备 64 个
        recycledViewPool.setMaxRecycledViews(ViewType.TYPE_ITEM.ordinal(), 64);
        // Each pass inflates the default item layout and runs the full ItemViewHolder constructor,
        // so sizing, typeface and animation setup are paid here and not during scrolling.
        for (int i = 0; i < 64; i++) {
            ItemViewHolder itemViewHolder = new ItemViewHolder(inflater.inflate(R.layout.index_live_list_item_type_default, null, false));
            // 给预加载的 ViewHolder 设置 ViewType
            setViewHolderType(itemViewHolder, ViewType.TYPE_ITEM.ordinal());
            // 放入池子中
            recycledViewPool.putRecycledView(itemViewHolder);
        }

        // 预加载 约会 Item 布局预准备 2 个
        recycledViewPool.setMaxRecycledViews(ViewType.TYPE_SPEED_DATING.ordinal(), 2);
        // Only two speed-dating holders are made, matching the cap of 2 set just above.
        for (int i = 0; i < 2; i++) {
            SpeedDatingViewHolder speedDatingViewHolder = new SpeedDatingViewHolder(inflater.inflate(R.layout.index_live_list_item_type_speed_dating, null, false));
            // 给预加载的 ViewHolder 设置 ViewType
            setViewHolderType(speedDatingViewHolder, ViewType.TYPE_SPEED_DATING.ordinal());
            // 放入池子中
            recycledViewPool.putRecycledView(speedDatingViewHolder);
        }
    }

    /**
     * Replaces the RecyclerView's own pool, so holders recycled by this list go back into the
     * shared singleton pool and stay available to later lists.
     */
    public void association(RecyclerView recyclerView) {
        // 使用预加载池子
        recyclerView.setRecycledViewPool(recycledViewPool);
    }

    /**
     * Writes the view type straight into the holder's field through reflection. Any failure,
     * including a null field, is ignored and the holder keeps its default type.
     */
    private void setViewHolderType(RecyclerView.ViewHolder holder, int viewType) {
        try {
            viewHolderViewTypeFiled.set(holder, viewType);
        } catch (Exception ignore) {
        }
    }

    // ---------------------------- ViewHolder 代码 ---------------------------------------------

    public enum ViewType {
        /**
         * The pool keys on ordinal(): SPEED_DATING is 0, BANNER 1, FIRST_ITEM 2, ITEM 3, JUMP 4.
         * Reordering or inserting constants changes these keys, so the adapter's getItemViewType
         * must use the same ordinals.
         */
        TYPE_SPEED_DATING,
        TYPE_BANNER,
        TYPE_FIRST_ITEM,
        TYPE_ITEM,
        TYPE_JUMP
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Two cells side by side: screen width minus 28dp of spacing, halved. For example, a
         * 1080px width with dip2px(28) giving 84 yields (1080 - 84) / 2 = 498px per square.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(28.0F)) / 2;
        private int spaceMargin = ScreenUtil.dip2px(8.4F);
        FrameLayout flVideoContainer;
        SimpleDraweeView avatarView;
        private TextView tagView;
        public TextView nicknameView;
        private TextView onlineCountView;
        private TextView tv_city, tv_wheat_label;
        private ImageView hotFlagView;
        private View space;
        private SimpleDraweeView animationView;
        private SimpleDraweeView sdv_avatar1;
        private SimpleDraweeView sdv_avatar2;
        private SimpleDraweeView sdv_avatar3;
        private SimpleDraweeView chosenAvatar1View, chosenAvatar2View, chosenAvatar3View;
        private ImageView iv_pk_level_flag;
        private SimpleDraweeView civ_pk_anima;
        private ImageView iv_pk_level_icon;
        private LiveItemTypeView live_item_type_view;

        private View viewFlagContainer;
        private TextView tvFlagDesc;
        private ImageView ivFlagIcon;

        public ItemViewHolder(View view) {
            super(view);
            flVideoContainer = (FrameLayout) view.findViewById(R.id.fl_video_container);
            avatarView = view.findViewById(R.id.avatar);
            ConstraintLayout.LayoutParams avatarLayoutParams = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
            // The cover and the video container are forced to the same square size, so a video
            // placed over the cover lines up with it exactly.
            avatarLayoutParams.width = avatarLayoutParams.height = avatarSize;
            ConstraintLayout.LayoutParams videoContainerLayoutParams = (ConstraintLayout.LayoutParams) flVideoContainer.getLayoutParams();
            videoContainerLayoutParams.width = videoContainerLayoutParams.height = avatarSize;
            // Outline clipping needs API 21. On older devices the video container keeps square
            // corners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // The outline is rebuilt from the view's current width and height, so the
                        // 8dp rounded clip follows any size change.
                        int mMarginRadius = OtherUtils.dpToPx(8);
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mMarginRadius);
                    }
                };
                flVideoContainer.setOutlineProvider(viewOutlineProvider);
                flVideoContainer.setClipToOutline(true);
            }
            nicknameView = view.findViewById(R.id.nickname);
            sdv_avatar1 = (SimpleDraweeView) view.findViewById(R.id.sdv_avatar1);
            sdv_avatar2 = (SimpleDraweeView) view.findViewById(R.id.sdv_avatar2);
            sdv_avatar3 = (SimpleDraweeView) view.findViewById(R.id.sdv_avatar3);
            tv_wheat_label = (TextView) view.findViewById(R.id.tv_wheat_label);
            onlineCountView = (TextView) view.findViewById(R.id.onlineCount);
            // Set once per holder, since every binding reuses the same TextView.
            onlineCountView.setTypeface(typeface);
            iv_pk_level_icon = (ImageView) view.findViewById(R.id.iv_pk_level_icon);
            iv_pk_level_flag = (ImageView) view.findViewById(R.id.iv_pk_level_flag);
            civ_pk_anima = (SimpleDraweeView) view.findViewById(R.id.civ_pk_anima);
            live_item_type_view = (LiveItemTypeView) view.findViewById(R.id.live_item_type_view);
            tv_city = (TextView) view.findViewById(R.id.tv_city);
            hotFlagView = view.findViewById(R.id.hotFlag);
            tagView = view.findViewById(R.id.tag);
            space = view.findViewById(R.id.space);
            animationView = (SimpleDraweeView) view.findViewById(R.id.animationView);
            // The looping animation is attached once at construction and plays automatically.
            // Binding never touches it, so a recycled holder keeps playing it.
            animationView.setController(
                    Fresco.newDraweeControllerBuilder()
                            .setUri(animationUri)
                            .setAutoPlayAnimations(true)
                            .setOldController(animationView.getController())
                            .build());
            chosenAvatar1View = view.findViewById(R.id.chosenAvatar1);
            chosenAvatar2View = view.findViewById(R.id.chosenAvatar2);
            chosenAvatar3View = view.findViewById(R.id.chosenAvatar3);
            viewFlagContainer = view.findViewById(R.id.ll_flag_container);
            tvFlagDesc = view.findViewById(R.id.tv_flag_desc);
            ivFlagIcon = view.findViewById(R.id.iv_flag_icon);
        }

        /**
         * Holders are reused across rows, so each branch below sets the visibility of every view
         * it governs rather than relying on layout defaults. The cover gets the model as its tag,
         * so the shared click listener can read which room was tapped.
         */
        public void bindViewHolder(LiveList2Model.LiveList2Bean model, View.OnClickListener itemOnClickListener) {
            // 直播间封面
            avatarView.setImageURI(OtherUtils.getFileUrl(model.room_cover));

            // 直播间标签
            List<String> tags = model.live_tags;
            // Only the first live tag and the tag picture reach the type view. A null or empty
            // list passes a null tag, which hides it.
            if (tags != null && model.live_tags.size() > 0) {
                setliveTags(model.live_tags.get(0), model.live_tags_pic);
            } else {
                setliveTags(null, "");
            }

            /**
             * pk_type 1 好友pk 2 随机pk 3 互动pk
             * is_pk 1 是pk中 0 是不在pk
             */
            try {
                // The PK badge and animation show only when is_pk is 1 and pk_type is non-empty.
                // pk_type 1, 2 or 3 picks the friend, random or interactive badge, and the level
                // icon is hidden in every branch. A non-numeric pk_type throws
                // NumberFormatException, which is caught and printed.
                if (model.is_pk == 1) {
                    if (!TextUtils.isEmpty(model.pk_type)) {
                        switch (Integer.parseInt(model.pk_type)) {
                            case 1://好友pk
                                iv_pk_level_flag.setImageResource(R.drawable.icon_haoyou_pk);
                                break;
                            case 2://随机pk
                                iv_pk_level_flag.setImageResource(R.drawable.icon_suiji_pk);
                                break;
                            case 3://互动pk
                                iv_pk_level_flag.setImageResource(R.drawable.icon_hudong_pk);
                                break;
                        }

                        civ_pk_anima.setVisibility(View.VISIBLE);
                        iv_pk_level_icon.setVisibility(View.GONE);
                        iv_pk_level_flag.setVisibility(View.VISIBLE);
                        setAvatorAnimation(civ_pk_anima);
                    } else {
                        civ_pk_anima.setVisibility(View.GONE);
                        iv_pk_level_icon.setVisibility(View.GONE);
                        iv_pk_level_flag.setVisibility(View.GONE);
                    }
                } else {
                    civ_pk_anima.setVisibility(View.GONE);
                    iv_pk_level_icon.setVisibility(View.GONE);
                    iv_pk_level_flag.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 直播间标签
            chosenAvatar1View.setVisibility(View.GONE);
            chosenAvatar2View.setVisibility(View.GONE);
            chosenAvatar3View.setVisibility(View.GONE);
            // The three chosen avatars were just hidden, so only the ones matched below become
            // visible on this row. chosen 1 and any other non-zero value pick different
            // backgrounds, and a chosen row shows no tag text.
            if (model.chosen != 0) {
                // 是否是精选
                tagView.setText("");
                tagView.setVisibility(View.VISIBLE);
                if (model.chosen == 1) {
                    tagView.setBackgroundResource(R.drawable.tab_jxmx);
                } else {
                    tagView.setBackgroundResource(R.drawable.tab_jxyz);
                }
                if (model.chosen_avatars != null && !model.chosen_avatars.isEmpty()) {
                    // The cases fall through on purpose: a size of 3 fills avatars 3, 2 and 1, and
                    // a size of 2 fills 2 and 1. A list longer than 3 matches no case and leaves
                    // all three hidden.
                    switch (model.chosen_avatars.size()) {
                        case 3:
                            chosenAvatar3View.setImageURI(OtherUtils.getFileUrl(model.chosen_avatars.get(2)));
                            chosenAvatar3View.setVisibility(View.VISIBLE);
                        case 2:
                            chosenAvatar2View.setImageURI(OtherUtils.getFileUrl(model.chosen_avatars.get(1)));
                            chosenAvatar2View.setVisibility(View.VISIBLE);
                        case 1:
                            chosenAvatar1View.setImageURI(OtherUtils.getFileUrl(model.chosen_avatars.get(0)));
                            chosenAvatar1View.setVisibility(View.VISIBLE);
                    }
                }
            } else if (model.live_tags != null && !model.live_tags.isEmpty()) {
                // 直播间标签
                String tag = model.live_tags.get(0);
                // This one tag shows only its background drawable with no text; any other tag
                // shows its text over the background from TagUtils.
                if (!"生日快乐".equals(tag)) {
                    tagView.setText(tag);
                } else {
                    tagView.setText("");
                }
                tagView.setBackground(TagUtils.getLiveRoomTag(tag));
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.GONE);
            }
            tagView.setVisibility(View.GONE);
            nicknameView.setText(model.nickname);
            onlineCountView.setText(model.view_count);

            // Hidden for a null or empty city so the label takes no space.
            tv_city.setVisibility(TextUtils.isEmpty(model.city) ? View.GONE : View.VISIBLE);
            tv_city.setText(model.city);

            avatarView.setTag(model);
            avatarView.setOnClickListener(itemOnClickListener);
            setWheatUser(model);
        }


        /**
         * Shows up to three talking-user avatars in list order and hides the unused slots. An
         * empty or null list hides the label and all three slots.
         */
        private void setWheatUser(LiveList2Model.LiveList2Bean model) {
            if (model.getTalk_user() != null && model.getTalk_user().size() > 0) {
                switch (model.getTalk_user().size()) {
                    case 3:
                        showWheatUser(sdv_avatar1, model.getTalk_user().get(0));
                        showWheatUser(sdv_avatar2, model.getTalk_user().get(1));
                        showWheatUser(sdv_avatar3, model.getTalk_user().get(2));
                        break;
                    case 2:
                        showWheatUser(sdv_avatar1, model.getTalk_user().get(0));
                        showWheatUser(sdv_avatar2, model.getTalk_user().get(1));
                        hideWheatUser(sdv_avatar3);
                        break;
                    case 1:
                        showWheatUser(sdv_avatar1, model.getTalk_user().get(0));
                        hideWheatUser(sdv_avatar2);
                        hideWheatUser(sdv_avatar3);
                        break;
                }
                tv_wheat_label.setVisibility(View.VISIBLE);
            } else {
                tv_wheat_label.setVisibility(View.GONE);
                hideWheatUser(sdv_avatar1);
                hideWheatUser(sdv_avatar2);
                hideWheatUser(sdv_avatar3);
            }
        }


        private void showWheatUser(SimpleDraweeView wheatUserAvatarIcon, String avatar) {
            wheatUserAvatarIcon.setVisibility(View.VISIBLE);
            wheatUserAvatarIcon.setImageURI(OtherUtils.getFileUrl(avatar));
        }

        private void hideWheatUser(SimpleDraweeView wheatUserAvatarIcon) {
            wheatUserAvatarIcon.setVisibility(View.GONE);
        }

        /**
         * pk 头像动画
         */
        private void setAvatorAnimation(SimpleDraweeView avatarAnimaIcon) {
            // The controller is built only on the first PK binding of this view. Later bindings on
            // a recycled holder keep the running animation instead of restarting it.
            if (avatarAnimaIcon.getController() == null) {
                Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.rank_animation)).build();
                avatarAnimaIcon.setController(Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(avatarAnimaIcon.getController()).build());
            }
        }

        /**
         * INVISIBLE, not GONE, keeps the type view's space in the layout, so neighbouring views do
         * not shift between tagged and untagged rows.
         */
        public void setliveTags(String tags, String pic_url) {
            if (TextUtils.isEmpty(tags)) {
                live_item_type_view.setVisibility(View.INVISIBLE);

            } else {
                live_item_type_view.setVisibility(View.VISIBLE);
                live_item_type_view.setTvLabel(tags, pic_url);
            }
        }

        /**
         * 设置推荐下的标签
         */
        public void setFlagDesc(String listTag, String flagType, String flagDesc) {
            // The flag shows only when listTag is exactly the empty string and flagType is
            // non-empty; a null listTag also hides it. "recommend" in any case picks the recommend
            // icon, and every other flag type gets the hot icon.
            if (!"".equals(listTag)) {//隐藏标签
                viewFlagContainer.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(flagType)) {
                    viewFlagContainer.setVisibility(View.GONE);
                } else {
                    if ("recommend".equalsIgnoreCase(flagType)) {
                        ivFlagIcon.setImageResource(R.drawable.icon_flag_recommend);
                    } else {
                        ivFlagIcon.setImageResource(R.drawable.icon_flag_hot);
                    }
                    tvFlagDesc.setText(flagDesc);
                    viewFlagContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setHotFlagViewStatus(String listTag, int richMan) {

        }

        private void setHotFlag(int riches, int rightMargin) {
            hotFlagView.setImageResource(riches);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) space.getLayoutParams();
            if (layoutParams.rightMargin != rightMargin) {
                layoutParams.rightMargin = rightMargin;
                space.setLayoutParams(layoutParams);
            }

            hotFlagView.setVisibility(View.VISIBLE);
        }
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        private ConvenientBanner banner;

        public BannerViewHolder(View view) {
            super(view);
            banner = view.findViewById(R.id.banner);
        }

        public void bindViewHolder(List<Ad_list.AdListBean> data, Context context) {
            // The caller must pass an ArrayList; any other List implementation fails this cast
            // with ClassCastException.
            ArrayList<Ad_list.AdListBean> adList = (ArrayList<Ad_list.AdListBean>) data;
            ArrayList<String> imgList;
            imgList = new ArrayList<>();
            for (Ad_list.AdListBean item : adList) {
                String url = OtherUtils.getIv(item.getContent());
                imgList.add(url);
            }

            // A null result from ADHelper ends binding with no turning change.
            ConvenientBanner con = ADHelper.getInstance().getBanner(banner, context, adList, imgList);
            if (con == null) {
                return;
            }
            // Auto-turning every 5000 ms only makes sense with two or more ads. The isTurning
            // check keeps a rebind from restarting the timer, and a single ad stops any turning
            // left over from an earlier binding.
            if (adList.size() > 1) {
                if (!con.isTurning()) {
                    con.startTurning(5000);
                }
            } else {
                con.stopTurning();
            }
        }

    }

    public static class SpeedDatingViewHolder extends RecyclerView.ViewHolder {

        private int avatarSize = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(28.0F)) / 2;

        private SimpleDraweeView sdv_avatar;

        private TextView tv_title;
        private TextView tv_content;

        private View animationLayout;
        private CircularWaveView circularWaveView;

        public SpeedDatingViewHolder(View view) {
            super(view);
            sdv_avatar = view.findViewById(R.id.sdv_avatar);
            ConstraintLayout.LayoutParams avatarLayoutParams = (ConstraintLayout.LayoutParams) sdv_avatar.getLayoutParams();
            // Uses the same half-width square as ItemViewHolder, so a speed-dating cell matches a
            // live cell in the grid.
            avatarLayoutParams.width = avatarLayoutParams.height = avatarSize;

            tv_title = view.findViewById(R.id.tv_title);
            tv_content = view.findViewById(R.id.tv_content);

            animationLayout = view.findViewById(R.id.animationLayout);
            ConstraintLayout.LayoutParams animationLayoutParams = (ConstraintLayout.LayoutParams) animationLayout.getLayoutParams();
            // Puts the animation layout's right edge 16dp past the avatar's right edge. For
            // example, a 498px avatar, a 150px layout width and dip2px(16) of 48 give 498 - 150 +
            // 48 = 396px.
            animationLayoutParams.leftMargin = avatarSize - animationLayoutParams.width + ScreenUtil.dip2px(16.0F);
            circularWaveView = view.findViewById(R.id.circularWaveView);
        }

        public void bindViewHolder(String imageUrl, String title, View.OnClickListener itemOnClickListener) {
            sdv_avatar.setOnClickListener(itemOnClickListener);

            // An empty URL falls back to a bundled default image instead of leaving the previous
            // row's picture.
            if (!TextUtils.isEmpty(imageUrl)) {
                sdv_avatar.setImageURI(OtherUtils.getFileUrl(imageUrl));
            } else {
                sdv_avatar.setActualImageResource(R.drawable.supei_default);
            }

            if (!TextUtils.isEmpty(title)) {
                tv_title.setText(title);
            }
        }

        /**
         * Stops the wave animation so it does not keep running while the holder sits in the shared
         * pool; the adapter must call this from its own onViewRecycled.
         */
        public void onViewRecycled() {
            circularWaveView.stopAnimation();
        }

    }


}
