/*
 * Defines a Realm-persisted chat message whose public getX/setX accessors each delegate to a
 * matching realmGet$X/realmSet$X method instead of touching the field. On a plain, unmanaged
 * instance that realmGet$/realmSet$ pair at the end reads and writes the Java field directly. On a
 * managed instance, Realm's generated proxy subclass overrides the pair so reads and writes go to
 * the stored row, and the constructor first binds that proxy to its Realm context. Callers must go
 * through the accessors, because a managed proxy's own fields keep their Java defaults.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.com_pelvonor_chat_db_models_MessageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm row for one private chat message; the flat form of LKMessage (its coin log, gift, photo,
 * video and dating invite spread into columns). msg_uid (the other party) and timestamp are what
 * the chat screen queries and sorts on. Accessors go through realmGet$/realmSet$ like the other
 * Realm models.
 */
public class Message extends RealmObject implements com_pelvonor_chat_db_models_MessageRealmProxyInterface {
    /**
     * Realm keeps the primary key unique per table. Inserting a second row with the same id
     * through copyToRealm fails, while copyToRealmOrUpdate or insertOrUpdate overwrite the
     * existing row with the new values.
     */
    @PrimaryKey
    private String server_msg_id;
    @Index
    private String chat_text_id;
    private String nickname;
    private String avatar;
    /**
     * Primitive columns like this int are non-nullable in Realm. A row written without setting
     * them stores 0, so code reading msg_type, state or any other int or long field cannot tell an
     * unset value from an explicit zero.
     */
    private int msg_type;
    private int state;
    @Index
    private long timestamp;
    /**
     * from_uid and to_uid are plain long columns with no index, so queries filtering on them scan
     * the table, unlike queries on msg_uid.
     */
    private long from_uid;
    private long to_uid;
    @Index
    private long msg_uid;
    private String age;
    private String sign;
    private String city;
    private String distance_text;
    private String msg_content;
    /**
     * coin and money are whole longs; this class never scales or rounds them, so any unit
     * conversion must happen where they are set or displayed.
     */
    private long coin;
    private long money;
    private String gift_file_name;
    private String gift_name;
    private int gift_number;
    private int av_chat_type;
    private String photo_file_name;
    private String photo_cover;
    private int photo_id;
    private long photo_uid;
    /**
     * is_seen is a nullable text column rather than a boolean, so queries on it compare strings,
     * and a row where it was never set holds null rather than any false-like value.
     */
    private String is_seen;
    private int video_id;
    private long video_uid;
    private int video_length;
    private String video_cover_filename;
    private String video_cover;
    private String video_filename;
    private String voice_path;
    /**
     * Realm derives the column name from the field name, capital D included, so renaming this or
     * any other field changes the schema and needs a schema version bump and migration for
     * existing databases.
     */
    private long voice_Duration;
    private String gif_file_name;
    private String custom_content;
    private String share_dating_room_cover;
    private String share_dating_dating_id;
    private String share_dating_bottom_text_left;
    private String share_dating_bottom_text_right;
    private long end_time;

    /**
     * Realm's generated proxy subclass also runs this constructor, and the instanceof check is
     * true only for that subclass. Injecting the object context there attaches the instance to its
     * Realm and row before any accessor runs. A Message created with new in application code skips
     * this step and stays unmanaged until it is copied into a Realm.
     */
    public Message() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Each getter calls realmGet$ instead of returning the field, so the same code serves
     * unmanaged and managed instances. On a managed instance the read hits the live row, which
     * Realm allows only on the thread that owns that Realm and only while the object is still
     * valid.
     */
    public String getServer_msg_id() {
        return realmGet$server_msg_id();
    }

    /**
     * On a managed instance every setter must run inside a Realm write transaction, or Realm
     * throws. For this primary-key column, Realm also refuses a new value once the object is
     * managed, so the id can only be chosen before the object is copied in.
     */
    public void setServer_msg_id(String server_msg_id) {
        realmSet$server_msg_id(server_msg_id);
    }

    public String getChat_text_id() {
        return realmGet$chat_text_id();
    }

    public void setChat_text_id(String chat_text_id) {
        realmSet$chat_text_id(chat_text_id);
    }

    public String getNickname() {
        return realmGet$nickname();
    }

    public void setNickname(String nickname) {
        realmSet$nickname(nickname);
    }

    public String getAvatar() {
        return realmGet$avatar();
    }

    public void setAvatar(String avatar) {
        realmSet$avatar(avatar);
    }

    public int getMsg_type() {
        return realmGet$msg_type();
    }

    public void setMsg_type(int msg_type) {
        realmSet$msg_type(msg_type);
    }

    public int getState() {
        return realmGet$state();
    }

    public void setState(int state) {
        realmSet$state(state);
    }

    /**
     * A row that never received a timestamp stores 0, so in an ascending sort on this indexed
     * column it comes before every message with a positive time.
     */
    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public long getFrom_uid() {
        return realmGet$from_uid();
    }

    public void setFrom_uid(long from_uid) {
        realmSet$from_uid(from_uid);
    }

    public long getTo_uid() {
        return realmGet$to_uid();
    }

    public void setTo_uid(long to_uid) {
        realmSet$to_uid(to_uid);
    }

    /**
     * Nothing here derives msg_uid from from_uid or to_uid. All three are set independently, so
     * every writer must fill them consistently.
     */
    public long getMsg_uid() {
        return realmGet$msg_uid();
    }

    public void setMsg_uid(long msg_uid) {
        realmSet$msg_uid(msg_uid);
    }

    public String getAge() {
        return realmGet$age();
    }

    public void setAge(String age) {
        realmSet$age(age);
    }

    public String getSign() {
        return realmGet$sign();
    }

    public void setSign(String sign) {
        realmSet$sign(sign);
    }

    public String getCity() {
        return realmGet$city();
    }

    public void setCity(String city) {
        realmSet$city(city);
    }

    public String getDistance_text() {
        return realmGet$distance_text();
    }

    public void setDistance_text(String distance_text) {
        realmSet$distance_text(distance_text);
    }

    public String getMsg_content() {
        return realmGet$msg_content();
    }

    public void setMsg_content(String msg_content) {
        realmSet$msg_content(msg_content);
    }

    public long getCoin() {
        return realmGet$coin();
    }

    public void setCoin(long coin) {
        realmSet$coin(coin);
    }

    public long getMoney() {
        return realmGet$money();
    }

    public void setMoney(long money) {
        realmSet$money(money);
    }

    public String getGift_file_name() {
        return realmGet$gift_file_name();
    }

    public void setGift_file_name(String gift_file_name) {
        realmSet$gift_file_name(gift_file_name);
    }

    public String getGift_name() {
        return realmGet$gift_name();
    }

    public void setGift_name(String gift_name) {
        realmSet$gift_name(gift_name);
    }

    public int getGift_number() {
        return realmGet$gift_number();
    }

    public void setGift_number(int gift_number) {
        realmSet$gift_number(gift_number);
    }

    public int getAv_chat_type() {
        return realmGet$av_chat_type();
    }

    public void setAv_chat_type(int av_chat_type) {
        realmSet$av_chat_type(av_chat_type);
    }

    public String getPhoto_file_name() {
        return realmGet$photo_file_name();
    }

    public void setPhoto_file_name(String photo_file_name) {
        realmSet$photo_file_name(photo_file_name);
    }

    public String getPhoto_cover() {
        return realmGet$photo_cover();
    }

    public void setPhoto_cover(String photo_cover) {
        realmSet$photo_cover(photo_cover);
    }

    public int getPhoto_id() {
        return realmGet$photo_id();
    }

    /**
     * setPhoto_id takes an int while photo_uid is a long, so a long id must be cast by the caller,
     * and values beyond the int range wrap; video_id and video_uid follow the same split.
     */
    public void setPhoto_id(int photo_id) {
        realmSet$photo_id(photo_id);
    }

    public long getPhoto_uid() {
        return realmGet$photo_uid();
    }

    public void setPhoto_uid(long photo_uid) {
        realmSet$photo_uid(photo_uid);
    }

    /**
     * Returns null for a row where is_seen was never set. Comparing a literal against it, as in
     * literal.equals(getIs_seen()), avoids a NullPointerException.
     */
    public String getIs_seen() {
        return realmGet$is_seen();
    }

    public void setIs_seen(String is_seen) {
        realmSet$is_seen(is_seen);
    }

    public int getVideo_id() {
        return realmGet$video_id();
    }

    public void setVideo_id(int video_id) {
        realmSet$video_id(video_id);
    }

    public long getVideo_uid() {
        return realmGet$video_uid();
    }

    public void setVideo_uid(long video_uid) {
        realmSet$video_uid(video_uid);
    }

    public int getVideo_length() {
        return realmGet$video_length();
    }

    public void setVideo_length(int video_length) {
        realmSet$video_length(video_length);
    }

    public String getVideo_cover_filename() {
        return realmGet$video_cover_filename();
    }

    public void setVideo_cover_filename(String video_cover_filename) {
        realmSet$video_cover_filename(video_cover_filename);
    }

    public String getVideo_cover() {
        return realmGet$video_cover();
    }

    public void setVideo_cover(String video_cover) {
        realmSet$video_cover(video_cover);
    }

    public String getVideo_filename() {
        return realmGet$video_filename();
    }

    public void setVideo_filename(String video_filename) {
        realmSet$video_filename(video_filename);
    }

    public String getVoice_path() {
        return realmGet$voice_path();
    }

    public void setVoice_path(String voice_path) {
        realmSet$voice_path(voice_path);
    }

    /**
     * Voice length is stored as a long, whereas video_length is an int; this class fixes no unit
     * for either.
     */
    public long getVoice_Duration() {
        return realmGet$voice_Duration();
    }

    public void setVoice_Duration(long voice_Duration) {
        realmSet$voice_Duration(voice_Duration);
    }

    public String getGif_file_name() {
        return realmGet$gif_file_name();
    }

    public void setGif_file_name(String gif_file_name) {
        realmSet$gif_file_name(gif_file_name);
    }

    public String getCustom_content() {
        return realmGet$custom_content();
    }

    public void setCustom_content(String custom_content) {
        realmSet$custom_content(custom_content);
    }

    public String getShare_dating_room_cover() {
        return realmGet$share_dating_room_cover();
    }

    public void setShare_dating_room_cover(String share_dating_room_cover) {
        realmSet$share_dating_room_cover(share_dating_room_cover);
    }

    public String getShare_dating_dating_id() {
        return realmGet$share_dating_dating_id();
    }

    public void setShare_dating_dating_id(String share_dating_dating_id) {
        realmSet$share_dating_dating_id(share_dating_dating_id);
    }

    public String getShare_dating_bottom_text_left() {
        return realmGet$share_dating_bottom_text_left();
    }

    public void setShare_dating_bottom_text_left(String share_dating_bottom_text_left) {
        realmSet$share_dating_bottom_text_left(share_dating_bottom_text_left);
    }

    public String getShare_dating_bottom_text_right() {
        return realmGet$share_dating_bottom_text_right();
    }

    public void setShare_dating_bottom_text_right(String share_dating_bottom_text_right) {
        realmSet$share_dating_bottom_text_right(share_dating_bottom_text_right);
    }

    public long getEnd_time() {
        return realmGet$end_time();
    }

    public void setEnd_time(long end_time) {
        realmSet$end_time(end_time);
    }

    /**
     * This body runs only for unmanaged instances, such as one created with new and filled by
     * setters before it is copied into Realm. Once the object is managed, the proxy's override is
     * used and this field is ignored.
     */
    @Override
    public String realmGet$server_msg_id() {
        return this.server_msg_id;
    }

    /**
     * Plain assignment with no uniqueness check: duplicate ids among unmanaged objects only
     * surface when Realm copies them and the primary-key rule applies.
     */
    @Override
    public void realmSet$server_msg_id(String server_msg_id) {
        this.server_msg_id = server_msg_id;
    }

    @Override
    public String realmGet$chat_text_id() {
        return this.chat_text_id;
    }

    @Override
    public void realmSet$chat_text_id(String chat_text_id) {
        this.chat_text_id = chat_text_id;
    }

    @Override
    public String realmGet$nickname() {
        return this.nickname;
    }

    @Override
    public void realmSet$nickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String realmGet$avatar() {
        return this.avatar;
    }

    @Override
    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int realmGet$msg_type() {
        return this.msg_type;
    }

    @Override
    public void realmSet$msg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    @Override
    public int realmGet$state() {
        return this.state;
    }

    @Override
    public void realmSet$state(int state) {
        this.state = state;
    }

    @Override
    public long realmGet$timestamp() {
        return this.timestamp;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long realmGet$from_uid() {
        return this.from_uid;
    }

    @Override
    public void realmSet$from_uid(long from_uid) {
        this.from_uid = from_uid;
    }

    @Override
    public long realmGet$to_uid() {
        return this.to_uid;
    }

    @Override
    public void realmSet$to_uid(long to_uid) {
        this.to_uid = to_uid;
    }

    @Override
    public long realmGet$msg_uid() {
        return this.msg_uid;
    }

    @Override
    public void realmSet$msg_uid(long msg_uid) {
        this.msg_uid = msg_uid;
    }

    @Override
    public String realmGet$age() {
        return this.age;
    }

    @Override
    public void realmSet$age(String age) {
        this.age = age;
    }

    @Override
    public String realmGet$sign() {
        return this.sign;
    }

    @Override
    public void realmSet$sign(String sign) {
        this.sign = sign;
    }

    @Override
    public String realmGet$city() {
        return this.city;
    }

    @Override
    public void realmSet$city(String city) {
        this.city = city;
    }

    @Override
    public String realmGet$distance_text() {
        return this.distance_text;
    }

    @Override
    public void realmSet$distance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    @Override
    public String realmGet$msg_content() {
        return this.msg_content;
    }

    @Override
    public void realmSet$msg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    @Override
    public long realmGet$coin() {
        return this.coin;
    }

    @Override
    public void realmSet$coin(long coin) {
        this.coin = coin;
    }

    @Override
    public long realmGet$money() {
        return this.money;
    }

    @Override
    public void realmSet$money(long money) {
        this.money = money;
    }

    @Override
    public String realmGet$gift_file_name() {
        return this.gift_file_name;
    }

    @Override
    public void realmSet$gift_file_name(String gift_file_name) {
        this.gift_file_name = gift_file_name;
    }

    @Override
    public String realmGet$gift_name() {
        return this.gift_name;
    }

    @Override
    public void realmSet$gift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    @Override
    public int realmGet$gift_number() {
        return this.gift_number;
    }

    @Override
    public void realmSet$gift_number(int gift_number) {
        this.gift_number = gift_number;
    }

    @Override
    public int realmGet$av_chat_type() {
        return this.av_chat_type;
    }

    @Override
    public void realmSet$av_chat_type(int av_chat_type) {
        this.av_chat_type = av_chat_type;
    }

    @Override
    public String realmGet$photo_file_name() {
        return this.photo_file_name;
    }

    @Override
    public void realmSet$photo_file_name(String photo_file_name) {
        this.photo_file_name = photo_file_name;
    }

    @Override
    public String realmGet$photo_cover() {
        return this.photo_cover;
    }

    @Override
    public void realmSet$photo_cover(String photo_cover) {
        this.photo_cover = photo_cover;
    }

    @Override
    public int realmGet$photo_id() {
        return this.photo_id;
    }

    @Override
    public void realmSet$photo_id(int photo_id) {
        this.photo_id = photo_id;
    }

    @Override
    public long realmGet$photo_uid() {
        return this.photo_uid;
    }

    @Override
    public void realmSet$photo_uid(long photo_uid) {
        this.photo_uid = photo_uid;
    }

    @Override
    public String realmGet$is_seen() {
        return this.is_seen;
    }

    @Override
    public void realmSet$is_seen(String is_seen) {
        this.is_seen = is_seen;
    }

    @Override
    public int realmGet$video_id() {
        return this.video_id;
    }

    @Override
    public void realmSet$video_id(int video_id) {
        this.video_id = video_id;
    }

    @Override
    public long realmGet$video_uid() {
        return this.video_uid;
    }

    @Override
    public void realmSet$video_uid(long video_uid) {
        this.video_uid = video_uid;
    }

    @Override
    public int realmGet$video_length() {
        return this.video_length;
    }

    @Override
    public void realmSet$video_length(int video_length) {
        this.video_length = video_length;
    }

    @Override
    public String realmGet$video_cover_filename() {
        return this.video_cover_filename;
    }

    @Override
    public void realmSet$video_cover_filename(String video_cover_filename) {
        this.video_cover_filename = video_cover_filename;
    }

    @Override
    public String realmGet$video_cover() {
        return this.video_cover;
    }

    @Override
    public void realmSet$video_cover(String video_cover) {
        this.video_cover = video_cover;
    }

    @Override
    public String realmGet$video_filename() {
        return this.video_filename;
    }

    @Override
    public void realmSet$video_filename(String video_filename) {
        this.video_filename = video_filename;
    }

    @Override
    public String realmGet$voice_path() {
        return this.voice_path;
    }

    @Override
    public void realmSet$voice_path(String voice_path) {
        this.voice_path = voice_path;
    }

    @Override
    public long realmGet$voice_Duration() {
        return this.voice_Duration;
    }

    @Override
    public void realmSet$voice_Duration(long voice_Duration) {
        this.voice_Duration = voice_Duration;
    }

    @Override
    public String realmGet$gif_file_name() {
        return this.gif_file_name;
    }

    @Override
    public void realmSet$gif_file_name(String gif_file_name) {
        this.gif_file_name = gif_file_name;
    }

    @Override
    public String realmGet$custom_content() {
        return this.custom_content;
    }

    @Override
    public void realmSet$custom_content(String custom_content) {
        this.custom_content = custom_content;
    }

    @Override
    public String realmGet$share_dating_room_cover() {
        return this.share_dating_room_cover;
    }

    @Override
    public void realmSet$share_dating_room_cover(String share_dating_room_cover) {
        this.share_dating_room_cover = share_dating_room_cover;
    }

    @Override
    public String realmGet$share_dating_dating_id() {
        return this.share_dating_dating_id;
    }

    @Override
    public void realmSet$share_dating_dating_id(String share_dating_dating_id) {
        this.share_dating_dating_id = share_dating_dating_id;
    }

    @Override
    public String realmGet$share_dating_bottom_text_left() {
        return this.share_dating_bottom_text_left;
    }

    @Override
    public void realmSet$share_dating_bottom_text_left(String share_dating_bottom_text_left) {
        this.share_dating_bottom_text_left = share_dating_bottom_text_left;
    }

    @Override
    public String realmGet$share_dating_bottom_text_right() {
        return this.share_dating_bottom_text_right;
    }

    @Override
    public void realmSet$share_dating_bottom_text_right(String share_dating_bottom_text_right) {
        this.share_dating_bottom_text_right = share_dating_bottom_text_right;
    }

    /**
     * When adding a column, add the field, its getX/setX pair and both realmGet$/realmSet$
     * overrides. The proxy interface this class implements declares a realmGet$/realmSet$ pair for
     * every field, so the class stops compiling if the two fall out of step.
     */
    @Override
    public long realmGet$end_time() {
        return this.end_time;
    }

    @Override
    public void realmSet$end_time(long end_time) {
        this.end_time = end_time;
    }
}
