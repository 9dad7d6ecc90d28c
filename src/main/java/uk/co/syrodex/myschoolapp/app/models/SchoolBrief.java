/*
 * Models a school in a list to pick from, both as a row of the school_brief Room table and as a
 * Parcelable. school_order sets its position among the stored rows, and toString gives the text
 * the picker shows and filters on.
 */
package uk.co.syrodex.myschoolapp.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import org.json.JSONObject;

/**
 * A school in a list to pick from; the briefs of a school group are kept in the database.
 */
@Entity(tableName = "school_brief")
public class SchoolBrief implements Parcelable {
  /**
   * Keyed by school_id, so a brief inserted with an id that is already stored replaces that row.
   */
  @PrimaryKey
  public int school_id;
  public String school_name;
  public boolean has_entry_password;
  public int school_order;

  public SchoolBrief() {
  }

  @Ignore
  public SchoolBrief(JSONObject json) {
    // school_order is not read from the JSON and stays 0 until the caller sets it.
    school_id = json.optInt("school_id");
    school_name = json.optString("school_name");
    has_entry_password = json.optBoolean("has_entry_password");
  }

  @Ignore
  protected SchoolBrief(Parcel in) {
    school_id = in.readInt();
    school_name = in.readString();
    has_entry_password = in.readInt() != 0;
    school_order = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(school_id);
    dest.writeString(school_name);
    dest.writeInt(has_entry_password ? 1 : 0);
    dest.writeInt(school_order);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /** The picker shows, and filters on, the school's name. */
  @NonNull
  @Override
  public String toString() {
    return school_name;
  }

  public static final Creator<SchoolBrief> CREATOR = new Creator<SchoolBrief>() {
    @Override
    public SchoolBrief createFromParcel(Parcel in) {
      return new SchoolBrief(in);
    }

    @Override
    public SchoolBrief[] newArray(int size) {
      return new SchoolBrief[size];
    }
  };
}
