/*
 * Models one row of the index live list as a tagged record: viewType says which kind of row it is,
 * and only the payload field for that kind is expected to be set. The four static factories build
 * the rows. Each stores the ordinal of a ViewType constant plus the one payload for that kind,
 * leaving every other field null. A speed-dating row gets no payload from its factory; its cover,
 * title and description strings are filled in afterwards through their setters.
 */
package com.pelvonor.chat.modules.index.model;

import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.IndexJumpConfig;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper;

import java.util.List;

public class IndexLiveListItem {

    /**
     * Banner row: viewType is TYPE_BANNER's ordinal and adList keeps a reference to the given
     * list, so later changes to that list show through this item.
     */
    public static IndexLiveListItem newBannerItem(List<Ad_list.AdListBean> adListBean) {
        IndexLiveListItem indexLiveListItem = new IndexLiveListItem();
        indexLiveListItem.setViewType(IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_BANNER.ordinal());
        indexLiveListItem.setAdList(adListBean);
        return indexLiveListItem;
    }

    public static IndexLiveListItem newSpeedDatingItem() {
        IndexLiveListItem indexLiveListItem = new IndexLiveListItem();
        indexLiveListItem.setViewType(IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_SPEED_DATING.ordinal());
        return indexLiveListItem;
    }

    public static IndexLiveListItem newLiveItem(LiveList2Model.LiveList2Bean liveListBean) {
        IndexLiveListItem indexLiveListItem = new IndexLiveListItem();
        indexLiveListItem.setViewType(IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_ITEM.ordinal());
        indexLiveListItem.setLiveListBean(liveListBean);
        return indexLiveListItem;
    }

    public static IndexLiveListItem newIndexJumpConfigItem(IndexJumpConfig indexJump) {
        IndexLiveListItem indexLiveListItem = new IndexLiveListItem();
        indexLiveListItem.setViewType(IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_JUMP.ordinal());
        indexLiveListItem.setIndexJump(indexJump);
        return indexLiveListItem;
    }

    /**
     * Holds an enum ordinal rather than the enum itself, so the number follows the declaration
     * order of ViewType's constants; reordering those constants changes the value each factory
     * stores.
     */
    private int viewType;
    private List<Ad_list.AdListBean> adList;
    /**
     * Set only through the setters below, never by a factory, so these stay null unless a caller
     * fills them in.
     */
    private String speed_dating_room_cover;
    private String speed_dating_title;
    private String speed_dating_desc;
    /**
     * Payload for TYPE_ITEM rows only; null on rows made by the other factories.
     */
    private LiveList2Model.LiveList2Bean liveListBean;
    /**
     * Payload for TYPE_JUMP rows only; null on rows made by the other factories.
     */
    private IndexJumpConfig indexJump;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public List<Ad_list.AdListBean> getAdList() {
        return adList;
    }

    public void setAdList(List<Ad_list.AdListBean> adList) {
        this.adList = adList;
    }

    public String getSpeed_dating_room_cover() {
        return speed_dating_room_cover;
    }

    public void setSpeed_dating_room_cover(String speed_dating_room_cover) {
        this.speed_dating_room_cover = speed_dating_room_cover;
    }

    public String getSpeed_dating_title() {
        return speed_dating_title;
    }

    public void setSpeed_dating_title(String speed_dating_title) {
        this.speed_dating_title = speed_dating_title;
    }

    public String getSpeed_dating_desc() {
        return speed_dating_desc;
    }

    public void setSpeed_dating_desc(String speed_dating_desc) {
        this.speed_dating_desc = speed_dating_desc;
    }

    public LiveList2Model.LiveList2Bean getLiveListBean() {
        return liveListBean;
    }

    public void setLiveListBean(LiveList2Model.LiveList2Bean liveListBean) {
        this.liveListBean = liveListBean;
    }

    public IndexJumpConfig getIndexJump() {
        return indexJump;
    }

    public void setIndexJump(IndexJumpConfig indexJump) {
        this.indexJump = indexJump;
    }

}
