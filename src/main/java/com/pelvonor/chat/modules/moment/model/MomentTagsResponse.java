/*
 * Wrapper whose tag array maps to MomentTag items; tag stays null until set.
 */
package com.pelvonor.chat.modules.moment.model;

import java.util.List;

public class MomentTagsResponse {
    private List<MomentTag> tag;

    public List<MomentTag> getTag() {
        return tag;
    }

    public void setTag(List<MomentTag> tag) {
        this.tag = tag;
    }

}
