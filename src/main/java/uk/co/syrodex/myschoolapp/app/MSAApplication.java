/*
 * Keeps the running Application reachable statically; getInstance returns null until onCreate has
 * run.
 */
package uk.co.syrodex.myschoolapp.app;

import android.app.Application;

public class MSAApplication extends Application {
  private static MSAApplication sInstance;

  public static MSAApplication getInstance() {
    return sInstance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    sInstance = this;
  }
}
