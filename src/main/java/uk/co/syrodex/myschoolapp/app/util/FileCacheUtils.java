package uk.co.syrodex.myschoolapp.app.util;

import android.content.Context;

public class FileCacheUtils {
  /** Empties the app's cache folder. */
  public static void clearCache(Context context) {
    FileUtils.deleteContents(context.getCacheDir());
  }
}
