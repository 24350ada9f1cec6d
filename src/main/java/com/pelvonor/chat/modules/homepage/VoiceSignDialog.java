package com.pelvonor.chat.modules.homepage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.VoiceSign;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Open it with show(VoiceSign) rather than plain show() so the clip and button offsets are reset
 * first. Callers hear about a successful save, with the updated clip, and a server-side delete,
 * with null, through OnSuccessListener.
 */
public class VoiceSignDialog extends AppCompatDialog {
    /**
     * The res scheme with a resource id as the path lets Fresco load these animated drawables
     * through its own pipeline.
     */
    private static final Uri LOADING_ANIMATION_URI = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.loading_white_8s)).build();
    private static final Uri PLAY_ANIMATION_URI = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.playing_voice_sign_anim)).build();
    private VoiceSign voiceSign;
    private AnnulusProgressBar recordProgressBar;
    private SimpleDraweeView iconView;
    private TextView voiceSignDurationView;
    private TextView hintView;
    private View saveButton;
    /**
     * The hidden resting offset read from the layout in initView; translationX 0 is the shown
     * position. Playback code compares the live translation with this value to tell whether save
     * is currently visible.
     */
    private float saveButtonTx;
    private View deleteButton;
    private float deleteButtonTx;
    private View playOrRecordButton;
    private boolean recording;
    private boolean playing;
    /**
     * The cap in milliseconds, passed to both MediaRecorder.setMaxDuration and the ring animation,
     * so the ring closes when the recorder stops itself.
     */
    private int voiceSignMaxDuration = 60 * 1000;
    private MediaPlayer mediaPlayer;
    private MediaRecorder mediaRecorder;
    private Timer recordTimer;
    /**
     * Field initialisers run after the superclass constructor, so getContext() already works here;
     * the colour span is added in the constructor body.
     */
    private CharSequence clickPlayReviewingText = new SpannableString(getContext().getString(R.string.click_play_reviewing));
    private OnSuccessListener onSuccessListener;

    public interface OnSuccessListener {
        void onSuccess(VoiceSign voiceSign);
    }

    public VoiceSignDialog(Context context) {
        super(context, 0);
        ((SpannableString) clickPlayReviewingText).setSpan(new ForegroundColorSpan(0xFFFF4D81), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setWindowAttributes();
        // The layout must be set before initView, because findViewById needs the inflated views.
        setContentView(R.layout.dialog_voice_sign);
        initView();
    }

    public void show(VoiceSign voiceSign) {
        this.voiceSign = voiceSign;
        updateUI(false);
        saveButton.setTranslationX(saveButtonTx);
        // Cancels the delete-button slide that updateUI just started, so the button restarts from
        // its hidden offset and slides in 200 ms after the dialog appears.
        deleteButton.animate().cancel();
        deleteButton.setTranslationX(deleteButtonTx);
        if (this.voiceSign != null) {
            deleteButton.postDelayed(()->{
                deleteButton.animate().translationX(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
            },200);
        }
        super.show();
    }

    @Override
    public void dismiss() {
        // Ends any recording in progress, which can also reject a clip under 5 s, and releases the
        // player before the local file is removed.
        recordComplete();
        stopMediaPlayer();
        if (voiceSign != null) {
            if (voiceSign.path.startsWith("file://")) {
                try {
                    File file = new File(voiceSign.path.replaceAll("file://", ""));
                    file.delete();
                } catch (Exception e) {
                }
            }
        }
        // Cleared so the next show() starts from whatever clip the caller passes.
        voiceSign = null;
        super.dismiss();
    }

    private void initView() {
        voiceSignDurationView = findViewById(R.id.voiceSignDuration);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
        voiceSignDurationView.setTypeface(typeface);

        playOrRecordButton = findViewById(R.id.playOrRecordButton);
        // Gives a press-and-release scale effect; returning false lets the event carry on to the
        // click listener below.
        playOrRecordButton.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(1.08f).scaleY(1.08f).setDuration(1).setInterpolator(new DecelerateInterpolator()).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.postDelayed(() -> {
                        v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).setInterpolator(new AccelerateInterpolator()).start();
                    }, 100);
                    break;
            }
            return false;
        });
        playOrRecordButton.setOnClickListener(v -> {
            // voiceSign is set as soon as recording starts, so the recording check is what routes
            // the second tap to recordVoiceSign to stop it.
            if (voiceSign == null || recording) {
                recordVoiceSign();
            } else {
                playVoiceSign();
            }
        });

        iconView = findViewById(R.id.icon);
        hintView = findViewById(R.id.hint);
        saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(v -> {
            saveVoiceSign();
        });
        saveButtonTx = saveButton.getTranslationX();
        deleteButton = findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(v -> {
            deleteVoiceSign();
        });
        deleteButtonTx = deleteButton.getTranslationX();
        recordProgressBar = findViewById(R.id.recordProgress);
    }

    /**
     * animated only decides whether the save button slides in when a clip exists. With no clip,
     * both buttons slide back to their hidden offsets whatever its value.
     */
    private void updateUI(boolean animated) {
        if (voiceSign == null) {
            iconView.setController(null);
            iconView.setImageBitmap(null);
            voiceSignDurationView.setText(String.format("%1$ss", "0"));
            hintView.setText(R.string.click_record);

            deleteButton.animate().translationX(deleteButtonTx).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
            saveButton.animate().translationX(saveButtonTx).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();

            recordProgressBar.setVisibility(View.GONE);
        } else {
            // Integer division gives whole seconds: 4500 ms shows as "4s".
            voiceSignDurationView.setText(String.format("%1$ss", String.valueOf(voiceSign.duration / 1000)));
            // Status 1 is what a successful save sets, and it selects the coloured hint text.
            if (voiceSign.status == 1) {
                hintView.setText(clickPlayReviewingText);
            } else {
                hintView.setText(R.string.click_play);
            }
            // Clears the Fresco controller first so a loading or playing animation does not stay
            // over the static play icon.
            iconView.setController(null);
            iconView.setImageResource(R.drawable.icon_yyqm_play);

            deleteButton.animate().translationX(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();

            recordProgressBar.setVisibility(View.GONE);

            if (animated) {
                saveButton.animate().translationX(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
            }
        }
    }

    /**
     * Requires voiceSign to be non-null; the delete button is only slid in when a clip exists. A
     * local clip is removed without any request or listener call. A server clip goes through the
     * delete API, and on success it is cleared and the listener receives null.
     */
    private void deleteVoiceSign() {
        stopMediaPlayer();
        if (voiceSign.path.startsWith("file://")) {
            try {
                File file = new File(voiceSign.path.replaceAll("file://", ""));
                file.delete();
            } catch (Exception e) {
            }
            voiceSign = null;
            updateUI(false);
            return;
        }
        PopLoading.getInstance().setText(getContext().getString(R.string.pop_loading)).show(getContext());
        String url = ApiUtils.getApiUserDeleteVoiceSign();
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // The success branch runs only when showErrorCode returns false.
            if (MySingleton.showErrorCode(getContext(), response) == false) {
                voiceSign = null;
                updateUI(false);
                if (onSuccessListener != null) {
                    onSuccessListener.onSuccess(null);
                }
                ToastUtils.getInstance().showToast(getContext(), "删除成功");
            }
            // The loading popup is hidden on both the success and the error-code path.
            PopLoading.getInstance().hide(getContext());
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
            PopLoading.getInstance().hide(getContext());
        });
        // A 5000 ms first timeout, up to 3 retries and the default backoff multiplier of 1, so
        // each retry doubles the timeout: 5 s, 10 s, 20 s, 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * A two-step save: upload the local file, then report the returned file name and the duration
     * to the edit API. It relies on voiceSign holding a local path, which is the case once a
     * recording has finished.
     */
    private void saveVoiceSign() {
        PopLoading.getInstance().setText(getContext().getString(R.string.pop_loading)).show(getContext());
        UploadTaskManager.getInstance().addTask(new UploadFileTask2(voiceSign.path.replace("file://", ""), false), new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> uploadFiles) {
                // A null or empty list, a null first entry or a blank file name are all treated as
                // a failed upload.
                if (uploadFiles == null || uploadFiles.isEmpty() || uploadFiles.get(0) == null || (uploadFiles.get(0).getFile_name() == null || uploadFiles.get(0).getFile_name().isEmpty())) {
                    PopLoading.getInstance().hide(getContext());
                    ToastUtils.getInstance().showToast(getContext(), "上传文件失败");
                    return;
                }

                final String filename = uploadFiles.get(0).getFile_name();
                // For example, file name "a.aac" and duration 12000 give
                // "&path=a.aac&duration=12000".
                String params = "&path=" + filename + "&duration=" + voiceSign.duration;
                String url = ApiUtils.getApiUserEditVoiceSign(params);
                JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
                    if (MySingleton.showErrorCode(getContext(), response) == false) {
                        try {
                            // The local file is deleted only after the server confirms the save.
                            File file = new File(voiceSign.path.replaceAll("file://", ""));
                            file.delete();
                        } catch (Exception e) {
                        }
                        voiceSign.path = filename;
                        voiceSign.status = 1;
                        if (onSuccessListener != null) {
                            onSuccessListener.onSuccess(voiceSign);
                        }
                        ToastUtils.getInstance().showToast(getContext(), "保存成功");
                        dismiss();
                    }
                    PopLoading.getInstance().hide(getContext());
                }, error -> {
                    MySingleton.showVolleyError(getContext(), error);
                    PopLoading.getInstance().hide(getContext());
                });
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance().getRequestQueue().add(request);
            }

            @Override
            public void onFailure(int taskId, int errorType, int errorCode) {
                PopLoading.getInstance().hide(getContext());
                ToastUtils.getInstance().showToast(getContext(), "上传失败!");
            }
        });
    }

    /**
     * Three cases. If playing, it pauses and keeps the player so the next tap resumes. If there is
     * no player, it creates one and prepares it asynchronously, showing the loading animation
     * until it is ready. If a paused player exists, it resumes with the playback animation.
     */
    private void playVoiceSign() {
        if (playing) {
            playing = false;
            mediaPlayer.pause();
            // Passes true when save sits away from its hidden offset, meaning it is showing, so
            // updateUI keeps it shown; false leaves it hidden.
            updateUI(saveButton.getTranslationX() == saveButtonTx ? false : true);
            return;
        }
        playing = true;
        hintView.setText(R.string.playing);
        if (mediaPlayer == null) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(LOADING_ANIMATION_URI)
                    .setAutoPlayAnimations(true)
                    .setOldController(iconView.getController())
                    .build();
            iconView.setController(controller);

            mediaPlayer = new MediaPlayer();
            boolean error = false;
            try {
                // A local path is used as is; a server path gets the file domain prefixed. The
                // null argument means no extra headers.
                mediaPlayer.setDataSource(getContext(), Uri.parse(voiceSign.path.startsWith("file://") ? voiceSign.path : ApiUtils.getFileDomain() + voiceSign.path), null);
            } catch (Exception e) {
                error = true;
            }
            // A source that cannot be set releases the player and restores the idle UI at once.
            if (error) {
                stopMediaPlayer();
                updateUI(saveButton.getTranslationX() == saveButtonTx ? false : true);
                ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
                return;
            }
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                stopMediaPlayer();
                updateUI(saveButton.getTranslationX() == saveButtonTx ? false : true);
                ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
                // Returning true marks the error as handled, so MediaPlayer does not also invoke
                // the completion listener.
                return true;
            });
            mediaPlayer.setOnPreparedListener(mp -> {
                AbstractDraweeController controller1 = Fresco.newDraweeControllerBuilder()
                        .setUri(PLAY_ANIMATION_URI)
                        .setAutoPlayAnimations(true)
                        .setOldController(iconView.getController())
                        .build();
                iconView.setController(controller1);

                mediaPlayer.start();
            });
            // On completion the player is released, so the next tap creates a new one and plays
            // from the start.
            mediaPlayer.setOnCompletionListener(mp -> {
                stopMediaPlayer();
                updateUI(saveButton.getTranslationX() == saveButtonTx ? false : true);
            });
            try {
                // prepareAsync returns immediately; playback starts in the prepared listener
                // above.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                stopMediaPlayer();
                updateUI(saveButton.getTranslationX() == saveButtonTx ? false : true);
                ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
            }
            return;
        }
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(PLAY_ANIMATION_URI)
                .setAutoPlayAnimations(true)
                .setOldController(iconView.getController())
                .build();
        iconView.setController(controller);
        mediaPlayer.start();
    }

    /**
     * stop and release are wrapped separately because stop can throw in some player states, such
     * as before preparation, yet release must still run. Setting the field to null makes the next
     * play build a new player, and playing is reset even when there was no player.
     */
    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            }
            mediaPlayer = null;
        }
        playing = false;
    }

    private void recordVoiceSign() {
        // Blocks back and outside-tap dismissal while recording; recordComplete turns it back on,
        // including on the stop path just below.
        setCancelable(false);
        if (recording) {
            recordComplete();
            return;
        }
        recording = true;
        playOrRecordButton.setSelected(true);
        hintView.setText(R.string.recording);

        // The file name is the current time in milliseconds, written in the external storage root.
        File file = new File(Environment.getExternalStorageDirectory(), "voice_sign_" + System.currentTimeMillis() + ".aac");
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then encoder and the
        // other settings, then prepare; calling out of order throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioSamplingRate(48000);
        mediaRecorder.setAudioEncodingBitRate(320000);
        mediaRecorder.setMaxDuration(voiceSignMaxDuration);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        // Fires when the 60 s cap stops the recorder on its own. recordComplete then releases it,
        // swallowing any exception from stop.
        mediaRecorder.setOnInfoListener((mr, what, extra) -> {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                recordComplete();
            }
        });
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            // recordComplete clears recording, so the block below is skipped and voiceSign stays
            // null. Starting only happens from the click handler when voiceSign is null.
            recordComplete();
            ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.record_failed));
        }
        if (recording) {
            voiceSign = new VoiceSign();
            voiceSign.path = "file://" + file.getAbsolutePath();
            // The ring sweeps over the same 60 s as the recorder cap.
            recordProgressBar.startProgressAnimation(voiceSignMaxDuration);
            recordProgressBar.setVisibility(View.VISIBLE);
            startTimer();
        }
    }

    /**
     * The first tick comes after 1 s and then every 1 s, so duration counts whole elapsed seconds.
     * Stopping at 4.7 s gives 4 ticks, or 4000 ms.
     */
    private void startTimer() {
        stopTimer();
        recordTimer = new Timer();
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer thread; the count and the text update are posted to the UI thread.
                voiceSignDurationView.post(() -> {
                    // Re-checked because recording may stop or dismiss may clear voiceSign before
                    // the posted update runs.
                    if (recording && voiceSign != null) {
                        voiceSign.duration += 1000;
                        voiceSignDurationView.setText(String.format("%1$ss", String.valueOf(voiceSign.duration / 1000)));
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * cancel drops scheduled ticks, but a tick already posted to the UI thread still runs, which
     * is why that runnable re-checks its state.
     */
    private void stopTimer() {
        if (recordTimer != null) {
            try {
                recordTimer.cancel();
            } catch (Exception e) {
            }
            recordTimer = null;
        }
    }

    /**
     * Called from a second tap, the max-duration callback, a failed start and dismiss. When no
     * recorder exists it skips straight to resetting the timer, flags and UI.
     */
    private void recordComplete() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
            }
            try {
                mediaRecorder.release();
            } catch (Exception e) {
            }
            mediaRecorder = null;
        }
        stopTimer();
        recording = false;
        playOrRecordButton.setSelected(false);
        recordProgressBar.setVisibility(View.GONE);
        recordProgressBar.stopProgressAnimation();
        // Clips under 5000 ms, meaning fewer than five timer ticks, are rejected with a toast and
        // deleted. A just-recorded clip has a local path, so only the file is removed.
        if (voiceSign != null && voiceSign.duration < 5000) {
            ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.record_failed));
            deleteVoiceSign();
        }
        // true slides the save button in for a freshly recorded clip; with no clip, both buttons
        // go back into hiding.
        updateUI(true);
        setCancelable(true);
    }

    /**
     * A transparent background, zero decor padding, full width, content height and bottom gravity
     * together give the bottom-sheet look.
     */
    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BSheetDialog);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public VoiceSignDialog setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
        return this;
    }

    /**
     * Draws a gradient arc clockwise from the top whose sweep a ValueAnimator moves from 0 to 360
     * degrees.
     */
    public static class AnnulusProgressBar extends View {
        private ValueAnimator animator;
        private Paint paint;
        private RectF rectF;
        private float sweepAngle;

        public AnnulusProgressBar(Context context) {
            this(context, null);
        }

        public AnnulusProgressBar(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public AnnulusProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ScreenUtil.dip2px(3));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Fits a centred square to the shorter side. For w=200 and h=100 the square is (50, 0,
            // 150, 100).
            if (w > h) {
                rectF = new RectF((w - h) / 2f, 0, h + (w - h) / 2f, h);
            } else {
                rectF = new RectF(0, (h - w) / 2f, w, w + (h - w) / 2f);
            }
            // Insets by half the stroke width, because a stroke is centred on its path and would
            // otherwise be clipped at the view edges.
            rectF.set(rectF.left + paint.getStrokeWidth() / 2f, rectF.top + paint.getStrokeWidth() / 2f, rectF.right - paint.getStrokeWidth() / 2f, rectF.bottom - paint.getStrokeWidth() / 2f);
            // The gradient runs along the view's diagonal from its top-left to its bottom-right
            // corner.
            LinearGradient lg = new LinearGradient(0, 0, w, h, 0xFFA677FF, 0xFFFF83AD, Shader.TileMode.CLAMP);
            paint.setShader(lg);
            invalidate();
        }

        public void startProgressAnimation(int duration) {
            stopProgressAnimation();
            // The sweep grows linearly over duration ms; at 30 s of a 60 s run it is 180 degrees.
            animator = ValueAnimator.ofFloat(0, 360);
            animator.setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                sweepAngle = (float) animation.getAnimatedValue();
                invalidate();
                // The final update frame carries exactly 360, which releases the finished
                // animator. sweepAngle is not reset, but the view is hidden on completion and the
                // next run restarts from 0.
                if (sweepAngle == 360) {
                    stopProgressAnimation();
                }
            });
            animator.start();
        }

        public void stopProgressAnimation() {
            if (animator != null) {
                animator.cancel();
                // Nulling the field lets repeated stop calls do nothing.
                animator = null;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // In Android's clockwise angles 270 is twelve o'clock; useCenter false draws only the
            // ring, with no wedge to the centre.
            canvas.drawArc(rectF, 270, sweepAngle, false, paint);
        }
    }
}
