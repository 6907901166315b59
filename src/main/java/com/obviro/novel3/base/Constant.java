/*
 * Holds app-wide static settings: API base URLs, storage directories derived from one root, a
 * device string, theme colours, and sort and category keys. The static initializer computes the
 * directories on first use of the class. refreshPaths recomputes only the directories. resolveUrl
 * turns a stored path into a full URL.
 */
package com.obviro.novel3.base;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfo;
import unnamed.DeviceUtil;
import unnamed.PathUtil;
import unnamed.VersionUtil;

public class Constant {

    public static String apiBaseS = "http://api.example/v2/S/";
    public static String apiBaseC = "http://api.example/v2/C/";

    public static String feedbackUrl = "https://api.example/v2/feedback";
    /**
     * The directory fields are filled by the static block, so AppInfo's application and context
     * must be ready before this class is first touched.
     */
    public static String rootDir;
    public static String readerDir;
    public static String collectDir ;
    public static String bookDir;
    public static String epubDir;
    public static String chmDir;
    public static String appVersion ;
    public static String packageName ;
    public static String emptyText ;
    public static String deviceInfo;
    public static String recommendLabel;
    public static String userAgent;
    public static final int[] themeColors = new int[]{
            Color.parseColor("#90C5F0"), Color.parseColor("#91CED5"), Color.parseColor("#F88F55")
            , Color.parseColor("#C0AFD0"), Color.parseColor("#E78F8F"), Color.parseColor("#67CCB7")
            , Color.parseColor("#F6BC7E")
    };

    public static int fontStyle = 0x2;

    public static int pageSize = 200;
    /**
     * BaseActivity reads this in onCreate; while it is 0 and AppConfig is enabled, activities
     * without a start param finish.
     */
    public static int crashCheckFlag = 0;
    public static int zero = 0;
    public static String emptyString = "";

    /**
     * Both key lists are mutable shared instances built with an initializer block, so any change
     * is seen app-wide.
     */
    public static List<String> sortKeys = new ArrayList<String>() {
        {
            add("updated");
            add("created");
            add("comment-count");
            add("helpful");
        }
    };
    public static List<String> categoryKeys = new ArrayList<String>() {
        {
            add("all");
            add("xhqh");
            add("wxxx");
            add("dsyn");
            add("lsjs");
            add("yxjj");
            add("khly");
            add("cyjk");
            add("hmzc");
            add("xdyq");
            add("gdyq");
            add("hxyq");
            add("dmtr");
        }
    };

    static {
        rootDir = PathUtil.getRootDir(AppInfo.getApplication());
        readerDir = rootDir + "/reader";
        collectDir = rootDir + "/collect";
        // Only bookDir ends with a slash, so callers append file names to it directly but add a
        // separator for the other directories.
        bookDir = readerDir + "/book/";
        epubDir = readerDir + "/epub";
        chmDir = readerDir + "/chm";
        appVersion = String.valueOf(170);
        packageName = "com.vmi.reader";
        emptyText = "";
        deviceInfo = VersionUtil.getVersionName(AppInfo.getContext()) + "-" + VersionUtil.getVersionCode(AppInfo.getContext()) + "-" + DeviceUtil.getDeviceId(AppInfo.getContext());
        recommendLabel = "推薦";
        userAgent = "ZhuiShuShenQi/3.40[preload=false;locale=zh_CN;clientidbase=android-nvidia]";
    }

    /**
     * Recomputes the same directory chain as the static block when the root may have changed;
     * deviceInfo and the other fields are left as they are, and the result is always true.
     */
    public static boolean refreshPaths() {
        Constant.rootDir = PathUtil.getRootDir(AppInfo.getApplication());
        Constant.readerDir = rootDir + "/reader";
        Constant.collectDir = rootDir + "/collect";
        Constant.bookDir = readerDir + "/book/";
        Constant.epubDir = readerDir + "/epub";
        Constant.chmDir = readerDir + "/chm";
        return true;
    }

    /**
     * Examples: null or "" gives ""; anything starting with "http" (https too) is returned
     * unchanged; "/agent/x.jpg" gets the statics host prepended; a host suffix match is swapped
     * for the CDN suffix; "book/1" becomes apiBaseS + "book/1".
     */
    public static String resolveUrl(String path) {
        if (path == null || 1 > path.length()) {
            return "";
        }
        if (0 == path.indexOf("http")) {
            return path;
        } else if (0 == path.indexOf("/agent/")) {
            return "http://statics.zhuishushenqi.com" + path;
        } else if (path.contains(".stoneread.com")) {
            return path.replace(".stoneread.com", ".cdn.example");
        }
        return apiBaseS + path;
    }
}
