package uk.co.syrodex.myschoolapp.app;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.models.SchoolBrief;

/**
 * The school picker's list. ArrayAdapter's own filter matches the typed text against each
 * school's name (SchoolBrief.toString).
 */
public class SchoolArrayAdapter extends ArrayAdapter<SchoolBrief> {
  public SchoolArrayAdapter(Context context, int resource, int textViewResourceId, List<SchoolBrief> objects) {
    super(context, resource, textViewResourceId, objects);
  }

  /** Replaces the list with a loaded one. */
  public void addAllExt(List<SchoolBrief> schools) {
    clear();
    addAll(schools);
  }
}
