package com.tordaren.uitoolkit2;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared views of one goTo transition.
 */
public class ShareElements {
	public List<ShareElement> mList = new ArrayList<>();
}
