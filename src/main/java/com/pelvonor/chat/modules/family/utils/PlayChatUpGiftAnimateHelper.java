/*
 * Plays a queue of gift animations one at a time on one view and target, building a fresh
 * ChatUpAnimateUtil for each gift.
 */
package com.pelvonor.chat.modules.family.utils;

import android.os.Handler;
import android.view.View;

import java.util.List;

/**
 * 播放管理类
 * 每个动画结束后延迟300毫秒再播放下一个
 */
public class PlayChatUpGiftAnimateHelper {

    private View giftView;
    private int targetX;
    private int targetY;
    private int targetWidth;
    private int targetHeight;
    private List<String> gifts;
    private int position;

    public PlayChatUpGiftAnimateHelper(View giftView, int targetX, int targetY, int targetWidth, int targetHeight, int position) {
        this.giftView = giftView;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetHeight = targetHeight;
        this.targetWidth = targetWidth;
        this.position = position;
    }

    /**
     * Keeps a reference to the caller's list and consumes it, so the list must allow removal and
     * is empty once playback finishes; null or empty input plays nothing.
     */
    public void play(List<String> gifts) {
        this.gifts = gifts;
        if (null == gifts || gifts.size() == 0) {
            return;
        }
        play();
    }

    private void play() {
        if (gifts.size() == 0) {
            return;
        }
        //移除并返回开头的元素
        String uri = gifts.remove(0);
        new ChatUpAnimateUtil(giftView, targetX, targetY, targetWidth, targetHeight, position).showAnimation(new ChatUpAnimateUtil.OnAnimateEndListener() {
            @Override
            public void onChatUpAnimateEnd(int position) {
                // 递归调用,播放下一个动画
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        play();
                    }
                }, 300);
            }
        });
    }
}
