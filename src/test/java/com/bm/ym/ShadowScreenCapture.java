package com.bm.ym;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Test stand-in for the system's part of screen capture, which Robolectric does not give: the consent
 * screen's OK answer yields a projection, and the projection's virtual display mirrors the screen (the
 * app's windows, each where it stands) into the surface it is given, one frame as it is created. It
 * hands back no VirtualDisplay object, and stopping it has nothing to release.
 */
public class ShadowScreenCapture {

    @Implements(MediaProjectionManager.class)
    public static class Manager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            return resultCode == Activity.RESULT_OK && resultData != null ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    @Implements(MediaProjection.class)
    public static class Projection {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            Canvas canvas = surface.lockHardwareCanvas();
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                int[] at = new int[2];
                root.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                root.draw(canvas);
                canvas.restore();
            }
            surface.unlockCanvasAndPost(canvas);
            return null;
        }

        @Implementation
        protected void stop() {
        }
    }
}
