package dranozo.android.lite;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The game-data expansion file: main.<version code>.<package>.obb in the app's OBB folder.
 */
public final class ExpansionFile {
  private ExpansionFile() {
  }

  /** Returns the expansion file, or null when it is not there. */
  public static File find(Context context) {
    try {
      String packageName = context.getPackageName();
      long versionCode = context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
      File file = new File(context.getObbDir(), "main." + versionCode + "." + packageName + ".obb");
      return file.isFile() ? file : null;
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  /** Tells whether the file can be opened for reading; false for null. */
  public static boolean canOpen(File file) {
    if (file == null) {
      return false;
    }
    try (FileInputStream stream = new FileInputStream(file)) {
      return true;
    } catch (IOException e) {
      return false;
    }
  }
}
