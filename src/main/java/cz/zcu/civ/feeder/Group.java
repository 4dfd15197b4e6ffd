package cz.zcu.civ.feeder;

import java.util.ArrayList;
import java.util.List;

/**
 * One group read from a source: its name, permissions and members in the order they were read.
 */
public class Group {
	String name;

	String permissions;

	List<String> members = new ArrayList<String>();

	public Group() {
	}

	public Group(String name) {
		this.name = name;
	}

	public void add(String member) {
		members.add(member);
	}

	public List<String> getMembers() {
		return members;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getPermissions() {
		return permissions;
	}
}
