// Stand-in for ByteDance AlphaPlayer's IPlayerAction (the player itself is not available here).
package com.ss.ugc.android.alpha_player;

import com.ss.ugc.android.alpha_player.model.ScaleType;

public interface IPlayerAction {
    void onVideoSizeChanged(int videoWidth, int videoHeight, ScaleType scaleType);

    void startAction();

    void endAction();
}
