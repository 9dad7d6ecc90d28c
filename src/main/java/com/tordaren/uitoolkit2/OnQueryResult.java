package com.tordaren.uitoolkit2;

/**
 * The answer to a yes/no question.
 */
public interface OnQueryResult {
	void onQueryResult(boolean result);
}
