package com.bm.ym.base.util;

/**
 * 录屏线程。SportsDetailsActivity 只在退出时对它调用 quit()，没有地方创建或启动它，
 * 所以这里不做录制，只提供停止：quit() 打断线程。
 */
public class ScreenRecorder extends Thread {

    public final void quit() {
        interrupt();
    }
}
