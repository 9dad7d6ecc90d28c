/*
 * Builds one Room database for the process, holding the school_brief and school_entity tables, and
 * hands out its store; every caller shares the instance the first get created.
 */
package uk.co.syrodex.myschoolapp.app.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import uk.co.syrodex.myschoolapp.app.models.SchoolBrief;
import uk.co.syrodex.myschoolapp.app.models.SchoolEntity;

/**
 * The app's database. Queries may run on the main thread, as LoginActivity runs them there.
 */
@Database(entities = {SchoolBrief.class, SchoolEntity.class}, version = 1, exportSchema = false)
public abstract class MSA2Database extends RoomDatabase {
  private static MSA2Database sInstance;

  public abstract MSAStore msa2Store();

  public static synchronized MSA2Database get(Context context) {
    if (sInstance == null) {
      // Uses the application context, so the cached instance keeps no activity alive.
      sInstance = Room.databaseBuilder(context.getApplicationContext(), MSA2Database.class, "msa2.db")
              .allowMainThreadQueries()
              .build();
    }
    return sInstance;
  }
}
