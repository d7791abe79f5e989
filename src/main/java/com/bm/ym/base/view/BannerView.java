/*
 * Shows a swipeable banner of images loaded from URLs, with a row of cursor dots along the bottom
 * that marks the current page, and can move to the next page on a timer. setImageUrl copies the
 * list and builds one ImageView page and one dot per URL, and ImageAdapter hands those pages to
 * the ViewPager. Each timed move comes from one Handler message: pause() removes it, and play()
 * posts it again only after setPlay(true). Page changes update the dots and restart the delay.
 * Image clicks report the current page index to a BannerClickListener.
 */
package com.bm.ym.base.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bm.ym.R;
import com.bm.ym.base.glide.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * banner控件，自定义点击事件，切换间隔
 */

public class BannerView extends FrameLayout {
    /**
     * Every pending switch uses this one message code, so a single removeMessages call cancels all
     * of them.
     */
    private static final int WHAT_SWITCH_BANNER = 100;
    private ViewPager viewPager;                                //循环滚动视图
    private LinearLayout cursorLayout;                          //游标视图
    /**
     * Delay in milliseconds that is passed to the Handler between switches; the default is 3000.
     */
    private int switchInterval = 3 * 1000;                     //切换间隔
    /**
     * Margin in pixels on each side of every dot, so neighbouring dots sit 20 px apart by default.
     */
    private int cursorSpacing = 10;                             //游标间距
    private int cursorSelect = R.mipmap.yuan1;                  //游标焦点
    private int cursorNoSelect = R.mipmap.yuan0;                //游标非焦点
    /**
     * Copy of the caller's list, created on the first setImageUrl call and null until then.
     */
    private List<String> urls;
    /**
     * imageViewList and cursorViewList stay index-aligned with urls: entry i of each list belongs
     * to URL i.
     */
    private List<ImageView> imageViewList = new ArrayList<>();
    private List<ImageView> cursorViewList = new ArrayList<>();
    private ImageAdapter mAdapter;
    private BannerClickListener bannerClickListener;
    /**
     * The pending switch is removed before the callback runs, and it is posted again afterwards
     * only when isPlay is true, so a full interval follows the click.
     */
    private View.OnClickListener onImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pause();
            if (bannerClickListener != null)
                bannerClickListener.onBannerClick(viewPager.getCurrentItem());
            play();
        }
    };
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        // Marks the dot for the newly shown page, then restarts the countdown so the next timed
        // switch comes a full interval after any selection, whether by swipe or by code.
        @Override
        public void onPageSelected(int position) {
            selectCursor(position);
            pause();
            play();
        }
    };
    /**
     * Each switch posts the next one, so the loop keeps running until pause() removes the pending
     * message (also on clearView and when the view leaves its window).
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_SWITCH_BANNER) {
                // Wraps from the last page back to the first: with 3 URLs, index 2 becomes 0 and
                // index 1 becomes 2.
                int index = viewPager.getCurrentItem();
                if (index == (urls.size() - 1))
                    index = 0;
                else
                    index++;
                viewPager.setCurrentItem(index, true);
                handler.sendEmptyMessageDelayed(WHAT_SWITCH_BANNER, switchInterval);
            }
        }
    };
    /**
     * Defaults to false, so play() posts nothing until setPlay(true) is called; the posts in
     * LoadBannerData, handleMessage and onAttachedToWindow do not check this flag.
     */
    private boolean isPlay = false;

    public interface BannerClickListener {
        void onBannerClick(int position);
    }

    public BannerView(Context context) {
        super(context);
        initialize();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Builds the fixed view tree once per instance: a full-size RelativeLayout holds the ViewPager
     * and, over its bottom edge, the dot row, centred horizontally with 10 px padding on the sides
     * and bottom.
     */
    private void initialize() {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        addView(relativeLayout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        viewPager = new ViewPager(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        relativeLayout.addView(viewPager, layoutParams);
        cursorLayout = new LinearLayout(getContext());
        layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.LayoutParams.FILL_PARENT);
        cursorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        cursorLayout.setPadding(10, 0, 10, 10);
        cursorLayout.setLayoutParams(layoutParams);
        relativeLayout.addView(cursorLayout);
    }

    /**
     * 设置图片地址
     *
     * @param mList
     */
    public void setImageUrl(List<String> mList) {
        // A null or empty list leaves urls empty, and LoadBannerData then keeps the existing pages
        // and dots.
        if (urls == null) {
            urls = new ArrayList<>();
        }
        urls.clear();
        if (mList != null && mList.size() > 0) {
            urls.addAll(mList);
        }
        LoadBannerData();
    }

    /**
     * 加载banner数据
     */
    private void LoadBannerData() {
        // Every load starts at page 0, and the dot loop below uses the same value.
        int currentItem = 0;
        // Only non-empty data builds pages, posts a switch or marks a cursor. Earlier pages and
        // cursors are replaced.
        if (urls.size() > 0) {
            imageViewList.clear();
            cursorViewList.clear();
            cursorLayout.removeAllViews();
            for (int i = 0; i < urls.size(); i++) {
                createImageAndCursor(urls.get(i));
            }
            // The adapter and page listener are set up only on the first load, so later loads add
            // no second listener.
            if (mAdapter == null) {
                mAdapter = new ImageAdapter();
                viewPager.setAdapter(mAdapter);
                viewPager.addOnPageChangeListener(onPageChangeListener);
                viewPager.setCurrentItem(currentItem);
            } else {
                // Detaches the old pages; because getItemPosition returns POSITION_NONE,
                // notifyDataSetChanged makes the pager build every page again from the new
                // imageViewList.
                viewPager.removeAllViews();
                mAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(currentItem);
            }
            // Posts the first timed switch without checking isPlay.
            handler.sendEmptyMessageDelayed(WHAT_SWITCH_BANNER, switchInterval);

            for (int i = 0; i < cursorViewList.size(); i++) {
                if (currentItem == i) {
                    cursorViewList.get(i).setImageResource(cursorSelect);
                } else {
                    cursorViewList.get(i).setImageResource(cursorNoSelect);
                }
            }
        }
    }

    /**
     * 根据数据加载图片和游标
     *
     * @param url
     */
    private void createImageAndCursor(String url) {
        // Creates the page and the dot for one URL; each call adds one entry to both lists, which
        // keeps index i of each list paired with URL i.
        Context context = getContext();
        ImageView imageView = new ImageView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(onImageClickListener);
        // Image fetching is handed to GlideUtil, and the page is added to the list right away.
        GlideUtil.loadImg(url, imageView);
        imageViewList.add(imageView);

        ImageView cursor = new ImageView(context);
        cursor.setImageResource(cursorNoSelect);
        LinearLayout.LayoutParams cursorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cursorParams.setMargins(cursorSpacing, 0, cursorSpacing, 0);
        cursor.setLayoutParams(cursorParams);
        cursorViewList.add(cursor);
        cursorLayout.addView(cursor);
    }

    /**
     * 游标的选中
     *
     * @param position
     */
    private void selectCursor(int position) {
        // Exactly one dot shows cursorSelect when position is in range; any other position leaves
        // all dots unselected.
        for (int i = 0; i < cursorViewList.size(); i++) {
            ImageView cursor = cursorViewList.get(i);
            if (i == position) {
                cursor.setImageResource(cursorSelect);
            } else {
                cursor.setImageResource(cursorNoSelect);
            }
        }
    }

    /**
     * 开始回播
     */
    private void play() {
        // Both callers remove the pending switch just before this, so this post does not add a
        // second one.
        if (isPlay)
            handler.sendEmptyMessageDelayed(WHAT_SWITCH_BANNER, switchInterval);
    }

    /**
     * 停止回播
     */
    private void pause() {
        // Removes every pending switch message, and does nothing when none is queued.
        handler.removeMessages(WHAT_SWITCH_BANNER);
    }

    /**
     * 数据适配器
     */
    class ImageAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the ready-made ImageViews, so the returned object is the view itself,
            // which isViewFromObject compares by identity.
            container.addView(imageViewList.get(position));
            return imageViewList.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // When the pager destroys an old position, the list may already be cleared or shorter
            // after a reload, so positions out of range are skipped.
            if (imageViewList.size() - 1 >= position) {
                ImageView imageView = imageViewList.get(position);
                ((ViewPager) container).removeView(imageView);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // urls is not null here, because the adapter is created only after setImageUrl has
            // filled it.
            synchronized (urls) {
                return imageViewList.size();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so notifyDataSetChanged rebuilds all of them instead of
            // keeping old views.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * 设置切换间隔
     *
     * @param switchInterval
     */
    public void setSwitchInterval(int switchInterval) {
        // Takes milliseconds and applies from the next posted switch, not to one already queued.
        this.switchInterval = switchInterval;
    }

    /**
     * 设置是否播放
     *
     * @param isPlay
     */
    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    /**
     * 设置点击监听器
     *
     * @param onBannerClickListener
     */
    public void setOnBannerClickListener(BannerClickListener onBannerClickListener) {
        this.bannerClickListener = onBannerClickListener;
    }

    /**
     * 清除视图缓存
     */
    public void clearView() {
        // Empties the data lists, detaches the cursors and pages and drops a pending switch. The
        // lists stay usable for a later setImageUrl.
        pause();
        if (urls != null) {
            urls.clear();
        }
        if(cursorViewList!=null){
            cursorViewList.clear();
        }
        if(imageViewList!=null){
            imageViewList.clear();
        }
        cursorLayout.removeAllViews();
        if (mAdapter != null) {
            viewPager.removeAllViews();
            mAdapter.notifyDataSetChanged();
        }
    }

    // 离开窗口时停止轮播，回到窗口时重新开始
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pause();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removes any switch still queued before posting, so re-attaching does not leave two
        // pending; it posts only when there is data, and does not check isPlay.
        pause();
        if (urls != null && urls.size() > 0)
            handler.sendEmptyMessageDelayed(WHAT_SWITCH_BANNER, switchInterval);
    }
}
