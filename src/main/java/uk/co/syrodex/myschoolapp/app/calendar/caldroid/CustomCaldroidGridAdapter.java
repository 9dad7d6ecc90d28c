/*
 * Supplies day cells for a Caldroid month grid, overriding the parent's cell creation so each new
 * cell is inflated from the normal or square layout and forced to a fixed square size. Text and
 * state still come from the inherited customizeTextView.
 */
package uk.co.syrodex.myschoolapp.app.calendar.caldroid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CellView;

import java.util.Map;

import uk.co.syrodex.kibs.app.R;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;

public class CustomCaldroidGridAdapter extends CaldroidGridAdapter {

    /**
     * Width and height of every day cell in pixels, converted from 30 dp once when the adapter is
     * built.
     */
    private int cellSizePx;

    public CustomCaldroidGridAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);

        cellSizePx = DimensionUtils.convertDpToPx(30, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellView cellView = (CellView) convertView;

        // For reuse
        if (convertView == null) {
            int cellLayout = R.layout.normal_date_cell;
            if (squareTextViewCell) {
                cellLayout = R.layout.square_date_cell;
            }
            cellView = (CellView) localInflater.inflate(cellLayout, parent, false);

            // Size is set only on freshly inflated cells; recycled cells keep the size they were
            // given here.
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) cellView.getLayoutParams();
            lp.width = cellSizePx;
            lp.height = cellSizePx;
            cellView.setLayoutParams(lp);
        }

        // Runs for new and recycled cells alike, so a reused cell gets its date and state redrawn
        // for the new position.
        customizeTextView(position, cellView);

        return cellView;
    }
}
