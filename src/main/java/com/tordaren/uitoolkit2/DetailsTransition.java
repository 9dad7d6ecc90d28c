package com.tordaren.uitoolkit2;

import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;

/**
 * Moves and resizes the shared views of a goTo transition, on enter and on return.
 */
public class DetailsTransition extends TransitionSet {
	public DetailsTransition() {
		setOrdering(ORDERING_TOGETHER);
		addTransition(new ChangeBounds()).addTransition(new ChangeTransform()).addTransition(new ChangeImageTransform());
	}
}
