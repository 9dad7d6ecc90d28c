package uk.co.syrodex.myschoolapp.app;

/**
 * The answer to a choice from a list: whether one was made, and its index.
 */
public interface OnQuerySelectionResult {
  void onQuerySelectionResult(boolean result, int index);
}
