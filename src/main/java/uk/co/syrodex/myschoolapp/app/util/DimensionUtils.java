/*
 * Converts dp to whole pixels using the screen density and rounds the result; at density 2, 10 dp
 * gives 20 px.
 */
package uk.co.syrodex.myschoolapp.app.util;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {
  public static int convertDpToPx(int dp, Context context) {
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
  }
}
