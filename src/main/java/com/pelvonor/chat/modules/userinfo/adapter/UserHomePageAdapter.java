/*
 * Builds a user's home page as one vertical RecyclerView of typed rows: a picture banner, a
 * profile summary, section titles, private photo and video previews, a signature, basic info, tag
 * and interest groups, questions, gifts and empty spacers. Each UserHomePageItem supplies its type
 * through getItemViewType; onCreateViewHolder maps that type to a layout and holder, and
 * onBindViewHolder sends each holder to a setup method that fills it from the item's User and
 * lists. User taps are sent to one OnItemClickListener, and banner taps go to a separate
 * OnBannerItemClickListener. The banner, gift and question child adapters are kept in fields and
 * shared across binds, so they are built once and then reused. updateFollowStatus and updateName
 * expect the banner row at position 0 and the profile row at position 1.
 */
package com.pelvonor.chat.modules.userinfo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.GradientTranslateAnimationView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.RoundDrawableLinearLayout;
import com.pelvonor.chat.customview.UserInfoCommonTitleLayout;
import com.pelvonor.chat.customview.UserInfoTagLayout;
import com.pelvonor.chat.customview.UserInfoWithTipLayout;
import com.pelvonor.chat.customview.loopviewpager.LoopViewPager;
import com.pelvonor.chat.customview.loopviewpager.ViewPagerScroller;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.userinfo.listener.OnBannerItemClickListener;
import com.pelvonor.chat.modules.userinfo.model.UserHomePageItem;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Row type constants returned by UserHomePageItem.getType(). TYPE_ITEM_SECRET_PHOTO,
 * TYPE_ITEM_SECRET_VIDEO and TYPE_ITEM_GIFTS are also compared against a title item's getSubType()
 * to choose which click a section title sends.
 */
public class UserHomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ITEM_HEADER_PICTURE = 1;
    public static final int TYPE_ITEM_USER_INFO = 2;
    public static final int TYPE_ITEM_USER_INFO_TITLE = 3;
    public static final int TYPE_ITEM_COMMON_TITLE = 4;
    public static final int TYPE_ITEM_SECRET_PHOTO = 5;
    public static final int TYPE_ITEM_SECRET_VIDEO = 6;
    public static final int TYPE_ITEM_SIGN = 7;
    public static final int TYPE_ITEM_BASE_INFO = 8;
    public static final int TYPE_ITEM_TAGS = 9;
    public static final int TYPE_ITEM_INTERESTS_SPORT = 10;
    public static final int TYPE_ITEM_INTERESTS_FOOD = 11;
    public static final int TYPE_ITEM_INTERESTS_MUSIC = 12;
    public static final int TYPE_ITEM_INTERESTS_BOOK = 13;
    public static final int TYPE_ITEM_INTERESTS_TRAVEL = 14;
    public static final int TYPE_ITEM_INTERESTS_MOVIE = 15;
    public static final int TYPE_ITEM_QUESTION = 16;
    public static final int TYPE_ITEM_GIFTS = 17;
    public static final int TYPE_ITEM_EMPTY = 18;

    /**
     * Each field holds state shared by every row. The child adapters and the banner flag persist
     * across binds instead of being rebuilt per holder.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private List<UserHomePageItem> mData;
    private OnItemClickListener mListener;
    /**
     * Computed once from the screen width, so the banner pager is as tall as the screen is wide,
     * giving a square header.
     */
    private FrameLayout.LayoutParams mHeaderLayoutParams;
    /**
     * Holds the most recently built banner adapter. startLoopBanner and stopLoopBanner act on it,
     * and it stays null until a header row with at least one picture is bound.
     */
    private HeaderPictureAdapter mHeaderPictureAdapter;
    private GiftAdapter mGiftAdapter;
    private QuestionAdapter mQuestionAdapter;
    private OnBannerItemClickListener mBannerItemClickListener;
    /**
     * When true, the next header bind rebuilds the banner adapter even if the pager already has
     * one. The header bind resets it to false, and updateFollowStatus sets it back to true.
     */
    public boolean refreshBanner = true;

    /**
     * The list passed in is kept as the adapter's backing list, not copied, so refresh and the
     * update methods change the caller's list.
     */
    public UserHomePageAdapter(Context context, List<UserHomePageItem> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = data;
        int width = OtherUtils.getScreenWidth(context);
        mHeaderLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
    }

    /**
     * The listener held at the time of the first gift bind is also given to the shared
     * GiftAdapter. Set it before that bind so gift taps reach it.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the contents of the backing list in place and redraws every row. datas must be a
     * different list object from the backing list, because the backing list is cleared before the
     * copy.
     */
    public void refresh(List<UserHomePageItem> datas) {
        mData.clear();
        mData.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Picks layout and holder by row type. The seven tag and interest types share one layout and
     * holder, and the secret video row reuses the secret photo layout. A type that matches no case
     * returns null, so every item type must be one of the constants 1 to 18.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_ITEM_HEADER_PICTURE:
                holder = new HeaderPicViewHolder(mInflater.inflate(R.layout.user_home_page_pic_item, parent, false));
                break;
            case TYPE_ITEM_USER_INFO:
                holder = new UserInfoViewHolder(mInflater.inflate(R.layout.user_home_page_userinfo_item, parent, false));
                break;
            case TYPE_ITEM_USER_INFO_TITLE:
                holder = new TitleViewHolder(mInflater.inflate(R.layout.user_home_page_title_item, parent, false));
                break;
            case TYPE_ITEM_COMMON_TITLE:
                holder = new CommonTitleViewHolder(mInflater.inflate(R.layout.user_home_page_common_title_item, parent, false));
                break;
            case TYPE_ITEM_SECRET_PHOTO:
                holder = new SecretPhotoViewHolder(mInflater.inflate(R.layout.user_home_page_secret_photo_item, parent, false));
                break;
            case TYPE_ITEM_SECRET_VIDEO:
                holder = new SecretVideoViewHolder(mInflater.inflate(R.layout.user_home_page_secret_photo_item, parent, false));
                break;
            case TYPE_ITEM_SIGN:
                holder = new SignViewHolder(mInflater.inflate(R.layout.user_home_page_sign_item, parent, false));
                break;
            case TYPE_ITEM_BASE_INFO:
                holder = new BaseInfoViewHolder(mInflater.inflate(R.layout.user_home_page_baseinfo_item, parent, false));
                break;
            case TYPE_ITEM_TAGS:
            case TYPE_ITEM_INTERESTS_SPORT:
            case TYPE_ITEM_INTERESTS_FOOD:
            case TYPE_ITEM_INTERESTS_MUSIC:
            case TYPE_ITEM_INTERESTS_BOOK:
            case TYPE_ITEM_INTERESTS_TRAVEL:
            case TYPE_ITEM_INTERESTS_MOVIE:
                holder = new TagViewHolder(mInflater.inflate(R.layout.user_home_page_tag_item, parent, false));
                break;
            case TYPE_ITEM_QUESTION:
                holder = new QuestionHolder(mInflater.inflate(R.layout.user_home_page_question, parent, false));
                break;
            case TYPE_ITEM_GIFTS:
                holder = new GiftViewHolder(mInflater.inflate(R.layout.user_home_page_gift_item, parent, false));
                break;
            case TYPE_ITEM_EMPTY:
                holder = new EmptyHolder(mInflater.inflate(R.layout.user_home_page_empty, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Title and empty rows fall through with nothing to bind. SecretVideoViewHolder must be tested
     * before SecretPhotoViewHolder because it extends it; tested the other way, video rows would
     * be filled from the photo list.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        UserHomePageItem item = mData.get(position);
        if (holder instanceof HeaderPicViewHolder) {
            setupHeaderItem((HeaderPicViewHolder) holder, item);
        } else if (holder instanceof UserInfoViewHolder) {
            setupUserInfo((UserInfoViewHolder) holder, item);
        } else if (holder instanceof CommonTitleViewHolder) {
            setupCommonTitle((CommonTitleViewHolder) holder, item);
        } else if (holder instanceof SecretVideoViewHolder) {
            setupSecretVideo((SecretVideoViewHolder) holder, item);
        } else if (holder instanceof SecretPhotoViewHolder) {
            setupSecretPhoto((SecretPhotoViewHolder) holder, item);
        } else if (holder instanceof SignViewHolder) {
            ((SignViewHolder) holder).tvSign.setText(item.getSign());
        } else if (holder instanceof BaseInfoViewHolder) {
            setupBaseInfo((BaseInfoViewHolder) holder, item);
        } else if (holder instanceof TagViewHolder) {
            setupTag((TagViewHolder) holder, item);
        } else if (holder instanceof GiftViewHolder) {
            setupGift((GiftViewHolder) holder, item);
        } else if (holder instanceof QuestionHolder) {
            setupQuestion((QuestionHolder) holder, item);
        }
    }

    /**
     * The shared QuestionAdapter is built from the questions of the first question item bound, and
     * later binds reuse it. A new LinearLayoutManager is set on every bind, but the adapter is
     * attached only to a list that has none yet.
     */
    private void setupQuestion(QuestionHolder holder, UserHomePageItem item) {
        if (mQuestionAdapter == null) {
            mQuestionAdapter = new QuestionAdapter(mContext, item.getQuestions(), false);
        }
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        if (holder.recyclerView.getAdapter() == null) {
            holder.recyclerView.setAdapter(mQuestionAdapter);
        }

    }

    /**
     * Works like setupQuestion, with one shared horizontal GiftAdapter built from the first gift
     * item and attached only to a list that has no adapter. Tapping anywhere on the row calls
     * onGifClick.
     */
    private void setupGift(GiftViewHolder holder, UserHomePageItem item) {
        if (mGiftAdapter == null) {
            mGiftAdapter = new GiftAdapter(mContext, item.getGifts());
            mGiftAdapter.setOnGiftClickListener(mListener);
        }

        if (holder.recyclerView.getAdapter() == null) {
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            holder.recyclerView.setAdapter(mGiftAdapter);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onGifClick();
                }
            }
        });

    }


    /**
     * The icon, background and tags depend on the item's own type, so the holder does the work.
     */
    private void setupTag(TagViewHolder holder, UserHomePageItem item) {
        holder.bindData(item);
    }

    /**
     * The job row shows only when the job is non-empty and not the literal "秘密". The city row
     * follows the same rule. The often-haunted row only needs to be non-empty. Content is set even
     * on hidden rows, so a recycled holder never keeps stale text.
     */
    private void setupBaseInfo(BaseInfoViewHolder holder, UserHomePageItem item) {
        User user =  item.getUser();

        if(!TextUtils.isEmpty(user.getJob()) && !"秘密".equals(user.getJob())){
            holder.tipLayoutWork.setVisibility(View.VISIBLE);
        } else {
            holder.tipLayoutWork.setVisibility(View.GONE);
        }
        holder.tipLayoutWork.setContent(user.getJob());

        if(!TextUtils.isEmpty(user.getCity()) && !"秘密".equals(user.getCity())){
            holder.tipLayoutFrom.setVisibility(View.VISIBLE);
        } else {
            holder.tipLayoutFrom.setVisibility(View.GONE);
        }
        holder.tipLayoutFrom.setContent(user.getCity());

        if(TextUtils.isEmpty(user.getDetail_often_haunted())){
            holder.tipLayoutAlwayHere.setVisibility(View.GONE);
        } else {
            holder.tipLayoutAlwayHere.setVisibility(View.VISIBLE);
        }
        holder.tipLayoutAlwayHere.setContent(user.getDetail_often_haunted());

        // The listener captures this bind's user. A tap asks the host about that user's phone
        // number.
        holder.tvSeePhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.onSeePhoneNumberClick(user);
                }
            }
        });

        // The phone row appears only on another user's page, and only when display_contact lists
        // "detail_phone". For example, with display_contact ["detail_phone"] and phone "123" the
        // number shows and the button hides. With an empty phone, an empty row shows together with
        // the see-number button. Without the entry, or on your own page, both stay hidden.
        if(!item.isMe()){
            boolean isShow = false;
            ArrayList<String> display_contact = user.getDisplay_contact();
            if(display_contact != null && !display_contact.isEmpty()){
                for(String fields : display_contact){
                    if("detail_phone".equals(fields)){
                        isShow = true;
                        break;
                    }
                }
            }
            if(isShow){
                String detailPhone = user.getDetail_phone();
                if(detailPhone != null && !detailPhone.isEmpty()){
                    holder.tipLayoutMobile.setContent(detailPhone);
                    holder.tipLayoutMobile.setVisibility(View.VISIBLE);
                    holder.tvSeePhoneNumber.setVisibility(View.GONE);
                } else {
                    holder.tipLayoutMobile.setContent("");
                    holder.tipLayoutMobile.setVisibility(View.VISIBLE);
                    holder.tvSeePhoneNumber.setVisibility(View.VISIBLE);
                }
            } else {
                holder.tipLayoutMobile.setVisibility(View.GONE);
                holder.tvSeePhoneNumber.setVisibility(View.GONE);
            }
        } else {
            holder.tipLayoutMobile.setVisibility(View.GONE);
            holder.tvSeePhoneNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Fills up to four cover thumbnails from the item's photos. A tap anywhere on the row asks the
     * host to open the secret photos.
     */
    private void setupSecretPhoto(SecretPhotoViewHolder holder, UserHomePageItem item) {
        holder.bindData(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSecretPhotoClick();
                }
            }
        });
    }

    /**
     * Same as setupSecretPhoto, but covers come from the item's videos and a tap sends
     * onSecretVideoClick.
     */
    private void setupSecretVideo(SecretVideoViewHolder holder, UserHomePageItem item) {
        holder.bindData(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSecretVideoClick();
                }
            }
        });
    }

    /**
     * The remark name, when set, takes the place of the nickname. The VIP icon is always hidden
     * here.
     */
    private void setupUserInfo(UserInfoViewHolder holder, UserHomePageItem item) {
        final User userInfo = item.getUser();
        if(!TextUtils.isEmpty(userInfo.getRemark_name())){
            holder.tvName.setText(userInfo.getRemark_name());
        } else {
            holder.tvName.setText(userInfo.getNickname());
        }

        userInfo.getVip_data();
        holder.ivVip.setVisibility(View.GONE);
        // A noble level that is empty or "0" hides the badge. Otherwise the level is parsed and
        // used one-based into ImageRes.imageNoble, so "3" selects imageNoble[2]. A value that is
        // not numeric throws NumberFormatException.
        if (TextUtils.isEmpty(userInfo.getNoble_level()) || TextUtils.equals(userInfo.getNoble_level(), "0")) {
            holder.ivNoble.setVisibility(View.GONE);
        }else {
            holder.ivNoble.setVisibility(View.VISIBLE);
            holder.ivNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(userInfo.getNoble_level())-1]);
        }
        // Gender 1 gets the male colors and the wealth level. Any other value gets the female
        // colors and the live level.
        if (1 == userInfo.getGender()) {
            holder.roundLayoutGender.setRoundBgColor(ContextCompat.getColor(mContext, R.color.gender_male_bg));
            holder.ivGender.setImageResource(R.drawable.icon_male);
            holder.levelView.setWealthLevel(userInfo.getWealth_level());
        } else {
            holder.ivGender.setImageResource(R.drawable.icon_female);
            holder.levelView.setLiveLevel(userInfo.getLive_level());
            holder.roundLayoutGender.setRoundBgColor(ContextCompat.getColor(mContext, R.color.gender_female_bg));
        }

        holder.tvAge.setText(userInfo.getAge() + "");

        // The height and weight chips show only for pure digit strings. "170" becomes "170cm". ""
        // or "1.7" hides the chip, because the '.' fails isDigitsOnly.
        if (!TextUtils.isEmpty(userInfo.getDetail_height()) && TextUtils.isDigitsOnly(userInfo.getDetail_height())) {
            holder.tvHeight.setText(userInfo.getDetail_height() + "cm");
            holder.roundLayoutHeight.setVisibility(View.VISIBLE);
        } else {
            holder.tvHeight.setText(userInfo.getDetail_height());
            holder.roundLayoutHeight.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(userInfo.getDetail_weight()) && TextUtils.isDigitsOnly(userInfo.getDetail_weight())) {
            holder.tvWeight.setText(userInfo.getDetail_weight() + "kg");
            holder.roundLayoutWeight.setVisibility(View.VISIBLE);
        } else {
            holder.tvWeight.setText(userInfo.getDetail_weight());
            holder.roundLayoutWeight.setVisibility(View.GONE);
        }

        holder.tvAddress.setText(userInfo.getCity());

        holder.tvLastTime.setText(userInfo.getLast_online_at_text());
        holder.tvUid.setText("ID: " + userInfo.getUid());

        holder.tipLayoutFollow.setContent(userInfo.getFav_count() + "");
        holder.tipLayoutFollower.setContent(userInfo.getFollow_count() + "");
        holder.tipLayoutApprent.setContent(userInfo.getInviter_number());
        holder.tipLayoutApprentApprent.setContent(userInfo.getInviter_son_number());

        // Distance is shown only on another user's page and only when the server sent a distance
        // text. The text is still set in the hidden case so a recycled view is overwritten.
        if (!item.isMe() && !TextUtils.isEmpty(userInfo.getDistance_text())) {
            holder.viewLine.setVisibility(View.VISIBLE);
            holder.tvDistance.setVisibility(View.VISIBLE);
            holder.tvDistance.setText("离我" + userInfo.getDistance_text());
        } else {
            holder.viewLine.setVisibility(View.GONE);
            holder.tvDistance.setVisibility(View.GONE);
            holder.tvDistance.setText(userInfo.getDistance_text());
        }

        // in_room is parsed as an integer. Empty or "0" counts as not in a room, and a non-numeric
        // value throws NumberFormatException.
        String inRoom = userInfo.getIn_room();
        if (!TextUtils.isEmpty(inRoom) && Integer.valueOf(inRoom) != 0) {
            holder.tvRoomStatus.setText(userInfo.getIn_room_text());
            // Builds a res: scheme URI from the drawable id so Fresco loads the bundled animated
            // image. Passing the old controller lets Fresco reuse it when the holder is rebound.
            Uri uri = new Uri.Builder().scheme("res")
                    .path(String.valueOf(R.drawable.zb_1_1s_webp_maker))
                    .build();
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .setOldController(holder.sdvRoomStatusAnimateIcon.getController())
                    .setOldController(holder.sdvRoomStatusAnimateIcon.getController())
                    .build();
            holder.sdvRoomStatusAnimateIcon.setController(draweeController);
            holder.roomStatusLayout.setVisibility(View.VISIBLE);
            holder.viewRoom.setVisibility(View.GONE);
        } else {
            holder.roomStatusLayout.setVisibility(View.GONE);
            if(userInfo.getGender()==2 && userInfo.getLive_level()<=1){
                holder.viewRoom.setVisibility(View.GONE);
            } else {
                holder.viewRoom.setVisibility(View.VISIBLE);
            }
        }

        holder.tvEnterRoom.setText(item.isMe() ? "我的房间" : "Ta的房间");

        // Tapping the live banner passes whether this is your own page and the user shown. The
        // plain room entry only calls enterRoom.
        holder.roomStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.onLiveClick(item.isMe(), userInfo);
                }
            }
        });
        holder.viewRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.enterRoom();
                }
            }
        });
    }

    /**
     * The pager is resized to the square header params on every bind, and the holder decides which
     * follow and sign controls to show.
     */
    private void setupHeaderItem(HeaderPicViewHolder holder, UserHomePageItem item) {
        holder.viewPager.setLayoutParams(mHeaderLayoutParams);
        holder.bindData(item);
        holder.viewFollowStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFavClick();
                }
            }
        });
        holder.viewSign.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSign();
            }
        });

        // The avatar auth badge is hidden in the generalize build. In other builds, a status above
        // 0 shows the verified style. Zero shows the unverified style on your own page only and
        // hides it for other users.
        if (OtherUtils.isGeneralizeApk(mContext)) {
            holder.tvAvatarAuthStatus.setVisibility(View.GONE);
        } else {
            if (item.getUser().getAvatar_auth_status() > 0) {
                holder.tvAvatarAuthStatus.setText("头像已认证");
                holder.tvAvatarAuthStatus.setTextColor(Color.parseColor("#ffffff"));
                holder.tvAvatarAuthStatus.setBackgroundResource(R.drawable.avatar_auth_status_bg);
            } else {
                if (item.isMe()) {
                    holder.tvAvatarAuthStatus.setText("头像未认证");
                    holder.tvAvatarAuthStatus.setTextColor(Color.parseColor("#ff9a9a9a"));
                    holder.tvAvatarAuthStatus.setBackgroundResource(R.drawable.avatar_auth_status_no_bg);
                } else {
                    holder.tvAvatarAuthStatus.setVisibility(View.GONE);
                }
            }
        }

        holder.tvAvatarAuthStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onAvatarAuthClick();
                }
            }
        });

        // Without pictures the counter is hidden and the banner adapter is left untouched.
        if (item.getHeaderPics() != null && item.getHeaderPics().size() != 0) {
            holder.viewNumberContainer.setVisibility(View.VISIBLE);
            // The banner is rebuilt only when forced by refreshBanner or when the pager has no
            // adapter, so ordinary rebinds keep the current page and loop. With 3 pictures the
            // counter starts at "1/3". The offscreen limit equals the picture count, so every page
            // stays created.
            if (refreshBanner || holder.viewPager.getAdapter() == null) {
                mHeaderPictureAdapter = new HeaderPictureAdapter(holder.viewPager, mContext, item.getHeaderPics());
                holder.tvNumber.setText("1/" + item.getHeaderPics().size());
                mHeaderPictureAdapter.setOnBannerItemClickListener(mBannerItemClickListener);
                holder.viewPager.setOffscreenPageLimit(item.getHeaderPics().size());
                holder.viewPager.setBoundaryCaching(true);
                holder.viewPager.setAdapter(mHeaderPictureAdapter);
                // Swap in a custom scroller to control the banner's paging speed
                try {
                    // Reflection writes ViewPager's private mScroller field. If the field is
                    // missing or cannot be set, the exception is only printed and the pager keeps
                    // its default scroller.
                    Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                    mScroller.setAccessible(true);
                    ViewPagerScroller viewPagerScroller = new ViewPagerScroller(mContext);
                    mScroller.set(holder.viewPager, viewPagerScroller);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            // Reset after every bind that has pictures, so later binds reuse the adapter until
            // updateFollowStatus forces a rebuild. The counter view is handed over again each time
            // because the header holder may have been recreated.
            refreshBanner = false;
            mHeaderPictureAdapter.setTextView(holder.tvNumber);
        } else {
            holder.viewNumberContainer.setVisibility(View.GONE);
        }


    }

    /**
     * A title row's click is chosen by its subType: secret photo, secret video or gifts. Any other
     * subType makes the click do nothing.
     */
    private void setupCommonTitle(CommonTitleViewHolder holder, final UserHomePageItem item) {
        holder.titleLayout.bindData(item.getTitle(), item.isShowArrow());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if (item.getSubType() == TYPE_ITEM_SECRET_PHOTO) {
                        mListener.onSecretPhotoClick();
                    } else if (item.getSubType() == TYPE_ITEM_SECRET_VIDEO) {
                        mListener.onSecretVideoClick();
                    } else if (item.getSubType() == TYPE_ITEM_GIFTS) {
                        mListener.onGifClick();
                    }
                }
            }
        });
    }

    /**
     * Assumes position 0 is the banner row. It also forces a banner rebuild, so the header is
     * fully rebound with the new follow state.
     */
    public void updateFollowStatus(int isFav) {
        mData.get(0).getUser().setIs_fav(isFav);
        refreshBanner = true;
        notifyItemChanged(0);
    }

    /**
     * Assumes position 1 is the profile row, whose name bind prefers the remark name.
     */
    public void updateName(String remarkName) {
        mData.get(1).getUser().setRemark_name(remarkName);
        notifyItemChanged(1);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The item's own type is the view type, which is why every type must be one of the constants
     * handled in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType();
    }

    /**
     * Holds the banner pager and the controls layered over it.
     */
    static class HeaderPicViewHolder extends RecyclerView.ViewHolder {
        LoopViewPager viewPager;
        View viewFollowStatus;
        TextView tvAvatarAuthStatus;
        View viewNumberContainer;
        TextView tvNumber;
        View viewSign;

        public HeaderPicViewHolder(View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.viewpager_pic);
            viewFollowStatus = itemView.findViewById(R.id.ll_follow_status_container);
            tvAvatarAuthStatus = itemView.findViewById(R.id.tv_avatar_auth_status);
            viewNumberContainer = itemView.findViewById(R.id.ll_picture_count);
            tvNumber = itemView.findViewById(R.id.tv_picture_count);
            viewSign = itemView.findViewById(R.id.ll_sign);
        }

        /**
         * The follow control shows only on another user's page whose is_fav is 0. The sign control
         * is hidden in every case.
         */
        public void bindData(UserHomePageItem item) {
            int followStatus = item.getUser().getIs_fav();
            if(item.isMe()){
                viewFollowStatus.setVisibility(View.GONE);
                viewSign.setVisibility(View.GONE);
            } else {
                viewFollowStatus.setVisibility(followStatus == 0 ? View.VISIBLE : View.GONE);
                viewSign.setVisibility(View.GONE);
            }
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds every view of the profile summary row.
     */
    static class UserInfoViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivVip;
        TextView tvAge;
        ImageView ivGender;
        LevelView levelView;
        ImageView ivNoble;
        TextView tvHeight;
        TextView tvWeight;
        TextView tvAddress;
        TextView tvLastTime;
        TextView tvDistance;
        View viewLine;
        SimpleDraweeView sdvRoomStatusAnimateIcon;
        TextView tvRoomStatus;

        UserInfoWithTipLayout tipLayoutFollow;
        UserInfoWithTipLayout tipLayoutFollower;
        UserInfoWithTipLayout tipLayoutApprent;
        UserInfoWithTipLayout tipLayoutApprentApprent;
        RoundDrawableLinearLayout roundLayoutHeight;
        RoundDrawableLinearLayout roundLayoutWeight;
        RoundDrawableLinearLayout roundLayoutGender;
        GradientTranslateAnimationView roomStatusLayout;
        View viewRoom;
        TextView tvUid;
        TextView tvEnterRoom;

        public UserInfoViewHolder(View itemView) {
            super(itemView);

            // The gradient colors, radius and duration do not depend on the user, so they are set
            // once when the holder is created rather than on each bind.
            roomStatusLayout = itemView.findViewById(R.id.room_status_layout);
            roomStatusLayout.setColors(new int[]{0xFFFF4D81, 0xFFFFA940, 0xFFFF4D81});
            roomStatusLayout.setRadius(0);
            roomStatusLayout.setDuration(3600L);
            sdvRoomStatusAnimateIcon = itemView.findViewById(R.id.room_status_animation);
            tvRoomStatus = itemView.findViewById(R.id.tv_room_status);
            tvName = itemView.findViewById(R.id.tv_name);
            ivVip = itemView.findViewById(R.id.iv_vip);
            tvAge = itemView.findViewById(R.id.tv_age);
            ivGender = itemView.findViewById(R.id.iv_gender);
            levelView = itemView.findViewById(R.id.levelview);
            ivNoble = itemView.findViewById(R.id.iv_noble);
            tvHeight = itemView.findViewById(R.id.tv_height);
            tvWeight = itemView.findViewById(R.id.tv_weight);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvLastTime = itemView.findViewById(R.id.tv_last_time);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            viewLine = itemView.findViewById(R.id.line_distance);
            tipLayoutFollow = itemView.findViewById(R.id.tiplayout_follow);
            tipLayoutFollower = itemView.findViewById(R.id.tiplayout_follower);
            tipLayoutApprent = itemView.findViewById(R.id.tiplayout_apprent);
            tipLayoutApprentApprent = itemView.findViewById(R.id.tiplayout_apprentapprent);
            roundLayoutHeight = itemView.findViewById(R.id.rounddrawable_height);
            roundLayoutWeight = itemView.findViewById(R.id.rounddrawable_weight);
            roundLayoutGender = itemView.findViewById(R.id.round_bg_layout_gender);
            viewRoom = itemView.findViewById(R.id.room_status_container);
            tvUid = itemView.findViewById(R.id.tv_uid);
            tvEnterRoom = itemView.findViewById(R.id.tv_enter_room);
        }
    }

    /**
     * The inflated root must itself be a UserInfoCommonTitleLayout, otherwise the cast throws
     * ClassCastException.
     */
    static class CommonTitleViewHolder extends RecyclerView.ViewHolder {
        UserInfoCommonTitleLayout titleLayout;

        public CommonTitleViewHolder(View itemView) {
            super(itemView);
            titleLayout = (UserInfoCommonTitleLayout) itemView;
        }
    }


    /**
     * Holds four fixed preview slots, each a container with a drawee inside, stored at matching
     * indexes in the two lists.
     */
    static class SecretPhotoViewHolder extends RecyclerView.ViewHolder {
        List<View> container = new ArrayList<>();
        List<SimpleDraweeView> draweeViews = new ArrayList<>();

        public SecretPhotoViewHolder(View itemView) {
            super(itemView);

            container.add(itemView.findViewById(R.id.fl_1));
            container.add(itemView.findViewById(R.id.fl_2));
            container.add(itemView.findViewById(R.id.fl_3));
            container.add(itemView.findViewById(R.id.fl_4));

            draweeViews.add((SimpleDraweeView) itemView.findViewById(R.id.sdv_1));
            draweeViews.add((SimpleDraweeView) itemView.findViewById(R.id.sdv_2));
            draweeViews.add((SimpleDraweeView) itemView.findViewById(R.id.sdv_3));
            draweeViews.add((SimpleDraweeView) itemView.findViewById(R.id.sdv_4));
        }

        /**
         * Every slot is first set INVISIBLE, which keeps its space in the layout and clears a
         * recycled holder. Then the first photos fill slots in order, and anything past four is
         * ignored. With 2 photos, slots 1 and 2 show and slots 3 and 4 stay invisible.
         */
        public void bindData(UserHomePageItem item) {
            List<Photo> photos = item.getPhotos();
            for (int i = 0; i < container.size(); i++) {
                container.get(i).setVisibility(View.INVISIBLE);
            }

            for (int i = 0; i < photos.size(); i++) {
                if (i < container.size()) {
                    container.get(i).setVisibility(View.VISIBLE);
                    draweeViews.get(i).setImageURI(OtherUtils.getFileUrl(photos.get(i).getCover()));
                }
            }
        }
    }

    /**
     * Reuses the four photo slots and changes only the data source.
     */
    static class SecretVideoViewHolder extends SecretPhotoViewHolder {
        public SecretVideoViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Same reset-then-fill pass as the photo version, reading covers from the item's videos.
         */
        @Override
        public void bindData(UserHomePageItem item) {
            List<Video> videos = item.getVideos();
            for (int i = 0; i < container.size(); i++) {
                container.get(i).setVisibility(View.INVISIBLE);
            }

            for (int i = 0; i < videos.size(); i++) {
                if (i < container.size()) {
                    container.get(i).setVisibility(View.VISIBLE);
                    draweeViews.get(i).setImageURI(OtherUtils.getFileUrl(videos.get(i).getCover()));
                }
            }
        }
    }

    /**
     * The inflated root must itself be a TextView, since it is cast directly.
     */
    static class SignViewHolder extends RecyclerView.ViewHolder {
        TextView tvSign;

        public SignViewHolder(View itemView) {
            super(itemView);
            tvSign = (TextView) itemView;
        }
    }

    /**
     * Holds the work, mobile, hometown and often-haunted rows and the see-number button.
     */
    static class BaseInfoViewHolder extends RecyclerView.ViewHolder {
        UserInfoWithTipLayout tipLayoutWork;
        UserInfoWithTipLayout tipLayoutMobile;
        TextView tvSeePhoneNumber;
        UserInfoWithTipLayout tipLayoutFrom;
        UserInfoWithTipLayout tipLayoutAlwayHere;

        public BaseInfoViewHolder(View itemView) {
            super(itemView);
            tipLayoutWork = itemView.findViewById(R.id.tiplayout_work);
            tipLayoutMobile = itemView.findViewById(R.id.tiplayout_mobile);
            tvSeePhoneNumber = itemView.findViewById(R.id.tv_see_detail);
            tipLayoutFrom = itemView.findViewById(R.id.tiplayout_from);
            tipLayoutAlwayHere = itemView.findViewById(R.id.tiplayout_alway_here);
        }
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        UserInfoTagLayout tagLayout;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagLayout = itemView.findViewById(R.id.user_tag_layout);
        }

        /**
         * The row type picks the icon and background color. A type outside these cases leaves both
         * at 0 when passed to setAttrs.
         */
        public void bindData(UserHomePageItem item) {
            int iconRes = 0;
            int bg = 0;
            switch (item.getType()) {
                case TYPE_ITEM_TAGS:
                    iconRes = R.drawable.ic_userinfo_tag;
                    bg = ContextCompat.getColor(itemView.getContext(), R.color.tag_feature_bg);
                    break;
                case TYPE_ITEM_INTERESTS_SPORT:
                    iconRes = R.drawable.ic_userinfo_interests_sport;
                    bg = ContextCompat.getColor(itemView.getContext(), R.color.tag_sport_bg);
                    break;
                case TYPE_ITEM_INTERESTS_FOOD:
                    iconRes = R.drawable.ic_userinfo_interests_food;
                    bg = ContextCompat.getColor(itemView.getContext(), R.color.tag_food_bg);
                    break;
                case TYPE_ITEM_INTERESTS_MUSIC:
                    iconRes = R.drawable.ic_userinfo_interests_music;
                    bg = ContextCompat.getColor(itemView.getContext(), R.color.tag_music_bg);
                    break;
                case TYPE_ITEM_INTERESTS_BOOK:
                    iconRes = R.drawable.ic_userinfo_interests_book;
                    bg = ContextCompat.getColor(itemView.getContext(), R.color.tag_book_bg);
                    break;
                case TYPE_ITEM_INTERESTS_TRAVEL:
                    iconRes = R.drawable.ic_userinfo_interests_travel;
                    bg = ContextCompat.getColor(itemView.getContext(), R.color.tag_travel_bg);
                    break;
                case TYPE_ITEM_INTERESTS_MOVIE:
                    iconRes = R.drawable.ic_userinfo_interests_movie;
                    bg = ContextCompat.getColor(itemView.getContext(), R.color.tag_movie_bg);
                    break;
            }
            tagLayout.setAttrs(iconRes, bg);

            tagLayout.addTags(item.getTags());
        }
    }

    /**
     * Only affects the most recently built banner adapter, and does nothing before a header with
     * pictures has been bound.
     */
    public void startLoopBanner() {
        if (mHeaderPictureAdapter != null) {
            mHeaderPictureAdapter.startLoop();
        }
    }

    /**
     * Like startLoopBanner, this does nothing until a banner adapter exists.
     */
    public void stopLoopBanner() {
        if (mHeaderPictureAdapter != null) {
            mHeaderPictureAdapter.stopLoop();
        }
    }

    /**
     * Holds the nested list that shows the shared QuestionAdapter.
     */
    static class QuestionHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public QuestionHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_question);
        }
    }

    /**
     * Holds the nested horizontal list that shows the shared GiftAdapter.
     */
    static class GiftViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public GiftViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_gift);
        }
    }

    /**
     * Has nothing to bind; onBindViewHolder skips it.
     */
    static class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Read only when the banner adapter is built. Set it before the header row is bound, or set
     * refreshBanner so the next header bind picks it up.
     */
    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        mBannerItemClickListener = listener;
    }

    /**
     * The host's callbacks for taps in any row. Each call made by this adapter is guarded by a
     * null check, so leaving the listener unset makes taps do nothing.
     */
    public interface OnItemClickListener {
        void onFavClick();

        void onSign();

        void onSecretPhotoClick();

        void onSecretVideoClick();

        void onGifClick();

        void enterRoom();

        void onLiveClick(boolean isMe, User anchor);

        void onAvatarAuthClick();

        void onSeePhoneNumberClick(User mUser);
    }

}
