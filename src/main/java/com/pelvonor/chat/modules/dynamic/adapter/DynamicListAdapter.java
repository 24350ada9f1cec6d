/*
 * Binds a feed of Dynamic posts into RecyclerView rows, each showing text, either a photo grid or
 * one video cover, a like strip and up to six comment slots. Items arrive through addAll, and
 * onBindViewHolder rebuilds every part of a row from its Dynamic on each bind. Row actions (like,
 * comment, reply, delete, report) send Volley requests through MySingleton, then change the
 * Dynamic objects held in mDatas in place and notify the adapter so the row redraws. Taps on the
 * text, the row or the all-comments link open DynamicDetailActivity through the owning fragment
 * with request code 1000, so results go back to that fragment. Video covers load with Fresco, and
 * the cover box is resized to the image's ratio once its size is known.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelvonor.chat.GlideApp;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.PopReportView;
import com.pelvonor.chat.customview.dialog.CustomInputTextDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Comment;
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.dynamic.DynamicCommentItemView;
import com.pelvonor.chat.modules.dynamic.DynamicDetailActivity;
import com.pelvonor.chat.modules.dynamic.DynamicListFragment;
import com.pelvonor.chat.modules.dynamic.view.DynamicFavListLayout;
import com.pelvonor.chat.modules.me.VideoPlayerActivity;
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

public class DynamicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Supplies the Context for inflation, dialogs and toasts, hosts startActivityForResult, and
     * scopes the Glide manager. Its getContext() is also read inside network callbacks, so those
     * callbacks depend on the fragment still being attached when a reply arrives.
     */
    private Fragment fragment;

    /**
     * Backing list that rows index directly. Handlers change its Dynamic objects in place (likes,
     * comment lists, counts), so those changes survive later rebinds without refetching.
     */
    private List<Dynamic> mDatas = new ArrayList<>();

    private int photoListWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Side of a full square photo grid: screen width minus 32 dp, computed once when the adapter
     * is created. For example, a 1080 px screen at 3x density gives 1080 - 96 = 984 px.
     */
    private int photoListHeight = (OtherUtils.getScreenWidth(MyApplication.applicationContext) - OtherUtils.dpToPx(32));
    /**
     * Upper bound on the video cover width in updateViewSize; it equals the square grid side, so a
     * wide cover never gets wider than a full photo grid.
     */
    private int mSingleImageMaxWidth = photoListHeight;
    private int singlePhotoListHeight;
    /**
     * Glide manager bound to the fragment's lifecycle; it is passed to the like strip to load the
     * likers' images.
     */
    private RequestManager mGlide;

    public DynamicListAdapter(Fragment fragment) {
        this.fragment = fragment;
        this.singlePhotoListHeight = (int) (mSingleImageMaxWidth / 1.5f);
        mGlide = GlideApp.with(fragment);
    }

    /**
     * Appends only items that contains() does not already find, using Dynamic's equals. Items
     * repeated inside the same batch are also dropped, because each add is visible to the next
     * contains check. One inserted range is announced from the old size; for example, 10 items
     * plus a batch of 5 where 2 are already present gives 13 items and notifyItemRangeInserted(10,
     * 3).
     */
    public void addAll(List<Dynamic> datas) {
        int oldItemSize = mDatas.size();
        for (Dynamic item : datas) {
            if (!mDatas.contains(item)) {
                mDatas.add(item);
            }
        }
        int newItemSize = mDatas.size();
        // Nothing is announced when the batch added no new item, so the view does not relayout for
        // an all-duplicate page.
        if (oldItemSize != newItemSize) {
            notifyItemRangeInserted(oldItemSize, Math.abs(newItemSize - oldItemSize));
        }
    }

    /**
     * Empties the list and asks for a full redraw, because every row is gone at once.
     */
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * The item at position is removed only when position is below the list size; a removal of one
     * item from that index is then announced to the view.
     */
    public void removeData(int position) {
        if (mDatas != null && mDatas.size() > position) {
            mDatas.remove(position);
        }
        notifyItemRangeRemoved(position, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is not used.
        return new ViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_dynamic_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The holder keeps the position it was last bound to; the iv_more handler set up in the
        // holder's constructor reads it through getItem(pos) to find the post it acts on.
        viewHolder.setPos(position);

        final Dynamic item = getItem(position);

        viewHolder.tv_content.setText(item.getContent());
        // The position is read from the holder at tap time, not taken from the bind, so the intent
        // carries the row's current place. NO_POSITION (for example, while the row is being
        // removed) is skipped.
        viewHolder.tv_content.setOnClickListener(v -> {
            int currentPos = viewHolder.getAdapterPosition();
            if (currentPos == RecyclerView.NO_POSITION) {
                return;
            }
            Intent intent = new Intent(fragment.getContext(), DynamicDetailActivity.class);
            intent.putExtra("id", getItem(currentPos).getId());
            intent.putExtra("type", "comment");
            intent.putExtra("pos", currentPos);
            fragment.startActivityForResult(intent, 1000);
        });
        // A long press shows a copy/cancel menu; copy puts the TextView's current text on the
        // clipboard. Returning true consumes the press, so the click handler above does not also
        // open the detail screen.
        viewHolder.tv_content.setOnLongClickListener(v -> {
            final PopMenuView popMenuView = PopMenuView.getInstance()
                    .setBgColor(R.color.main_bg_color)
                    .setLineColor(R.color.windowBackgroundDark)
                    .setTextColor(R.color.white);
            popMenuView.addMenu(v.getContext().getString(R.string.chat_copy), menuV -> {
                final ClipboardManager clipboardManager = (ClipboardManager) (menuV.getContext().getSystemService(Context.CLIPBOARD_SERVICE));
                clipboardManager.setText(((TextView) v).getText());
                ToastUtils.getInstance().showToast(menuV.getContext(), menuV.getContext().getString(R.string.copy_success));
            }).addMenu(v.getContext().getString(R.string.cancel), menuV -> {
            });
            popMenuView.show(v.getContext());
            return true;
        });

        // The whole text block is hidden when the post has no text, so no empty space is left
        // above the media.
        viewHolder.align_text_view_layout.setVisibility(StringUtil.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
        viewHolder.tv_time.setText(item.getCreated_at_text());

        // The photo grid shows only when the post has no video and at least one photo, so a video
        // takes priority over photos on the same post.
        viewHolder.photo_list.setVisibility(item.getVideo_list().size() == 0 && item.getPhoto_list().size() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.rl_video.setVisibility(item.getVideo_list().size() > 0 ? View.VISIBLE : View.GONE);
        if (item.getVideo_list().size() > 0) {
            Dynamic.Video video = item.getVideo_list().get(0);
            final String videoUrl = video.getUrl();
            final String videoPicUrl = video.getCover();
            // The length string is parsed as milliseconds and shown in whole seconds; for example,
            // "65000" passes 65 to getTimeStr2. Zero or negative shows 00:00, and a non-numeric
            // string makes Integer.valueOf throw.
            int length = Integer.valueOf(video.getLength());
            viewHolder.tv_video_length.setText(length > 0 ? OtherUtils.getTimeStr2(length / 1000) : "00:00");

            // The cover URL is stored as the view's tag, so rebinding a recycled row with the same
            // cover skips building a new Fresco controller and recomputing the size. Only a
            // different URL reloads the image.
            if (!videoPicUrl.equals(viewHolder.iv_video_cover.getTag())) {
                updateVideoPicLayoutParams(viewHolder, OtherUtils.getFileUrl(videoPicUrl));
                viewHolder.iv_video_cover.setTag(videoPicUrl);
            }
            // The cover view is passed along so playVideo can use it as the shared element of the
            // transition into the player.
            viewHolder.rl_video.setOnClickListener(v -> playVideo(fragment.getActivity(), ((ViewHolder) holder).iv_video_cover, videoPicUrl, videoUrl));
            viewHolder.photo_list.setVisibility(View.GONE);
        }

        // Grid height follows the photo count, with S as the grid side. Two photos make one row of
        // two: S/2. Three make one row of three: S/3. Five or six make two rows of three: 2*(S/3).
        // With S = 984, these are 492, 328 and 656. Four and seven or more fall through to the
        // full square S.
        if (item.getPhoto_list().size() == 2) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.photo_list.getLayoutParams();
            lp.width = photoListWidth;
            lp.height = (photoListHeight / 2);
            viewHolder.photo_list.setLayoutParams(lp);
        } else if (item.getPhoto_list().size() == 3) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.photo_list.getLayoutParams();
            lp.width = photoListWidth;
            lp.height = (photoListHeight / 3);
            viewHolder.photo_list.setLayoutParams(lp);
        } else if (item.getPhoto_list().size() == 5 || item.getPhoto_list().size() == 6) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.photo_list.getLayoutParams();
            lp.width = photoListWidth;
            lp.height = ((photoListHeight / 3) * 2);
            viewHolder.photo_list.setLayoutParams(lp);
        } else if (item.getPhoto_list().size() == 1) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.photo_list.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.photo_list.getLayoutParams();
            lp.width = photoListWidth;
            lp.height = photoListHeight;
            viewHolder.photo_list.setLayoutParams(lp);
        }

        // The column count matches the heights above: 1 column for one photo, 2 for two or four, 3
        // otherwise. Four photos therefore fill a full-height square as two rows of S/2.
        if (item.getPhoto_list().size() == 1) {
            viewHolder.photo_list.setLayoutManager(new GridLayoutManager(fragment.getContext(), 1));
        } else if (item.getPhoto_list().size() == 2 || item.getPhoto_list().size() == 4) {
            viewHolder.photo_list.setLayoutManager(new GridLayoutManager(fragment.getContext(), 2));
        } else {
            viewHolder.photo_list.setLayoutManager(new GridLayoutManager(fragment.getContext(), 3));
        }
        // A new photo adapter is created on each bind with photos. With zero photos the grid keeps
        // whatever adapter it had, but it is hidden by the visibility rule above.
        if (item.getPhoto_list().size() > 0) {
            DynamicListPhotoAdapter dynamicListPhotoAdapter = new DynamicListPhotoAdapter(fragment.getContext(), viewHolder.photo_list);
            viewHolder.photo_list.setAdapter(dynamicListPhotoAdapter);
            dynamicListPhotoAdapter.setData(item.getPhoto_list());
        }
        // The like-and-comment area shows when either count is positive.
        if (item.getLike_count() <= 0 && item.getComment_count() <= 0) {
            viewHolder.morecontent.setVisibility(View.GONE);
        } else {
            viewHolder.morecontent.setVisibility(View.VISIBLE);
        }
        // This bottom spacer is the opposite case: it shows only when both counts are exactly
        // zero.
        if (item.getLike_count() == 0 && item.getComment_count() == 0) {
            viewHolder.view_no_fav_comment_bootom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.view_no_fav_comment_bootom.setVisibility(View.GONE);
        }
        viewHolder.tv_like_count.setText(item.getLike_count() + "人赞过");
        viewHolder.tv_like_count.setVisibility(item.getLike_count() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.fav_list.setVisibility(item.getLike_count() > 0 ? View.VISIBLE : View.GONE);
        // A positive like_at is taken to mean the current user has liked the post, and the icon is
        // drawn in its active state.
        viewHolder.iv_fav.setImageResource(item.getLike_at() > 0 ? R.drawable.dynamic_fabulous_hover : R.drawable.dynamic_fabulous_normal);

        // Slot k shows when comment_count is at least k. A count of 4 shows slots 1 to 4 and hides
        // 5 and 6; any count above 6 shows all six.
        viewHolder.comment_content_layout_1.setVisibility(item.getComment_count() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.comment_content_layout_2.setVisibility(item.getComment_count() > 1 ? View.VISIBLE : View.GONE);
        viewHolder.comment_content_layout_3.setVisibility(item.getComment_count() > 2 ? View.VISIBLE : View.GONE);
        viewHolder.comment_content_layout_4.setVisibility(item.getComment_count() > 3 ? View.VISIBLE : View.GONE);
        viewHolder.comment_content_layout_5.setVisibility(item.getComment_count() > 4 ? View.VISIBLE : View.GONE);
        viewHolder.comment_content_layout_6.setVisibility(item.getComment_count() > 5 ? View.VISIBLE : View.GONE);
        // Liker images are only set when the likes list has entries; with a zero like count the
        // strip is hidden anyway.
        if (item.getLikes().size() > 0) {
            viewHolder.fav_list.setLikeList(mGlide, item.getLikes());
        }
        // Comments fill the slots in list order. i counts from 1, and the loop stops when it
        // reaches a seventh comment, so at most six slots are bound.
        if (item.getComment_count() > 0) {
            int i = 0;
            for (final Comment comment : item.getComment_list()) {
                i++;
                if (i > 6) {
                    break;
                }
                switch (i) {
                    case 1:
                        setupComment(position, viewHolder.comment_content_layout_1, item, comment);
                        break;
                    case 2:
                        setupComment(position, viewHolder.comment_content_layout_2, item, comment);
                        break;
                    case 3:
                        setupComment(position, viewHolder.comment_content_layout_3, item, comment);
                        break;
                    case 4:
                        setupComment(position, viewHolder.comment_content_layout_4, item, comment);
                        break;
                    case 5:
                        setupComment(position, viewHolder.comment_content_layout_5, item, comment);
                        break;
                    case 6:
                        setupComment(position, viewHolder.comment_content_layout_6, item, comment);
                        break;
                }
            }
        }
        // Closing views: when there are more than six comments, the notice spacer and the
        // all-comments link replace the plain bottom spacer. With no comments, only the no-comment
        // spacer shows.
        viewHolder.commentLayout.setVisibility(item.getComment_count() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.view_no_comment_bootom.setVisibility(item.getComment_count() == 0 ? View.VISIBLE : View.GONE);
        viewHolder.view_comment_notice_bootom.setVisibility(item.getComment_count() > 6 ? View.VISIBLE : View.GONE);
        viewHolder.view_comment_bootom.setVisibility(item.getComment_count() > 6 ? View.GONE : View.VISIBLE);
        viewHolder.comment_notice.setVisibility(item.getComment_count() > 6 ? View.VISIBLE : View.GONE);
        viewHolder.comment_notice.setText("全部" + item.getComment_count() + "条评论 >");
        // The bound position is stored on the link and read back as the "pos" extra when it is
        // tapped.
        viewHolder.comment_notice.setTag(position);
        viewHolder.comment_notice.setOnClickListener(v -> {
            Intent intent = new Intent(fragment.getContext(), DynamicDetailActivity.class);
            intent.putExtra("id", item.getId());
            intent.putExtra("type", "comment");
            intent.putExtra("pos", (int) v.getTag());
            fragment.startActivityForResult(intent, 1000);
        });

        // Toggling the like is done on the server. The response carries the new like_at, likes and
        // like_count, which are copied onto the item before the row rebinds. Volley waits 5000 ms
        // and does not retry, since a resent toggle would flip the like again.
        viewHolder.iv_fav.setOnClickListener(v -> {
            // The loading popup is shown before the request and hidden in both the success and the
            // error callback, so it does not stay on screen after either outcome.
            PopLoading.getInstance().setText("请稍候").show(fragment.getContext());
            String url = ApiUtils.getApiDynamicLike("&id=" + item.getId());
            final JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
                try {
                    PopLoading.getInstance().hide(fragment.getContext());
                    // The item is updated only when showErrorCode reports no error; in that case
                    // the reply is parsed as a Dynamic, and only its like fields are taken from
                    // it.
                    boolean containError = MySingleton.showErrorCode(fragment.getContext(), response);
                    if (!containError) {
                        Dynamic dynamic = JSON.parseObject(response.toString(), Dynamic.class);
                        item.setLike_at(dynamic.getLike_at());
                        item.setLikes(dynamic.getLikes());
                        item.setLike_count(dynamic.getLike_count());
                        // The row is redrawn at the position captured when this row was bound.
                        notifyItemChanged(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                PopLoading.getInstance().hide(fragment.getContext());
                ToastUtils.getInstance().showToast(fragment.getContext(), "操作失败，请重试");
            });
            request.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().addToRequestQueue(request);
        });

        // A top-level comment passes no target uid, so sendComment adds no to_uid.
        viewHolder.iv_msg.setOnClickListener(v -> showInputDialog(position, String.valueOf(item.getId()), "发表评论", null));

        // A tap anywhere else on the row opens the same detail screen as the all-comments link,
        // with the position stored on the view at bind time.
        viewHolder.item_layout.setTag(position);
        viewHolder.item_layout.setOnClickListener(v -> {
            Intent intent = new Intent(fragment.getContext(), DynamicDetailActivity.class);
            intent.putExtra("id", item.getId());
            intent.putExtra("type", "comment");
            intent.putExtra("pos", (int) v.getTag());
            fragment.startActivityForResult(intent, 1000);
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Returns null when the list is null; an index outside the list throws from List.get.
     */
    public Dynamic getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    /**
     * Binds one comment into a slot and wires its two gestures. A tap by the comment's own author
     * offers deletion; any other user gets a reply dialog addressed to the commenter, with that
     * user's uid as the reply target.
     */
    private void setupComment(final int position, DynamicCommentItemView commentView, final Dynamic dynamic, final Comment comment) {
        final String dynamiceId = "" + dynamic.getId();
        commentView.bindData(comment);

        commentView.setContentClickListener(v -> {
            if (comment.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
                BSheetDialog.Builder(fragment.getContext())
                        .addItem(1, "删除")
                        .setOnItemClickListener(index -> {
                            if (index == 1) {
                                // After the server confirms the deletion, the comment object is
                                // removed and the count lowered by one. A full redraw follows
                                // because the later comments shift up into earlier slots.
                                DeleteDynamicCommentUtil.deleteComment(fragment.getContext(), dynamiceId, comment.getId(), () -> {
                                    dynamic.getComment_list().remove(comment);
                                    dynamic.setComment_count(dynamic.getComment_count() - 1);
                                    notifyDataSetChanged();
                                });
                            }
                        }).build().show();
            } else {
                showInputDialog(position, dynamiceId, "回复" + comment.getCreated_by_user().getNickname() + "：", String.valueOf(comment.getCreated_by_user().getUid()));
            }
        });

        // A long press lets the post's owner delete any comment on their post, whoever wrote it.
        // Other users get no menu, but the press is still consumed.
        commentView.setOnLongClickListener(v -> {
            if (dynamic.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
                BSheetDialog.Builder(fragment.getContext())
                        .addItem(1, "删除")
                        .setOnItemClickListener(index -> {
                            if (index == 1) {
                                DeleteDynamicCommentUtil.deleteComment(fragment.getContext(), dynamiceId, comment.getId(), () -> {
                                    dynamic.getComment_list().remove(comment);
                                    dynamic.setComment_count(dynamic.getComment_count() - 1);
                                    notifyDataSetChanged();
                                });
                            }
                        }).build().show();
            }
            return true;
        });
    }


    private void setCommentContent(int position, TextView content, final Dynamic dynamic, Comment item) {
        final String dynamiceId = "" + dynamic.getId();
        SpannableString spString;
        if (item.getTo_user() != null) {
            spString = MoonUtil.makeSpannableStringTags(fragment.getContext(), item.getCreated_by_user().getNickname() + " \n回复" + item.getTo_user().getNickname() + ": " + item.getContent(), 0.4f, 0, true);
            spString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xff333333);
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            }, 0, item.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(fragment.getContext().getResources().getColor(R.color.color_blue_comment_nickname));
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            }, (item.getCreated_by_user().getNickname() + " \n回复").length(), (item.getCreated_by_user().getNickname() + " \n回复" + item.getTo_user().getNickname()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spString = MoonUtil.makeSpannableStringTags(fragment.getContext(), item.getCreated_by_user().getNickname() + "\n" + item.getContent(), 0.4f, 0, true);
            spString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xff353535);
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            }, 0, item.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        content.setText(spString);
        content.setOnClickListener(v -> {
            if (item.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
                BSheetDialog.Builder(fragment.getContext())
                        .addItem(1, "删除")
                        .setOnItemClickListener(index -> {
                            if (index == 1) {
                                DeleteDynamicCommentUtil.deleteComment(fragment.getContext(), dynamiceId, item.getId(), () -> {
                                    dynamic.getComment_list().remove(item);
                                    dynamic.setComment_count(dynamic.getComment_count() - 1);
                                    notifyDataSetChanged();
                                });
                            }
                        }).build().show();
            } else {
                showInputDialog(position, dynamiceId, "回复" + item.getCreated_by_user().getNickname() + "：", String.valueOf(item.getCreated_by_user().getUid()));
            }
        });
        content.setOnLongClickListener(v -> {
            if (dynamic.getCreated_by_user().getUid() == PreferenceManager.getInstance().getUserId()) {
                BSheetDialog.Builder(fragment.getContext())
                        .addItem(1, "删除")
                        .setOnItemClickListener(index -> {
                            if (index == 1) {
                                DeleteDynamicCommentUtil.deleteComment(fragment.getContext(), dynamiceId, item.getId(), () -> {
                                    dynamic.getComment_list().remove(item);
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
     * Looks up each row view once when the row is created. The more-button handler is wired here
     * rather than at bind time, so it reads pos when tapped to find the current post.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout align_text_view_layout;
        private TextView tv_content;
        private RecyclerView photo_list;
        private RelativeLayout rl_video;
        private SimpleDraweeView iv_video_cover;
        private TextView tv_video_length;
        private TextView tv_time;

        private LinearLayout morecontent;
        private DynamicFavListLayout fav_list;
        private DynamicCommentItemView comment_content_layout_1;
        private DynamicCommentItemView comment_content_layout_2;
        private DynamicCommentItemView comment_content_layout_3;
        private DynamicCommentItemView comment_content_layout_4;
        private DynamicCommentItemView comment_content_layout_5;
        private DynamicCommentItemView comment_content_layout_6;
        private View view_no_fav_comment_bootom;
        private TextView tv_like_count;
        private TextView comment_notice;
        private ImageView iv_fav;
        private View iv_msg;
        private View commentLayout;
        private View view_no_comment_bootom;
        private View view_comment_bootom;
        private View view_comment_notice_bootom;
        private RelativeLayout item_layout;

        /**
         * Position of the last bind, written by onBindViewHolder through setPos.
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
            tv_content = itemView.findViewById(R.id.tv_content);
            align_text_view_layout = itemView.findViewById(R.id.align_text_view_layout);
            tv_time = itemView.findViewById(R.id.tv_time);
            morecontent = itemView.findViewById(R.id.morecontent);
            tv_like_count = itemView.findViewById(R.id.tv_like_count);
            iv_fav = itemView.findViewById(R.id.iv_fav);
            iv_msg = itemView.findViewById(R.id.iv_msg);
            commentLayout = itemView.findViewById(R.id.commentLayout);
            comment_notice = itemView.findViewById(R.id.comment_notice);
            item_layout = itemView.findViewById(R.id.item_layout);
            comment_content_layout_1 = itemView.findViewById(R.id.comment_content_layout_1);
            comment_content_layout_2 = itemView.findViewById(R.id.comment_content_layout_2);
            comment_content_layout_3 = itemView.findViewById(R.id.comment_content_layout_3);
            comment_content_layout_4 = itemView.findViewById(R.id.comment_content_layout_4);
            comment_content_layout_5 = itemView.findViewById(R.id.comment_content_layout_5);
            comment_content_layout_6 = itemView.findViewById(R.id.comment_content_layout_6);

            // Only needed to attach its listener, so it is not kept as a field.
            ImageView iv_more = itemView.findViewById(R.id.iv_more);
            rl_video = itemView.findViewById(R.id.rl_video);
            iv_video_cover = itemView.findViewById(R.id.iv_video_cover);
            tv_video_length = itemView.findViewById(R.id.tv_video_length);
            photo_list = itemView.findViewById(R.id.photo_list);
            fav_list = itemView.findViewById(R.id.fav_list);
            iv_more.setOnClickListener(view -> {
                BSheetDialog.Builder builder = BSheetDialog.Builder(fragment.getContext());
                // The post's owner is offered deletion of the post; anyone else is offered a
                // report.
                if (PreferenceManager.getInstance().getUserId() == getItem(pos).getCreated_by_user().getUid()) {
                    builder.addItem(1, "删除动态");
                    builder.setOnItemClickListener(index -> {
                        // The post is captured before the request is sent, so remove(target) later
                        // removes that exact object even if the list has shifted while waiting for
                        // the reply.
                        final Dynamic target = getItem(pos);
                        PopLoading.getInstance().setText("正在删除").show(fragment.getContext());
                        final String url = ApiUtils.getApiDynamicDelete("&id=" + target.getId());
                        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
                            try {
                                PopLoading.getInstance().hide(fragment.getContext());
                                // Success is a "status" field equal to "ok". Otherwise an
                                // "err_msg" field, when present, is shown as a toast; a reply with
                                // neither field shows nothing.
                                if (response.has("status") && response.getString("status").equals("ok")) {
                                    mDatas.remove(target);
                                    notifyDataSetChanged();
                                    // When the last post in a DynamicListFragment is deleted, that
                                    // fragment is asked to fetch data again so the list does not
                                    // stay empty.
                                    if (fragment instanceof DynamicListFragment && mDatas.isEmpty()) {
                                        ((DynamicListFragment) fragment).getDataFromServer();
                                    }
                                    ToastUtils.getInstance().showToast(fragment.getContext(), fragment.getResources().getString(R.string.delete_success));
                                } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                                    ToastUtils.getInstance().showToast(fragment.getContext(), response.getString("err_msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }, error -> PopLoading.getInstance().hide(fragment.getContext()));
                        // Post deletion waits 5000 ms per attempt and allows up to 3 retries.
                        request.setRetryPolicy(new DefaultRetryPolicy(
                                5000,
                                3,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        MySingleton.getInstance().addToRequestQueue(request);
                    });
                } else {
                    builder.addItem(1, "举报");
                    // The report popup is told the target is a dynamic, with the post's id and its
                    // author's uid.
                    builder.setOnItemClickListener(index -> PopReportView.getInstance()
                            .setType("dynamic")
                            .setType_id(String.valueOf(getItem(pos).getId()))
                            .setTo_uid(String.valueOf(getItem(pos).getCreated_by_user().getUid()))
                            .show(fragment.getContext()));
                }
                builder.build().show();
            });
        }
    }

    /**
     * Opens a text dialog whose hint is the prompt, such as the reply-to text. Empty input is
     * ignored; anything else is sent with commentUid, which is null for a top-level comment.
     */
    private void showInputDialog(final int position, final String dynamiceId, String commentFlagText, final String commentUid) {
        CustomInputTextDialog customInputTextDialog = new CustomInputTextDialog(fragment.getContext());
        customInputTextDialog.setHint(commentFlagText);
        customInputTextDialog.setOnSendListener((dialog, content) -> {
            String inputText = content.toString();
            if (!inputText.isEmpty()) {
                sendComment(position, dynamiceId, inputText, commentUid);
            }
        });
        customInputTextDialog.show();
    }

    /**
     * Creates a comment on this dynamic; to_uid is added only for a reply. On success the new
     * comment goes to index 0 so it lands in the first slot, and the count rises by one. The row
     * is found again by dynamiceId when the reply arrives.
     */
    private void sendComment(final int position, final String dynamiceId, String content, String commentUid) {
        // the comment text is user input, so it is encoded before going into the query
        String query = "&created_in=dynamic&created_in_id=" + dynamiceId + "&content=" + Uri.encode(content);
        if (commentUid != null && !commentUid.isEmpty()) {
            query += "&to_uid=" + commentUid;
        }
        String url = ApiUtils.getApiCommentCreate(query);

        // A reply without an error is parsed as the new Comment object.
        final JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                boolean containError = MySingleton.showErrorCode(fragment.getContext(), response);
                if (!containError) {
                    ToastUtils.getInstance().showToast(fragment.getContext(), "发送成功");
                    Comment item = JSON.parseObject(response.toString(), Comment.class);
                    // When the post is no longer in the list, the lookup returns -1 and nothing is
                    // updated, though the success toast has already been shown.
                    int index = indexOfDynamic(dynamiceId);
                    if (index >= 0) {
                        getItem(index).setComment_count(getItem(index).getComment_count() + 1);
                        getItem(index).getComment_list().add(0, item);
                        notifyItemChanged(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> ToastUtils.getInstance().showToast(fragment.getContext(), "发送失败，请重试"));
        // A 5000 ms timeout with no retry, so a slow reply is reported as a failure instead of the
        // comment being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Linear search that compares each post's id, converted to text, with the given id. It returns
     * the first match, or -1 when none matches.
     */
    private int indexOfDynamic(String dynamiceId) {
        for (int i = 0; i < mDatas.size(); i++) {
            if (String.valueOf(mDatas.get(i).getId()).equals(dynamiceId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the video player with the cover as a shared element. The transition name "cover" is
     * only set on Lollipop and later, because View.setTransitionName exists from that API level
     * on. The same name is given to the scene transition, and the Video built here carries both
     * URLs to the player.
     */
    private void playVideo(Activity context, ImageView videoPic,
                           String videoPicUrl, String videoUrl) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            videoPic.setTransitionName("cover");
        }
        Video video = new Video();
        video.setCover_filename(videoPicUrl);
        video.setFilename(videoUrl);
//        把图片作为跳板
        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(context, videoPic, "cover");
        Bundle options = activityOptions.toBundle();

        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("video", video);
        // The player receives from = 2 and showLikeLayout = false along with the video.
        intent.putExtra("from", 2);
        intent.putExtra("showLikeLayout", false);

        context.startActivity(intent, options);
    }

    /**
     * Builds a Fresco controller for the cover. setOldController lets Fresco reuse the view's
     * previous controller, and the listener resizes the cover box on each intermediate image and
     * on the final one.
     */
    private void updateVideoPicLayoutParams(final ViewHolder holder, String url) {
        BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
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
        final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setAutoPlayAnimations(true)
                .setOldController(holder.iv_video_cover.getController())
                .setControllerListener(controllerListener).build();
        holder.iv_video_cover.setController(controller);
    }

    /**
     * The cover box starts at a fixed height of 220 dp, with its width set by the image ratio.
     * When that width would exceed mSingleImageMaxWidth, the width is clamped and the height
     * recomputed from the same ratio. At 3x density, a 1920x1080 cover gives 660 * 1.78 = 1173 px,
     * which is clamped to 984 px wide and 553 px high. A 720x1280 cover stays 660 px high and 371
     * px wide.
     */
    private void updateViewSize(ViewHolder holder, ImageInfo imageInfo) {
        if (imageInfo != null) {
            int ivWidth = imageInfo.getWidth();
            int ivHeight = imageInfo.getHeight();
            int viewHeight = OtherUtils.dpToPx(220);
            int viewWidth = (int) ((viewHeight) * ((double) ivWidth / ivHeight));
            if (viewWidth > mSingleImageMaxWidth) {
                viewWidth = mSingleImageMaxWidth;
                viewHeight = (int) (viewWidth / ((double) ivWidth / ivHeight));
            }
            holder.rl_video.getLayoutParams().width = viewWidth;
            holder.rl_video.getLayoutParams().height = viewHeight;
            // The drawee gets the image's own ratio, so the picture fills the resized box without
            // distortion.
            holder.iv_video_cover.setAspectRatio((float) imageInfo.getWidth() / (float) imageInfo.getHeight());
        }
    }
}
