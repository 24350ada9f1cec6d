/*
 * Adapter for a RecyclerView that shows one dynamic (a post) as a header row at position 0,
 * followed by its comments. Every row inflates the same layout, and binding shows either the post
 * section or the comment section. The post comes from setDynamicData and the comments from addAll,
 * so adapter row p shows data index p-1. Header actions (like, comment, report or delete) and
 * comment actions (reply, delete) open dialogs or send Volley requests, then change the shared
 * dynamic and data objects and refresh rows. setDynamicData must come before row 0 or any comment
 * handler runs, since they read dynamic without a null check.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicListCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Result code set on the hosting DynamicDetailActivity after the post is deleted, with the
     * post id and the launching "pos" as extras.
     */
    public static final int RESULT_CODE_DEL = 2000;

    /**
     * The fragment's activity. It is later cast to Activity for the video transition and to
     * DynamicDetailActivity when the post is deleted.
     */
    private Context context;
    private int photoListHeight;
    private Fragment fragment;
    private ArrayList<Comment> data = new ArrayList<Comment>();
    private Dynamic dynamic;
    private RequestManager mGlide;
    private int mSingleImageMaxWidth;   //单张图时图片的最大宽度

    /**
     * Sizes come from the screen width minus 32dp of margins. On a 1080px screen at density 3,
     * 32dp is 96px, so the max width is 984px and photoListHeight is 984 / 1.5 = 656px.
     */
    public DynamicListCommentAdapter(Fragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        int maxWidth = OtherUtils.getScreenWidth(MyApplication.applicationContext) - OtherUtils.dpToPx(32);
        photoListHeight = (int) (maxWidth / 1.5F);
        mSingleImageMaxWidth = maxWidth;
        // One Glide manager tied to the fragment's lifecycle, reused for every bind of the
        // like-avatar list.
        mGlide = GlideApp.with(fragment);
    }

    public void setDynamicData(Dynamic dynamic) {
        this.dynamic = dynamic;
    }

    public Dynamic getDynamic() {
        return dynamic;
    }

    /**
     * Appends comments after those already held. ArrayList.addAll returns false for an empty list,
     * so no notification is sent then. With 3 comments already held and 2 added, start is 3 and
     * rows 4 to 5 are inserted, matching a count change from 4 to 6.
     */
    public void addAll(List<Comment> data) {
        // Record the old size first: the new rows begin just after it, past the header row.
        int start = this.data.size();
        if (this.data.addAll(data)) {
            // With no post set the count was 0, so rows for the header and the comments all appear
            // at once. With a post set, the header already exists and the comments go in from row
            // 1.
            if (start == 0 && dynamic == null) {
                // The header row appears together with the first comments.
                notifyItemRangeInserted(0, data.size() + 1);
            } else {
                notifyItemRangeInserted(start + 1, data.size());
            }
        }
    }

    /**
     * After clearing, the count drops to 1 if a post is set (header only), otherwise to 0.
     */
    public void clear() {
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * The header row counts only once there is a post or at least one comment. Examples: no post
     * and no comments gives 0; a post and no comments gives 1; 5 comments gives 6.
     */
    @Override
    public int getItemCount() {
        if (data == null || data.size() == 0) {
            if (dynamic == null) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return data.size() + 1;
        }
    }

    /**
     * Takes a data index, not an adapter position; adapter row p maps to getItem(p - 1).
     */
    public Comment getItem(int position) {
        return data.get(position);
    }

    /**
     * There is one view type, so header and comment rows share this layout. Each bind must set the
     * visibility of both sections, because a recycled holder may still show the other one.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dynamic_detail_comment_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (position == 0) {
            setDynamicView((ViewHolder) viewHolder);
        } else {
            setCommentView((ViewHolder) viewHolder, position);
        }
    }

    /**
     * Binds the post header: author, badges, text, media, likes and the action buttons. Listeners
     * are set again on each bind, so they use the current dynamic and user.
     */
    private void setDynamicView(ViewHolder viewHolder) {
        viewHolder.dynamic_layout.setVisibility(View.VISIBLE);
        viewHolder.comment_item_layout.setVisibility(View.GONE);
        final User user = dynamic.getCreated_by_user();
        viewHolder.dynamic_avatar.setAvatar(OtherUtils.getFileUrl(user.getAvatar()));

        // Padding is 6dp in both branches. Only the avatar frame depends on whether the user has a
        // default frame.
        if (!TextUtils.isEmpty(user.getDefault_avatar_frame())) {
            viewHolder.dynamic_avatar.showOrnament(user.getDefault_avatar_frame());
            viewHolder.dynamic_avatar.setPadding(OtherUtils.dpToPx(6));
        } else {
            viewHolder.dynamic_avatar.setPadding(OtherUtils.dpToPx(6));
        }

        // A value of 1 for is_video_auth shows the video-auth icon and tip. Clicking the icon then
        // plays the auth video, and the click does nothing otherwise.
        if (dynamic.getIs_video_auth() == 1) {
            viewHolder.iv_dynamic_vip_level.setVisibility(View.VISIBLE);
            viewHolder.iv_dynamic_vip_level.setImageResource(R.drawable.ic_auth_video);
            viewHolder.tvVideoAuth.setVisibility(View.VISIBLE);
        } else {
            if (user.getVip_data() != null) {
                viewHolder.tvVideoAuth.setVisibility(View.GONE);
                String level = user.getVip_data().getLevel();
            } else {
                viewHolder.tvVideoAuth.setVisibility(View.GONE);
                viewHolder.iv_dynamic_vip_level.setVisibility(View.GONE);
            }

        }
        viewHolder.iv_dynamic_vip_level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dynamic.getIs_video_auth() == 1) {
                    AuthVideoPlayActivity.play(view.getContext(), String.valueOf(dynamic.getUid()), dynamic.getAuth_video_filename());
                }
            }
        });
        viewHolder.dynamic_nickname.setText(user.getNickname());
        // Avatar clicks check the live flag first, then the dating flag, then fall back to the
        // homepage. A user who is both live and dating goes to the room.
        viewHolder.dynamic_avatar.setOnClickListener(v -> {
            if (TextUtils.equals("1", user.getIs_in_live())) {
                toRoom(fragment.getContext(), user.getRoom_cover(), user.getRoom_enter_cover(), String.valueOf(user.getUid()));
            } else if (TextUtils.equals("1", user.getIs_in_dating())) {
                videoChatCall(fragment.getContext(), String.valueOf(user.getUid()));
            } else {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", dynamic.getUid());
                context.startActivity(intent);
            }
        });
        // Unlike the avatar, the nickname always opens the homepage, whatever the live or dating
        // state.
        viewHolder.dynamic_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", dynamic.getUid());
                context.startActivity(intent);
            }
        });
        viewHolder.genderAndAgeView.setData(String.valueOf(user.getGender()), String.valueOf(user.getAge()));
        viewHolder.dynamic_content.setText(dynamic.getContent());
        // A long press offers copy and cancel. Returning true consumes the press, so no normal
        // click follows.
        viewHolder.dynamic_content.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                PopMenuView popMenuView = PopMenuView.getInstance();
                popMenuView.addMenu(v.getContext().getString(R.string.chat_copy), new View.OnClickListener() {
                    @Override
                    public void onClick(View menuView) {
                        ClipboardManager itemboard = (ClipboardManager) menuView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        itemboard.setText(((TextView) v).getText());
                        ToastUtils.getInstance().showToast(menuView.getContext(), menuView.getContext().getString(R.string.copy_success));
                    }
                }).addMenu(v.getContext().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View menuView) {

                    }
                });
                popMenuView.show(v.getContext());
                return true;
            }
        });

        // The text block is hidden when the content is empty, so no blank gap is left.
        viewHolder.align_text_view_layout.setVisibility(StringUtil.isEmpty(dynamic.getContent()) ? View.GONE : View.VISIBLE);
        viewHolder.tv_like_count.setText(dynamic.getLike_count() + "人赞过");
        viewHolder.tv_like_count.setVisibility(dynamic.getLike_count() > 0 ? View.VISIBLE : View.GONE);
        // A positive like_at means the current user has liked the post and picks the highlighted
        // icon.
        viewHolder.iv_fav.setImageResource(dynamic.getLike_at() > 0 ? R.drawable.dynamic_fabulous_hover : R.drawable.dynamic_fabulous_normal);
        viewHolder.dynamic_time.setText(dynamic.getCreated_at_text());
        viewHolder.fav_list.setVisibility(dynamic.getLike_count() > 0 ? View.VISIBLE : View.GONE);
        // Photo visibility is set here but is overridden to GONE below when a video exists, so a
        // video takes precedence over photos.
        viewHolder.photo_list.setVisibility(dynamic.getPhoto_list().size() > 0 ? View.VISIBLE : View.GONE);
        //视频处理
        viewHolder.rl_video.setVisibility(dynamic.getVideo_list().size() > 0 ? View.VISIBLE : View.GONE);
        // Only the first entry of the video list is shown.
        if (dynamic.getVideo_list().size() > 0) {
            final Dynamic.Video video = dynamic.getVideo_list().get(0);
            final String videoUrl = video.getUrl();
            final String cover = video.getCover();
            // The length is read as milliseconds and must be a decimal integer string, or
            // Integer.valueOf throws. For example, "65000" becomes 65 seconds for getTimeStr2, and
            // 0 or less shows "00:00".
            int videoLength = Integer.valueOf(video.getLength());
            viewHolder.tv_video_length.setText(videoLength > 0
                    ? OtherUtils.getTimeStr2(videoLength / 1000) : "00:00");
            // The cover size is not known until Fresco loads it, so the video frame is resized in
            // the loader callback.
            updateVideoPicLayoutParams(viewHolder, OtherUtils.getFileUrl(cover));
            viewHolder.rl_video.setOnClickListener(view -> playVideo((Activity) context, viewHolder.iv_video_cover, cover, videoUrl));

            viewHolder.photo_list.setVisibility(View.GONE);
        }

        //图片处理
        int photoCount = dynamic.getPhoto_list().size();
        if (photoCount == 1) {
            // The single-photo branch sets only the height and keeps the layout's own width. Every
            // other count stretches the list to full width.
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) viewHolder.photo_list.getLayoutParams();
            layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewHolder.photo_list.setLayoutParams(layoutParam);
        } else {
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) viewHolder.photo_list.getLayoutParams();
            layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewHolder.photo_list.setLayoutParams(layoutParam);
        }
        if (photoCount == 1) {
            viewHolder.photo_list.setLayoutManager(new GridLayoutManager(context, 1));
        } else if (photoCount == 4 || photoCount == 2) {
            viewHolder.photo_list.setLayoutManager(new GridLayoutManager(context, 2));
        } else {
            viewHolder.photo_list.setLayoutManager(new GridLayoutManager(context, 3));
        }
        // A new photo adapter is built on each bind, so the recycled list never shows an earlier
        // post's photos.
        if (dynamic.getPhoto_list().size() > 0) {
            viewHolder.photo_list.setAdapter(new DynamicListPhotoAdapter(context, viewHolder.photo_list));
            ((DynamicListPhotoAdapter) viewHolder.photo_list.getAdapter()).setData(dynamic.getPhoto_list());
        }
        // The like list is filled only when there are likes; with none it was hidden just above.
        if (dynamic.getLikes().size() > 0) {
            viewHolder.fav_list.setLikeList(mGlide, dynamic.getLikes());
        }
        viewHolder.iv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment();
            }
        });

        // Sends a like toggle request, showing a loading popup until it answers.
        viewHolder.iv_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopLoading.getInstance().setText("请稍候").show(context);
                String url = ApiUtils.getApiDynamicLike("&id=" + dynamic.getId());
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(context);
                            // The response is applied only when showErrorCode returns false. The
                            // server's like_at, likes and like_count replace the local values, and
                            // a full refresh rebinds the header icon, count and avatar list.
                            if (!MySingleton.showErrorCode(context, response)) {
                                Dynamic data = JSON.parseObject(response.toString(), Dynamic.class);
                                dynamic.setLike_at(data.getLike_at());
                                dynamic.setLikes(data.getLikes());
                                dynamic.setLike_count(data.getLike_count());
                                DynamicListCommentAdapter.this.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the loading popup is hidden and a retry toast is shown, and
                        // the local like state stays as it was.
                        PopLoading.getInstance().hide(context);
                        ToastUtils.getInstance().showToast(context, "操作失败，请重试");
                    }
                });
                // 5000ms timeout and no retry, since a resent toggle would flip the like again.
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
                MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
            }
        });
        // The sheet offers one item: report (type 1) for someone else's post, or delete (type 2)
        // for the current user's own post, matched by uid.
        viewHolder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BSheetDialog.Builder builder = BSheetDialog.Builder(context);
                if (user.getUid() != PreferenceManager.getInstance().getUserId()) {
                    builder.addItem(1, "举报");
                } else {
                    builder.addItem(2, "删除动态");
                }
                builder.setOnItemClickListener(itemType -> {
                    if (itemType == 1) {
                        PopReportView.getInstance().setType("dynamic").setType_id(dynamic.getId() + "").setTo_uid(user.getUid() + "").show(context);
                    } else if (itemType == 2) {
                        // Deleting a post calls the delete API, then closes the detail screen on
                        // success.
                        PopLoading.getInstance().setText("处理中").show(context);
                        String url = ApiUtils.getApiDynamicDelete("&id=" + dynamic.getId());
                        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    PopLoading.getInstance().hide(context);
                                    // Success needs a "status" of "ok". Otherwise any "err_msg" is
                                    // shown as a toast.
                                    if (response.has("status") && response.getString("status").equals("ok")) {
                                        ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.delete_success));
                                        // A result is set only when the screen was opened with a
                                        // "pos" extra, so the caller can drop that row. The screen
                                        // is finished either way. These casts require the host
                                        // activity to be DynamicDetailActivity.
                                        if (((DynamicDetailActivity) context).getIntent().hasExtra("pos")) {
                                            Intent intent = new Intent();
                                            intent.putExtra("id", dynamic.getId());
                                            intent.putExtra("pos", ((DynamicDetailActivity) context).getIntent().getIntExtra("pos", 0));
                                            ((DynamicDetailActivity) context).setResult(RESULT_CODE_DEL, intent);
                                        }
                                        ((DynamicDetailActivity) context).finish();
                                    } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                                        ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network error only hides the loading popup and shows no
                                // message.
                                PopLoading.getInstance().hide(context);
                            }
                        });

                        // Up to 3 retries of 5000ms each; a backoff multiplier of 1.0 keeps every
                        // retry's timeout at 5000ms.
                        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
                    }
                });
                BSheetDialog bSheetDialog = builder.build();
                bSheetDialog.show();
            }
        });
    }

    /**
     * Binds comment row `position`, which shows data index position - 1, since row 0 is the
     * header.
     */
    private void setCommentView(ViewHolder viewHolder, int position) {
        viewHolder.dynamic_layout.setVisibility(View.GONE);
        viewHolder.comment_item_layout.setVisibility(View.VISIBLE);
        Comment comment = data.get(position - 1);
        final User createdByUser = comment.getCreated_by_user();
        viewHolder.dynamic_comment_item_view.bindData(comment);


        // Tapping a comment written by the current user offers delete. Tapping anyone else's opens
        // a reply dialog whose to_uid is that author.
        viewHolder.dynamic_comment_item_view.setContentClickListener(v -> {
            if (createdByUser.getUid() == PreferenceManager.getInstance().getUserId()) {
                BSheetDialog.Builder(fragment.getContext())
                        .addItem(1, "删除")
                        .setOnItemClickListener(itemType -> {
                            if (itemType == 1) {
                                DeleteDynamicCommentUtil.deleteComment(fragment.getContext(),
                                        dynamic.getId(), comment.getId(), () -> {
                                            // remove(Object) drops the first element equal to the
                                            // comment captured at bind time. The post's comment
                                            // count is lowered by one, and a full refresh rebinds
                                            // the header and renumbers the rows.
                                            data.remove(comment);
                                            dynamic.setComment_count(dynamic.getComment_count() - 1);
                                            notifyDataSetChanged();
                                        });
                            }
                        }).build().show();
            } else {
                showInputDialog(String.valueOf(dynamic.getId()), "回复" + createdByUser.getNickname() + "：", String.valueOf(createdByUser.getUid()));
            }
        });
        // A long press offers delete only when the current user wrote the post, so the post owner
        // can remove any comment. True is returned in every case, so the long press is always
        // consumed.
        viewHolder.dynamic_comment_item_view.setOnLongClickListener(v -> {
            if (dynamic.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
                BSheetDialog.Builder(fragment.getContext())
                        .addItem(1, "删除")
                        .setOnItemClickListener(itemType -> {
                            if (itemType == 1) {
                                DeleteDynamicCommentUtil.deleteComment(fragment.getContext(),
                                        dynamic.getId(), comment.getId(), () -> {
                                            data.remove(comment);
                                            dynamic.setComment_count(dynamic.getComment_count() - 1);
                                            notifyDataSetChanged();
                                        });
                            }
                        }).build().show();
            }
            return true;
        });
    }

    /**
     * Opens a top-level comment dialog with no to_uid. It is public so the host screen can start a
     * comment as well.
     */
    public void comment() {
        showInputDialog(String.valueOf(dynamic.getId()), "说点什么吧", null);
    }

    /**
     * Only an empty text is ignored; text made only of spaces is still sent, since it is not
     * trimmed.
     */
    private void showInputDialog(String dynamicId, String hint, String toUid) {
        CustomInputTextDialog customInputTextDialog = new CustomInputTextDialog(context);
        customInputTextDialog.setHint(hint);
        customInputTextDialog.setOnSendListener((dialog, sendText) -> {
            if (!sendText.toString().isEmpty()) {
                sendComment(dynamicId, sendText.toString(), toUid);
            }
        });
        customInputTextDialog.show();
    }

    private void sendComment(final String dynamicId, String content, String toUid) {
        // Each value is URI-encoded into the query. For example, id "15" and content "hi there"
        // give "&created_in=dynamic&created_in_id=15&content=hi%20there".
        String url = "&created_in=dynamic&created_in_id=" + Uri.encode(dynamicId) + "&content=" + Uri.encode(content);
        // to_uid is added only for replies; null or empty leaves it out, so the comment targets
        // the post.
        if (toUid != null && !toUid.isEmpty()) {
            url += "&to_uid=" + Uri.encode(toUid);
        }
        url = ApiUtils.getApiCommentCreate(url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The new comment goes in at data index 0, which is adapter row 1, right below
                    // the header. The post's comment count is then raised by one and only row 0 is
                    // rebound.
                    if (!MySingleton.showErrorCode(context, response)) {
                        ToastUtils.getInstance().showToast(context, "发送成功");
                        Comment data = JSON.parseObject(response.toString(), Comment.class);
                        if (DynamicListCommentAdapter.this.data != null) {
                            DynamicListCommentAdapter.this.data.add(0, data);
                            DynamicListCommentAdapter.this.notifyItemInserted(1);

                            Dynamic dynamic = getDynamic();
                            dynamic.setComment_count(dynamic.getComment_count() + 1);
                            DynamicListCommentAdapter.this.notifyItemChanged(0);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.getInstance().showToast(context, "发送失败，请重试");
            }
        });
        // A 5000ms timeout and no retry, so a slow request never creates the comment twice.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }


    /**
     * Opens the video player with a shared-element transition from the cover.
     */
    private void playVideo(Activity activity, final ImageView coverImageView, String cover, String url) {
        // Transition names exist only from API 21. The same name "cover" is passed to
        // makeSceneTransitionAnimation so the player can match the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            coverImageView.setTransitionName("cover");
        }
        Video video = new Video();
        video.setCover_filename(cover);
        video.setFilename(url);
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, coverImageView, "cover")
                .toBundle();
        Intent intent = new Intent(activity, VideoPlayerActivity.class)
                .putExtra("video", video)
                .putExtra("from", 2)
                .putExtra("showLikeLayout", false);
        activity.startActivity(intent, bundle);
    }

    /**
     * Enters the user's voice room only when no video chat is running and the current user is not
     * already in a live or voice room. Each blocked case shows a long toast and returns.
     */
    private void toRoom(Context context, String cover, String enterCover, String uid) {
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(context,
                    "您当前已经在一个视频速配中, 请结束了再操作吧！", Toast.LENGTH_LONG).show();
            return;
        }
        if (RoomController.getInstance().isLiving()) {
            ToastUtils.getInstance().showToast(context,
                    "您当前在直播/语聊中, 结束了再去跑骚吧！", Toast.LENGTH_LONG).show();
            return;
        }
        // Covers are set only when non-empty, so the controller keeps its previous values
        // otherwise.
        if (!TextUtils.isEmpty(cover))
            RoomController.getInstance().setRoom_cover(cover);
        if (!TextUtils.isEmpty(enterCover))
            RoomController.getInstance().setRoom_enter_cover(enterCover);
        RoomController.getInstance().startVoiceRoom(context, uid);
    }

    private void videoChatCall(Context context, String uid) {
        // A SpeedDatingState of 0 starts the video call at once. Any other value ends the current
        // speed dating first and starts the call in its callback.
        if (MyApplication.SpeedDatingState == 0) {
            AVChatController.getInstance().startVideoChat(context, uid, CreateInType.HOME_PAGE.getValue(), null);
        } else {
            SpeedDatingConstants.endDating(context, () -> AVChatController.getInstance().startVideoChat(context, uid, CreateInType.HOME_PAGE.getValue(), null));
        }
    }

    /**
     * 更新视频布局
     */
    private void updateVideoPicLayoutParams(final ViewHolder viewHolder, final String url) {
        // Resizes the frame on both the intermediate and the final image, so a progressive image
        // already shows the right size before it finishes.
        BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                updateViewSize(viewHolder, imageInfo);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                updateViewSize(viewHolder, imageInfo);
            }
        };

        // Passing the old controller lets Fresco reuse it when the view is rebound in a recycled
        // row.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setAutoPlayAnimations(true)
                .setOldController(viewHolder.iv_video_cover.getController())
                .setControllerListener(listener)
                .build();
        viewHolder.iv_video_cover.setController(controller);
    }

    /**
     * The cover is shown 220dp tall with its width taken from the image's aspect ratio, capped at
     * mSingleImageMaxWidth. For a 1280x720 image at density 3, the height is 660px and the width
     * is 1173px. That is over 984, so the width becomes 984 and the height becomes 984 / 1.777,
     * about 553.
     */
    private void updateViewSize(ViewHolder viewHolder, ImageInfo imageInfo) {
        // Fresco may pass a null ImageInfo, and then the frame keeps its current size.
        if (imageInfo != null) {
            int imageWidth = imageInfo.getWidth();
            int imageHeight = imageInfo.getHeight();

            int height = OtherUtils.dpToPx(220);
            int width = (int) ((imageWidth / (double) imageHeight) * height);  //根据长宽比计算图片实际显示宽度

            if (width > mSingleImageMaxWidth) {
                width = mSingleImageMaxWidth;
                height = (int) (width / (imageWidth / (double) imageHeight));
            }
            viewHolder.rl_video.getLayoutParams().width = width;
            viewHolder.rl_video.getLayoutParams().height = height;
            // The drawee's aspect ratio is set to the image's own ratio, so the cover fills the
            // resized frame without distortion.
            viewHolder.iv_video_cover.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }

    /**
     * Makes the view visible and then plays the heart animation on it.
     */
    private void showDaShanAnimation(View v) {
        v.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.dashan_heart_animate);
        v.startAnimation(animation);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Caches the views of both sections, the post header and the comment item, because every row
     * inflates the same layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private DynamicCommentItemView dynamic_comment_item_view;
        private LinearLayout dynamic_layout, align_text_view_layout;
        private LinearLayout comment_item_layout;
        private AvatarView dynamic_avatar;
        private TextView tv_like_count;
        private TextView dynamic_nickname;
        private TextView dynamic_content;
        private TextView dynamic_time;
        private ImageView iv_fav;
        private ImageView iv_msg;
        private ImageView iv_more;
        private RecyclerView photo_list;
        private DynamicFavListLayout fav_list;
        private GenderAndAgeView genderAndAgeView;
        private ImageView iv_dynamic_vip_level;
        private ImageView statusView;
        private SimpleDraweeView iv_video_cover;
        private TextView tv_video_length;
        private RelativeLayout rl_video;
        private TextView tvVideoAuth;

        public ViewHolder(View itemView) {
            super(itemView);
            dynamic_comment_item_view = itemView.findViewById(R.id.dynamic_comment_item_view);
            genderAndAgeView = itemView.findViewById(R.id.gender_age_view);
            dynamic_layout = itemView.findViewById(R.id.dynamic_layout);
            comment_item_layout = itemView.findViewById(R.id.comment_item_layout);
            align_text_view_layout = itemView.findViewById(R.id.align_text_view_layout);
            dynamic_avatar = itemView.findViewById(R.id.dynamic_avatar);
            statusView = itemView.findViewById(R.id.status);
            iv_dynamic_vip_level = itemView.findViewById(R.id.iv_dynamic_vip_level);
            dynamic_nickname = itemView.findViewById(R.id.dynamic_nickname);
            iv_fav = itemView.findViewById(R.id.iv_fav);
            iv_msg = itemView.findViewById(R.id.iv_msg);
            dynamic_content = itemView.findViewById(R.id.dynamic_content);
            dynamic_time = itemView.findViewById(R.id.dynamic_time);
            iv_more = itemView.findViewById(R.id.iv_more);
            photo_list = itemView.findViewById(R.id.photo_list);
            fav_list = itemView.findViewById(R.id.fav_list);
            rl_video = itemView.findViewById(R.id.rl_video);
            iv_video_cover = itemView.findViewById(R.id.iv_video_cover);
            tv_video_length = itemView.findViewById(R.id.tv_video_length);
            tvVideoAuth = itemView.findViewById(R.id.tv_auth_video_tip);
            tv_like_count = itemView.findViewById(R.id.tv_like_count);
        }
    }

}
