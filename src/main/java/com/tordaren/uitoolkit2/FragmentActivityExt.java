package com.tordaren.uitoolkit2;

import androidx.fragment.app.FragmentActivity;

/**
 * The toolkit's base activity: a FragmentActivity, so that its subclasses hold androidx fragments.
 */
public class FragmentActivityExt extends FragmentActivity {
}
