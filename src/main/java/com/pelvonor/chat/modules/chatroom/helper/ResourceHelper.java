package com.pelvonor.chat.modules.chatroom.helper;

/**
 * Gift effect resources (zips unpacked per gift id). The download work is GiftResourceHelper's;
 * this is the entry the login, splash and room code call.
 */
public class ResourceHelper {
    private static final ResourceHelper INSTANCE = new ResourceHelper();

    public interface IDownloadRes {
        void DownloadFinish();

        void DownloadError();
    }

    public static ResourceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Refreshes the list of effect resources from the server (user/info download_data).
     */
    public void DownloadAllResourceFile() {
        GiftResourceHelper.getInstance().queryDownlodRes();
    }

    /**
     * Makes sure the resources of one gift are on disk, downloading them when needed.
     */
    public void checkOneResourceFile(String gid, final IDownloadRes listener) {
        GiftResourceHelper.getInstance().checkResourceFile(gid, new GiftResourceHelper.GiftResourceCheckListener() {
            @Override
            public void onSucceed() {
                if (listener != null) listener.DownloadFinish();
            }

            @Override
            public void onError() {
                if (listener != null) listener.DownloadError();
            }
        });
    }

    /**
     * The unpacked effect directory of a gift.
     */
    public String getEffectName(int giftId) {
        return getTorvaLiaGifResDir(String.valueOf(giftId));
    }

    public static String getTorvaLiaGifResDir(String gid) {
        return GiftResourceHelper.getTorvaLiaGifResDir(gid);
    }
}
