/*
 * Models one school read from a server JSON object and carries it between activities as a
 * Parcelable, for example as the "ui" extra that SchoolActivity reads.
 */
package uk.co.syrodex.myschoolapp.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A school as the server describes it.
 */
public class School implements Parcelable {
  public int school_id;
  public String school_name;
  public boolean has_entry_password;

  /**
   * A missing key does not throw: optInt and optBoolean fall back to 0 and false.
   */
  public School(JSONObject json) {
    school_id = json.optInt("school_id");
    school_name = json.optString("school_name");
    has_entry_password = json.optBoolean("has_entry_password");
  }

  /**
   * Reads the fields in the same order writeToParcel writes them; the boolean is sent as an int,
   * where any nonzero value means true.
   */
  protected School(Parcel in) {
    school_id = in.readInt();
    school_name = in.readString();
    has_entry_password = in.readInt() != 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(school_id);
    dest.writeString(school_name);
    dest.writeInt(has_entry_password ? 1 : 0);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<School> CREATOR = new Creator<School>() {
    @Override
    public School createFromParcel(Parcel in) {
      return new School(in);
    }

    @Override
    public School[] newArray(int size) {
      return new School[size];
    }
  };
}
