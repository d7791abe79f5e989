/*
 * Shows an update dialog and, when the given link contains ".apk", downloads it with OkHttp into
 * the root of external storage and then opens the package installer; any other link is opened with
 * a view intent instead. checkUpdateInfo stores the URL and builds the dialog. The download
 * callback writes the file, stores a percentage in the shared progress field and posts codes to
 * mHandler, which runs on the thread that created this object. The handler moves the bar, installs
 * when the download is complete, or dismisses the dialog with a failure toast on code 1000. Back
 * presses and outside touches cannot close the dialog.
 */
package com.bm.ym.base.appupdate;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allenliu.versionchecklib.core.VersionFileProvider;
import com.bm.ym.R;
import com.bm.ym.base.view.CustomToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * app更新
 */

public class AppUpdateUtil {


    private String updateMsg = "有最新的软件包哦，亲快下载吧~";

    private String apkUrl = "";

    private Dialog updateDialog;


    private TextView common_dialog_title;
    private TextView common_dialog_context;
    private ProgressBar mProgress;
    private Button bt_anzhuang;
    private Button btn_choose_left;
    private Button btn_choose_right;
    private LinearLayout ll_two_btn;
    /**
     * Percentage written by the OkHttp callback thread and read by mHandler when it handles
     * DOWN_UPDATE.
     */
    private int progress;
    private Thread downLoadThread;

    /**
     * Handler message codes; failure uses the literal 1000 instead of a named constant.
     */
    private static final int DOWN_UPDATE = 1;

    private static final int DOWN_OVER = 2;
    private String savePath;

    /**
     * Field initializers run before the constructor body, when savePath is still null, so this
     * briefly holds "null/UpdateApp.apk" until the constructor assigns the real path.
     */
    private String saveFileName = savePath + "/UpdateApp.apk";

    private Context mContext;


    public AppUpdateUtil(Context context) {
        mContext = context;
        // The APK goes straight into the external storage root, and each download overwrites the
        // same file name.
        savePath = Environment.getExternalStorageDirectory().getPath();
        saveFileName = savePath + "/UpdateApp.apk";
    }



    /**
     * isConstraint selects a forced update with a single button and no way to decline; otherwise
     * two buttons offer dismiss or download. version is appended to the title and content fills
     * the body.
     */
    public void checkUpdateInfo(boolean isConstraint, String apkUrl,String version,String content) {
        this.apkUrl = apkUrl;
        showDownloadDialog(isConstraint,version,content);
    }

    private void showDownloadDialog(boolean isConstraint,String version,String content) {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dg_updata_app, null);
        updateDialog = new Dialog(mContext, R.style.common_dialog_bg);
        mProgress = dialogView.findViewById(R.id.progress);
        bt_anzhuang = dialogView.findViewById(R.id.bt_anzhuang);
        btn_choose_left = dialogView.findViewById(R.id.btn_choose_left);
        btn_choose_right = dialogView.findViewById(R.id.btn_choose_right);
        ll_two_btn = dialogView.findViewById(R.id.ll_two_btn);
        common_dialog_title = dialogView.findViewById(R.id.common_dialog_title);
        common_dialog_context = dialogView.findViewById(R.id.common_dialog_context);
        common_dialog_context.setText(content);
        mProgress.setVisibility(View.GONE);
        common_dialog_title.setText("检测到新版本" + version);
        if (isConstraint) {
            ll_two_btn.setVisibility(View.GONE);
            bt_anzhuang.setText("更新");
            bt_anzhuang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any URL containing ".apk" is downloaded in-app, for example
                    // ".../app.apk?x=1"; other links, such as a web page, go to whatever activity
                    // handles ACTION_VIEW.
                    if (!TextUtils.isEmpty(apkUrl) && apkUrl.contains(".apk")) {
                        bt_anzhuang.setText("正在下载");
                        // Removing the listener keeps repeated taps from starting parallel
                        // downloads into the same file.
                        bt_anzhuang.setOnClickListener(null);
                        mProgress.setVisibility(View.VISIBLE);
                        downloadApk();
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(apkUrl);
                        intent.setData(content_url);
                        mContext.startActivity(intent);
                    }
                }
            });
        } else {
            bt_anzhuang.setVisibility(View.GONE);
            ll_two_btn.setVisibility(View.VISIBLE);
            btn_choose_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining only closes the dialog; nothing is downloaded.
                    updateDialog.dismiss();
                }
            });
            btn_choose_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(apkUrl) && apkUrl.contains(".apk")) {
                        // Switches to the single-button layout so the same button can show
                        // download status, then the install action.
                        ll_two_btn.setVisibility(View.GONE);
                        bt_anzhuang.setVisibility(View.VISIBLE);
                        mProgress.setVisibility(View.VISIBLE);
                        bt_anzhuang.setText("正在下载");
                        bt_anzhuang.setOnClickListener(null);
                        downloadApk();
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(apkUrl);
                        intent.setData(content_url);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        updateDialog.setContentView(dialogView);
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }




    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    break;
                case DOWN_OVER:
                    // 安装apk
                    installApk();
                    bt_anzhuang.setText("安装");
                    bt_anzhuang.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            installApk();
                        }
                    });
                    break;
                // Posted by onFailure, by a non-200 status, or by an exception while writing the
                // file.
                case 1000:
                    updateDialog.dismiss();
                    CustomToast.showToast(mContext, "下载失败...");
                    break;
            }
        }
    };

    /**
     * 下载apk的子线程
     */
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            // enqueue runs the call on OkHttp's own dispatcher thread, so this worker thread only
            // builds the request and returns.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();
            Request request = new Request.Builder()
                    .url(apkUrl)
                    .build();

            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mHandler.sendEmptyMessage(1000);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only status 200 is treated as a usable download; redirects that OkHttp
                    // follows end up here with their final code.
                    if (response.code() == 200) {
                        InputStream is = null;

                        byte[] buf = new byte[2048];
                        int len = 0;

                        FileOutputStream fos = null;
                        boolean isDownloading = true;
                        try {

                            File file = new File(savePath);
                            if (!file.exists()) {
                                file.mkdir();
                            }

                            File apkFile = new File(saveFileName);
                            // OkHttp reports -1 when the length is unknown, so the ratio below is
                            // meaningless until the stream ends and read returns -1.
                            long total = response.body().contentLength();
                            long sum = 0;
                            is = response.body().byteStream();
                            fos = new FileOutputStream(apkFile);
                            // The loop leaves only through the break at 100 or through an
                            // exception.
                            while (isDownloading) {
                                len = is.read(buf);
                                if (len != -1) {
                                    sum += len;
                                    fos.write(buf, 0, len);
                                }
                                // 读完（包括服务器没给长度时）即为 100
                                progress = len == -1 ? 100 : (int) (((float) sum / total) * 100);
                                // 下载中
                                mHandler.sendEmptyMessage(DOWN_UPDATE);
                                // Example: a total of 4096 read in 2048-byte chunks gives 50, then
                                // 100, and the loop stops without a further read; with an unknown
                                // length, 100 comes only from the end-of-stream read.
                                if (progress == 100) {
                                    // 下载完成
                                    progress = 100;
                                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                                    // DOWN_OVER is queued after the final DOWN_UPDATE, so the
                                    // handler fills the bar before it starts the install.
                                    mHandler.sendEmptyMessage(DOWN_OVER);
                                    break;
                                }
                            }
                            fos.flush();
                        } catch (Exception e) {
                            // Any write or read error ends the download and dismisses the dialog
                            // through code 1000.
                            mHandler.sendEmptyMessage(1000);
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        }
                    } else {
                        // Closing the response frees the connection, since the body is never read
                        // on this path.
                        response.close();
                        mHandler.sendEmptyMessage(1000);
                    }
                }

            });
        }
    };

    private void downloadApk() {
        // Each call starts a fresh thread; repeat calls are held back only by the cleared button
        // listeners.
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * 安装apk
     */
    private void installApk() {
        File file = new File(saveFileName);
        // Nothing happens if the file is missing, for example after a failed write.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent();
        // NEW_TASK lets startActivity work when mContext is not an Activity.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果是7.0以上

            uri = VersionFileProvider.getUriForFile(mContext, mContext.getPackageName() + ".versionProvider", file);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//加了这个才有权限
        } else {
            uri = Uri.fromFile(file);
        }
        // The APK MIME type routes the intent to the system package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
