/*
 * Shows only the question text, one row per Question, and reports taps with the question and its
 * bound position to an OnQuestionClickListener. The list given to the constructor is kept, and
 * refrresh replaces its contents in place, then redraws all rows.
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

public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.QuestionListHolder> {

    private LayoutInflater mInflater;

    private List<Question> mData;

    private OnQuestionClickListener mListener;

    public void setOnQuestionClickListener(OnQuestionClickListener listener) {
        this.mListener = listener;
    }

    public QuestionListAdapter(Context context, List<Question> data) {
        this.mInflater = LayoutInflater.from(context);
        // The list is kept by reference and must be mutable, since refrresh clears and refills it.
        this.mData = data;
    }

    @NonNull
    @Override
    public QuestionListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.question_list_item, parent, false);
        return new QuestionListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionListHolder holder, int position) {
        final Question q = mData.get(position);
        holder.tvQuestion.setText(q.getQuestion());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Without a listener the tap is ignored.
                    mListener.onQuesiontClick(q, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void refrresh(List<Question> data) {
        // Clear then copy, followed by a full notifyDataSetChanged, because any row may differ
        // after the swap.
        this.mData.clear();
        this.mData.addAll(data);
        notifyDataSetChanged();
    }


    static class QuestionListHolder extends RecyclerView.ViewHolder {

        TextView tvQuestion;

        public QuestionListHolder(@NonNull View itemView) {
            super(itemView);
            tvQuestion = itemView.findViewById(R.id.tv_question);
        }
    }
}
