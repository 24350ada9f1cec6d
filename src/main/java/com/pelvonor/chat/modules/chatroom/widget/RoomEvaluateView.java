/*
 * A compact view that shows either a numeric grade score or an icon for a rating result.
 * setGradeScore and setResult each show their own element and hide the other's.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavovia.huadeng.R;

public class RoomEvaluateView extends ConstraintLayout {

    private TextView gradeScoreView;
    private ImageView evaluate_bg;
    private ImageView evaluate_result;
    /**
     * Last value passed to setResult while the result icon exists; it stays 0 until then.
     */
    public int result = 0;

    public RoomEvaluateView(Context context) {
        super(context);
        init();
    }

    public RoomEvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoomEvaluateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_room_evaluate_view, this, true);
        evaluate_bg = (ImageView) findViewById(R.id.evaluate_bg);
        gradeScoreView = (TextView) findViewById(R.id.grade_score);
        evaluate_result = (ImageView) findViewById(R.id.evaluate_result);
    }

    public void setGradeScore(String score) {
        // A null or empty score leaves the current display unchanged.
        if (!TextUtils.isEmpty(score)) {
            if (evaluate_bg != null) {
                evaluate_bg.setVisibility(View.VISIBLE);
            }
            if (gradeScoreView != null) {
                gradeScoreView.setText(score);
                gradeScoreView.setVisibility(View.VISIBLE);
            }
            if (evaluate_result != null) {
                evaluate_result.setVisibility(View.GONE);
            }
        }
    }

    public void setResult(int result) {
        if (evaluate_bg != null) {
            evaluate_bg.setVisibility(View.GONE);
        }
        if (gradeScoreView != null) {
            gradeScoreView.setVisibility(View.GONE);
        }
        if (evaluate_result != null) {
            this.result = result;
            // The default icon covers values outside 1, 3 and 5, so a result of 0 shows the same
            // icon as 3.
            int resource = R.drawable.soso;
            switch (this.result) {
                case 1:
                    resource = R.drawable.hate;
                    break;
                case 3:
                    resource = R.drawable.soso;
                    break;
                case 5:
                    resource = R.drawable.like;
                    break;
            }
            evaluate_result.setImageResource(resource);
            evaluate_result.setVisibility(View.VISIBLE);
        }
    }

}
