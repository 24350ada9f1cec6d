/*
 * A serializable question and answer pair with a String id, held in plain fields behind getters
 * and setters. All three fields start null until they are set.
 */
package com.pelvonor.chat.modules.userinfo.model;

import java.io.Serializable;

public class Question implements Serializable {
    /**
     * A String, so ids compare as text rather than as numbers.
     */
    private String id;
    private String question;
    private String answer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

}
