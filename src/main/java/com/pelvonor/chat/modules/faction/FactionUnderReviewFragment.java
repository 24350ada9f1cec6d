/*
 * Inflates a fixed layout and binds no data to it; the inflater is told not to attach the view to
 * the container, since the fragment manager does that.
 */
package com.pelvonor.chat.modules.faction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavovia.huadeng.R;

/**
 * Shown while my new faction waits for review.
 */
public class FactionUnderReviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faction_under_review, container, false);
    }
}
