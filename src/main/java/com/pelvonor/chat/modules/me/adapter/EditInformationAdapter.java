/*
 * Drives the profile-editing list, where each adapter position is a fixed profile row. A row's
 * index equals one of the EDIT_INFORMATION_ITEM_* constants, its label comes from a string-array
 * resource, and its current value comes from a parallel list of strings. getItemViewType maps
 * positions to five row layouts, onCreateViewHolder inflates them and wires clicks, and
 * onBindViewHolder fills them from the label array, the value list and the tag list. A click goes
 * through startItemActiviy, which either calls back into the owning activity or starts an editor
 * activity for a result, using the row constant as request code. The activity pushes new data in
 * through the updateApter overloads, and only the (List, User) form triggers a refresh.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.EditInformationEditorActivity;
import com.pelvonor.chat.modules.me.EditInformationJobActivity;
import com.pelvonor.chat.modules.me.EditInformationLabelActivity;
import com.pelvonor.chat.modules.me.EditInformationNicknameActivity;
import com.pelvonor.chat.modules.me.EditInformationPhoneActivity;
import com.pelvonor.chat.modules.me.EditInformationProvinceActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ChatBackgroundActivity;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are addressed purely by position, so the order of the edit_information_item string array
 * must match the item constants below.
 */
public class EditInformationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = EditInformationAdapter.class.getSimpleName();
    /**
     * Each item constant is both a fixed adapter position (its value) and, for editable rows, the
     * request code handed to startActivityForResult. SPEEK_BG (22) is used only as a request code,
     * for the row at COVER_BG.
     */
    public static final int EDIT_INFORMATION_ITEM_PROGRESS = 0;
    public static final int EDIT_INFORMATION_ITEM_PERSONAL = 1;
    public static final int EDIT_INFORMATION_ITEM_HEAD_PORTRAIT = 2;
    public static final int EDIT_INFORMATION_ITEM_COVER_MAP = 3;
    public static final int EDIT_INFORMATION_ITEM_COVER_BG = 4;
    public static final int EDIT_INFORMATION_ITEM_NICKNAME = 5;
    public static final int EDIT_INFORMATION_ITEM_SEX = 6;
    public static final int EDIT_INFORMATION_ITEM_AGE = 7;
    public static final int EDIT_INFORMATION_ITEM_HEIGHT = 8;
    public static final int EDIT_INFORMATION_ITEM_WEIGHT = 9;
    public static final int ME_EDIT_LABEL = 10;
    public static final int EDIT_INFORMATION_ITEM_FRIEND = 11;
    public static final int EDIT_INFORMATION_ITEM_JOB = 12;
    public static final int EDIT_INFORMATION_ITEM_LOCATION = 13;
    public static final int EDIT_INFORMATION_ITEM_PHONE = 14;
    public static final int EDIT_INFORMATION_ITEM_SIGN = 15;
    public static final int EDIT_INFORMATION_ITEM_SELF_INTRODUCTION = 16;
    public static final int EDIT_INFORMATION_ITEM_LOOCKED = 17;
    public static final int EDIT_INFORMATION_ITEM_EMOTION = 18;
    public static final int EDIT_INFORMATION_ITEM_LOVE = 19;
    public static final int EDIT_INFORMATION_ITEM_SEXS = 20;  // 交友诉求
    public static final int EDIT_INFORMATION_ITEM_REQUIRE = 21;  // 对另一半的要求
    public static final int EDIT_INFORMATION_ITEM_SPEEK_BG = 22; // 说话的背景
    /**
     * View types returned by getItemViewType and switched on when creating and binding holders;
     * they are a separate numbering from the row positions above, even where values coincide.
     */
    private static final int EDIT_INFORMATION_PROGRESS = 0;
    private static final int EDIT_INFORMATION_TITLE = 1;
    private static final int EDIT_INFORMATION_DATA = 2;
    private static final int EDIT_INFORMATION_DATA_LARGE = 3;
    private static final int EDIT_INFORMATION_DATA_LABEL = 4;
    private Context mContext;
    private EditInformationActivity activity;
    /**
     * Row labels, whose length sets the item count, so the array needs an entry for every position
     * used. onBindViewHolder may overwrite entry 4 in place.
     */
    private final String[] mEditInformationList;
    /**
     * Row values, parallel to the label array by index. This stays empty until updateApter(List,
     * User) runs, and both binding and click handling treat an empty list as "not loaded yet".
     */
    private List<String> mEditInformationUser;
    private User user;
    /**
     * Tags shown in the label row and passed to the label editor; replaced by reference from the
     * user or the tag overload, never copied here.
     */
    private ArrayList<Tag> mEditInformationLabel = new ArrayList<>();

    public EditInformationAdapter(EditInformationActivity activity, User user) {
        // The application context serves resources and intents, while the activity is kept for
        // callbacks and for startActivityForResult so results return to it.
        mContext = activity.getApplicationContext();
        this.activity = activity;
        mEditInformationList = mContext.getResources().getStringArray(R.array.edit_information_item);
        mEditInformationUser = new ArrayList<>();
        this.user = user;
    }

    /**
     * Section heading row (positions 1, 11 and 17). It gets a click listener, but startItemActiviy
     * has no case for these positions, so a click does nothing.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        View titleView;
        TextView titleText;

        public TitleViewHolder(View view) {
            super(view);
            titleView = view;
            titleText = view.findViewById(R.id.edit_information_item_title);
        }
    }

    /**
     * Label row (position 10) whose nested grid lists the user's tags.
     */
    static class LabelViewHolder extends RecyclerView.ViewHolder {
        View labelView;
        TextView labelText;
        TextView labelEdit;
        RecyclerView labelGrildView;

        public LabelViewHolder(View view) {
            super(view);
            labelView = view;
            labelText = view.findViewById(R.id.edit_information_item_label_name);
            labelEdit = view.findViewById(R.id.edit_information_item_label_edit);
            labelGrildView = view.findViewById(R.id.edit_information_item_label_grild);
        }
    }

    /**
     * Profile-completeness header (position 0), the only holder without a click listener.
     */
    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        View progressView;
        TextView progressText;
        ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressView = view;
            progressText = view.findViewById(R.id.data_perfection);
            progressBar = view.findViewById(R.id.data_perfection_progress);
        }
    }

    /**
     * One-line row; it also carries the circular image used by picture rows 2 to 4 and the
     * subtitle used only by the sex row.
     */
    static class DataViewHolder extends RecyclerView.ViewHolder {
        View dataView;
        ImageView arrows;
        TextView titleName;
        TextView titleEdit;
        TextView subTitle;
        SimpleDraweeView simpleDraweeView;

        public DataViewHolder(View view) {
            super(view);
            dataView = view;
            titleName = view.findViewById(R.id.edit_information_item_name);
            titleEdit = view.findViewById(R.id.edit_information_item_edit);
            subTitle = view.findViewById(R.id.edit_information_item_subtitle);
            simpleDraweeView = view.findViewById(R.id.edit_information_item_image_cicle);
            arrows = view.findViewById(R.id.edit_information_item_arrow);
        }

    }

    /**
     * Multi-line text row (positions 15, 16, 19, 20, 21) showing the value beneath the title.
     */
    static class DataViewLargeHolder extends RecyclerView.ViewHolder {
        View dataLargeView;
        TextView largeTitleName;
        TextView largeTitleEdit;
        TextView subContent;

        public DataViewLargeHolder(View view) {
            super(view);
            dataLargeView = view;
            largeTitleName = view.findViewById(R.id.edit_information_item_large_name);
            largeTitleEdit = view.findViewById(R.id.edit_information_item_large_edit);
            subContent = view.findViewById(R.id.edit_information_item_large_subcontent);
        }
    }

    /**
     * Listeners are attached once per holder and read getAdapterPosition at click time, so a
     * recycled holder reports its current row. During layout changes that can be NO_POSITION (-1),
     * which matches no case in startItemActiviy.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case EDIT_INFORMATION_PROGRESS:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.activity_edit_information_item_progress, parent, false);
                return new ProgressViewHolder(view);
            case EDIT_INFORMATION_TITLE:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.activity_edit_information_item_title, parent, false);
                final TitleViewHolder titleHolder = new TitleViewHolder(view);
                titleHolder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startItemActiviy(titleHolder.getAdapterPosition());
                    }
                });
                return titleHolder;
            case EDIT_INFORMATION_DATA:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.activity_edit_information_item_data, parent, false);
                final DataViewHolder dataHolder = new DataViewHolder(view);
                dataHolder.dataView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startItemActiviy(dataHolder.getAdapterPosition());
                    }
                });
                return dataHolder;
            case EDIT_INFORMATION_DATA_LARGE:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.activity_edit_information_item_data_large, parent, false);
                final DataViewLargeHolder dataLargeHolder = new DataViewLargeHolder(view);
                dataLargeHolder.dataLargeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startItemActiviy(dataLargeHolder.getAdapterPosition());
                    }
                });
                return dataLargeHolder;
            case EDIT_INFORMATION_DATA_LABEL:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.activity_edit_information_item_data_label, parent, false);
                final LabelViewHolder labelHolder = new LabelViewHolder(view);
                labelHolder.labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startItemActiviy(labelHolder.getAdapterPosition());
                    }
                });
                return labelHolder;
        }
        // Only reached for a view type outside the five constants, which getItemViewType does not
        // produce.
        Log.e(TAG, "-----------onCreateViewHolder--------------view == null");
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderItem, int position) {
        // The label array always comes from a resource, and the value list starts empty, so this
        // return only matters after updateApter(List, User) was given a null list.
        if (mEditInformationList == null || mEditInformationUser == null) {
            return;
        }
        switch (getItemViewType(position)) {
            case EDIT_INFORMATION_PROGRESS:
                ProgressViewHolder holder = (ProgressViewHolder) holderItem;
                ViewGroup.LayoutParams paramsProgress = holder.progressView.getLayoutParams();
                // The completeness header is collapsed to 0 dp, so it keeps its position but takes
                // no space; its text and bar are still filled in.
                paramsProgress.height = OtherUtils.dpToPx(0);
                holder.progressView.setLayoutParams(paramsProgress);
                if (mEditInformationUser.size() == 0) {
                    holder.progressText.setText(mEditInformationList[position]);
                } else {
                    // The position-0 value is a raw score parsed as an int, and non-numeric text
                    // throws NumberFormatException. The text shows it as a percentage of 20, e.g.
                    // 13 gives (int)(13 / 20.0 * 100.0) = 65, while the bar receives the raw 13.
                    int progress = Integer.parseInt(mEditInformationUser.get(position));
                    holder.progressText.setText(mContext.getString(R.string.edit_information_item_data_perfection, (int) (progress / 20.0 * 100.0)));
                    holder.progressBar.setProgress(progress);
                }
                break;
            case EDIT_INFORMATION_TITLE:
                // Before values load, the heading comes from the label array; afterwards it comes
                // from the value list at the same index.
                if (mEditInformationUser.size() == 0) {
                    ((TitleViewHolder) holderItem).titleText.setText(mEditInformationList[position]);
                } else {
                    ((TitleViewHolder) holderItem).titleText.setText(mEditInformationUser.get(position));
                }
                break;
            case EDIT_INFORMATION_DATA:
                DataViewHolder dataViewHolder = (DataViewHolder) holderItem;
                // Reset to the plain one-line look first, because a recycled holder may last have
                // shown a picture row, the hidden row 3 or the sex row.
                dataViewHolder.subTitle.setVisibility(View.GONE);
                dataViewHolder.simpleDraweeView.setVisibility(View.GONE);
                dataViewHolder.titleEdit.setVisibility(View.VISIBLE);
                dataViewHolder.dataView.setVisibility(View.VISIBLE);
                dataViewHolder.arrows.setImageResource(R.drawable.jinruxiaojiantou);
                // Positions 2 to 4 are the picture rows: 60 dp tall, showing the circular image
                // instead of the value text. All other data rows are 48 dp.
                if (position < 2 || position >= 5 ) {
                    ViewGroup.LayoutParams paramsData = dataViewHolder.dataView.getLayoutParams();
                    paramsData.height = OtherUtils.dpToPx(48);
                    dataViewHolder.dataView.setLayoutParams(paramsData);
                } else {
                    ViewGroup.LayoutParams paramsData = dataViewHolder.dataView.getLayoutParams();
                    paramsData.height = OtherUtils.dpToPx(60);
                    dataViewHolder.dataView.setLayoutParams(paramsData);
                    dataViewHolder.simpleDraweeView.setVisibility(View.VISIBLE);
                    dataViewHolder.titleEdit.setVisibility(View.GONE);
                    // The image is set only when a non-empty value exists, turning the stored
                    // value into a URL through OtherUtils.getFileUrl.
                    if (mEditInformationUser.size() != 0 && !mEditInformationUser.get(position).equals("")) {
                        dataViewHolder.simpleDraweeView.setImageURI(OtherUtils.getFileUrl(mEditInformationUser.get(position)));
                    }
                    // Row 3 is collapsed to zero height and hidden for gender 1 with is_show 0,
                    // once the user has loaded (rows are bound before the answer too).
                    if (position == 3 && PreferenceManager.getInstance().getUserGender() == 1
                            && user != null && user.getIs_show() == 0) {
                        ViewGroup.LayoutParams paramsPersonData = dataViewHolder.dataView.getLayoutParams();
                        paramsPersonData.height = OtherUtils.dpToPx(0);
                        dataViewHolder.dataView.setLayoutParams(paramsPersonData);
                        dataViewHolder.dataView.setVisibility(View.GONE);
                        // Overwrites row 4's label in the shared array. The new text shows
                        // whenever row 4 is bound after this, and it stays for the adapter's
                        // lifetime because the array is loaded only in the constructor.
                        mEditInformationList[4] = mContext.getResources().getString(R.string.edit_information_item_boy_speek_bg);
                    }
                }
                // The label always comes from the array, even when the value list is loaded.
                dataViewHolder.titleName.setText(mEditInformationList[position]);
                // A value counts as missing when the list is empty or the entry is null, empty,
                // the quoted placeholder literal or "0". Rows below 5 then show nothing, the phone
                // row 14 shows the "add" prompt, and the rest show the "select" prompt.
                if (mEditInformationUser.size() == 0 || mEditInformationUser.get(position) == null
                        || mEditInformationUser.get(position).equals("") || mEditInformationUser.get(position).equals("秘密")
                        || mEditInformationUser.get(position).equals("0")) {
                    if (position < 5 ) {
                        dataViewHolder.titleEdit.setText("");
                    } else {
                        if (position == 14) {
                            dataViewHolder.titleEdit.setText(mContext.getResources().getString(R.string.edit_information_item_add));
                        } else {
                            dataViewHolder.titleEdit.setText(mContext.getResources().getString(R.string.edit_information_item_defaultselect));
                        }
                    }
                } else {
                    dataViewHolder.titleEdit.setText(mEditInformationUser.get(position));
                }
                // The sex row (6) has no click case. Its value text is cleared, a fixed note shows
                // underneath, and the arrow becomes a gender icon: value "2" gives the woman icon,
                // and anything else the man icon.
                if (position == 6) {
                    dataViewHolder.subTitle.setVisibility(View.VISIBLE);
                    dataViewHolder.subTitle.setText(mContext.getString(R.string.edit_information_item_sex_notedit));
                    dataViewHolder.titleEdit.setText("");
                    if (mEditInformationUser.size() != 0) {
                        dataViewHolder.arrows.setImageResource(mEditInformationUser.get(position).equals("2")
                                ? R.drawable.user_home_zhuye_woman_icon : R.drawable.user_home_zhuye_man_icon);
                    }
                }
                break;
            case EDIT_INFORMATION_DATA_LARGE:
                DataViewLargeHolder holderLarge = (DataViewLargeHolder) holderItem;
                holderLarge.largeTitleName.setText(mEditInformationList[position]);
                // A value counts as present when loaded, non-null, non-empty and not "0". Then it
                // fills subContent and the right-side prompt is blanked; otherwise subContent
                // hides and the "edit" prompt shows.
                if (mEditInformationUser.size() != 0 && mEditInformationUser.get(position) != null
                        && !mEditInformationUser.get(position).equals("")
                        && !mEditInformationUser.get(position).equals("0")) {
                    holderLarge.largeTitleEdit.setText("");
                    holderLarge.subContent.setVisibility(View.VISIBLE);
                    holderLarge.subContent.setText(mEditInformationUser.get(position));
                } else {
                    holderLarge.subContent.setVisibility(View.GONE);
                    holderLarge.largeTitleEdit.setText(mContext.getResources().getString(R.string.edit_information_item_defaultedit));
                }
                break;
            case EDIT_INFORMATION_DATA_LABEL:
                LabelViewHolder holderLabel = (LabelViewHolder) holderItem;
                holderLabel.labelText.setText(mEditInformationList[position]);
                // A fresh inner adapter and layout manager are built on each bind, so a replaced
                // tag list reference shows up on the next refresh of this row.
                EditInformationLabelAdapter editInformationLabelAdapter = new EditInformationLabelAdapter(mContext, mEditInformationLabel, activity);
                // Grid of 25 spans, where each tag takes its name length plus 2 and a 5-character
                // name counts as 4. For example, names of 3, 5 and 8 characters take 5, 6 and 10
                // spans, filling 21 of one line.
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 25);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // This position is the tag index inside the nested grid, shadowing the
                        // outer row position.
                        int spanSize = mEditInformationLabel.get(position).getName().length();
                        if (spanSize == 5) {
                            spanSize--;
                        }
                        return spanSize + 2;
                    }
                });
                holderLabel.labelGrildView.setLayoutManager(gridLayoutManager);
                holderLabel.labelGrildView.setAdapter(editInformationLabelAdapter);
                // The prompt reads "select" when there are no tags and "fix" once any exist.
                if (mEditInformationLabel.size() == 0) {
                    holderLabel.labelEdit.setText(mContext.getResources().getString(R.string.edit_information_item_defaultselect));
                } else {
                    holderLabel.labelEdit.setText(mContext.getResources().getString(R.string.edit_information_item_fix));
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One row per label in the resource array, whether or not values have loaded.
        return mEditInformationList.length;
    }

    /**
     * Ignores clicks until values have loaded and rejects positions past the label array.
     * Positions with no case below (0, 1, 6, 11, 17 and any above 21) do nothing.
     */
    private void startItemActiviy(int position) {
        if (mEditInformationUser == null || mEditInformationUser.size() == 0
                || position >= mEditInformationList.length || activity == null) {
            Log.e(TAG, "-------------------startItemActiviy ---------------------mEditInformationList = null || activity = null");
            return;
        }
        switch (position) {
            // Picture rows hand off to the activity's own upload flows instead of an editor
            // screen.
            case EDIT_INFORMATION_ITEM_HEAD_PORTRAIT:
                activity.uploadAvatar();
                break;
            case EDIT_INFORMATION_ITEM_COVER_MAP:
                activity.uploadCover();
                break;
            // Uses SPEEK_BG (22) as the request code rather than the row's own 4, so the
            // activity's result handling has to look for 22.
            case EDIT_INFORMATION_ITEM_COVER_BG: //  说话背景
                Intent backgroundIntent = new Intent(mContext, ChatBackgroundActivity.class);
                backgroundIntent.putExtra("type", "speek");
                activity.startActivityForResult(backgroundIntent, EDIT_INFORMATION_ITEM_SPEEK_BG);
                break;
            case EDIT_INFORMATION_ITEM_NICKNAME:
                Intent intentNickname = new Intent(mContext, EditInformationNicknameActivity.class);
                // Editor screens receive the current value to prefill, and the request code equals
                // the row constant so the activity can tell which row the result belongs to.
                intentNickname.putExtra("nickname", mEditInformationUser.get(position));
                activity.startActivityForResult(intentNickname, EDIT_INFORMATION_ITEM_NICKNAME);
                break;
            case EDIT_INFORMATION_ITEM_AGE:
                // Age, height, weight and emotion are chosen in the activity's own pickers; all
                // but age receive the current value.
                activity.showBirthdayWindow();
                break;
            case EDIT_INFORMATION_ITEM_HEIGHT:
                activity.showUserHeightRange(mEditInformationUser.get(position));
                break;
            case EDIT_INFORMATION_ITEM_WEIGHT:
                activity.showUserWeightRange(mEditInformationUser.get(position));
                break;
            case ME_EDIT_LABEL:
                Intent intentLabel = new Intent(mContext, EditInformationLabelActivity.class);
                // The label editor gets the current tag list rather than a string value.
                intentLabel.putExtra("label", mEditInformationLabel);
                activity.startActivityForResult(intentLabel, ME_EDIT_LABEL);
                break;
            case EDIT_INFORMATION_ITEM_JOB:
                Intent intentJob = new Intent(mContext, EditInformationJobActivity.class);
                intentJob.putExtra("job", mEditInformationUser.get(position));
                activity.startActivityForResult(intentJob, EDIT_INFORMATION_ITEM_JOB);
                break;
            case EDIT_INFORMATION_ITEM_LOCATION:
                Intent intentCity = new Intent(mContext, EditInformationProvinceActivity.class);
                // The location picker is started without the current value.
                activity.startActivityForResult(intentCity, EDIT_INFORMATION_ITEM_LOCATION);
                break;
            case EDIT_INFORMATION_ITEM_PHONE:
                Intent intentSign = new Intent(mContext, EditInformationPhoneActivity.class);
                intentSign.putExtra("editphone", mEditInformationUser.get(position));
                if(user != null) {
                    // Only when a user is set, the phone editor also gets the id of the user's
                    // phone gift, so getPhone_gift() must then be non-null.
                    intentSign.putExtra("giftphone", user.getPhone_gift().getId());
                }
                activity.startActivityForResult(intentSign, EDIT_INFORMATION_ITEM_PHONE);
                break;
            case EDIT_INFORMATION_ITEM_SIGN:
                // Sign, introduction, love, "sexs" and require all open the same editor. The
                // editor_type extra selects the mode, and an extra keyed by that same string
                // carries the current text.
                Intent edit_sign = new Intent(mContext, EditInformationEditorActivity.class);
                edit_sign.putExtra("editor_type", "editor_sign");
                edit_sign.putExtra("editor_sign", mEditInformationUser.get(position));
                activity.startActivityForResult(edit_sign, EDIT_INFORMATION_ITEM_SIGN);
                break;
            case EDIT_INFORMATION_ITEM_SELF_INTRODUCTION:
                Intent edit_introduction = new Intent(mContext, EditInformationEditorActivity.class);
                edit_introduction.putExtra("editor_type", "editor_introduction");
                edit_introduction.putExtra("editor_introduction", mEditInformationUser.get(position));
                activity.startActivityForResult(edit_introduction, EDIT_INFORMATION_ITEM_SELF_INTRODUCTION);
                break;
            case EDIT_INFORMATION_ITEM_EMOTION:
                activity.showUserEmotionRange(mEditInformationUser.get(position));
                break;
            case EDIT_INFORMATION_ITEM_LOVE:
                Intent edit_love = new Intent(mContext, EditInformationEditorActivity.class);
                edit_love.putExtra("editor_type", "editor_love");
                edit_love.putExtra("editor_love", mEditInformationUser.get(position));
                activity.startActivityForResult(edit_love, EDIT_INFORMATION_ITEM_LOVE);
                break;
            case EDIT_INFORMATION_ITEM_SEXS:  //  交友诉求
                Intent edit_sexs = new Intent(mContext, EditInformationEditorActivity.class);
                edit_sexs.putExtra("editor_type", "editor_sexs");
                edit_sexs.putExtra("editor_sexs", mEditInformationUser.get(position));
                activity.startActivityForResult(edit_sexs, EDIT_INFORMATION_ITEM_SEXS);
                break;
            case EDIT_INFORMATION_ITEM_REQUIRE: // 对另一半的要求
                Intent edit_require = new Intent(mContext, EditInformationEditorActivity.class);
                edit_require.putExtra("editor_type", "editor_require");
                edit_require.putExtra("editor_require", mEditInformationUser.get(position));
                activity.startActivityForResult(edit_require, EDIT_INFORMATION_ITEM_REQUIRE);
                break;
        }
    }

    /**
     * Main refresh: empties the previously held value list in place, then keeps info itself by
     * reference, so later single-row updates write into the caller's list. Tags are taken from the
     * user only when the user is non-null; otherwise the old tags stay.
     */
    public void updateApter(List<String> info, User user) {
        mEditInformationUser.clear();
        mEditInformationUser = info;
        this.user = user;
        if (user != null) {
            mEditInformationLabel = user.getTag_list();
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the user without a refresh. This affects the row 3 check and the phone-gift extra
     * on the next bind or click.
     */
    public void updateApter(User user) {
        this.user = user;
    }


    /**
     * Overwrites one row's value without notifying, so the caller must refresh that row. It
     * requires values to be loaded, since set on a list shorter than position + 1 throws
     * IndexOutOfBoundsException.
     */
    public void updateApter(int position, String userInfo) {
        mEditInformationUser.set(position, userInfo);
    }

    /**
     * Swaps in a new tag list reference without a refresh; the label row picks it up when it is
     * next bound.
     */
    public void updateApter(ArrayList<Tag> mEditInformationLabel) {
        this.mEditInformationLabel = mEditInformationLabel;
    }

    /**
     * 根据传入的position判断当前view的类型
    */
    @Override
    public int getItemViewType(int position) {
        // Layout depends only on position: 0 is the progress header; 1, 11 and 17 are headings; 10
        // is the tag grid; 15, 16, 19, 20 and 21 are multi-line text; every other position is a
        // one-line row.
        if (position == 0) {
            return EDIT_INFORMATION_PROGRESS;
        } else if (position == EDIT_INFORMATION_ITEM_LOOCKED || position == EDIT_INFORMATION_ITEM_PERSONAL
                || position == EDIT_INFORMATION_ITEM_FRIEND) {
            return EDIT_INFORMATION_TITLE;
        } else if (position == 10) {
            return EDIT_INFORMATION_DATA_LABEL;
        } else if (position == EDIT_INFORMATION_ITEM_SIGN || position == EDIT_INFORMATION_ITEM_SELF_INTRODUCTION
                || position == EDIT_INFORMATION_ITEM_LOVE || position == EDIT_INFORMATION_ITEM_SEXS ||
                position == EDIT_INFORMATION_ITEM_REQUIRE) {
            return EDIT_INFORMATION_DATA_LARGE;
        } else {
            return EDIT_INFORMATION_DATA;
        }
    }
}
