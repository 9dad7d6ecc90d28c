package com.tordaren.uitoolkit2;

import androidx.fragment.app.Fragment;

/**
 * A fragment that knows the id under which its FragmentDefinition made it.
 */
public class FragmentExt extends Fragment {
	protected int mFragmentId = -1;

	public void setFragmentId(int fragmentId) {
		mFragmentId = fragmentId;
	}
}
