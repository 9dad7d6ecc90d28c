package uk.co.syrodex.myschoolapp.app.api;

import android.content.Context;
import android.content.res.Resources;

import com.tordaren.uitoolkit2.Logger;
import com.tordaren.uitoolkit2.models.Reply;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import uk.co.syrodex.myschoolapp.app.BuildConfig;
import uk.co.syrodex.myschoolapp.app.R;

/**
 * The school server's client. Every call answers {"status": ..., "message": ..., "data": ...};
 * a call that fails gives a Reply whose mStatus is false. Calls block: run them off the main thread.
 */
public class MSAApi {
  private final String mBaseUrl;
  private final int mConnectTimeout;
  private final int mReadTimeout;

  public MSAApi(Context context) {
    Resources res = context.getResources();
    mBaseUrl = res.getString(R.string.api_url);
    mConnectTimeout = res.getInteger(R.integer.api_http_connect_timeout);
    mReadTimeout = res.getInteger(R.integer.api_http_read_timeout);
  }

  /** Status false, with a message, when the server no longer serves this version of the app. */
  public Reply checkVersion() {
    return call("version?version_code=" + BuildConfig.VERSION_CODE, null);
  }

  /** Data: the schools, as a JSON array. */
  public Reply doLoadSchools() {
    return call("schools", null);
  }

  /** Data: the schools of a group, of one post code when one is given. */
  public Reply doLoadSchoolGroup(int groupId, String postCode) {
    return call("schools?group_id=" + groupId + (postCode != null ? "&post_code=" + encode(postCode) : ""), null);
  }

  /** Data: the Flying Start schools of a post code. */
  public Reply doLoadFlyingStart(String postCode) {
    return call("flying_start?post_code=" + encode(postCode), null);
  }

  /** Data: the school, as a JSON object. */
  public Reply doLoadSchoolInfo(int schoolId) {
    return call("school?school_id=" + schoolId, null);
  }

  /** Data: Boolean true only for the school's password. */
  public Reply doCheckEntryPassword(String schoolId, String password) {
    return call("check_password", "school_id=" + encode(schoolId) + "&password=" + encode(password));
  }

  private static String encode(String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /** A GET, or a form POST when form is given. */
  private Reply call(String path, String form) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(mBaseUrl + path).openConnection();
      connection.setConnectTimeout(mConnectTimeout);
      connection.setReadTimeout(mReadTimeout);
      if (form != null) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
          out.write(form.getBytes("UTF-8"));
        }
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try (InputStream in = connection.getInputStream()) {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
          body.write(buffer, 0, n);
        }
      }
      return new Reply(new JSONObject(body.toString("UTF-8")));
    } catch (IOException | JSONException e) {
      Logger.logError("Server call failed: " + path, e);
      return new Reply(null);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
