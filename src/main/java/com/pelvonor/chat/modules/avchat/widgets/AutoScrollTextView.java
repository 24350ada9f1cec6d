/*
 * Draws a one-line marquee: a title in fontColor followed by white body text, sliding left two
 * pixels per frame and re-entering at the right edge once fully off-screen. The first draw with
 * both strings set starts a runnable that reposts itself on handler every speed milliseconds and
 * invalidates, so each draw advances x. pause and destroy remove that post, and resume posts it
 * again; the runnable object is kept, so later draws do not restart the loop.
 */
package com.pelvonor.chat.modules.avchat.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.pelvonor.chat.utils.OtherUtils;

public class AutoScrollTextView extends View {
    private String time;
    private String content;
    public Handler handler = new Handler();
    private Runnable myRunnable;
    private long speed = 5l;
    private String fontColor = "#ffff00";
    private int fontAlpha = 255;
    private float fontSize = OtherUtils.sp2px(10);
    private float x = 0;

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (time == null || content == null) {
            return;
        }
        // The runnable is created once; run() both schedules the next tick and invalidates, which
        // starts the continuous redraw loop.
        if (myRunnable == null) {
            myRunnable = new Runnable() {
                @Override
                public void run() {
                    handler.postDelayed(this, speed);
                    invalidate();
                }
            };
            myRunnable.run();
        }
        //画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.SANS_SERIF);//设置字体样式
        paint.setTextSize(fontSize);//设置字体大小
        paint.setAlpha(fontAlpha);//设置透明度
        paint.setColor(Color.parseColor(fontColor));

        //保存画布
        canvas.save();
        canvas.drawText(time, x, getHeight() / 2 + 10, paint);
        float textWidth = 0;
        textWidth += paint.measureText(time);//测量计算字体当前长度
        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawText(content, x + textWidth, getHeight() / 2 + 10, paint);//字体颜色

        textWidth += paint.measureText(content, 0, content.length());

        canvas.restore();//恢复画布
        //修改X轴坐标
        int textSpace = getWidth();
        // The reset happens only after the whole title plus body has passed the left edge; e.g.
        // with textWidth 120, the frame drawn at x = -122 is the last one before x jumps back to
        // getWidth().
        if (x < -textWidth) {
            x = textSpace;
        } else {
            x -= 2;
        }
    }

    public void resume() {
        if (myRunnable != null)
            handler.postDelayed(myRunnable, speed);
    }

    public void pause() {
        if (myRunnable != null)
            handler.removeCallbacks(myRunnable);
    }

    public void destroy() {
        if (myRunnable != null)
            handler.removeCallbacks(myRunnable);
    }

    public void setContent(String titleStr,String contentStr) {
        // The text starts just beyond the right edge, and the space appended to the title
        // separates it from the body.
        x = getWidth();
        time=titleStr+" ";
        content=contentStr;
        invalidate();
    }


    public void clearContent(){
        time=null;
        content=null;
    }


    private String text = "";

    public void setText(String text) {
        // Repeating the same text keeps the current scroll position instead of restarting it.
        if (this.text.equals(text)) {
            return;
        }

        this.text = text;

        clearContent();
        setContent("", text);
    }
}
