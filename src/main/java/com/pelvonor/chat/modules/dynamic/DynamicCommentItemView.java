/*
 * Compound row view that shows one comment on a dynamic. It inflates its own layout in the
 * constructor, finds its children in onFinishInflate, and then bindData fills the avatar, name,
 * time and content from a Comment. Tapping the avatar, or the highlighted nickname in a reply,
 * opens HomepageActivity for that user's uid. Click and long-click listeners supplied from outside
 * are attached to both the content text and the whole row.
 */
package com.pelvonor.chat.modules.dynamic;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.model.Comment;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class DynamicCommentItemView extends ConstraintLayout {

    private SimpleDraweeView mSdvAvatar;
    private TextView mTvName;
    private TextView mTvTime;
    private TextView mTvContent;

    private Comment mComment;

    public void bindData(final Comment comment) {
        mComment = comment;
        final User user = comment.getCreated_by_user();

        // The avatar and name always come from the comment's author, even for replies.
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        mTvName.setText(user.getNickname());
        mSdvAvatar.setOnClickListener((v) -> {
            Intent intent = new Intent(getContext(), HomepageActivity.class);
            intent.putExtra("uid", user.getUid());
            getContext().startActivity(intent);
        });
        mTvTime.setText(comment.getCreated_at_text());
        // A reply is rendered as a prefix, then the target's nickname, then the content. The
        // prefix is two characters plus a space, so the nickname starts at index 3; a nickname
        // "Amy" spans 3 to 6.
        if (comment.getTo_user() != null) {
            String commentText = "回复 " + comment.getTo_user().getNickname() + ": " + comment.getContent();

            SpannableString sp = MoonUtil.makeSpannableStringTags(getContext(), commentText, 0.4f, 0, true);
            sp.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_blue_comment_nickname)), 3, 3 + comment.getTo_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //设置点击
            sp.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getContext().getResources().getColor(R.color.color_blue_comment_nickname));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // Opens the replied-to user's homepage rather than the author's.
                    Intent intent = new Intent(getContext(), HomepageActivity.class);
                    intent.putExtra("uid", comment.getTo_user().getUid());
                    getContext().startActivity(intent);
                }


            }, 3, 3 + comment.getTo_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mTvContent.setText(sp);
        } else {
            SpannableString sp = MoonUtil.makeSpannableStringTags(getContext(), comment.getContent(), 0.4f, 0, true);
            mTvContent.setText(sp);
        }
    }

    /**
     * Set on the content TextView as well as on the row, because that TextView handles its own
     * touches for its link spans; this way taps on the text reach the same listener.
     */
    public void setContentClickListener(OnClickListener l) {
        mTvContent.setOnClickListener(l);
        setOnClickListener(l);
    }

    public void setContentLongClickListener(OnLongClickListener l) {
        mTvContent.setOnLongClickListener(l);
        setOnLongClickListener(l);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are looked up here rather than in the constructor, so bindData must not be
        // called before inflation finishes.
        mSdvAvatar = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        mTvName = (TextView) findViewById(R.id.tv_nickname);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvContent = (TextView) findViewById(R.id.tv_content);

        // LinkMovementMethod is what lets the ClickableSpan on a reply's nickname receive taps.
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initView(Context context) {
        inflate(context, R.layout.dynamic_comment_item_view, this);
    }

    public DynamicCommentItemView(Context context) {
        this(context, null);
    }

    public DynamicCommentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicCommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
