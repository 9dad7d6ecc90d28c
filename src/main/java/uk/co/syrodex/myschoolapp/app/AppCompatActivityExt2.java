package uk.co.syrodex.myschoolapp.app;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.syrodex.myschoolapp.app.api.MSAApi;
import uk.co.syrodex.myschoolapp.app.db.MSA2Database;
import uk.co.syrodex.myschoolapp.app.db.MSAStore;

/**
 * The app's base activity: its settings, kept across restarts, view helpers, database and server.
 */
public class AppCompatActivityExt2 extends AppCompatActivity {
  private static final String CONFIG = "config";

  private SharedPreferences getConfig() {
    return getSharedPreferences(CONFIG, MODE_PRIVATE);
  }

  /** Null when the value was never set. */
  public Integer getConfigValI(String key) {
    SharedPreferences config = getConfig();
    return config.contains(key) ? config.getInt(key, 0) : null;
  }

  public void setConfigValI(String key, int value) {
    getConfig().edit().putInt(key, value).apply();
  }

  /** Null when the value was never set. */
  public String getConfigValS(String key) {
    return getConfig().getString(key, null);
  }

  public void setConfigValS(String key, String value) {
    getConfig().edit().putString(key, value).apply();
  }

  /** VISIBLE or GONE. */
  public void setVisibility(int viewId, boolean visible) {
    findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /** VISIBLE or INVISIBLE. */
  public void setVisibilityInv(int viewId, boolean visible) {
    findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  public void setOnClick(int viewId, View.OnClickListener listener) {
    findViewById(viewId).setOnClickListener(listener);
  }

  public MSAStore getDatabase() {
    return MSA2Database.get(this).msa2Store();
  }

  public MSAApi getApi() {
    return new MSAApi(this);
  }
}
