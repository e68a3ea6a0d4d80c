// Stand-in for the share/login library's sharing to Weibo, QQ and WeChat: there is no platform
// client. share records what was shared to which platform ("weibo", "qq", "weixin",
// "weixin_circle"; getShared reads the records back) and reports success to the listener on the
// main thread with a Bundle holding "platform".
package com.liulishuo.share;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.liulishuo.share.model.PlatformActionListener;
import com.liulishuo.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class ShareManager {
    private static final List<Shared> sShared = new ArrayList<>();

    public static final class Shared {
        public final String platform;
        public final ShareContent content;

        Shared(String platform, ShareContent content) {
            this.platform = platform;
            this.content = content;
        }
    }

    /** listener may be null. */
    public static void share(final String platform, ShareContent content, final PlatformActionListener listener) {
        synchronized (sShared) {
            sShared.add(new Shared(platform, content));
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Bundle data = new Bundle();
                    data.putString("platform", platform);
                    listener.onComplete(data);
                }
            });
        }
    }

    /** Everything shared so far, oldest first. */
    public static List<Shared> getShared() {
        synchronized (sShared) {
            return new ArrayList<>(sShared);
        }
    }
}
