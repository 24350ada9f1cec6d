/*
 * Maps one page of private-message history as nested beans: the top object holds msg_list,
 * msg_list holds the entries plus the over flag, and each entry holds its two parties, two ids, a
 * creation time and a data payload. All ids are kept as strings here, unlike the long ids of
 * LKNoticeMessage, so code comparing them with numeric uids has to parse first. There is no logic;
 * every class is fields with one getter and setter each.
 */
package com.pelvonor.chat.common.im.model;

import java.util.List;

/**
 * The answer of user/info?infos=msg_list: one page of the private messages with a user, oldest
 * first; over "1" means more pages follow. Each entry's data carries the message by data_type.
 */
public class LKServerMessage {
    /**
     * Stays null when the answer carries no msg_list key, and calling getList on it then throws.
     */
    private MsgListBean msg_list;

    public MsgListBean getMsg_list() {
        return msg_list;
    }

    public void setMsg_list(MsgListBean msg_list) {
        this.msg_list = msg_list;
    }

    public static class MsgListBean {
        /**
         * Entries in the order the answer lists them; null rather than empty when the key is
         * absent.
         */
        private List<PrivateChatBean> list;
        /**
         * Kept as a string, so the more-pages test is a string comparison; an absent key leaves it
         * null, and calling equals on it then throws, while "1".equals(over) does not.
         */
        private String over;

        public List<PrivateChatBean> getList() {
            return list;
        }

        public void setList(List<PrivateChatBean> list) {
            this.list = list;
        }

        public String getOver() {
            return over;
        }

        public void setOver(String over) {
            this.over = over;
        }

        /**
         * One history entry: uid and to_uid are the two parties as strings, and chat_text_id and
         * msg_id are two separate identifiers that nothing here ties to each other.
         */
        public static class PrivateChatBean {
            private String chat_text_id;
            private String msg_id;
            private String uid;
            private String to_uid;
            private String nickname;
            private String avatar;
            /**
             * The only numeric field of an entry; left unset it reads 0.
             */
            private long created_at_ms;
            /**
             * The payload; null when the entry has none, so data_type can only be read behind a
             * null check.
             */
            private DataBean data;

            public String getChat_text_id() {
                return chat_text_id;
            }

            public void setChat_text_id(String chat_text_id) {
                this.chat_text_id = chat_text_id;
            }

            public String getMsg_id() {
                return msg_id;
            }

            public void setMsg_id(String msg_id) {
                this.msg_id = msg_id;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getTo_uid() {
                return to_uid;
            }

            public void setTo_uid(String to_uid) {
                this.to_uid = to_uid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public long getCreated_at_ms() {
                return created_at_ms;
            }

            public void setCreated_at_ms(long created_at_ms) {
                this.created_at_ms = created_at_ms;
            }

            public DataBean getData() {
                return data;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            /**
             * One bean serves every data_type, so a payload fills only the keys it sends and the
             * rest keep null, 0 or false; a reader picks fields by data_type and cannot tell an
             * absent value from a real 0 or false in the primitive fields.
             */
            public static class DataBean {
                private String data_type;
                /**
                 * chat_type is a second kind marker beside data_type; nothing in this bean relates
                 * the two.
                 */
                private String chat_type;
                private String content;
                /**
                 * A primitive boolean, so an absent key reads false.
                 */
                private boolean answer;
                /**
                 * filename and file_name are distinct keys, each filled only from its own
                 * spelling; the same holds for cover, cover_filename and room_cover.
                 */
                private String filename;
                private String name;
                private String number;
                private String cover;
                /**
                 * The payload's own identifier, separate from the entry's msg_id and chat_text_id.
                 */
                private String id;
                /**
                 * is_seen, number and length arrive as strings, not numbers or booleans, so they
                 * are compared or parsed as text.
                 */
                private String is_seen;
                private String file_name;
                private String length;
                private String cover_filename;
                private String url;
                /**
                 * duration and end_time are longs with no unit fixed here; unset they read 0.
                 */
                private long duration;
                private String room_cover;
                private String dating_id;
                private String bottom_text_left;
                private String bottom_text_right;
                private long end_time;

                public String getData_type() {
                    return data_type;
                }

                public void setData_type(String data_type) {
                    this.data_type = data_type;
                }

                public String getChat_type() {
                    return chat_type;
                }

                public void setChat_type(String chat_type) {
                    this.chat_type = chat_type;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public boolean isAnswer() {
                    return answer;
                }

                public void setAnswer(boolean answer) {
                    this.answer = answer;
                }

                public String getFilename() {
                    return filename;
                }

                public void setFilename(String filename) {
                    this.filename = filename;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getNumber() {
                    return number;
                }

                public void setNumber(String number) {
                    this.number = number;
                }

                public String getCover() {
                    return cover;
                }

                public void setCover(String cover) {
                    this.cover = cover;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getIs_seen() {
                    return is_seen;
                }

                public void setIs_seen(String is_seen) {
                    this.is_seen = is_seen;
                }

                public String getFile_name() {
                    return file_name;
                }

                public void setFile_name(String file_name) {
                    this.file_name = file_name;
                }

                public String getLength() {
                    return length;
                }

                public void setLength(String length) {
                    this.length = length;
                }

                public String getCover_filename() {
                    return cover_filename;
                }

                public void setCover_filename(String cover_filename) {
                    this.cover_filename = cover_filename;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public long getDuration() {
                    return duration;
                }

                public void setDuration(long duration) {
                    this.duration = duration;
                }

                public String getRoom_cover() {
                    return room_cover;
                }

                public void setRoom_cover(String room_cover) {
                    this.room_cover = room_cover;
                }

                public String getDating_id() {
                    return dating_id;
                }

                public void setDating_id(String dating_id) {
                    this.dating_id = dating_id;
                }

                public String getBottom_text_left() {
                    return bottom_text_left;
                }

                public void setBottom_text_left(String bottom_text_left) {
                    this.bottom_text_left = bottom_text_left;
                }

                public String getBottom_text_right() {
                    return bottom_text_right;
                }

                public void setBottom_text_right(String bottom_text_right) {
                    this.bottom_text_right = bottom_text_right;
                }

                public long getEnd_time() {
                    return end_time;
                }

                public void setEnd_time(long end_time) {
                    this.end_time = end_time;
                }
            }
        }
    }
}
