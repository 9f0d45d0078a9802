// Stand-in for the ShareSDK library (cn.sharesdk), which no package registry serves.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareSDK {
    /** One share request as the app made it. */
    public static class Record {
        public final String platform;
        public final String text;
        public final String url;

        Record(String platform, String text, String url) {
            this.platform = platform;
            this.text = text;
            this.url = url;
        }
    }

    /** Everything shared so far, oldest first. */
    public static final List<Record> SHARED = Collections.synchronizedList(new ArrayList<Record>());

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    /** Shares text and url to platform ("Wechat", "SinaWeibo", "TencentWeibo"); records it and reports success. */
    public static boolean share(Context context, String platform, String text, String url) {
        SHARED.add(new Record(platform, text, url));
        return true;
    }
}
