package com.pelvonor.chat.bdface;

/**
 * Result of comparing a liveness photo with the identity card record: a similarity score 0-100.
 */
public class LivenessVsIdcardResult {
    private double score;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
