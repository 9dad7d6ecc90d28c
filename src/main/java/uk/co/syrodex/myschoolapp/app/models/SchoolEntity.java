/*
 * Stores an opened school's id and name as a row of school_entity, keyed by school_id; Room fills
 * rows through the one constructor.
 */
package uk.co.syrodex.myschoolapp.app.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A school this device has opened.
 */
@Entity(tableName = "school_entity")
public class SchoolEntity {
  @PrimaryKey
  public int school_id;
  public String school_name;

  public SchoolEntity(int school_id, String school_name) {
    this.school_id = school_id;
    this.school_name = school_name;
  }
}
