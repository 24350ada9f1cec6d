/*
 * Drives a RecyclerView feed of Dynamic posts hosted by a Fragment, turning each post into one
 * item_index_dynamic row with an author header, text, either a single video cover or a photo grid,
 * a like strip and up to six inline comments. addAll and refresh fill the list mDatas, and
 * onBindViewHolder reads it by position and wires every click. Each click either opens another
 * screen (homepage, post detail under request code 1000, video player, room or video call) or
 * fires a Volley request. Like, comment and delete responses write back into the same Dynamic
 * objects or into mDatas, then call notify methods so the rows rebind. The ViewHolder keeps the
 * last bound position because its more-button listener is attached once at creation and looks the
 * post up at click time.
 */
package com.pelvonor.chat.modules.index;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.RequestManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.GlideApp;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.customview.AvatarView;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.PopReportView;
import com.pelvonor.chat.customview.dialog.CustomInputTextDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Comment;
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.dynamic.DynamicCommentItemView;
import com.pelvonor.chat.modules.dynamic.DynamicDetailActivity;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicListPhotoAdapter;
import com.pelvonor.chat.modules.dynamic.view.DynamicFavListLayout;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.VideoPlayerActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.videoauth.AuthVideoPlayActivity;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.DeleteDynamicCommentUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class IndexDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final long DASHAN_TIME = 1000L;
    private Fragment fragment;
    /**
     * Backing list, kept free of duplicates by Dynamic.equals through addAll and refresh, and
     * edited in place by the like, comment and delete callbacks.
     */
    private List<Dynamic> mDatas = new ArrayList<>();
    /**
     * -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, so multi-photo grids take the full
     * width of their parent.
     */
    private int photoListWidth = -1;
    /**
     * Screen width minus 32dp, in pixels. On a 1080px screen at density 3 that is 1080 - 96 = 984.
     * It sets the grid heights in onBindViewHolder and, through mSingleImageMaxWidth, the widest a
     * video cover may get.
     */
    private int photoListHeight = OtherUtils.getScreenWidth(MyApplication.applicationContext) - OtherUtils.dpToPx(32);
    /**
     * Two thirds of mSingleImageMaxWidth, computed in the constructor because it depends on that
     * field; 984 / 1.5 gives 656.
     */
    private int singlePhotoListHeight;
    private int mSingleImageMaxWidth = photoListHeight;
    /**
     * Glide request manager bound to the fragment's lifecycle, handed to fav_list to load the
     * liker avatars.
     */
    private RequestManager mGlide;


    public IndexDynamicAdapter(Fragment fragment) {
        this.fragment = fragment;
        singlePhotoListHeight = (int) (mSingleImageMaxWidth / 1.5F);
        this.mGlide = GlideApp.with(fragment);
    }

    /**
     * Appends only posts not already present. It checks against mDatas as the list grows, so
     * duplicates inside the incoming list are dropped too, then announces just the new tail.
     * Example: 10 items plus a list of 5 with 2 already present leave 13 items and notify the
     * range starting at 10 with count 3. If nothing is new, no notification is sent.
     */
    public void addAll(List<Dynamic> list) {
        int start_size = mDatas.size();
        for (Dynamic dynamic : list) {
            if (!mDatas.contains(dynamic)) {
                mDatas.add(dynamic);
            }
        }
        int end_size = mDatas.size();
        if (start_size != end_size) {
            int n = Math.abs(end_size - start_size);
            notifyItemRangeInserted(start_size, n);
        }
    }

    /**
     * Replaces the whole list with the deduplicated contents of list and rebinds every row; an
     * empty list leaves the feed empty.
     */
    public void refresh(List<Dynamic> list) {
        mDatas.clear();
        for (Dynamic dynamic : list) {
            if (!mDatas.contains(dynamic)) {
                mDatas.add(dynamic);
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (mDatas != null) mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against parent without attaching, so the row gets the parent's layout params
        // while RecyclerView adds it itself.
        return new ViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_index_dynamic, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        ViewHolder holder = (ViewHolder) holder1;
        // Stored so the iv_more listener, attached once in the ViewHolder constructor, acts on the
        // post this recycled row now shows.
        holder.setPos(position);

        final Dynamic item = getItem(position);
        // created_by_user must be non-null, since nearly every header field and click below reads
        // it.
        final User created_by_user = item.getCreated_by_user();

        holder.civ_head.setAvatar(OtherUtils.getFileUrl(created_by_user.getAvatar()));
        // A row with an avatar frame gets 6dp of padding so the ornament has room around the
        // photo; a row without one gets 4dp. Both branches set padding, so a recycled row never
        // keeps the other case's value.
        if (!TextUtils.isEmpty(created_by_user.getDefault_avatar_frame())) {
            holder.civ_head.showOrnament(created_by_user.getDefault_avatar_frame());
            holder.civ_head.setPadding(OtherUtils.dpToPx(6));
        } else {
            holder.civ_head.setPadding(OtherUtils.dpToPx(4));
        }

        // Video-authenticated posts show the auth badge and tip. All other posts hide both,
        // whether or not the author has VIP data.
        if (item.getIs_video_auth() == 1) {
            holder.iv_vip_level.setVisibility(View.VISIBLE);
            holder.iv_vip_level.setImageResource(R.drawable.ic_auth_video);
            holder.tvVideoAuthTip.setVisibility(View.VISIBLE);
        } else {
            if (created_by_user.getVip_data() != null) {
                holder.tvVideoAuthTip.setVisibility(View.GONE);
                holder.iv_vip_level.setVisibility(View.GONE);
            } else {
                holder.tvVideoAuthTip.setVisibility(View.GONE);
                holder.iv_vip_level.setVisibility(View.GONE);
            }
        }

        // The check is repeated at click time; only a video-authenticated post plays the author's
        // auth video, keyed by uid and auth video filename.
        holder.iv_vip_level.setOnClickListener(v -> {
            if (item.getIs_video_auth() == 1) {
                AuthVideoPlayActivity.play(v.getContext(), String.valueOf(item.getUid()), item.getAuth_video_filename());
            }
        });


        holder.tv_name.setText(created_by_user.getNickname());
        // An avatar tap takes the first matching case in order. If the author is live ("1" in
        // is_in_live), it opens their room; if the author is in a dating session ("1" in
        // is_in_dating), it starts a video call; otherwise it opens the homepage. A tap on the
        // name always opens the homepage.
        holder.civ_head.setOnClickListener(v -> {
            if (TextUtils.equals("1", created_by_user.getIs_in_live())) {
                toRoom(fragment.getContext(), created_by_user.getRoom_cover(), created_by_user.getRoom_enter_cover(), String.valueOf(created_by_user.getUid()));
            } else if (TextUtils.equals("1", created_by_user.getIs_in_dating())) {
                videoChatCall(fragment.getContext(), String.valueOf(created_by_user.getUid()));
            } else {
                Intent i = new Intent(fragment.getContext(), HomepageActivity.class);
                i.putExtra("uid", created_by_user.getUid());
                fragment.startActivity(i);
            }
        });
        holder.tv_name.setOnClickListener(v -> {
            Intent i = new Intent(fragment.getContext(), HomepageActivity.class);
            i.putExtra("uid", created_by_user.getUid());
            fragment.startActivity(i);
        });

        holder.gender_age_view.setData(String.valueOf(created_by_user.getGender()), String.valueOf(created_by_user.getAge()));

        holder.tv_content.setText(item.getContent());
        holder.tv_content.setOnClickListener(v -> {
            // The intent carries the post id, type "comment" and the bound position; the result is
            // delivered to the hosting fragment under request code 1000.
            Intent intent = new Intent(fragment.getContext(), DynamicDetailActivity.class);
            intent.putExtra("id", item.getId());
            intent.putExtra("type", "comment");
            intent.putExtra("pos", position);
            fragment.startActivityForResult(intent, 1000);
        });

        // A long press offers copy and cancel. Returning true consumes the gesture, so the detail
        // click above does not also fire. Copy puts the TextView's current text on the clipboard
        // and confirms with a toast; the cancel handler is empty.
        holder.tv_content.setOnLongClickListener(v -> {
            PopMenuView popMenuView = PopMenuView.getInstance().setBgColor(R.color.main_bg_color).setLineColor(R.color.windowBackgroundDark).setTextColor(R.color.white);
            popMenuView.addMenu(v.getContext().getString(R.string.chat_copy), view -> {
                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(((TextView) v).getText());
                ToastUtils.getInstance().showToast(view.getContext(), view.getContext().getString(R.string.copy_success));
            }).addMenu(v.getContext().getString(R.string.cancel), view -> {
            });
            popMenuView.show(v.getContext());
            return true;
        });

        // Hides the whole text block for posts without text, so no empty gap is left.
        if (StringUtil.isEmpty(item.getContent())) {
            holder.align_text_view_layout.setVisibility(View.GONE);
        } else {
            holder.align_text_view_layout.setVisibility(View.VISIBLE);
        }
        // Uses the server's distance text when present, else the city, and formats it with
        // created_at_text through the distance_and_time resource.
        String end = TextUtils.isEmpty(created_by_user.getDistance_text()) ? created_by_user.getCity() : created_by_user.getDistance_text();
        String time = fragment.getContext().getString(R.string.distance_and_time, end, item.getCreated_at_text());
        holder.tv_time.setText(time);


        // Photos show only for posts without a video; a post with both shows just the video.
        if (item.getVideo_list().size() == 0 && item.getPhoto_list().size() > 0) {
            holder.photo_list.setVisibility(View.VISIBLE);
        } else {
            holder.photo_list.setVisibility(View.GONE);
        }

        holder.rl_video.setVisibility(item.getVideo_list().size() > 0 ? View.VISIBLE : View.GONE);
        if (item.getVideo_list().size() > 0) {
            Dynamic.Video video = item.getVideo_list().get(0);
            final String video_filename = video.getUrl();
            final String cover_filename = video.getCover();
            // The length string must parse as an integer, since Integer.valueOf throws otherwise.
            // It is divided by 1000 before formatting, so 15500 becomes 15 whole seconds; zero or
            // a negative value shows "00:00".
            int video_length = Integer.valueOf(video.getLength());
            String length = video_length > 0 ? OtherUtils.getTimeStr2(video_length / 1000) : "00:00";
            holder.tv_video_length.setText(length);
            // The cover filename is cached in the view's tag. A recycled row that already shows
            // this cover skips building a new Fresco controller and resizing; only a different
            // cover reloads. cover_filename must be non-null for the equals call.
            if (!cover_filename.equals(holder.iv_video_cover.getTag())) {
                String coverUrl = OtherUtils.getFileUrl(cover_filename);
                updateVideoPicLayoutParams(holder, coverUrl);
                holder.iv_video_cover.setTag(cover_filename);
            }
            // Opens the player with a shared-element transition from the cover, keyed by the name
            // "cover". Transition names exist only from API 21, hence the version check. The Video
            // passed on carries the cover and file names, with from=2 and the like layout turned
            // off.
            holder.rl_video.setOnClickListener(v -> {
                Activity activity = fragment.getActivity();
                View sharedView = ((ViewHolder) holder1).iv_video_cover;
                if (Build.VERSION.SDK_INT >= 21)
                    sharedView.setTransitionName("cover");
                final String transitionName = "cover";
                Video videos = new Video();
                videos.setCover_filename(cover_filename);
                videos.setFilename(video_filename);
                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, transitionName);
                Intent intent = new Intent(activity, VideoPlayerActivity.class).putExtra("video", videos).putExtra("from", 2).putExtra("showLikeLayout", false);
                activity.startActivity(intent, options.toBundle());
            });
            // Hides the photo grid again, so a post with a video never shows its photos.
            holder.photo_list.setVisibility(View.GONE);
        }

        // Grid height follows the number of rows, with photoListHeight as the height of a full
        // three-row block, so every cell stays square. With 984px: 2 photos give 492 (one row of
        // two), 3 give 328 (one row of three), and 5 or 6 give 984 / 3 * 2 = 656 (two rows). 1
        // photo uses wrap content so it sizes itself, and 4 or 7 and more give 984. A post with 0
        // photos falls into the last branch, but its grid is hidden.
        if (item.getPhoto_list().size() == 2) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.photo_list.getLayoutParams();
            layoutParams.width = photoListWidth;
            layoutParams.height = photoListHeight / 2;
            holder.photo_list.setLayoutParams(layoutParams);
        } else if (item.getPhoto_list().size() == 3) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.photo_list.getLayoutParams();
            layoutParams.width = photoListWidth;
            layoutParams.height = photoListHeight / 3;
            holder.photo_list.setLayoutParams(layoutParams);
        } else if (item.getPhoto_list().size() == 5 || item.getPhoto_list().size() == 6) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.photo_list.getLayoutParams();
            layoutParams.width = photoListWidth;
            layoutParams.height = photoListHeight / 3 * 2;
            holder.photo_list.setLayoutParams(layoutParams);
        } else if (item.getPhoto_list().size() == 1) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.photo_list.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.photo_list.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.photo_list.getLayoutParams();
            layoutParams.width = photoListWidth;
            layoutParams.height = photoListHeight;
            holder.photo_list.setLayoutParams(layoutParams);
        }
        // Column count is 1 for a single photo, 2 for two or four (giving 2×1 and 2×2 grids), and
        // 3 otherwise. A new GridLayoutManager is created on each bind because the count differs
        // per post.
        if (item.getPhoto_list().size() == 1) {
            holder.photo_list.setLayoutManager(new GridLayoutManager(fragment.getContext(), 1));
        } else if (item.getPhoto_list().size() == 2 || item.getPhoto_list().size() == 4) {
            holder.photo_list.setLayoutManager(new GridLayoutManager(fragment.getContext(), 2));
        } else {
            holder.photo_list.setLayoutManager(new GridLayoutManager(fragment.getContext(), 3));
        }

        // Builds a fresh adapter for this post's photos on each bind.
        if (item.getPhoto_list().size() > 0) {
            DynamicListPhotoAdapter adapter = new DynamicListPhotoAdapter(fragment.getContext(), holder.photo_list);
            holder.photo_list.setAdapter(adapter);
            adapter.setData(item.getPhoto_list());
        }


        // The like and comment section shows when there is at least one like or comment. When both
        // counts are zero, the spacer view_no_fav_comment_bootom takes its place.
        holder.morecontent.setVisibility(((item.getLike_count() > 0 || item.getComment_count() > 0) ? View.VISIBLE : View.GONE));
        holder.view_no_fav_comment_bootom.setVisibility(item.getLike_count() == 0 && item.getComment_count() == 0 ? View.VISIBLE : View.GONE);

        holder.tv_like_count.setText(item.getLike_count() + "人赞过");
        // The likes label and avatar strip show only for a positive like count.
        holder.tv_like_count.setVisibility((item.getLike_count() > 0 ? View.VISIBLE : View.GONE));
        holder.fav_list.setVisibility((item.getLike_count() > 0 ? View.VISIBLE : View.GONE));

        // A positive like_at selects the highlighted thumb icon; otherwise the normal one is
        // shown.
        holder.iv_fav.setImageResource(item.getLike_at() > 0 ? R.drawable.dynamic_fabulous_hover : R.drawable.dynamic_fabulous_normal);
        // Comment slots are revealed by comment_count, one per comment up to six: a count of 4
        // shows slots 1–4 and hides 5 and 6.
        holder.comment_content_layout_1.setVisibility(item.getComment_count() > 0 ? View.VISIBLE : View.GONE);
        holder.comment_content_layout_2.setVisibility(item.getComment_count() > 1 ? View.VISIBLE : View.GONE);
        holder.comment_content_layout_3.setVisibility(item.getComment_count() > 2 ? View.VISIBLE : View.GONE);
        holder.comment_content_layout_4.setVisibility(item.getComment_count() > 3 ? View.VISIBLE : View.GONE);
        holder.comment_content_layout_5.setVisibility(item.getComment_count() > 4 ? View.VISIBLE : View.GONE);
        holder.comment_content_layout_6.setVisibility(item.getComment_count() > 5 ? View.VISIBLE : View.GONE);

        // Likes are pushed to fav_list only when present; with no likes the strip was already
        // hidden above.
        if (item.getLikes().size() > 0) {
            holder.fav_list.setLikeList(mGlide, item.getLikes());
        }

        // Fills slots in comment_list order, and the counter stops the loop after the sixth
        // comment. A list of 10 fills slots 1–6 and ignores the rest.
        if (item.getComment_count() > 0) {
            int num = 0;
            for (Comment comment : item.getComment_list()) {
                num++;
                if (num > 6) {
                    break;
                }
                switch (num) {
                    case 1: {
                        setupComment(position, holder.comment_content_layout_1, item, comment);
                        break;
                    }
                    case 2: {
                        setupComment(position, holder.comment_content_layout_2, item, comment);
                        break;
                    }
                    case 3: {
                        setupComment(position, holder.comment_content_layout_3, item, comment);
                        break;
                    }
                    case 4: {
                        setupComment(position, holder.comment_content_layout_4, item, comment);
                        break;
                    }
                    case 5: {
                        setupComment(position, holder.comment_content_layout_5, item, comment);
                        break;
                    }
                    case 6: {
                        setupComment(position, holder.comment_content_layout_6, item, comment);
                        break;
                    }
                }
            }
        }

        // Footer spacers: with more than six comments, the "all N comments" link and its spacer
        // replace view_comment_bootom. With no comments, the comment block is hidden and
        // view_no_comment_bootom is shown.
        holder.commentLayout.setVisibility(item.getComment_count() > 0 ? View.VISIBLE : View.GONE);
        holder.view_no_comment_bootom.setVisibility(item.getComment_count() == 0 ? View.VISIBLE : View.GONE);
        holder.comment_notice.setVisibility(item.getComment_count() > 6 ? View.VISIBLE : View.GONE);
        holder.view_comment_notice_bootom.setVisibility(item.getComment_count() > 6 ? View.VISIBLE : View.GONE);
        holder.view_comment_bootom.setVisibility(item.getComment_count() <= 6 ? View.VISIBLE : View.GONE);
        holder.comment_notice.setText("全部" + item.getComment_count() + "条评论 >");
        // The position is read back from the tag at click time rather than captured in the lambda.
        holder.comment_notice.setTag(position);
        holder.comment_notice.setOnClickListener(v -> {
            Intent intent = new Intent(fragment.getContext(), DynamicDetailActivity.class);
            intent.putExtra("id", item.getId());
            intent.putExtra("type", "comment");
            intent.putExtra("pos", (int) (v.getTag()));
            fragment.startActivityForResult(intent, 1000);
        });

        // The like button shows a wait popup and calls the like API with the post id. On success
        // it copies like_at, likes and like_count from the returned Dynamic into this item, then
        // rebinds the row. The popup is hidden on success and on network error alike.
        holder.iv_fav.setOnClickListener(v -> {
            PopLoading.getInstance().setText("请稍候").show(fragment.getContext());
            String api_url = ApiUtils.getApiDynamicLike("&id=" + item.getId());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api_url, null, response -> {
                try {
                    PopLoading.getInstance().hide(fragment.getContext());
                    // A false return from showErrorCode is taken as a successful response;
                    // otherwise nothing is updated.
                    if (!MySingleton.showErrorCode(fragment.getContext(), response)) {
                        Dynamic dynamic = JSON.parseObject(response.toString(), Dynamic.class);
                        item.setLike_at(dynamic.getLike_at());
                        item.setLikes(dynamic.getLikes());
                        item.setLike_count(dynamic.getLike_count());
                        notifyItemChanged(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> PopLoading.getInstance().hide(fragment.getContext()));
            // Volley's DefaultRetryPolicy with a 5000ms timeout, 3 retries and backoff multiplier
            // 1 doubles the timeout on each retry. That gives 5s, 10s, 20s and 40s over at most
            // four attempts.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        });
        // The comment button opens the input dialog for a top-level comment, with no to_uid.
        holder.iv_msg.setOnClickListener(v -> showInputDialog(position, String.valueOf(item.getId()), "发表评论", null));

        holder.item_layout.setTag(position);
        holder.item_layout.setOnClickListener(v -> {
            Intent intent = new Intent(fragment.getContext(), DynamicDetailActivity.class);
            intent.putExtra("id", item.getId());
            intent.putExtra("type", "comment");
            intent.putExtra("pos", (int) (v.getTag()));
            fragment.startActivityForResult(intent, 1000);
        });
    }

    /**
     * Makes the heart view visible and plays dashan_heart_animate on it.
     */
    private void showDaShanAnimation(View heart_layout) {
        heart_layout.setVisibility(View.VISIBLE);
        heart_layout.startAnimation(AnimationUtils.loadAnimation(heart_layout.getContext(), R.anim.dashan_heart_animate));
    }

    /**
     * Binds one comment into a slot view and attaches two handlers. Tapping a comment the current
     * user wrote offers deletion; tapping anyone else's opens a reply dialog aimed at its author.
     * A long press offers deletion only when the current user wrote the post, and it always
     * consumes the gesture.
     */
    private void setupComment(int pos, DynamicCommentItemView commentItemView, Dynamic item, Comment comment) {
        String dynamicId = "" + item.getId();
        commentItemView.bindData(comment);

        commentItemView.setContentClickListener(v -> {
            if (comment.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
                BSheetDialog.Builder(fragment.getContext()).addItem(1, "删除")
                        .setOnItemClickListener((type) -> {
                            if (type == 1) {
                                // The delete callback removes the comment from the post's list and
                                // lowers the count in place. It then rebinds every row, so slot
                                // visibility is recomputed.
                                DeleteDynamicCommentUtil.deleteComment(fragment.getContext(),
                                        dynamicId, comment.getId(), () -> {
                                            item.getComment_list().remove(comment);
                                            item.setComment_count(item.getComment_count() - 1);
                                            notifyDataSetChanged();
                                        });
                            }
                        })
                        .build().show();
            } else {
                // The reply hint names the comment's author, and that author's uid becomes to_uid
                // on the new comment.
                showInputDialog(pos,
                        dynamicId,
                        "回复" + comment.getCreated_by_user().getNickname() + "：",
                        String.valueOf(comment.getCreated_by_user().getUid()));
            }
        });

        commentItemView.setOnLongClickListener(v -> {
            if (item.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
                BSheetDialog.Builder(fragment.getContext()).addItem(1, "删除")
                        .setOnItemClickListener((type) -> {
                            if (type == 1) {
                                DeleteDynamicCommentUtil.deleteComment(fragment.getContext(),
                                        dynamicId, comment.getId(), () -> {
                                            item.getComment_list().remove(comment);
                                            item.setComment_count(item.getComment_count() - 1);
                                            notifyDataSetChanged();
                                        });
                            }
                        })
                        .build().show();
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    public Dynamic getItem(int i) {
        // Returns null only when mDatas is null; an index out of range throws.
        return mDatas == null ? null : mDatas.get(i);
    }

    /**
     * Caches every view of one row by id, so binds avoid repeated lookups. It also owns the
     * more-button menu, which reads the post at pos when clicked.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View view_no_fav_comment_bootom;
        private View view_no_comment_bootom;
        private View view_comment_bootom;
        private View view_comment_notice_bootom;
        private GenderAndAgeView gender_age_view;
        private AvatarView civ_head;
        private ImageView statusView;
        private ImageView iv_vip_level;
        private TextView tv_name;
        private TextView tv_content;
        private LinearLayout align_text_view_layout;
        private TextView tv_time;
        private LinearLayout morecontent;
        private ImageView iv_fav;
        private View iv_msg;
        private View commentLayout;
        private TextView comment_notice;
        private RelativeLayout item_layout;
        private DynamicCommentItemView comment_content_layout_1;
        private DynamicCommentItemView comment_content_layout_2;
        private DynamicCommentItemView comment_content_layout_3;
        private DynamicCommentItemView comment_content_layout_4;
        private DynamicCommentItemView comment_content_layout_5;
        private DynamicCommentItemView comment_content_layout_6;
        private TextView tv_like_count;
        private TextView tvVideoAuthTip;
        private RelativeLayout rl_video;
        private ImageView iv_more;
        private SimpleDraweeView iv_video_cover;
        private TextView tv_video_length;
        private RecyclerView photo_list;
        private DynamicFavListLayout fav_list;

        /**
         * Position from the latest bind, and the only link between the once-attached iv_more
         * listener and the post now shown.
         */
        private int pos;

        public void setPos(int pos) {
            this.pos = pos;
        }

        ViewHolder(View itemView) {
            super(itemView);
            view_no_fav_comment_bootom = itemView.findViewById(R.id.view_no_fav_comment_bootom);
            view_no_comment_bootom = itemView.findViewById(R.id.view_no_comment_bootom);
            view_comment_bootom = itemView.findViewById(R.id.view_comment_bootom);
            view_comment_notice_bootom = itemView.findViewById(R.id.view_comment_notice_bootom);
            gender_age_view = itemView.findViewById(R.id.gender_layout);
            civ_head = itemView.findViewById(R.id.civ_head);
            statusView = itemView.findViewById(R.id.status);
            iv_vip_level = itemView.findViewById(R.id.iv_vip_level);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content = itemView.findViewById(R.id.tv_content);
            align_text_view_layout = itemView.findViewById(R.id.align_text_view_layout);
            tv_time = itemView.findViewById(R.id.tv_time);
            morecontent = itemView.findViewById(R.id.morecontent);
            iv_fav = itemView.findViewById(R.id.iv_fav);
            iv_msg = itemView.findViewById(R.id.iv_msg);
            commentLayout = itemView.findViewById(R.id.commentLayout);
            comment_notice = itemView.findViewById((R.id.comment_notice));
            item_layout = itemView.findViewById(R.id.item_layout);
            comment_content_layout_1 = itemView.findViewById((R.id.comment_content_layout_1));
            comment_content_layout_2 = itemView.findViewById((R.id.comment_content_layout_2));
            comment_content_layout_3 = itemView.findViewById((R.id.comment_content_layout_3));
            comment_content_layout_4 = itemView.findViewById((R.id.comment_content_layout_4));
            comment_content_layout_5 = itemView.findViewById((R.id.comment_content_layout_5));
            comment_content_layout_6 = itemView.findViewById((R.id.comment_content_layout_6));
            tv_like_count = itemView.findViewById(R.id.tv_like_count);
            tvVideoAuthTip = itemView.findViewById(R.id.tv_auth_video_tip);
            iv_more = itemView.findViewById(R.id.iv_more);

            rl_video = itemView.findViewById(R.id.rl_video);
            iv_video_cover = itemView.findViewById(R.id.iv_video_cover);
            tv_video_length = itemView.findViewById(R.id.tv_video_length);
            photo_list = itemView.findViewById(R.id.photo_list);
            fav_list = itemView.findViewById(R.id.fav_list);

            // The post author sees "delete post" (id 1) and everyone else sees "report" (id 2);
            // the sheet's item id decides the branch below.
            iv_more.setOnClickListener(v -> {
                BSheetDialog.Builder builder = BSheetDialog.Builder(fragment.getContext());
                if (PreferenceManager.getInstance().getUserId() == getItem(pos).getCreated_by_user().getUid()) {
                    builder.addItem(1, "删除动态");
                } else {
                    builder.addItem(2, "举报");
                }
                builder.setOnItemClickListener(which -> {
                    if (which == 2) {
                        // Reports the post with type "dynamic", its id and its author's uid.
                        PopReportView.getInstance()
                                .setType("dynamic")
                                .setType_id(String.valueOf(getItem(pos).getId()))
                                .setTo_uid(String.valueOf(getItem(pos).getCreated_by_user().getUid()))
                                .show(fragment.getContext());
                    } else if (which == 1) {
                        // Deletes the post on the server. On status "ok" it removes the entry at
                        // pos from mDatas, rebinds all rows and shows a toast; a failure that
                        // carries err_msg shows that message instead. The loading popup is hidden
                        // in both the response and the error callback.
                        PopLoading.getInstance().setText("正在删除").show(fragment.getContext());
                        String verify_url = ApiUtils.getApiDynamicDelete("&id=" + getItem(pos).getId());
                        JsonObjectRequest request = new JsonObjectRequest(verify_url, null, response -> {
                            try {
                                PopLoading.getInstance().hide(fragment.getContext());
                                if (response.has("status") && response.getString("status").equals("ok")) {
                                    mDatas.remove(pos);
                                    notifyDataSetChanged();
                                    ToastUtils.getInstance().showToast(fragment.getContext(), fragment.getResources().getString(R.string.delete_success));
                                } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                                    ToastUtils.getInstance().showToast(fragment.getContext(), response.getString("err_msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, error -> PopLoading.getInstance().hide(fragment.getContext()));
                        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
                        MySingleton.getInstance().getRequestQueue().add(request);
                    }
                });
                builder.build().show();
            });

        }
    }

    /**
     * Opens a text input with the given hint. Only non-empty text is sent, with pos and to_uid
     * passed through unchanged; to_uid is null for a top-level comment.
     */
    private void showInputDialog(int pos, String dynamicId, String hint, String to_uid) {
        CustomInputTextDialog inputTextDialog = new CustomInputTextDialog(fragment.getContext());
        inputTextDialog.setHint(hint);
        inputTextDialog.setOnSendListener((dialog, input) -> {
            String msgText = input.toString();
            if (!msgText.isEmpty()) {
                sendComment(pos, dynamicId, msgText, to_uid);
            }
        });
        inputTextDialog.show();
    }

    private void sendComment(int pos, String dynamicId, String content, String to_uid) {
        // Builds the query tail: the comment is filed under created_in=dynamic with the post id.
        // Uri.encode percent-encodes the text so spaces or & cannot break the query; for example,
        // "hi there" becomes hi%20there.
        String params = "&created_in=dynamic&created_in_id=" + dynamicId + "&content=" + Uri.encode(content);
        // Adds to_uid only for replies; a null or empty value leaves it out.
        if (to_uid != null && !to_uid.isEmpty()) {
            params = params + "&to_uid=" + to_uid;
        }
        String api_url = ApiUtils.getApiCommentCreate(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api_url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(fragment.getContext(), response)) {
                    ToastUtils.getInstance().showToast(fragment.getContext(), ("发送成功"));
                    // Parses the response as the new Comment and inserts it at index 0, so it
                    // lands in the first slot on the rebind. The count is raised by one.
                    Comment comment = JSON.parseObject(response.toString(), Comment.class);
                    getItem(pos).setComment_count(getItem(pos).getComment_count() + 1);
                    getItem(pos).getComment_list().add(0, comment);
                    notifyItemChanged(pos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> ToastUtils.getInstance().showToast(fragment.getContext(), ("发送失败，请重试")));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Refuses to start a room while busy: a non-idle video chat or an ongoing live or voice
     * session each show a toast and return. Covers are handed to RoomController only when
     * non-empty, then the voice room for uid starts.
     */
    private void toRoom(Context context, String room_cover, String room_enter_cover, String uid) {
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(context, "您当前已经在一个视频速配中, 请结束了再操作吧！", 1).show();
            return;
        }
        if (RoomController.getInstance().isLiving()) {
            ToastUtils.getInstance().showToast(context, "您当前在直播/语聊中, 结束了再去跑骚吧！", 1).show();
            return;
        }

        if (!TextUtils.isEmpty(room_cover)) {
            RoomController.getInstance().setRoom_cover(room_cover);
        }
        if (!TextUtils.isEmpty(room_enter_cover)) {
            RoomController.getInstance().setRoom_enter_cover(room_enter_cover);
        }
        RoomController.getInstance().startVoiceRoom(context, uid);
    }

    private void videoChatCall(Context context, String uid) {
        // A SpeedDatingState of 0 starts the video call at once from the home-page source. Any
        // other state first ends speed dating and places the call from endDating's callback.
        if (MyApplication.SpeedDatingState == 0) {
            AVChatController.getInstance().startVideoChat(context, uid, CreateInType.HOME_PAGE.getValue(), null);
        } else {
            SpeedDatingConstants.endDating(context, () ->
                    AVChatController.getInstance().startVideoChat(context, uid,
                            CreateInType.HOME_PAGE.getValue(), null));
        }
    }

    /**
     * Loads the cover through a Fresco controller whose listener resizes the video box from the
     * image's real dimensions. It does so when an intermediate image arrives and again when the
     * final one does. Passing the old controller lets Fresco reuse it for the same view, and
     * animated covers play automatically.
     */
    private void updateVideoPicLayoutParams(ViewHolder holder, String coverUrl) {
        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                updateViewSize(holder, imageInfo);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                updateViewSize(holder, imageInfo);
            }
        };
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(coverUrl)
                .setAutoPlayAnimations(true)
                .setOldController(holder.iv_video_cover.getController())
                .setControllerListener(listener)
                .build();
        holder.iv_video_cover.setController(controller);
    }

    // Sizes the video cover to a 220dp height, capped at the maximum single-image width.
    private void updateViewSize(ViewHolder holder, ImageInfo imageInfo) {
        // Without image info, the box keeps its current size.
        if (imageInfo != null) {
            int imageWidth = imageInfo.getWidth();
            int imageHeight = imageInfo.getHeight();
            int layoutWeight = 0;
            int layoutHeight = 0;
            layoutHeight = OtherUtils.dpToPx(220);
            // Width follows the image's aspect ratio at the fixed height. Example at density 3:
            // the height is 660px, so a 720×1280 cover gives 0.5625 × 660 = 371px wide.
            layoutWeight = (int) (imageWidth / (double) imageHeight * layoutHeight);
            // A cover that is too wide is clamped to mSingleImageMaxWidth and its height
            // recomputed from the ratio. A 1920×1080 cover gives 1173px, clamped to 984, so the
            // height is 984 / 1.778 ≈ 553px.
            if (layoutWeight > mSingleImageMaxWidth) {
                layoutWeight = mSingleImageMaxWidth;
                layoutHeight = (int) (layoutWeight / (imageWidth / (double) imageHeight));
            }
            holder.rl_video.getLayoutParams().width = layoutWeight;
            holder.rl_video.getLayoutParams().height = layoutHeight;
            // The drawee's aspect ratio is also set from the image, so its measured height matches
            // the picture's proportions.
            holder.iv_video_cover.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }
}
