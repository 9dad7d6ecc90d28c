/*
 * Builds a SchoolActivity from a School extra, then drives CustomCaldroidGridAdapter for December
 * 2026 with Caldroid's default settings map. The test checks the kind and size of the cell view
 * the adapter makes, its day text, and that a passed-in view is reused. It then sets the
 * square-cell flag in the same map and checks that a new adapter makes a SquareTextView of the
 * same width.
 */
package uk.co.syrodex.myschoolapp.app.calendar.caldroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CellView;
import com.roomorama.caldroid.SquareTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.syrodex.myschoolapp.app.SchoolActivity;
import uk.co.syrodex.myschoolapp.app.models.School;

@RunWith(RobolectricTestRunner.class)
public class CustomCaldroidGridAdapterTest {
  @Test
  @Config(qualifiers = "xhdpi")
  public void cellsAre30dpSquareAndShowTheirDates() throws Exception {
    School school = new School(new JSONObject().put("school_id", 101).put("school_name", "Northgate High School"));
    SchoolActivity activity = Robolectric.buildActivity(SchoolActivity.class, new Intent().putExtra("ui", school)).setup().get();
    GridView grid = new GridView(activity);
    // Caldroid's default settings map; the test changes it later to switch cell type.
    Map<String, Object> data = new CaldroidFragment().getCaldroidData();
    CustomCaldroidGridAdapter adapter = new CustomCaldroidGridAdapter(activity, 12, 2026, data, new HashMap<>());

    View cell = adapter.getView(0, null, grid);
    // Without the square-cell flag the cell must be a plain CellView, not the SquareTextView
    // subclass.
    assertTrue(cell instanceof CellView && !(cell instanceof SquareTextView));
    assertEquals(60, cell.getLayoutParams().width);
    assertEquals(60, cell.getLayoutParams().height);
    assertEquals("" + adapter.getDatetimeList().get(0).getDay(), ((CellView) cell).getText().toString());
    // Passing the earlier cell as the recycled view must return that same object, rebound to
    // position 10's date.
    assertSame(cell, adapter.getView(10, cell, grid));
    assertEquals("" + adapter.getDatetimeList().get(10).getDay(), ((CellView) cell).getText().toString());

    // The flag is read when an adapter is built, so a second adapter is made after setting it.
    data.put(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true);
    View square = new CustomCaldroidGridAdapter(activity, 12, 2026, data, new HashMap<>()).getView(0, null, grid);
    assertTrue(square instanceof SquareTextView);
    assertEquals(60, square.getLayoutParams().width);
  }
}
