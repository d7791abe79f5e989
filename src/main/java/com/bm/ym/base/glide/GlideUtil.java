/*
 * Loads images from a URL into an ImageView through Glide, with each method building its own
 * request options. All requests start from MyApp.getInstance(), so none of them is tied to the
 * calling screen.
 */
package com.bm.ym.base.glide;

import android.widget.ImageView;

import com.bm.ym.R;
import com.bm.ym.app.MyApp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtil {
    /**
    * Glide框架 加载头像 图片
    */
  public  static void loadCircleAvatarImg(String url,ImageView iv){
        RequestOptions requestOptions = new RequestOptions();
        // The same avatar drawable is shown while loading and when loading fails, so the view
        // always shows the avatar image until a loaded image replaces it.
        requestOptions.error(R.mipmap.login_top_tx_img);
        requestOptions.placeholder(R.mipmap.login_top_tx_img);
        requestOptions.transform(new GlideCircleTransform());
        Glide.with(MyApp.getInstance())
                .load(url)
                .apply(requestOptions)
                .into(iv);
    }
   public static void loadAvatarImg(String url,ImageView iv){
       // No options are applied here: there is no placeholder, error image or transform.
       Glide.with(MyApp.getInstance())
               .load(url)
               .into(iv);
   }

    public static void loadRoundImg(String url,ImageView iv){
    }

    public static void loadImg(String url, ImageView iv) {
        // The app logo serves as both the placeholder and the error image for general pictures.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.error(R.mipmap.app_logo);
        requestOptions.placeholder(R.mipmap.app_logo);
        Glide.with(MyApp.getInstance())
                .load(url)
                .apply(requestOptions)
                .into(iv);
    }
}
