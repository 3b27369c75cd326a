package com.solvalio.document.flatten.items;

import java.util.ArrayList;
import java.util.List;

/**
 * One flattening of a page: the annotations that were laid over page content, as the items
 * report them.
 */
public class FlattenContext {
	private final List applied = new ArrayList();

	public FlattenContext() {
	}

	public void addApplied(Object annotation) {
		if (!applied.contains(annotation))
			applied.add(annotation);
	}

	public List getApplied() {
		return applied;
	}
}
