package uk.co.syrodex.myschoolapp.app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
  /** Deletes the documents kept in the app's external documents folder. */
  public static void clearExternalDocumentFolder(Context context) {
    deleteContents(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
  }

  /** Deletes everything inside folder, leaving the folder itself. */
  static void deleteContents(File folder) {
    File[] files = folder != null ? folder.listFiles() : null;
    if (files == null) {
      return;
    }
    for (File file : files) {
      deleteContents(file);
      file.delete();
    }
  }
}
