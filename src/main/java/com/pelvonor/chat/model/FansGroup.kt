/*
 * Plain data classes hold a fans group profile: account fields plus one nested Club, which nests a
 * Name, a ClubHelp and a Prerogative list, all with value equality and copy.
 */
package com.pelvonor.chat.model

data class FansGroup(
    val avatar: String,
    val club: Club,
    val nickname: String,
    val sign: String,
    val status: String,
) {
    /**
     * member_avatar is the only mutable collection here, so its contents can change after
     * construction although the property itself cannot be reassigned.
     */
    data class Club(
        val club_help: ClubHelp,
        val club_rank: Int,
        val member_avatar: MutableList<String>,
        val member_count: Int,
        val name: Name,
        val prerogative_list: List<Prerogative>,
        val join_price: String,
        val is_join: Int,
        val end_at: String,
        val renew_title: String,
        val renew_content: String
    ) {
        data class Name(
            val status: Int,
            val value: String,
            val is_editable: Int,
            val not_editable_hint: String,
            val price_text: String
        )

        data class Prerogative(
            val name: String,
            val pic: String
        )

        data class ClubHelp(
            val title: String,
            val content: String
        )
    }
}
