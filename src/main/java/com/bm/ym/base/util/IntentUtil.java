/*
 * Opens a screen by its class from any Context, copying the optional Bundle into the Intent before
 * launching.
 */
package com.bm.ym.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtil {

    /**
     * 打开页面，bundle 可为 null
     */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            // putExtras copies the bundle's entries into the intent's own extras.
            intent.putExtras(bundle);
        }
        // 非 Activity 的 context 需要新任务栈
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
