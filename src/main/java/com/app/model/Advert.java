/*
 * Advert data (image URL, click URL and type), plus static helpers in Tool that show an advert's
 * image and act on a click. bindAdView makes the view visible and asks the application's shared
 * image loader to fetch imgUrl, capped at the given height. execAdvert opens url in the web view
 * activity when it is set. When url is empty, it shows the receive-letter dialog for types 1 and 2
 * instead.
 */
package com.app.model;

import android.view.View;
import android.widget.ImageView;

import com.app.YYApplication;
import com.app.ui.YYBaseActivity;
import com.app.widget.dialog.ReceiveLetterDialog;
import com.yy.util.image.VolleyUtil;
import com.yy.util.string.StringUtils;

import java.util.ArrayList;

/**
 * 广告
 */
public class Advert {

    private String id;
    // 图片地址
    private String imgUrl;
    // 点击打开的地址
    private String url;
    private int type;

    public static class Tool {
        /** 显示广告图(高度不超过 height 像素) */
        public static Advert bindAdView(Advert advert, View view, int height) {
            if (advert != null) {
                view.setVisibility(View.VISIBLE);
                // A null advert skips this block, leaves the view's visibility untouched and is
                // returned as is.
                YYApplication.getInstance().getImageLoader().get(advert.imgUrl, VolleyUtil.getImageListener(view, false), 0, height);
            }
            return advert;
        }

        /** 显示第一条广告 */
        public static Advert bindAdView(ArrayList<Advert> adverts, ImageView view, int height, YYBaseActivity activity) {
            // Only the first element is used. An empty list makes get(0) throw
            // IndexOutOfBoundsException.
            return bindAdView(adverts.get(0), view, height);
        }

        /** 打开广告的网页；没有网页的收信宝广告(type 1|2)打开收信宝对话框 */
        public static void execAdvert(Advert advert, View view, YYBaseActivity activity) {
            if (advert != null && !StringUtils.isEmpty(advert.url)) {
                activity.showWebViewActivity(advert.url, "");
            } else if (advert != null && (advert.type == 1 || advert.type == 2)) {
                ReceiveLetterDialog.newInstance(advert.type).show(activity.getSupportFragmentManager(), "receiveLetter");
            }
        }
    }
}
