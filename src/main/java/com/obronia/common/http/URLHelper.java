/*
 * Builds a full resource URL from a relative path: it percent-encodes the last path segment, then
 * prefixes a fixed host for Beldanor paths or HttpRequest.SERVER for the others.
 */
package com.obronia.common.http;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 资源地址变换助手：根据资源相对地址，返回完整资源地址
 */
public class URLHelper {

    /**
     * 获取资源的完整地址
     * @param url 资源的相对地址，例如 record/record/xxx/xxx.lrc
     * @return 完整地址；地址为空或无法解析文件名时返回空串
     */
    public static String getAbsoluteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String last;

        Uri uri = Uri.parse(url);
        String lastPathSegment = uri.getLastPathSegment();
        // An empty input, a missing last segment, or a segment that is literally "null" all yield
        // an empty string.
        if (!TextUtils.isEmpty(lastPathSegment) && !TextUtils.equals("null", lastPathSegment)) {
            // 文件名在地址中的位置：查询串、片段和结尾的斜杠之前，未解码的原文
            int end = url.split("[?#]", 2)[0].replaceAll("/+$", "").length();
            int start = url.lastIndexOf('/', end - 1) + 1;
            // Example: "record/a b.lrc?x=1" gives end 14, start 7 and "record/a%20b.lrc?x=1". Uri
            // decodes the segment before it is re-encoded, so a name that is already encoded is
            // not encoded twice.
            last = url.substring(0, start) + Uri.encode(lastPathSegment) + url.substring(end);
        } else {
            last = "";
        }

        if (!last.isEmpty()) {
            if (last.charAt(0) == '/') {
                if (last.startsWith("/Beldanor")) {
                    last = "http://server.example:8081" + last;
                } else {
                    last = HttpRequest.SERVER + last;
                }
            } else if (last.indexOf("://") < 0) {
                if (last.startsWith("Beldanor")) {
                    last = "http://server.example:8081/" + last;
                } else {
                    last = HttpRequest.SERVER + "/" + last;
                }
            }
        }
        return last;
    }
}
