/*
 * Shows a full-screen list of scanned local music in which songs are picked to add to a play list.
 * Songs passed to show count as already added and are shown checked and locked. Songs the user
 * ticks are kept in resultDatas until the add button hands a copy of them to the
 * OnSelectedListener. The list is scanned again each time the dialog is shown and on each
 * pull-to-refresh. The bottom bar state is worked out from the scanned, already-added and picked
 * lists together.
 */
package com.pelvonor.chat.modules.chatroom.music;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class SelectMusicDialog extends AppCompatDialog {
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private MusicAdapter adapter;
    private RecyclerView recyclerView;
    private CheckBox selectAllCheckBox;
    private TextView addButton;
    /**
     * datas holds the scanned songs, selectedDatas the songs already added, resultDatas the songs
     * picked in this session, and tempList is scratch space for isSelectedAll.
     */
    private List<LocalMusicScanner.Music> datas = new ArrayList<>();
    private OnSelectedListener onSelectedListener;
    private List<LocalMusicScanner.Music> selectedDatas = new ArrayList<>();
    private List<LocalMusicScanner.Music> resultDatas = new ArrayList<>();
    private List<LocalMusicScanner.Music> tempList = new ArrayList<>();

    public SelectMusicDialog(Context context) {
        super(context, 0);
        this.context = context;

        setWindowAttributes();
        setContentView(R.layout.dialog_select_music);
        View contentView = findViewById(R.id.contentView);
        // Runs after layout and fixes the window height to the measured height of the content,
        // replacing the MATCH_PARENT height set earlier.
        contentView.post(() -> {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = contentView.getHeight();
            window.setAttributes(params);
        });
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.JifenTaskDialog);
        window.setDimAmount(0.2F);
    }

    private void updateBottomBarStatus() {
        selectAllCheckBox.setChecked(isSelectedAll());
        // Select-all is turned off when every scanned song is already added, and also when nothing
        // was scanned.
        selectAllCheckBox.setEnabled(!selectedDatas.containsAll(datas));
        addButton.setEnabled(!resultDatas.isEmpty());
    }

    /**
     * True when each scanned song is either already added or picked. An empty scan also gives
     * true.
     */
    private boolean isSelectedAll() {
        tempList.clear();
        tempList.addAll(selectedDatas);
        tempList.addAll(resultDatas);
        return tempList.containsAll(datas);
    }

    private void initView() {
        findViewById(R.id.backButton).setOnClickListener(v -> {
            dismiss();
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, 0xff00ffff, 0xff0000ff);
        refreshLayout.setOnRefreshListener(() -> {
            initData();
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new MusicAdapter();
        recyclerView.setAdapter(adapter);

        selectAllCheckBox = findViewById(R.id.selectAll);
        addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(v -> {
            if (onSelectedListener != null) {
                // A copy is passed because resultDatas is cleared right after. Without a listener
                // the picks are kept and the dialog just closes.
                onSelectedListener.onSelected(new ArrayList<>(resultDatas));
                resultDatas.clear();
            }
            dismiss();
        });
        // The checkbox has already flipped when this runs. Checked picks every scanned song that
        // is not already added, and unchecked clears all picks. The picks are rebuilt from scratch
        // either way.
        selectAllCheckBox.setOnClickListener(v -> {
            resultDatas.clear();
            if (((CheckBox) v).isChecked()) {
                for (LocalMusicScanner.Music data : datas) {
                    if (!selectedDatas.contains(data)) {
                        resultDatas.add(data);
                    }
                }
            }

            adapter.notifyDataSetChanged();

            addButton.setEnabled(!resultDatas.isEmpty());
        });
    }

    private void initData() {
        // The callback replaces the whole scanned list, stops the refresh spinner and works out
        // the bottom bar again from the new list.
        LocalMusicScanner.getMusicList(context, 1024 * 1024, 60000, results -> {
            datas.clear();
            datas.addAll(results);
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            updateBottomBarStatus();
        });
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
    }

    /**
     * Copies the already-added songs so that later changes to the caller's list do not affect this
     * dialog. It starts the spinner before scanning so the user sees loading until the results
     * arrive.
     */
    public void show(List<LocalMusicScanner.Music> selectedDatas) {
        this.selectedDatas.clear();
        if (selectedDatas != null) {
            this.selectedDatas.addAll(selectedDatas);
        }
        refreshLayout.setRefreshing(true);
        initData();
        show();
    }

    /**
     * Clicking a row's checkbox adds its song to the picks or removes it, then rebinds the rows
     * and the bottom bar.
     */
    private View.OnClickListener onClickListener = v -> {
        LocalMusicScanner.Music music = (LocalMusicScanner.Music) v.getTag();
        if (resultDatas.contains(music)) {
            resultDatas.remove(music);
        } else {
            resultDatas.add(music);
        }
        adapter.notifyDataSetChanged();
        updateBottomBarStatus();
    };

    private class MusicAdapter extends RecyclerView.Adapter<MusicViewHolder> {
        private LayoutInflater inflater;

        MusicAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicViewHolder(inflater.inflate(R.layout.local_music_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MusicViewHolder holder, int position) {
            LocalMusicScanner.Music item = datas.get(position);
            SpannableString text = new SpannableString(context.getString(R.string.music_list_text, item.title, item.artist));
            text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, item.title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.checkBox.setText(text);
            // Both branches set both states, because a reused row may still hold the state of
            // another song.
            if (selectedDatas.contains(item)) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setEnabled(false);
            } else {
                holder.checkBox.setEnabled(true);
                holder.checkBox.setChecked(resultDatas.contains(item));
            }
            holder.checkBox.setTag(item);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    private class MusicViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        MusicViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            checkBox.setOnClickListener(onClickListener);
        }
    }

    public interface OnSelectedListener {
        void onSelected(List<LocalMusicScanner.Music> results);
    }
}
