/*
 * Lists questions together with their answers in one of two modes chosen at construction. Edit
 * mode, the default, uses the edit-item layout and shows a right arrow; display mode uses the
 * plain layout and hides the arrow. Rows pass taps, with the Question and its position, to an
 * OnQuestionClickListener. refresh, addNewOne and updateQuestion change the backing list in place,
 * each with a matching notify call.
 */
package com.pelvonor.chat.modules.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.modules.userinfo.listener.OnQuestionClickListener;
import com.pelvonor.chat.modules.userinfo.model.Question;
import com.quavovia.huadeng.R;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionHolder> {

    private LayoutInflater mInflater;

    private List<Question> mData;

    private boolean mShowArrowRight = true;

    private OnQuestionClickListener mListener;

    public QuestionAdapter(Context context, List<Question> data) {
        // The two-argument form defaults to edit mode.
        this(context, data, true);
    }

    public QuestionAdapter(Context context, List<Question> data, boolean showArrowRight) {
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference and changed by refresh and addNewOne, so it must
        // be mutable.
        this.mData = data;
        this.mShowArrowRight = showArrowRight;
    }

    public void setOnQuestionClickListener(OnQuestionClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public QuestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is fixed for each adapter, because every row takes the same branch of
        // mShowArrowRight.
        View view = mInflater.inflate(mShowArrowRight ? R.layout.question_with_answer_item_in_edit : R.layout.question_with_answer_item, parent, false);
        return new QuestionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionHolder holder, int position) {
        final Question question = mData.get(position);
        holder.tvAnswer.setText(question.getAnswer());
        holder.tvQuesiton.setText(question.getQuestion());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position passed is the one captured when this row was bound, and it is
                    // the index that updateQuestion takes.
                    mListener.onQuesiontClick(question, position);
                }
            }
        });
        // Arrow visibility is also set on each bind, following the same flag as the layout choice.
        holder.viewArrow.setVisibility(mShowArrowRight ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void refresh(List<Question> data) {
        // Clearing first makes the list an exact copy of data; data must not be this same list
        // object, or clearing would empty it.
        this.mData.clear();
        this.mData.addAll(data);
        notifyDataSetChanged();
    }

    public void addNewOne(Question q) {
        this.mData.add(q);
        // The item is appended, so only the last index is announced; for example, a size of 4
        // after adding notifies index 3.
        notifyItemInserted(mData.size() - 1);
    }

    public void updateQuestion(Question question, int position) {
        // Replaces the item in place; position must be from 0 to size minus 1, or List.set throws.
        mData.set(position, question);
        notifyItemChanged(position);
    }

    static class QuestionHolder extends RecyclerView.ViewHolder {
        TextView tvQuesiton;
        TextView tvAnswer;
        // 编辑的时候才需要显示
        View viewArrow;

        public QuestionHolder(@NonNull View itemView) {
            super(itemView);
            tvQuesiton = itemView.findViewById(R.id.tv_question);
            tvAnswer = itemView.findViewById(R.id.tv_answer);
            viewArrow = itemView.findViewById(R.id.iv_arrow_right);
        }
    }
}
