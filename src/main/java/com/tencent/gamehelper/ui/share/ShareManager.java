package com.tencent.gamehelper.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.moment.SubmitMomentActivity;
import com.tencent.gamehelper.view.ShareDialog;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares pictures and links: to WeChat chats and moments through the WeChat SDK, to QQ and Qzone
 * through the QQ SDK, and to the app's own moments through the moment editor. The share type codes
 * of the share dialogs: 1 WeChat, 2 WeChat moments, 3 QQ, 4 Qzone, 5 a chat contact, 6 the public
 * helper, 7 the friends circle, 8 the friend feed.
 */
public class ShareManager {
    private static volatile ShareManager instance;
    private Tencent tencent;

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    public Tencent getTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(ShareUtil.QQ_APP_ID, AppInitializer.getInstance().getContext());
        }
        return tencent;
    }

    /** Tells the user how a QQ share ended. */
    public class QqShareListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            toast(R.string.share_done);
        }

        @Override
        public void onError(int code, String message) {
            toast(R.string.share_failed);
        }

        @Override
        public void onCancel() {
            toast(R.string.share_cancelled);
        }
    }

    private static void toast(int resId) {
        TGTToast.showToast(AppInitializer.getInstance().getContext(),
                AppInitializer.getInstance().getContext().getString(resId), Toast.LENGTH_SHORT);
    }

    private void sendToWx(WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        boolean sent = WXAPIFactory.createWXAPI(AppInitializer.getInstance().getContext(),
                ShareUtil.getAppId(AppInitializer.getInstance().getContext().getPackageName())).sendReq(req);
        toast(sent ? R.string.share_done : R.string.share_failed);
    }

    private static WXMediaMessage imageMessage(String path) {
        WXImageObject image = new WXImageObject();
        image.imagePath = path;
        return new WXMediaMessage(image);
    }

    public void shareImageToWx(String path) {
        sendToWx(imageMessage(path), SendMessageToWX.Req.WXSceneSession);
    }

    public void shareImageToWxMoments(String path) {
        sendToWx(imageMessage(path), SendMessageToWX.Req.WXSceneTimeline);
    }

    public void shareImageToQQ(Activity activity, String path) {
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", path);
        getTencent().shareToQQ(activity, params, new QqShareListener());
    }

    public void shareImageToQzone(Activity activity, String path) {
        Bundle params = new Bundle();
        params.putInt("req_type", 3);
        ArrayList<String> images = new ArrayList<String>();
        images.add(path);
        params.putStringArrayList("imageUrl", images);
        getTencent().shareToQzone(activity, params, new QqShareListener());
    }

    /** A link (title, summary, url, picture) to one of the outside targets 1 to 4. */
    public void shareLink(Activity activity, int type, String title, String summary, String url, String imageUrl) {
        if (type == 1 || type == 2) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = url;
            WXMediaMessage message = new WXMediaMessage(page);
            message.title = title;
            message.description = summary;
            sendToWx(message, type == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
        } else if (type == 3 || type == 4) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("targetUrl", url);
            if (type == 3) {
                params.putString("imageUrl", imageUrl);
                getTencent().shareToQQ(activity, params, new QqShareListener());
            } else {
                ArrayList<String> images = new ArrayList<String>();
                if (imageUrl != null) {
                    images.add(imageUrl);
                }
                params.putStringArrayList("imageUrl", images);
                getTencent().shareToQzone(activity, params, new QqShareListener());
            }
        }
    }

    /** The chat contact target needs a contact picker, which this version lacks. */
    public void shareImageToContacts(Activity activity, String path, Bundle data, long roleId) {
        toast(R.string.share_unavailable);
    }

    /** The public helper target is not available in this version either. */
    public void shareImageToPublicHelper(Activity activity, String path, Bundle data, long roleId) {
        toast(R.string.share_unavailable);
    }

    /** The friends circle is the app's moments: the picture opens the moment editor. */
    public void shareImageToFriendsCircle(Activity activity, String path, Bundle data, long roleId) {
        List<String> paths = new ArrayList<String>();
        paths.add(path);
        shareImagesToFriendFeed(activity, paths, data);
    }

    /** Opens the moment editor with the pictures (an image post). */
    public void shareImagesToFriendFeed(Activity activity, List<String> paths, Bundle data) {
        JSONObject publishData = new JSONObject();
        try {
            publishData.put("images", new JSONArray(paths));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(activity, SubmitMomentActivity.class);
        intent.putExtra("PUBLISH_MODE", 0);
        intent.putExtra("publishData", publishData.toString());
        activity.startActivity(intent);
    }

    /**
     * Offers a page of the app (type names it, e.g. "live") to the outside targets: the share
     * dialog with the title, summary and picture.
     */
    public void share(Activity activity, String title, String summary, String type, String imageUrl, Bundle extras, long roleId) {
        ShareDialog dialog = new ShareDialog(activity, roleId);
        ArrayList<String> images = new ArrayList<String>();
        if (imageUrl != null) {
            images.add(imageUrl);
        }
        String url = activity.getString(R.string.share_link_url, AppInitializer.getInstance().getGameId(),
                AppInitializer.getInstance().getChannelId());
        dialog.setShareParams(new int[]{1, 2, 3, 4}, title, summary, url, images, extras);
        dialog.show();
    }
}
