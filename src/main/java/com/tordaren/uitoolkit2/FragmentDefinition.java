package com.tordaren.uitoolkit2;

import android.os.Bundle;

/**
 * Handed to FragmentContainerActivity.initFragmentContainer by the toolkit's caller: makes the
 * fragment that stands for each of the caller's fragment ids.
 */
public interface FragmentDefinition {
	FragmentExt getFragmentInstance(int fragmentId, Bundle bundle);
}
