/*
 * Shows a bottom-sheet play list dialog that keeps its own copy of the play list, the current
 * song, the play status, the loop type and the volume, and reports each user change to one
 * EventListener as an Event. Callers open it only through the five-argument show, which loads the
 * state with events turned off and then calls the dialog's real show. Clicks go through one
 * listener for the bar buttons and another for the list rows. Each on...Changed method refreshes
 * the views for one part of the state and sends an event only when its flag is true. Adding songs
 * opens a SelectMusicDialog, and its results are merged into the list and sorted by title.
 */
package com.pelvonor.chat.modules.chatroom.music;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayListDialog extends AppCompatDialog {
    private Context context;
    private View bottomBar;
    private SelectMusicDialog selectMusicDialog;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private TextView loopTypeButton;
    private ImageView playButton;
    private TextView currentPlayingMusicNameView;
    private SeekBar volumeView;
    private View volumeLayout;
    private TextView noDataHintView;

    /**
     * The play list the adapter reads from. It is changed only in place so that the adapter always
     * reads the current list.
     */
    private List<LocalMusicScanner.Music> playList = new ArrayList<>();
    /**
     * This field and the next two are set by show and by clicks. Rows and bar icons are drawn from
     * them, so each change is followed by the matching on...Changed method or by
     * setCurrentPlayingMusic.
     */
    private LocalMusicPlayerController.PlayStatus playStatus;
    private LocalMusicPlayerController.LoopType loopType;
    private LocalMusicScanner.Music currentPlayingMusic;

    private EventListener eventListener;

    public PlayListDialog(Context context) {
        super(context, 0);
        this.context = context;

        // The window is set up before setContentView so that the content is laid into a full-width
        // window at the bottom of the screen.
        setWindowAttributes();
        setContentView(R.layout.dialog_play_list);

        initView();
    }

    private void initView() {
        bottomBar = findViewById(R.id.bottomBar);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);

        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.addButton:
                    // The song picker is created once and reused. Its listener adds the chosen
                    // songs and then sorts the whole list by title, so the new songs are mixed in
                    // with the old ones in title order.
                    if (selectMusicDialog == null) {
                        selectMusicDialog = new SelectMusicDialog(context);
                        selectMusicDialog.setOnSelectedListener(results -> {
                            playList.addAll(results);

                            Collections.sort(playList, (o1, o2) -> o1.title.compareTo(o2.title));

                            onPlayListChanged(true);
                        });
                    }
                    // The current list is passed in so the picker can show songs already in the
                    // list as checked and locked.
                    selectMusicDialog.show(playList);
                    break;
                case R.id.cleanButton:
                    playList.clear();
                    onPlayListChanged(true);
                    break;
                case R.id.playButton:
                    // PAUSE becomes PLAYING. Any other status, null included, becomes PAUSE.
                    playStatus = playStatus == LocalMusicPlayerController.PlayStatus.PAUSE ? LocalMusicPlayerController.PlayStatus.PLAYING : LocalMusicPlayerController.PlayStatus.PAUSE;
                    onPlayStatusChanged(true);
                    break;
                case R.id.loopTypeButton:
                    // Each click moves the loop type one step through the cycle SINGLE_LOOP,
                    // SEQUENTIAL_PLAY, RANDOM_PLAY and back to SINGLE_LOOP.
                    if (loopType == LocalMusicPlayerController.LoopType.SINGLE_LOOP) {
                        loopType = LocalMusicPlayerController.LoopType.SEQUENTIAL_PLAY;
                    } else if (loopType == LocalMusicPlayerController.LoopType.SEQUENTIAL_PLAY) {
                        loopType = LocalMusicPlayerController.LoopType.RANDOM_PLAY;
                    } else if (loopType == LocalMusicPlayerController.LoopType.RANDOM_PLAY) {
                        loopType = LocalMusicPlayerController.LoopType.SINGLE_LOOP;
                    }
                    onLoopTypeChanged(true);
                    break;
                case R.id.volumeButton:
                    volumeLayout.setVisibility(View.VISIBLE);
                    // Any pending hide message is removed first, so each click restarts the
                    // two-second timer instead of adding a second one.
                    autoHideVolumeLayoutHandler.removeMessages(200);
                    autoHideVolumeLayoutHandler.sendEmptyMessageDelayed(200, 2000);
                    break;
                case R.id.volumeLayout:
                    volumeLayout.setVisibility(View.GONE);
                    break;
            }
        };

        findViewById(R.id.addButton).setOnClickListener(onClickListener);
        findViewById(R.id.cleanButton).setOnClickListener(onClickListener);
        playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(onClickListener);
        findViewById(R.id.volumeButton).setOnClickListener(onClickListener);
        loopTypeButton = findViewById(R.id.loopTypeButton);
        loopTypeButton.setOnClickListener(onClickListener);
        currentPlayingMusicNameView = findViewById(R.id.currentPlayMusicName);
        noDataHintView = findViewById(R.id.noDataHint);
        // Html.fromHtml with a mode flag exists only from API 24, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            noDataHintView.setText(Html.fromHtml(context.getString(R.string.empty_play_list_hint), Html.FROM_HTML_MODE_COMPACT));
        } else {
            noDataHintView.setText(Html.fromHtml(context.getString(R.string.empty_play_list_hint)));
        }
        volumeLayout = findViewById(R.id.volumeLayout);
        volumeLayout.setOnClickListener(onClickListener);
        volumeView = findViewById(R.id.volume);
        volumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user changes send a volume event, so setProgress from show(...) is not
                // reported. Every change also restarts the hide timer.
                if (eventListener != null && fromUser) {
                    Event event = new Event(Event.ACTION_VOLUME_CHANGED);
                    event.volume = progress;
                    eventListener.onEvent(event);
                }
                autoHideVolumeLayoutHandler.removeMessages(200);
                autoHideVolumeLayoutHandler.sendEmptyMessageDelayed(200, 2000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Refreshes the rows and the empty hint after the list changes. If the current song is no
     * longer in the list, playback is forced to PAUSE and the current song is cleared.
     */
    private void onPlayListChanged(boolean notifyEvent) {
        adapter.notifyDataSetChanged();

        noDataHintView.setVisibility(playList.isEmpty() ? View.VISIBLE : View.GONE);

        if (currentPlayingMusic != null && !playList.contains(currentPlayingMusic)) {
            playStatus = LocalMusicPlayerController.PlayStatus.PAUSE;
            // This pause event is sent even when notifyEvent is false, so show can still send a
            // status event when the new list drops the old current song.
            onPlayStatusChanged(true);
            setCurrentPlayingMusic(null);
        }

        if (eventListener != null && notifyEvent) {
            Event event = new Event(Event.ACTION_PLAYLIST_CHANGED);
            // The listener gets a copy, so later changes inside the dialog do not change a list it
            // has kept.
            event.playList = new ArrayList<>(playList);
            eventListener.onEvent(event);
        }
    }

    private void onPlayStatusChanged(boolean notifyEvent) {
        // The PLAYING status gets one icon, and every other status, null included, gets the other.
        playButton.setImageResource(playStatus == LocalMusicPlayerController.PlayStatus.PLAYING ? R.drawable.icon_bflb_zanting : R.drawable.icon_bflb_bofang);
        // Rows are rebound because the title colour of each row depends on the current song.
        adapter.notifyDataSetChanged();
        if (eventListener != null && notifyEvent) {
            Event event = new Event(Event.ACTION_PLAY_STATUS_CHANGED);
            event.playStatus = playStatus;
            event.music = currentPlayingMusic;
            eventListener.onEvent(event);
        }
    }

    /**
     * Sets the loop button's text and left icon from loopType. Only the three known values are
     * handled, so loopType must be set before this is called.
     */
    private void onLoopTypeChanged(boolean notifyEvent) {
        Drawable drawable = null;
        switch (loopType) {
            case SINGLE_LOOP:
                drawable = ContextCompat.getDrawable(context, R.drawable.icon_bflb_danqu);
                loopTypeButton.setText(R.string.loop_type_danqu);
                break;
            case SEQUENTIAL_PLAY:
                drawable = ContextCompat.getDrawable(context, R.drawable.icon_bflb_liebiao);
                loopTypeButton.setText(R.string.loop_type_liebiao);
                break;
            case RANDOM_PLAY:
                drawable = ContextCompat.getDrawable(context, R.drawable.icon_bflb_suiji);
                loopTypeButton.setText(R.string.loop_type_suiji);
                break;
        }
        // setCompoundDrawables draws the icon only if it has bounds, so they are set to the icon's
        // own minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        loopTypeButton.setCompoundDrawables(drawable, null, null, null);
        if (eventListener != null && notifyEvent) {
            Event event = new Event(Event.ACTION_LOOP_TYPE_CHANGED);
            event.loopType = loopType;
            eventListener.onEvent(event);
        }
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // A transparent background and zero decor padding let the layout fill the full width. With
        // bottom gravity and wrap-content height it sits as a panel at the bottom of the screen.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.JifenTaskDialog);
        window.setDimAmount(0.2F);
    }

    /**
     * The list is loaded first, because setCurrentPlayingMusic keeps a song only if it is in
     * playList. The other state is then applied with events turned off. A null playList gives an
     * empty list.
     */
    public void show(List<LocalMusicScanner.Music> playList, LocalMusicScanner.Music playingMusic, LocalMusicPlayerController.PlayStatus playStatus, LocalMusicPlayerController.LoopType loopType, int volume) {
        this.playList.clear();
        if (playList != null) {
            this.playList.addAll(playList);
        }
        onPlayListChanged(false);

        setCurrentPlayingMusic(playingMusic);


        this.playStatus = playStatus;
        onPlayStatusChanged(false);

        this.loopType = loopType;
        onLoopTypeChanged(false);

        // setProgress reports fromUser as false, so no volume event is sent. It does still restart
        // the hide timer.
        volumeView.setProgress(volume);

        super.show();
    }

    /**
     * The no-argument show does nothing, so the dialog opens only through the five-argument show,
     * which calls super.show.
     */
    @Deprecated
    @Override
    public void show() {

    }

    /**
     * Makes music the current song only if it is in the list, and slides the bottom bar into view.
     * Otherwise it clears the current song and moves the bar down by 60 dp. If the song's row is
     * not fully on screen, the list then scrolls so that the row lands near the middle.
     */
    public void setCurrentPlayingMusic(LocalMusicScanner.Music music) {
        if (music != null && playList.contains(music)) {
            this.currentPlayingMusic = music;
            currentPlayingMusicNameView.setText(currentPlayingMusic.title);
            bottomBar.animate()
                    .setDuration(200)
                    .translationY(0)
                    .start();
        } else {
            this.currentPlayingMusic = null;
            bottomBar.animate()
                    .setDuration(200)
                    .translationY(OtherUtils.dpToPx(60))
                    .start();
        }
        adapter.notifyDataSetChanged();

        if (currentPlayingMusic != null) {
            int i = playList.indexOf(currentPlayingMusic);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
            // With rows 3 to 8 fully visible, visibleCount is 5. A target of 10 is past the last
            // row, so it becomes 10 + (5 - 2) = 13, clamped to size - 1. A target of 1 becomes 1 -
            // 2 = -1, which is clamped to 0.
            int visibleCount = lastCompletelyVisiblePosition - firstCompletelyVisiblePosition;
            if (i < firstCompletelyVisiblePosition || i > lastCompletelyVisiblePosition) {
                if (i < firstCompletelyVisiblePosition) {
                    i -= visibleCount / 2;
                }
                if (i > lastCompletelyVisiblePosition) {
                    i += visibleCount - visibleCount / 2;
                }

                if (i < 0) {
                    i = 0;
                } else if (i > playList.size() - 1) {
                    i = playList.size() - 1;
                }

                recyclerView.smoothScrollToPosition(i);
            }

        }
    }

    public void setOnEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Shared by every row and every delete button. Each view's tag holds the Music it was bound
     * to.
     */
    private View.OnClickListener onClickListener = v -> {
        LocalMusicScanner.Music music = (LocalMusicScanner.Music) v.getTag();
        if (v.getId() == R.id.deleteButton) {
            SelectDialog.Builder(context)
                    .setTitle(R.string.delete_music_dialog_title)
                    .setMessage(R.string.delete_music_dialog_message)
                    .setOnSelectedListener((which, data) -> {
                        // The song is removed only when the confirm dialog reports choice 1. Any
                        // other choice leaves the list as it is.
                        if (which == 1) {
                            playList.remove(music);
                            onPlayListChanged(true);
                        }
                    })
                    .build()
                    .show();
        } else {
            // Tapping the current song toggles between play and pause. Tapping any other song
            // makes it current and sets PLAYING.
            if (music == currentPlayingMusic) {
                playStatus = playStatus == LocalMusicPlayerController.PlayStatus.PLAYING ? LocalMusicPlayerController.PlayStatus.PAUSE : LocalMusicPlayerController.PlayStatus.PLAYING;
            } else {
                playStatus = LocalMusicPlayerController.PlayStatus.PLAYING;
                currentPlayingMusic = music;
            }
            // This call checks the song against the list again and updates the name, the bottom
            // bar and the scroll position. The status event that follows carries the new current
            // song.
            setCurrentPlayingMusic(music);
            onPlayStatusChanged(true);
        }
    };

    /**
     * Runs on the looper of the thread that built the dialog. Every message it gets, only 200 is
     * sent here, hides the volume panel.
     */
    private Handler autoHideVolumeLayoutHandler = new Handler(msg -> {
        volumeLayout.setVisibility(View.GONE);
        return true;
    });

    /**
     * Each action code is a separate bit value. An event fills only the fields for its action:
     * music and playStatus for status, loopType, volume, or playList. The other fields keep their
     * defaults.
     */
    public class Event {
        public static final int ACTION_PLAY_STATUS_CHANGED = 1;
        public static final int ACTION_LOOP_TYPE_CHANGED = 2;
        public static final int ACTION_VOLUME_CHANGED = 4;
        public static final int ACTION_PLAYLIST_CHANGED = 8;

        public int action;
        public LocalMusicScanner.Music music;
        public List<LocalMusicScanner.Music> playList;
        public LocalMusicPlayerController.PlayStatus playStatus;
        public LocalMusicPlayerController.LoopType loopType;
        public int volume;

        public Event(int action) {
            this.action = action;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        private LayoutInflater inflater;
        private int currentPlayingMusicColor;

        Adapter() {
            inflater = LayoutInflater.from(context);
            currentPlayingMusicColor = ContextCompat.getColor(context, R.color.pink_1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.music_play_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            LocalMusicScanner.Music item = playList.get(position);
            SpannableString str = new SpannableString(context.getString(R.string.music_list_text, item.title, item.artist));
            // Colours the first title.length() characters with the highlight colour for the
            // current song and black for other songs. Both branches set a colour because row views
            // are reused.
            if (item.equals(currentPlayingMusic)) {
                str.setSpan(new ForegroundColorSpan(currentPlayingMusicColor), 0, item.title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, item.title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // The padding view is shown only on the last row.
            holder.paddingView.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
            holder.titleView.setText(str);

            // The tag on both the row and its delete button lets the shared click listener find
            // the song.
            holder.itemView.setTag(item);
            holder.deleteButton.setTag(item);
        }

        @Override
        public int getItemCount() {
            return playList.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View deleteButton;
        private View paddingView;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(onClickListener);
            titleView = itemView.findViewById(com.lihang.R.id.title);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            deleteButton.setOnClickListener(onClickListener);
            paddingView = itemView.findViewById(R.id.paddingView);
        }
    }
}
