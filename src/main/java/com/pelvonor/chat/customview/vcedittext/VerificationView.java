/*
 * Numeric code entry drawn as a row of COUNT (6) boxes. The EditText holds the real input, but its
 * text is transparent and its background removed, so onDraw paints the boxes and a dot for each
 * entered digit. A text watcher tells the listener after every change whether the code is
 * complete, then redraws. The caret is pinned to the end, so digits are only added or removed at
 * the end.
 */
package com.pelvonor.chat.customview.vcedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input of a 4-digit code shown as 4 boxes. The listener hears whether all boxes are filled.
 */
public class VerificationView extends AppCompatEditText {

    /**
     * Sets both the number of boxes and the maximum input length; the listener's flag and onDraw
     * both depend on it.
     */
    private static final int COUNT = 6;

    public interface VerifyInputChangeListener {
        /**
         * isNotEmpty is true only when all COUNT boxes are filled, not as soon as any digit is
         * entered.
         */
        void onVerifyInputChange(boolean isNotEmpty);
    }

    private VerifyInputChangeListener mListener;
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public VerificationView(Context context) {
        this(context, null);
    }

    public VerificationView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The LengthFilter stops input at COUNT characters, and it also truncates pasted text.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        setCursorVisible(false);
        // Transparent text and a hidden cursor blank out the EditText's own drawing, so only
        // onDraw's boxes and dots are seen.
        setTextColor(Color.TRANSPARENT);
        setBackground(null);
        // Disabling long click removes the long-press selection menu.
        setLongClickable(false);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(density);
        mBoxPaint.setColor(0xffcccccc);
        mTextPaint.setColor(0xff333333);
        mTextPaint.setTextSize(22 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Redraws on every change so the dot count and the highlighted box follow the
                // text.
                if (mListener != null) mListener.onVerifyInputChange(s.length() == COUNT);
                invalidate();
            }
        });
    }

    public void setVerifyInputChangeListener(VerifyInputChangeListener listener) {
        mListener = listener;
    }

    public String getContent() {
        // Returns "" when there is no text, so callers and onDraw need no null checks.
        return getText() == null ? "" : getText().toString();
    }

    public void clear() {
        setText("");
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The caret always stays at the end.
        if (getText() != null && (selStart != getText().length() || selEnd != getText().length())) {
            // Setting the selection calls this method again with the end position, and that call
            // then reaches super.
            setSelection(getText().length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String content = getContent();
        // With width 600 the gap is 600/30 = 20 and each box slot is (600 - 5·20)/6 ≈ 83.3.
        float gap = getWidth() / (COUNT * 5f);
        float box = (getWidth() - gap * (COUNT - 1)) / COUNT;
        // Boxes are square and fit the height minus the stroke so the outline isn't clipped. With
        // height 60 and a 3px stroke, size = min(83.3, 57) = 57, and each square is centred in its
        // slot.
        float size = Math.min(box, getHeight() - mBoxPaint.getStrokeWidth());
        float top = (getHeight() - size) / 2f;
        for (int i = 0; i < COUNT; i++) {
            float left = i * (box + gap) + (box - size) / 2f;
            mRect.set(left, top, left + size, top + size);
            // While focused, the next box to fill (index equal to the text length) is pink. No box
            // is highlighted once the code is full, since no index equals COUNT.
            mBoxPaint.setColor(i == content.length() && isFocused() ? 0xffff4d81 : 0xffcccccc);
            canvas.drawRoundRect(mRect, size / 8f, size / 8f, mBoxPaint);
            if (i < content.length()) {
                // The dot is centred vertically by shifting the box centre by half of
                // descent+ascent.
                canvas.drawText("●", mRect.centerX(), mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
            }
        }
    }
}
