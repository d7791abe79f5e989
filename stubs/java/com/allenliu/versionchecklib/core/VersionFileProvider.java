// Stand-in for the version-check library's FileProvider (the app shares downloaded APKs through it).
package com.allenliu.versionchecklib.core;

import android.support.v4.content.FileProvider;

public class VersionFileProvider extends FileProvider {
}
