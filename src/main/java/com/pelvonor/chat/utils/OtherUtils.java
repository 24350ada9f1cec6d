/*
 * Static helpers used across the app; the only state kept between calls is lastClickTime.
 * getFileUrl turns server file names into full urls, and every url-based image loader here passes
 * its url through it first. Before a Glide loader starts, it asks canLoad, which walks the context
 * back to its Activity and drops the request when that screen is finishing or destroyed. Channel,
 * version, component and launcher-alias helpers go through the PackageManager of the given context
 * or the application context.
 */
package com.pelvonor.chat.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.image.LoadImgListener;
import com.robinhood.ticker.TickerView;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small shared helpers: sizes, file urls, formatting, images, keyboard, clipboard, launcher aliases.
 */
public class OtherUtils {

    /**
     * Time in milliseconds of the latest isFastDoubleClick call, shared by every caller in the
     * process. It starts at 0, so the first call is not fast.
     */
    private static long lastClickTime;

    // ---------------------------------------------------------------- sizes

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5 + 0.5, which truncates to
        // 28 px. Resources.getSystem() supplies the system-wide density.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(float px) {
        // The inverse, with the same rounding: at density 2.75, 28 px gives 10.18 + 0.5, which
        // truncates to 10 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        // scaledDensity includes the user's font scale: 14 sp at density 3 and font scale 1.15
        // gives 48.3 + 0.5, which truncates to 48 px.
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and the height then falls
        // back to 24 dp.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dpToPx(24);
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // Unlike the status bar height, a missing dimen gives 0 here. This is a size lookup, not a
        // visibility test; isShowNavBar does that.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Full display height, including the system bars.
     */
    public static int getRealHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics counts the system bars, so this can exceed getScreenHeight.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static boolean hasNotchScreen(Activity activity) {
        // Display cutouts are only reported from Android P on; older systems and a null activity
        // give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity != null) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            // getRootWindowInsets is null until the decor view is attached, so a call before the
            // window shows gives false.
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }

    /**
     * A screen at least 1.97 times as tall as wide counts as full screen.
     */
    public static boolean isAllScreenDevice(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        // Taking the min and max makes the test the same in portrait and landscape.
        float w = Math.min(point.x, point.y);
        float h = Math.max(point.x, point.y);
        // 1080 x 2340 gives 2.17 and counts; 1080 x 1920 gives 1.78 and does not. A zero width is
        // rejected before the division.
        return w > 0 && h / w >= 1.97f;
    }

    public static boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The navigation bar shows when the visible area is shorter than the display.
     */
    public static boolean isShowNavBar(Activity activity) {
        if (activity == null) {
            return false;
        }
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // The content view must already be laid out, since a height of 0 gives false. With a 2340
        // px display, 2136 px of content and an 84 px status bar, 2340 - 2136 - 84 = 120 > 0, so
        // the bar counts as shown.
        return content != null && content.getHeight() > 0
                && getRealHeight(activity) - content.getHeight() - getStatusBarHeight(activity) > 0;
    }

    // ---------------------------------------------------------------- urls and files

    /**
     * Server file names are relative to the asset host. Full urls, file:// uris and existing local
     * files are returned as they are.
     */
    public static String getFileUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            // Null and empty paths both give "", and the image loaders then receive "" as their
            // url.
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file:")
                || path.startsWith("content:") || path.startsWith("res:") || path.startsWith("asset:")) {
            return path;
        }
        // An absolute path counts as local only while the file exists; a missing one is treated as
        // a server name and joined to the host.
        if (path.startsWith("/") && new File(path).exists()) {
            return path;
        }
        String host = ApiUtils.getAssetHost();
        // With no host, the result is just the stripped relative name.
        if (host == null) {
            host = "";
        }
        // Every leading slash is removed so the join below never produces a double slash.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        // Exactly one slash joins host and name: host "H" and path "/a.jpg" give "H/a.jpg", and
        // host "H/" gives the same.
        return host.endsWith("/") || host.isEmpty() ? host + path : host + "/" + path;
    }

    public static String getFileDomainUrl(String path) {
        return getFileUrl(path);
    }

    public static String getFullImgFileNameUrl(String path) {
        return getFileUrl(path);
    }

    /**
     * Returns the same full url as getFileUrl; no separate thumbnail name is built.
     */
    public static String getThumbFilename(String filename) {
        return getFileUrl(filename);
    }

    /**
     * Banner image of an ad item.
     */
    public static String getIv(String content) {
        return getFileUrl(content);
    }

    /**
     * Path of a url after its host, without the leading slash: "http://a.b/c/d.mp3" gives "c/d.mp3".
     */
    public static String getUrlAfterHostName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            // Without a scheme only one leading slash is removed, so "//x" gives "/x".
            return url.startsWith("/") ? url.substring(1) : url;
        }
        int slash = url.indexOf('/', scheme + 3);
        return slash < 0 ? "" : url.substring(slash + 1);
    }

    public static boolean existSD() {
        // Only the fully mounted state counts; read-only media gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Children are deleted first, because File.delete fails on a directory that still has
        // entries. listFiles is null when the directory can't be read, and then only the final
        // delete is tried.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f.getAbsolutePath());
                }
            }
        }
        // Only this path's own delete is reported, but a child left behind makes the directory
        // delete fail, so it still shows as false.
        return file.delete();
    }

    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri without a scheme is treated like a file uri, and its path is returned as is.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Content uris are resolved through the media DATA column. Any other scheme, an empty
            // cursor, a missing column or a query exception leaves the result null.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            // The MediaStore row is created first and the JPEG is then written into it. The result
            // is true only when the stream opened and compress reported success.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect here. With needRecycle set, bmp is
        // recycled once its bytes are taken, and the caller must not use it afterwards.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    // ---------------------------------------------------------------- hashes

    public static String md5_code(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // String.valueOf turns a null text into "null", which is then hashed; any failure
            // returns "" instead of a hash.
            return toHex(md.digest(String.valueOf(text).getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * MD5 of the first 100 KB of a file, enough to tell uploads apart cheaply.
     */
    public static String md5_file_100KB(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // left caps the total at 102400 bytes, and each read takes the smaller of the
            // 8192-byte buffer and what is left. A 250 KB file takes 12 full reads (98304 bytes)
            // and then one read of 4096.
            int left = 100 * 1024;
            int len;
            // A read may return fewer bytes than asked for, so the loop runs until the cap is used
            // up or read returns -1 at end of file.
            while (left > 0 && (len = in.read(buffer, 0, Math.min(buffer.length, left))) > 0) {
                md.update(buffer, 0, len);
                left -= len;
            }
            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            // When the file can't be read, the fallback hashes the path joined with the length, so
            // it follows the name rather than the content; a missing file has length 0.
            return md5_code(file.getAbsolutePath() + file.length());
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes from being sign-extended, and %02x pads to
            // two digits, so 0x0f gives "0f" and an MD5 digest becomes 32 lowercase characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- formatting

    public static String format2Num(int num) {
        // Pads to at least two digits: 5 gives "05", 123 stays "123" and -5 gives "-5".
        return String.format(Locale.US, "%02d", num);
    }

    /**
     * Thousands separators: 1234567 gives "1,234,567".
     */
    public static String format3Num(long num) {
        // The grouping size of 3 comes from the digits after the comma. Separators follow the
        // default locale, so some locales print "1.234.567".
        return new DecimalFormat(",##0").format(num);
    }

    public static String format3Num(double num) {
        // Keeps at most two fraction digits, rounded half-even by DecimalFormat's default:
        // 1234.567 gives "1,234.57" and 2.0 gives "2".
        return new DecimalFormat(",##0.##").format(num);
    }

    public static String format3Num(String num) {
        try {
            return format3Num(Double.parseDouble(num));
        } catch (Exception e) {
            // Text that isn't a number, null included, is returned unchanged.
            return num;
        }
    }

    public static String defaultformatMoney(String money) {
        try {
            return new DecimalFormat(",##0.##").format(Double.parseDouble(money));
        } catch (Exception e) {
            // Unlike format3Num(String), bad or null text gives "0" rather than the input.
            return "0";
        }
    }

    public static String defaultformatMoney(double money) {
        return new DecimalFormat(",##0.##").format(money);
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String getTimeStr2(long seconds) {
        if (seconds < 0) {
            // A negative duration shows as "00:00".
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        // 3725 s gives h = 1, m = 2, s = 5, so "1:02:05"; 125 s gives "02:05". Hours are not
        // padded and do not wrap at 24.
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Date of a unix time in seconds, "yyyy-MM-dd".
     */
    public static String getDateStr(long seconds) {
        // The seconds are turned into milliseconds first, and the date is taken in the device's
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    public static String getDateStr(String seconds) {
        try {
            return getDateStr(Long.parseLong(seconds));
        } catch (Exception e) {
            // Text that isn't a whole number of seconds is returned unchanged.
            return seconds;
        }
    }

    public static String dateToDateHour(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Unlike getDateStr, this takes milliseconds. Days are compared in the default time zone,
        // so 23:30 and 00:30 an hour later are different days.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True in day time (6:00 to 17:59).
     */
    public static boolean getTimeState() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Uses the local hour: 17:59 is day, while 18:00 and 05:59 are night.
        return hour >= 6 && hour < 18;
    }

    public static boolean isDigital(String str) {
        // No sign or decimal point is accepted, so "-1", "1.5" and "" all give false.
        return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
    }

    public static int sumArray(int[] array, int length) {
        int sum = 0;
        // Sums the first length entries, stopping early at the end of the array; a length of 0 or
        // less gives 0.
        for (int i = 0; i < length && i < array.length; i++) {
            sum += array[i];
        }
        return sum;
    }

    public static void setNumberTxt(TickerView tickerView, String number) {
        if (tickerView != null) {
            tickerView.setText(number);
        }
    }

    // ---------------------------------------------------------------- app and device

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Channel of this build from the manifest meta-data "CHANNEL", for example "huawei" or a
     * promotion channel "name:id".
     */
    public static String readChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                // String.valueOf keeps numeric meta-data as its digits.
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing CHANNEL entry and a failed lookup both give "official".
        return "official";
    }

    /**
     * Promotion (generalize) builds carry a promotion id after the channel name.
     */
    public static boolean isGeneralizeApk(Context context) {
        // "official", the fallback of readChannel, has no colon, so builds without a channel never
        // count.
        return readChannel(context).contains(":");
    }

    /**
     * Whether the 1:1 video match is offered (server switch show_dating).
     */
    public static boolean canShowSupei() {
        // Only the exact string "1" turns it on; null or any other value leaves it off.
        return "1".equals(PreferenceManager.getInstance().getShowDating());
    }

    public static void playSupeiVideo() {
        AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.SUPEI_VIDEO_COME);
    }

    public static boolean isAppOnForeground() {
        // True while MyApplication counts at least one activity; false when there is no
        // application instance yet.
        return MyApplication.getInstance() != null && MyApplication.getInstance().getActivityCount() > 0;
    }

    /**
     * Whether the top screen is the chat with this user.
     */
    public static boolean getTopActivityIsChating(long uid) {
        Activity top = MyApplication.getInstance().getTopActivityStance();
        // A null top screen fails instanceof and gives false; the uid is compared as text,
        // ignoring case, with the chat's identify value.
        return top instanceof ChatActivity && String.valueOf(uid).equalsIgnoreCase(((ChatActivity) top).getIdentify());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Connected means a link is up, not that the internet answers.
        return info != null && info.isConnected();
    }

    public static boolean isComponentDisEnabled(String componentName) {
        Context context = MyApplication.applicationContext;
        int state = context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, componentName));
        // Only an explicit disabled setting counts; a component left at its manifest default
        // reports false even when the manifest disables it.
        return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /**
     * Switches the launcher alias: the first is disabled, the second enabled.
     */
    public static void changeIcon(String disableName, String enableName) {
        Context context = MyApplication.applicationContext;
        PackageManager pm = context.getPackageManager();
        // Enabling the new alias before disabling the old one keeps at least one launcher entry
        // enabled at every step. DONT_KILL_APP keeps the running process alive through both
        // changes.
        pm.setComponentEnabledSetting(new ComponentName(context, enableName),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, disableName),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // Every call moves lastClickTime, fast or not, so a tap passes only when 500 ms or more
        // have gone by since the previous call. Taps at 0, 400, 800 and 1300 ms give false, true,
        // true, false.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static Activity scanForActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            // Unwraps ContextWrapper layers one at a time until an Activity turns up; a chain
            // without one gives null.
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static void openQQ(Context context, String qq) {
        try {
            // Opens whatever handles the mqqwpa chat uri for the given number. NEW_TASK lets a
            // context that isn't an activity start it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // When nothing handles the uri, the start throws and a toast asks the user to install
            // QQ.
            ToastUtils.getInstance().showToast(context, "请先安装QQ");
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void hideSoftInputFromWindow(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token comes from the view, so a view not attached to a window has nothing
            // to hide for.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInputFromWindow(View view) {
        if (view == null) {
            return;
        }
        // The view must be focusable and hold focus before showSoftInput, because the input method
        // only shows for the focused view.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showToastwithPic(Context context, int drawableRes, String text) {
        if (context == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = dpToPx(16);
        layout.setPadding(padding, padding, padding, padding);
        // The background is black at alpha 0xCC, about 80 % opaque, behind white text.
        layout.setBackgroundColor(0xCC000000);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(drawableRes);
        layout.addView(imageView);
        TextView textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setText(text);
        layout.addView(textView);
        // Built on the application context, so the toast doesn't hold the calling activity.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    // ---------------------------------------------------------------- animations

    public static void clickAnimation(View view) {
        if (view == null) {
            return;
        }
        // Shrinks to 85 % over 100 ms, then the end action scales it back over another 100 ms, 200
        // ms in all.
        view.animate().scaleX(0.85f).scaleY(0.85f).setDuration(100)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(100).start()).start();
    }

    /**
     * Clean mode slides room widgets sideways out of the screen (distance = screen width) or back (0).
     */
    public static void showCleanModeAnimation(View view, float distance) {
        if (view == null) {
            return;
        }
        // Starting from the current translationX lets a position set by setCleanModeDistance carry
        // smoothly into the 300 ms slide.
        ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), distance).setDuration(300).start();
    }

    /**
     * Follows the finger while clean mode is dragged.
     */
    public static void setCleanModeDistance(View view, float distance) {
        if (view != null) {
            view.setTranslationX(distance);
        }
    }

    public static void resetCleanMode(View view) {
        showCleanModeAnimation(view, 0);
    }

    // ---------------------------------------------------------------- images

    public static void displayImage(Context context, String url, ImageView imageView) {
        displayImage(context, url, imageView, 0);
    }

    public static void displayImage(Context context, String url, ImageView imageView, int placeholder) {
        if (imageView == null || !canLoad(context)) {
            return;
        }
        RequestOptions options = new RequestOptions();
        // The same resource serves as placeholder and error image; 0 leaves both unset.
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        // Glide.with(imageView) ties the request to the view. The url goes through getFileUrl, so
        // null or empty becomes "".
        Glide.with(imageView).load(getFileUrl(url)).apply(options).into(imageView);
    }

    public static void displayDrawable(Context context, ImageView imageView, int drawableRes) {
        if (imageView == null || !canLoad(context)) {
            return;
        }
        Glide.with(imageView).load(drawableRes).into(imageView);
    }

    public static void glideLoadImage(String url, ImageView imageView, Context context, boolean circle) {
        // The circle case returns before the checks below, and glideLoadCircleImage runs the same
        // checks itself.
        if (circle) {
            glideLoadCircleImage(url, imageView, context);
            return;
        }
        if (imageView == null || !canLoad(context)) {
            return;
        }
        Glide.with(imageView).load(getFileUrl(url)).into(imageView);
    }

    public static void glideLoadCircleImage(String url, ImageView imageView, Context context) {
        if (imageView == null || !canLoad(context)) {
            return;
        }
        Glide.with(imageView).load(getFileUrl(url)).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    /**
     * Loads a bitmap without a target view; the listener gets it.
     */
    public static void loadImage(Context context, String url, DisplayImageOptions options, LoadImgListener listener) {
        // init runs before every load, so callers need no ImageLoaderUtil setup of their own.
        ImageLoaderUtil.getInstance().init(context);
        ImageLoaderUtil.getInstance().loadImage(getFileUrl(url), options, listener);
    }

    /**
     * Shows the image in the view, with a placeholder until it is loaded; the listener hears how
     * the load went.
     */
    public static void loadImage2(Context context, String url, ImageView imageView, int placeholder, LoadImgListener listener) {
        ImageLoaderUtil.getInstance().init(context);
        // The placeholder shows both while loading and on failure, and results are cached in
        // memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderUtil.getInstance().displayImage(getFileUrl(url), imageView, options, listener);
    }

    private static boolean canLoad(Context context) {
        Activity activity = scanForActivity(context);
        // A context with no Activity behind it is always allowed; otherwise a finishing or
        // destroyed screen gets no load.
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }
}
