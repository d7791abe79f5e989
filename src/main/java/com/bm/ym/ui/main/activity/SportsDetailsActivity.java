/*
 * Shows one finished run: the route on a Baidu map with start and end markers, the runner's name,
 * avatar, mileage and start time, and a six-cell analysis grid. Data comes one of two ways, chosen
 * by the launching Intent's extras: with type 1, a list of TrackBean points is drawn directly and
 * the stats are read from HomeFragmentHelper's singleton; otherwise the SportsBean's runId is
 * posted to the server, and the track file named in the reply is downloaded, parsed as JSON points
 * and drawn. The analysis panel slides in or out on a tap of the arrow icon or on a vertical
 * swipe. The "分享" title button asks for screen-capture consent, then grabs one frame through a
 * MediaProjection virtual display and opens ShareDialog with the saved image file.
 */
package com.bm.ym.ui.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.bm.ym.R;
import com.bm.ym.app.AppApi;
import com.bm.ym.app.AppUserInfo;
import com.bm.ym.app.MyApp;
import com.bm.ym.base.glide.GlideUtil;
import com.bm.ym.base.net.BaseResponse;
import com.bm.ym.base.net.HttpRequest;
import com.bm.ym.base.net.OBJResponse;
import com.bm.ym.base.net.ResultCallback;
import com.bm.ym.base.util.BitmapUtil;
import com.bm.ym.base.util.FileUtil;
import com.bm.ym.base.util.MathUtil;
import com.bm.ym.base.util.ScreenRecorder;
import com.bm.ym.base.view.TitleBarView;
import com.bm.ym.bean.PointsBean;
import com.bm.ym.bean.SportsBean;
import com.bm.ym.bean.SportsDetailBean;
import com.bm.ym.db.TrackBean;
import com.bm.ym.dialog.ShareDialog;
import com.bm.ym.ui.base.BaseActivity;
import com.bm.ym.ui.main.adapter.SportsDetailsAnalyzeAdapter;
import com.bm.ym.ui.main.fragment.HomeFragmentHelper;
import com.google.gson.Gson;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Descr: 跑步详情
 */

public class SportsDetailsActivity extends BaseActivity {
    @BindView(R.id.tbv_title)
    TitleBarView tbvTitle;
    @BindView(R.id.mapView)
    MapView mapView;
    @BindView(R.id.iv_tx)
    ImageView ivTx;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_mileage)
    TextView tvMileage;
    @BindView(R.id.tv_runing_time)
    TextView tvRuningTime;
    @BindView(R.id.gv_analyze)
    GridView gvAnalyze;
    @BindView(R.id.iv_show)
    ImageView ivShow;
    @BindView(R.id.ll)
    LinearLayout ll;
    @BindView(R.id.ll_analyze)
    LinearLayout llAnalyze;

    /**
     * Route points in drawing order, filled from either the Intent list or the downloaded file.
     * Element 0 also centres the map. Points are only ever appended and never cleared here.
     */
    private ArrayList<LatLng> mapStatusArrayList = new ArrayList<LatLng>();

    /**
     * 百度地图对象
     */
    private BaiduMap mBaiduMap;
    /**
     * 地图状态构造器
     */
    MapStatus.Builder builder;

    /**
     * Grid cells in a fixed order: avgSpeed, calorie, run time, slowSpeed, fastSpeed, then an
     * empty sixth entry. setDataRuning and setData build it in the same order, so the adapter's
     * cells line up either way.
     */
    private List<String> mList;

    private SportsDetailsAnalyzeAdapter adapter;

    /**
     * Y of the touch-down on llAnalyze. The last move position is kept in mCurPosY. Only the Y
     * values decide a swipe; the X values are recorded but never read.
     */
    private float mPosX;
    private float mPosY;
    private float mCurPosX;
    private float mCurPosY;
    SportsBean sportsBean;

    private ScreenRecorder mRecorder;
    private MediaProjectionManager mMediaProjectionManager;
    private static final int REQUEST_CODE = 1;

    /**
     * Screen-capture state, filled in step by step. projectionManager is set in initView, and
     * mediaProjection, virtualDisplay and imageReader are set after consent is granted.
     */
    MediaProjectionManager projectionManager;
    MediaProjection mediaProjection;
    VirtualDisplay virtualDisplay;
    ImageReader imageReader;
    /**
     * Full display size in pixels and its density, read once in initView. They size both the
     * ImageReader and the virtual display, so a captured frame covers the whole screen.
     */
    int width;
    int height;
    int dpi;
    // 截屏成功后返回的数据
    Intent mData;
    Bitmap bitmap;
    // 截屏成功后返回的状态码
    int mResultCode;
    // 此请求码用来标识发起请求的类型
    private static final int SCREEN_SHOT = 0x00;
    private static final String TAG = "TAG";
    @Override
    public String initBarTitle() {
        return "跑步";
    }

    @Override
    public int initLayout() {
        return R.layout.ac_sports_details;
    }

    @Override
    public void initView() {
        tbvTitle.setTitle(initBarTitle());
        tbvTitle.getTitleLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sets up the map and starts loading data from the Intent, before the gesture and share
        // listeners are attached.
        initMap();
        analyzeViewOnTouch();
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        dpi = metrics.densityDpi;
        tbvTitle.getTitleRightTextView().setText("分享");
        tbvTitle.getTitleRightTextView().setVisibility(View.VISIBLE);
        tbvTitle.getTitleRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartScreenShot();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request started by StartScreenShot. Nothing happens if the user declines the
        // capture.
        if (requestCode == SCREEN_SHOT && resultCode == RESULT_OK) {
            mResultCode = resultCode;
            mData = data;
            // The order matters: the virtual display needs mediaProjection to exist, and
            // startCapture can only read a frame once the display is feeding imageReader's
            // surface.
            setUpMediaProjection();
            setUpVirtualDisplay();
            startCapture();
        }
    }

    private void startCapture() {
        // Blocks for one second so the mirrored display has time to render a frame into
        // imageReader. acquireNextImage returns null when no frame has arrived yet, which is the
        // logged case below.
        SystemClock.sleep(1000);
        Image image = imageReader.acquireNextImage();
        if (image == null) {
            Log.e(TAG, "image is null.");
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();  //每个像素的间距
            int rowStride = planes[0].getRowStride();
            // Rows in the buffer can be longer than width * pixelStride. For example, width 1080,
            // pixelStride 4 and rowStride 4352 give rowPadding 4352 - 4320 = 32 bytes. The bitmap
            // is then created 1080 + 32 / 4 = 1088 pixels wide, so copyPixelsFromBuffer matches
            // the buffer's row layout; the padding columns stay on the right edge.
            int rowPadding = rowStride - pixelStride * width; //总的间距
            bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            // Closing the Image frees the reader's single slot (maxImages is 1), after the pixels
            // have already been copied into the bitmap.
            image.close();
            if (bitmap != null) {
                // The bitmap is written to a file through BitmapUtil.Bitmap2File, and only that
                // file's path is handed to ShareDialog.
                File file = BitmapUtil.Bitmap2File(MyApp.getInstance(), bitmap);
                new ShareDialog(this, file.getPath()).showDialog();
            }

        }
    }

    private void setUpVirtualDisplay() {
        // Uses RGBA_8888 with four bytes per pixel, which is the layout copyPixelsFromBuffer reads
        // into the ARGB_8888 bitmap. maxImages 1 means only the latest frame is held.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        // VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR mirrors the device's main display onto the ImageReader
        // surface, so the captured frame is whatever this screen is showing.
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenShout",
                width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);

    }



    private void setUpMediaProjection() {
        mediaProjection = projectionManager.getMediaProjection(mResultCode, mData);
    }

    /**
     * 开启截屏
     */
    public void StartScreenShot() {
        // Shows the system consent screen. The answer comes back to onActivityResult under request
        // code SCREEN_SHOT, and only a RESULT_OK answer leads to a capture.
        startActivityForResult(projectionManager.createScreenCaptureIntent(),
                SCREEN_SHOT);
    }

    /**
     * Swipe rule on release: the vertical distance from the touch-down point to the last move
     * point must exceed 25 pixels. A positive distance (finger moved down) hides the panel; a
     * negative one shows it. For example, down at y=100 and last move at y=140 gives +40, so the
     * panel hides.
     */
    private void analyzeViewOnTouch() {
        llAnalyze.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosX = event.getX();
                        mPosY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        mCurPosX = event.getX();
                        mCurPosY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        if (mCurPosY - mPosY > 0
                                && (Math.abs(mCurPosY - mPosY) > 25)) {
                            hideAnalyzeView();
                        } else if (mCurPosY - mPosY < 0
                                && (Math.abs(mCurPosY - mPosY) > 25)) {
                            showAnalyzeView();
                        }
                        break;
                }
                // Returning true consumes the gesture, so the listener keeps receiving the MOVE
                // and UP events for it.
                return true;
            }
        });
    }


    /**
     * 地图相关初始化的方法
     */
    private void initMap() {
        mBaiduMap = mapView.getMap();
        // Turns off the overlooking (tilt) gesture, so the route is always viewed from straight
        // above.
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        //构造地图状态
        builder = new MapStatus.Builder();
        Bundle bundle = getIntent().getExtras();
        // type 1 means the points are already in the extras under "LIST" and are drawn right away.
        // Any other case reads a SportsBean under "sports" and loads the details over the network.
        if (bundle != null && bundle.getInt("type") == 1) {
            List<TrackBean> trackBeanLists = (List<TrackBean>) bundle.getSerializable("LIST");
            for (TrackBean trackBean : trackBeanLists) {
                mapStatusArrayList.add(new LatLng(trackBean.getLat(), trackBean.getLng()));
            }
            setDataRuning();
        } else {
            sportsBean = (SportsBean) bundle.getSerializable("sports");
            request_sports();
        }

    }

    /**
     * 跑步界面过来的数据
     */
    private void setDataRuning() {
        // Draws first, then fills the header and grid from the HomeFragmentHelper singleton. The
        // numeric values go through MathUtil.getRounded2To, while calorie and time are taken as
        // strings.
        polyLine(mapStatusArrayList);
        tvName.setText(AppUserInfo.getUser(this).getMemberName());
        tvMileage.setText(MathUtil.getRounded2To((HomeFragmentHelper.getInstance().getMileage())));
        tvRuningTime.setText((HomeFragmentHelper.getInstance().getStartTime()));
        GlideUtil.loadCircleAvatarImg(AppApi.BASE_IMG_URL + AppUserInfo.getUser(SportsDetailsActivity.this).getMemberPortrait(), ivTx);
        mList = new ArrayList<>();
        mList.add(MathUtil.getRounded2To((HomeFragmentHelper.getInstance().getAvgSpeed())));
        mList.add(HomeFragmentHelper.getInstance().getCalorie());
        mList.add(HomeFragmentHelper.getInstance().getTimeStr(HomeFragmentHelper.getInstance().getRunTime()));
        mList.add(MathUtil.getRounded2To((HomeFragmentHelper.getInstance().getSlowSpeed())));
        mList.add(MathUtil.getRounded2To((HomeFragmentHelper.getInstance().getFastSpeed())));
        mList.add("");
        adapter = new SportsDetailsAnalyzeAdapter(this, mList, R.layout.item_sports_details_analyze);
        gvAnalyze.setAdapter(adapter);
        // Centres the map on the first route point at zoom 14. That point is the same one that
        // gets the start marker in polyLine.
        MapStatus mMapStatus = builder.target(new LatLng(mapStatusArrayList.get(0).latitude
                , mapStatusArrayList.get(0).longitude)).zoom(14.0f).build();
        //改变地图状态
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));

    }

    @OnClick({R.id.iv_show})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.iv_show:
                // The grid's current visibility decides the direction, so each tap on the arrow
                // flips the panel.
                if (gvAnalyze.getVisibility() == View.VISIBLE) {
                    hideAnalyzeView();
                } else {
                    showAnalyzeView();
                }
                break;
        }
    }


    /**
     * The grid is made visible first so it can be seen while sliding up, from one own-height below
     * into place, over 500 ms. The arrow is hidden during the slide and comes back with the
     * sports_xiala_icon image when it ends.
     */
    private void showAnalyzeView() {
        ivShow.setVisibility(View.GONE);
        gvAnalyze.setVisibility(View.VISIBLE);
        TranslateAnimation mInnerShowAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        mInnerShowAnim.setDuration(500);
        mInnerShowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivShow.setImageResource(R.mipmap.sports_xiala_icon);
                ivShow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //重复执行时调用
            }
        });
        gvAnalyze.startAnimation(mInnerShowAnim);
    }

    /**
     * Slides the grid down by its own height over 500 ms. The grid is set to GONE only in
     * onAnimationEnd, so it stays visible while it moves, and the arrow then returns with
     * sports_shangla_icon.
     */
    private void hideAnalyzeView() {
        ivShow.setVisibility(View.GONE);
        TranslateAnimation mInnerDismissAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mInnerDismissAnim.setDuration(500);
        gvAnalyze.startAnimation(mInnerDismissAnim);

        mInnerDismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gvAnalyze.setVisibility(View.GONE);
                ivShow.setImageResource(R.mipmap.sports_shangla_icon);
                ivShow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //重复执行时调用
            }
        });
    }

    /**
     * The header uses the SportsBean passed in the Intent: the mileage string is parsed with
     * Double.parseDouble before formatting. The grid takes the server's detail strings unchanged,
     * in the same order setDataRuning uses.
     */
    private void setData(SportsDetailBean sportsDetailBean) {
        tvName.setText(AppUserInfo.getUser(this).getMemberName());
        tvMileage.setText(MathUtil.getRounded2To(Double.parseDouble(sportsBean.mileage)));
        tvRuningTime.setText(sportsBean.startTime);
        GlideUtil.loadCircleAvatarImg(AppApi.BASE_IMG_URL + AppUserInfo.getUser(SportsDetailsActivity.this).getMemberPortrait(), ivTx);
        mList = new ArrayList<>();
        mList.add(sportsDetailBean.avgSpeed);
        mList.add(sportsDetailBean.calorie);
        mList.add(sportsDetailBean.runTime);
        mList.add(sportsDetailBean.slowSpeed);
        mList.add(sportsDetailBean.fastSpeed);
        mList.add("");
        adapter = new SportsDetailsAnalyzeAdapter(this, mList, R.layout.item_sports_details_analyze);
        gvAnalyze.setAdapter(adapter);

        // The cache directory is the external cache when storage is mounted and that directory
        // exists; otherwise it falls back to internal cache. A "FileCache" subfolder under it is
        // created if it is absent.
        File cacheDir = null;
        // 判断SD卡是否存在
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            cacheDir = MyApp.getInstance().getExternalCacheDir();
        }
        if (cacheDir == null || !cacheDir.exists()) {
            cacheDir = MyApp.getInstance().getCacheDir();
        }
        File imagePath = new File(cacheDir, "FileCache");
        boolean mkdirs = imagePath.exists();
        if (!mkdirs) {
            imagePath.mkdirs();
        }
        // The track is saved under the fixed name guiji0.txt, so each download replaces the
        // previous file. It is then read back from that same path in success.
        HttpRequest.getInstance().downLoadFile(this, AppApi.BASE_URL + sportsDetailBean.runTracksUrl, "guiji0.txt", imagePath.getAbsolutePath(), new ResultCallback() {
            @Override
            public void success(BaseResponse response) {
                List<PointsBean> pointsBeanList;
                try {
                    // guiji0为json文本的名称，此处由于此请求过来后存在本地，所以直接读
                    String pointsContent = FileUtil.fileToStr(imagePath.getAbsolutePath() + File.separator + "guiji0.txt");
                    Gson gson = new Gson();
                    // The file must hold a JSON array of PointsBean. Any read or parse exception
                    // shows "跑步数据异常" and leaves the map without a route.
                    pointsBeanList = Arrays.asList(gson.fromJson(pointsContent, PointsBean[].class));
                } catch (Exception e) {
                    showToast("跑步数据异常");
                    return;
                }
                for (PointsBean pointsBean : pointsBeanList) {
                    mapStatusArrayList.add(new LatLng(pointsBean.getLatitude(), pointsBean.getLongitude()));
                }
                // 没有轨迹点：不画线，也不移动地图
                if (mapStatusArrayList.isEmpty()) {
                    return;
                }
                polyLine(mapStatusArrayList);
                MapStatus mMapStatus = builder.target(new LatLng(mapStatusArrayList.get(0).latitude
                        , mapStatusArrayList.get(0).longitude)).zoom(14.0f).build();
                //改变地图状态
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
            }

            @Override
            public void failed(BaseResponse response) {

            }
        });
    }

    /**
     * 其他界面进入此界面
     */
    private void request_sports() {
        // The loading indicator shown here is closed in both the success and failed callbacks.
        showLoad();
        Map<String, String> map = new HashMap<>();
        map.put("runId", sportsBean.runId);
        // Passing SportsDetailResponse.class tells HttpRequest which type to build, so the cast in
        // success yields a typed SportsDetailBean in data.
        HttpRequest.getInstance().post(this, AppApi.RUNING_DETAILS, map, SportsDetailResponse.class, new ResultCallback() {
            @Override
            public void success(BaseResponse response) {
                SportsDetailResponse sportsDetailResponse = (SportsDetailResponse) response;
                setData(sportsDetailResponse.data);
                closeLoad();
            }

            @Override
            public void failed(BaseResponse response) {
                showToast(response.msg);
                closeLoad();
            }
        });

    }

    /**
     * 绘制路线
     *
     * @param mapPointList 轨迹点集合
     */
    private void polyLine(List<LatLng> mapPointList) {
        // A single point is duplicated so that the line has a start and an end. This mutates the
        // caller's list, which here is mapStatusArrayList itself.
        if (mapPointList.size()==1){
            mapPointList.add(mapPointList.get(0));
        }
        // The colour is ARGB, so the top byte 0x99 makes the 15-pixel line partly transparent over
        // the map.
        OverlayOptions ooPolyline = new PolylineOptions().width(15).color(0x99006EC0).points(mapPointList);
        mBaiduMap.addOverlay(ooPolyline);
        // 添加图标
        LatLng start_point = new LatLng(mapPointList.get(0).latitude, mapPointList.get(0).longitude);
        BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.mipmap.sports_q_icon);
        OverlayOptions option = new MarkerOptions().position(start_point).icon(bdA);
        mBaiduMap.addOverlay(option);
        // 添加图标
        LatLng end_point = new LatLng(mapPointList.get(mapPointList.size() - 1).latitude, mapPointList.get(mapPointList.size() - 1).longitude);
        bdA = BitmapDescriptorFactory.fromResource(R.mipmap.sports_z_icon);
        option = new MarkerOptions().position(end_point).icon(bdA);
        mBaiduMap.addOverlay(option);
    }


    /**
     * Gives OBJResponse a concrete SportsDetailBean type argument, so the response class can be
     * passed to HttpRequest.post.
     */
    public class SportsDetailResponse extends OBJResponse<SportsDetailBean> {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRecorder != null) {
            mRecorder.quit();
            mRecorder = null;
        }
        // 截屏用的虚拟屏幕和投屏随界面释放
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }
}
