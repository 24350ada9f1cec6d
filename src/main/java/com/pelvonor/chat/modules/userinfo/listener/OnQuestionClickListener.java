/*
 * Reports a tapped question together with its position in the shown list.
 */
package com.pelvonor.chat.modules.userinfo.listener;

import com.pelvonor.chat.modules.userinfo.model.Question;

public interface OnQuestionClickListener {
    void onQuesiontClick(Question question, int position);
}
