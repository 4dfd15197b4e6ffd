/*
 * Holds a stem's name with two separate views of its groups: the list a source sets through
 * setGroupsList, and the name-keyed map that Feeder fills while merging. Neither view is derived
 * from the other.
 */
package cz.zcu.civ.feeder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stem {
	private Map<String, Group> groups = new HashMap<String, Group>();

	private List<Group> groupsList;

	private String name;

	public void setGroupsList(List<Group> groupsList) {
		this.groupsList = groupsList;
	}

	public List<Group> getGroupsList() {
		return groupsList;
	}

	public Stem(String name) {
		this.name = name;
	}

	/**
	 * The live map is returned, so callers such as Feeder add groups to it directly.
	 */
	public Map<String, Group> getGroups() {
		return groups;
	}

	public String getName() {
		return name;
	}
}
