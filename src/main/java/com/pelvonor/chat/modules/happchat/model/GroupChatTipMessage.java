/*
 * A group-chat message holding a second content string and a list of start/end index pairs.
 */
package com.pelvonor.chat.modules.happchat.model;

import java.util.ArrayList;

public class GroupChatTipMessage extends GroupChatMessage{
    class RegexIndex{
        int start;
        int end;
    }
    protected String new_content;
    protected ArrayList<RegexIndex> regexIndexArrayList = new ArrayList<>();
}
