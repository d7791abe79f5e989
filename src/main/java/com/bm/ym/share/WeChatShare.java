package com.bm.ym.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bm.ym.base.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享：图片分享给好友或朋友圈
 */
public class WeChatShare {
    // 微信开放平台应用的AppID
    private static final String APP_ID = "YOUR_WX_APP_ID";
    // 缩略图最长边
    private static final int THUMB_SIZE = 150;

    private Activity act;
    private IWXAPI api;

    /**
     * 注册到微信
     */
    public void regWx(Activity act) {
        this.act = act;
        api = WXAPIFactory.createWXAPI(act, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * 分享图片
     *
     * @param type    1: 好友 2: 朋友圈
     * @param imgPath 本地图片路径
     */
    public void share(int type, String imgPath) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(imgPath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The thumbnail is optional: a file that cannot be decoded is shared without one.
        Bitmap bmp = BitmapFactory.decodeFile(imgPath);
        if (bmp != null) {
            float scale = (float) THUMB_SIZE / Math.max(bmp.getWidth(), bmp.getHeight());
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                    Math.max(1, Math.round(bmp.getHeight() * scale)), true);
            msg.setThumbImage(thumb);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = type == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The SDK answers false when it cannot hand the request to WeChat, e.g. when WeChat is
        // not installed.
        if (!api.sendReq(req)) {
            ToastUtil.showShort(act, api.isWXAppInstalled() ? "分享失败" : "未安装微信");
        }
    }
}
