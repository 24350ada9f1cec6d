/*
 * Builds the information section of a user's homepage as one RecyclerView of typed
 * UserHomePageItem rows. A User is parsed from the JSON passed in the arguments, or later through
 * refreshData. parseData turns it into an ordered list of title rows and content rows: photos,
 * videos, signature, base info, category tags, question log, gift wall and a closing row.
 * UserHomePageAdapter renders the list and reports clicks back through the listener methods here.
 * These open photo or video lists, show a gift dialog for a phone number, show the gift wall, or
 * enter a voice room through RoomController.
 */
package com.pelvonor.chat.modules.homepage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.gift.GiftWallBottomSheetFragment;
import com.pelvonor.chat.modules.gift.model.GiftEnty;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.homepage.widget.SendGiftDialog;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.userinfo.adapter.UserHomePageAdapter;
import com.pelvonor.chat.modules.userinfo.model.Question;
import com.pelvonor.chat.modules.userinfo.model.UserHomePageItem;
import com.pelvonor.chat.modules.userinfo.model.UserTag;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomePageInfoFragment extends BaseFragment implements UserHomePageAdapter.OnItemClickListener {


    /**
     * Row list that parseData rebuilds from scratch. It stays null if no user was parsed.
     */
    private List<UserHomePageItem> datas;
    private RecyclerView mRecyclerView;
    private User mUserInfo;
    /**
     * True only when the id argument matches the stored logged-in user id. It stays false for a
     * null or empty id.
     */
    private boolean isMyHomepage;
    private UserHomePageAdapter mAdapter;

    /**
     * Per-category tag buckets filled by filterTags. They are cleared before each fill, so a
     * refresh keeps no tags from earlier user data.
     */
    private List<UserTag> featureTags = new ArrayList<>();
    private List<UserTag> sportTags = new ArrayList<>();
    private List<UserTag> foodTags = new ArrayList<>();
    private List<UserTag> musicTags = new ArrayList<>();
    private List<UserTag> bookTags = new ArrayList<>();
    private List<UserTag> travelTags = new ArrayList<>();
    private List<UserTag> movieTags = new ArrayList<>();

    private View mContentView;

    /**
     * One request code is shared by the photo list and the video list. Both are started through
     * the host activity.
     */
    private static final int TO_PHOTOS_OR_VIDEOS_ACTIVITY_REQUEST_CODE = 18;
    private String mId;

    /**
     * The arguments carry the user JSON under "data" and the homepage owner's id under "id";
     * onCreate reads both.
     */
    public static HomePageInfoFragment newInstance(String data, String id) {
        Bundle args = new Bundle();
        args.putString("data", data);
        args.putString("id", id);
        HomePageInfoFragment fragment = new HomePageInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after onCreateView, because mAdapter is only created in setupView. If the new JSON
     * parses to null, parseData returns early and the previous row list is refreshed again.
     */
    public void refreshData(String data) {
        mUserInfo = JSON.parseObject(data, User.class);
        parseData();
        mAdapter.refresh(datas);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String strUser = getArguments().getString("data");

            mUserInfo = JSON.parseObject(strUser, User.class);

            mId = getArguments().getString("id");
            if (mId != null && !mId.isEmpty()) {
                // Compares as strings, so an id of "1024" matches a stored user id of 1024.
                isMyHomepage = mId.equals(String.valueOf(PreferenceManager.getInstance().getUserId()));
            }

            // Builds the rows before the view exists, so setupView can hand the finished list to
            // the adapter.
            parseData();

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. On reuse it is detached from its old
        // parent first, because a view that already has a parent cannot be added to a new
        // container.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_homepage_info, container, false);
            setupView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    private void setupView() {
        mRecyclerView = (RecyclerView) mContentView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the list built in onCreate. That list may be null if no user JSON
        // was given.
        mAdapter = new UserHomePageAdapter(getContext(), datas);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void refreshPhotoOrVideosStatus() {
    }

    /**
     * Casts the host to HomepageActivity, sets its refresh flag, then asks it to reload the
     * homepage data.
     */
    private void refreshPhoneNumber() {
        if (getActivity() != null) {
            ((HomepageActivity) getActivity()).mRefreshData = true;
            ((HomepageActivity) getActivity()).requestData();
        }
    }

    @Override
    public void onAvatarAuthClick() {

    }

    @Override
    public void onSeePhoneNumberClick(User item) {
        // The dialog opens only when no phone number is present yet and a phone gift is set;
        // otherwise the click does nothing. After a successful send, refreshPhoneNumber reloads
        // the host.
        if ((item.getDetail_phone() == null || item.getDetail_phone().isEmpty()) && item.getPhone_gift() != null) {
            SendGiftDialog.getInstance().setType("phone")
                    .setTitle("手机号")
                    .setTo_uid(item.getUid())
                    .setContact(item.getPhone_gift()).setOnSendSuccessListener(() -> refreshPhoneNumber())
                    .show(getContext());
        }
    }


    @Override
    public void onSecretPhotoClick() {
        // Started from the host activity, so the result reaches the activity's onActivityResult
        // rather than this fragment's. The photo list receives the id as a String.
        getActivity().startActivityForResult(new Intent(getContext(), PhotoListActivity.class).putExtra("uid", mId), TO_PHOTOS_OR_VIDEOS_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void onSecretVideoClick() {
        // The video list receives the id parsed to an int. Integer.parseInt throws for a null or
        // non-numeric id.
        getActivity().startActivityForResult(new Intent(getContext(), VideoListActivity.class).putExtra("uid", Integer.parseInt(mId)), TO_PHOTOS_OR_VIDEOS_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void onSign() {

    }

    @Override
    public void onFavClick() {

    }

    @Override
    public void onGifClick() {
        // Opens the gift wall for the homepage owner's id inside this fragment's child fragment
        // manager.
        new GiftWallBottomSheetFragment(mId).show(getChildFragmentManager(), "gift_wall");

    }

    @Override
    public void onLiveClick(boolean isLive, User user) {
        // A live user goes through the voice-room check first. toRoom runs only when
        // MySingleton.showErrorCode reports no error for the response. Network errors are only
        // printed, so no room opens.
        if (isLive) {
            String api = ApiUtils.roomCheckVoiceAuth();
            JsonObjectRequest request = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (!MySingleton.showErrorCode(MyApplication.getInstance().getTopAct(), response)) {
                            toRoom(user);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, error -> {
                error.printStackTrace();
            });
            // 5000 ms first timeout and 3 retries. With a multiplier of 1, each retry's timeout
            // doubles.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
            MySingleton.getInstance().getRequestQueue().add(request);
        } else {
            toRoom(user);
        }
    }

    private void toRoom(User user) {
        // An empty or "0" room value means no room, and nothing happens. A non-numeric value
        // throws NumberFormatException from Integer.valueOf.
        if (TextUtils.isEmpty(user.getIn_room()) || Integer.valueOf(user.getIn_room()) == 0) {

        } else {
            // Both covers are set on the RoomController singleton before the room starts.
            RoomController.getInstance().setRoom_cover(user.getRoom_cover());
            RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
            RoomController.getInstance().startVoiceRoom(getContext(), user.getIn_room());
        }
    }
    @Override
    public void enterRoom() {
        RoomController.getInstance().setRoom_cover(mUserInfo.getRoom_cover());
        RoomController.getInstance().setRoom_enter_cover(mUserInfo.getRoom_enter_cover());
        // Uses the homepage owner's uid as the room id, whereas toRoom uses the in_room value.
        RoomController.getInstance().startVoiceRoom(getContext(), String.valueOf(mUserInfo.getUid()));

    }

    /**
     * Appends rows in display order. Type 4 is a title row; where set, its subType matches the
     * content row after it (5 photos, 6 videos, 17 gifts). For example, a user with 3 photos and
     * no videos, tags, questions or gifts gives 7 rows: photo title and photos, signature title
     * and signature, base-info title and base info, then the type-18 row.
     */
    private void parseData() {
        if (mUserInfo == null) return;

        datas = new ArrayList<>();

        int photoCount = mUserInfo.getPhoto_count();
        String channelName = MyApplication.CHANNEL_NAME;
        // The photo and video sections are skipped for one specific channel name, whatever the
        // counts.
        if (photoCount > 0 && !TextUtils.equals(channelName, "vivo")) {
            UserHomePageItem item = new UserHomePageItem(4);
            item.setTitle(getString(R.string.private_photo_count_, String.valueOf(photoCount)));
            item.setShowArrow(true);
            item.setSubType(5);
            datas.add(item);

            ArrayList<Photo> photos = mUserInfo.getPhoto_list();
            item = new UserHomePageItem(5);
            item.setPhotos(photos);
            datas.add(item);
        }


        int videoCount = mUserInfo.getVideo_count();
        if (videoCount > 0 && !TextUtils.equals(channelName, "vivo")) {
            UserHomePageItem item = new UserHomePageItem(4);
            item.setTitle(getString(R.string.private_video_count_, String.valueOf(videoCount)));
            item.setShowArrow(true);
            item.setSubType(6);
            datas.add(item);

            ArrayList<Video> videos = mUserInfo.getVideo_list();
            item = new UserHomePageItem(6);
            item.setVideos(videos);
            datas.add(item);
        }


        // The signature and base-info sections are always added, even for an empty sign.
        UserHomePageItem item = new UserHomePageItem(4);
        item.setTitle("个性签名");
        item.setShowArrow(false);
        datas.add(item);

        UserHomePageItem signItem = new UserHomePageItem(7);
        signItem.setSign(mUserInfo.getSign());
        datas.add(signItem);

        UserHomePageItem baseInfoTitle = new UserHomePageItem(4);
        baseInfoTitle.setTitle("基本信息");
        baseInfoTitle.setShowArrow(false);
        datas.add(baseInfoTitle);

        item = new UserHomePageItem(8);
        item.setUser(mUserInfo);
        item.setMe(isMyHomepage);
        datas.add(item);

        // Must run before the tag sections below, since they read the buckets it fills.
        filterTags();

        if (featureTags.size() > 0) {
            item = new UserHomePageItem(4);
            // The title text depends on whether getGender returns 2.
            item.setTitle(mUserInfo.getGender() == 2 ? "TA的类型" : "TA喜欢的女生类型");
            datas.add(item);

            item = new UserHomePageItem(9);
            item.setTags(featureTags);
            datas.add(item);
        }

        // One shared hobbies title precedes any hobby rows. Each hobby row has its own type, from
        // 10 to 15.
        if (sportTags.size() > 0 || foodTags.size() > 0 || musicTags.size() > 0 || bookTags.size() > 0 || travelTags.size() > 0 || movieTags.size() > 0) {
            item = new UserHomePageItem(4);
            item.setTitle("TA的爱好");
            datas.add(item);
        }

        if (sportTags.size() > 0) {
            datas.add(buildTagItem(sportTags, 10));
        }
        if (foodTags.size() > 0) {
            datas.add(buildTagItem(foodTags, 11));
        }
        if (musicTags.size() > 0) {
            datas.add(buildTagItem(musicTags, 12));
        }
        if (bookTags.size() > 0) {
            datas.add(buildTagItem(bookTags, 13));
        }
        if (travelTags.size() > 0) {
            datas.add(buildTagItem(travelTags, 14));
        }
        if (movieTags.size() > 0) {
            datas.add(buildTagItem(movieTags, 15));
        }

        List<Question> questionLogList = mUserInfo.getQuestion_log_list();
        if (questionLogList != null && questionLogList.size() > 0) {
            item = new UserHomePageItem(4);
            item.setTitle("小编专访");
            datas.add(item);
            item = new UserHomePageItem(16);
            item.setQuestions(questionLogList);
            datas.add(item);
        }
        List<GiftEnty> giftWall = mUserInfo.getGift_wall();
        if (giftWall != null && giftWall.size() > 0) {
            item = new UserHomePageItem(4);
            item.setTitle("礼物墙");
            item.setSubType(17);
            item.setShowArrow(false);
            datas.add(item);
            item = new UserHomePageItem(17);
            item.setGifts(giftWall);
            datas.add(item);
        }

        // A type-18 row always closes the list.
        item = new UserHomePageItem(18);
        datas.add(item);

    }

    /**
     * The parameter shadows the datas field; only the passed tag list is used.
     */
    private UserHomePageItem buildTagItem(List<UserTag> datas, int type) {
        UserHomePageItem item = new UserHomePageItem(type);
        item.setTags(datas);
        return item;
    }

    /**
     * Tags whose category matches none of the seven cases are dropped. A null category makes the
     * string switch throw.
     */
    private void filterTags() {
        featureTags.clear();
        sportTags.clear();
        foodTags.clear();
        musicTags.clear();
        bookTags.clear();
        travelTags.clear();
        movieTags.clear();

        List<UserTag> tags = mUserInfo.getSelect_tag_list();
        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                UserTag tag = tags.get(i);
                switch (tag.getCategory()) {
                    case "特点":
                        featureTags.add(tag);
                        break;
                    case "运动":
                        sportTags.add(tag);
                        break;
                    case "美食":
                        foodTags.add(tag);
                        break;
                    case "音乐":
                        musicTags.add(tag);
                        break;
                    case "书籍":
                        bookTags.add(tag);
                        break;
                    case "旅游地":
                        travelTags.add(tag);
                        break;
                    case "影视":
                        movieTags.add(tag);
                        break;
                }
            }
        }
    }
}
