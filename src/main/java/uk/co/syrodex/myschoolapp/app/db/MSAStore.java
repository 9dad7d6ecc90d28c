/*
 * Declares the Room queries over the two school tables, and Room generates their code; the
 * school_brief queries keep the stored list of schools to pick from.
 */
package uk.co.syrodex.myschoolapp.app.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.models.SchoolBrief;
import uk.co.syrodex.myschoolapp.app.models.SchoolEntity;

@Dao
public interface MSAStore {
  @Query("SELECT * FROM school_brief ORDER BY school_order")
  List<SchoolBrief> selectAllSchoolBrief();

  @Query("SELECT * FROM school_brief WHERE school_id = :schoolId")
  SchoolBrief selectSchoolBriefById(int schoolId);

  /**
   * REPLACE overwrites a stored brief with the same school_id instead of failing.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insertAllSchoolBrief(List<SchoolBrief> schools);

  @Delete
  void deleteSchoolBrief(SchoolBrief school);

  @Query("DELETE FROM school_brief")
  void deleteAllSchoolBrief();

  @Query("SELECT * FROM school_entity WHERE school_id = :schoolId")
  SchoolEntity selectSchoolEntityById(int schoolId);

  /**
   * Uses the default conflict strategy, so inserting a second entity with an existing school_id
   * makes Room throw.
   */
  @Insert
  void insertSchoolEntity(SchoolEntity school);
}
