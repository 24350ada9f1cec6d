/*
 * Shows a voice message as a tap-to-play bubble with a duration label and an animated speaker
 * icon. Each bind inflates a new bubble, picking the right or left layout by comparing the sender
 * with the stored current user id. On tap, playVoice takes the file name from the remote path and
 * plays a cached copy if one exists. Otherwise it downloads the file into the cache, then plays
 * it. playLocalVoice starts the icon's frame animation and resets it when the player reports that
 * playback stopped.
 */
package com.pelvonor.chat.modules.happchat.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessageUserInfo;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.utils.FileUtil;
import com.tencent.qcloud.timchat.utils.MediaUtil;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class VoiceViewHolder extends GroupChatBaseViewHolder {

    private TextView tvVoiceDuration;
    private ImageView ivVoice;
    public VoiceViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public View setupContentView(GroupChatMessage groupChatMessage, int position) {
        GroupChatMessageUserInfo user = groupChatMessage.getData().getUser();
        // Side choice made here, separately from bindData's own comparison of the same ids.
        boolean isSeflVisiable = PreferenceManager.getInstance().getUserId() == user.getId();
        LinearLayout view;
        if (isSeflVisiable) {
            view  = (LinearLayout) LayoutInflater.from(itemView.getContext()).inflate(R.layout.groupchat_item_voice, null);
        } else {
            view  = (LinearLayout) LayoutInflater.from(itemView.getContext()).inflate(R.layout.groupchat_item_voice_left, null);
        }
        // The lambda reads the ivVoice field when the tap happens, not when it is registered, so
        // it uses the value set below. The cast assumes the icon's drawable is an
        // AnimationDrawable.
        view.setOnClickListener(v -> {
            AnimationDrawable frameAnimation = (AnimationDrawable) ivVoice.getDrawable();
            playVoice(frameAnimation, groupChatMessage.getData().getVoice_path());
        });
        tvVoiceDuration = (TextView) view.findViewById(R.id.tv_duration);
        ivVoice = (ImageView) view.findViewById(R.id.iv_voice);
        ivVoice.setImageResource(isSeflVisiable ? R.drawable.right_voice : R.drawable.left_voice);
        // The duration value is shown as it is, followed by a seconds mark, for example 5 becomes
        // "5″".
        tvVoiceDuration.setText(groupChatMessage.getData().getVoice_duration() + "″");
        return view;
    }

    /**
     * A null path shows a toast and plays nothing. An empty path, or a path with fewer than four
     * "/"-separated parts, is ignored without any message.
     */
    private void playVoice(final AnimationDrawable frameAnimation, final String path) {
        if (path == null) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "该版本不支持旧版数据");
            return;
        }
        if (path.equals("")) {
            return;
        }
        String[] paths = path.split("/");
        if (paths.length < 4) {
            return;
        }
        String name = paths[paths.length - 1];
        final String filePath = FileUtil.getCacheFilePath(name);
        File file = new File(filePath);
        // A file already in the cache is played without any network request. Name clashes between
        // different paths resolve to the same cached file.
        if (file.exists()) {
            playLocalVoice(frameAnimation, filePath);
        } else {
            String urlAfterHostName = OtherUtils.getUrlAfterHostName(path);
            String fullImgFileNameUrl = OtherUtils.getFullImgFileNameUrl(urlAfterHostName);
            // The download is saved under the cache directory with the same name, so filePath
            // points to it when onResponse runs. A failed download shows the no-network toast.
            OkHttpUtils.get().url(fullImgFileNameUrl).build().execute(new FileCallBack(FileUtil.getCache(), name) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.getInstance().showToast(MyApplication.applicationContext, MyApplication.applicationContext.getString(R.string.no_network_tips));
                }

                @Override
                public void onResponse(File response, int id) {
                    playLocalVoice(frameAnimation, filePath);
                }
            });
        }
    }

    /**
     * Any exception from the player is printed and swallowed, so a failed playback leaves the icon
     * still.
     */
    private void playLocalVoice(final AnimationDrawable frameAnimation, String filePath) {
        try {
            MediaUtil.getInstance().play(filePath);
            frameAnimation.start();
            // The listener is set after play() has started. On stop it returns the animation to
            // frame 0, its resting image.
            MediaUtil.getInstance().setEventListener(new MediaUtil.EventListener() {
                @Override
                public void onStop() {
                    frameAnimation.stop();
                    frameAnimation.selectDrawable(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initContentView() {
    }
}
