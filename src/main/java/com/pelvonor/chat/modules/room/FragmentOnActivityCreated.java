/*
 * Callback with a single no-argument method and no result.
 */
package com.pelvonor.chat.modules.room;

public interface FragmentOnActivityCreated {
    void onActivityCreated();
}
