/*
 * Bean holding the id and name of one group type row, set and read through plain accessors.
 */
package cz.zcu.civ.grouper.model;

/**
 * One row of grouper_types.
 */
public class GroupType {
	String id;
	String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
