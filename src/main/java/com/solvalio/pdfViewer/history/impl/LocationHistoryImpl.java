package com.solvalio.pdfViewer.history.impl;

import java.util.ArrayList;
import java.util.List;

import com.solvalio.pdfViewer.history.LocationHistory;

/**
 * History of view positions: a list and the index of the current one. Adding a location drops
 * those after the current one, as a browser's history does; at most MAX_SIZE are kept.
 */
public class LocationHistoryImpl implements LocationHistory {
	public static final int MAX_SIZE = 100;

	private final List<SavedLocation> locations = new ArrayList<SavedLocation>();
	private int current = -1;

	/**
	 * Makes the location the current one, after the current one.
	 * 
	 * @return false, and nothing changes, when it equals the current location
	 */
	public boolean add(SavedLocation location) {
		if (location == null || location.isSameLocation(getCurrent()))
			return false;
		clearNext();
		locations.add(location);
		if (locations.size() > MAX_SIZE)
			locations.remove(0);
		current = locations.size() - 1;
		return true;
	}

	public SavedLocation getCurrent() {
		return current >= 0 ? locations.get(current) : null;
	}

	public boolean hasPrevious() {
		return current > 0;
	}

	public boolean hasNext() {
		return current >= 0 && current < locations.size() - 1;
	}

	/** Steps back; returns the new current location, or null at the start. */
	public SavedLocation previous() {
		if (!hasPrevious())
			return null;
		current--;
		return getCurrent();
	}

	/** Steps forward; returns the new current location, or null at the end. */
	public SavedLocation next() {
		if (!hasNext())
			return null;
		current++;
		return getCurrent();
	}

	/** Drops the locations after the current one. */
	public void clearNext() {
		while (locations.size() > current + 1)
			locations.remove(locations.size() - 1);
	}

	/** Drops the current location; the one before it becomes current. */
	public void collapseCurrent() {
		if (current < 0)
			return;
		locations.remove(current);
		current--;
		if (current < 0 && !locations.isEmpty())
			current = 0;
	}

	/**
	 * The current location was changed in place: when it now shows the same place as the one
	 * before it, the two become one.
	 */
	public void updateCurrent() {
		if (hasPrevious() && locations.get(current - 1).isSameLocation(getCurrent())) {
			locations.remove(current - 1);
			current--;
		}
	}

	public int size() {
		return locations.size();
	}

	public int getCurrentIndex() {
		return current;
	}

	public SavedLocation get(int index) {
		return locations.get(index);
	}
}
