/*
 * Keeps one AppDefinition for the whole process, made on the first getInstance call; every screen
 * reads the same Translation through it.
 */
package uk.co.syrodex.myschoolapp.app;

import uk.co.syrodex.myschoolapp.app.localization.Translation;

/**
 * The app's definition: the translation its screens show.
 */
public class AppDefinition {
  private static AppDefinition sInstance;
  private final Translation mTranslation = new Translation();

  /**
   * Synchronized so two threads making the first call cannot each create an instance.
   */
  public static synchronized AppDefinition getInstance() {
    if (sInstance == null) {
      sInstance = new AppDefinition();
    }
    return sInstance;
  }

  public Translation getCurrentTranslation() {
    return mTranslation;
  }
}
