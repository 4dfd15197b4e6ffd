/*
 * Reads every row of the idm_skupiny table and sorts each login, by its typ_osoby value, into
 * three fixed groups (staff, students, doktorandi) and into one group per lowercased zkratka value
 * for employees and doctoral students. Every group gets this source's permissions. call() wraps
 * the groups in a Stem named after the configured stem and logs the elapsed time.
 */
package cz.zcu.civ.feeder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;

public class IdmSource extends SimpleJdbcDaoSupport implements Source {

	String name;

	String groupPrefix;

	String stem;

	String permissions;

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setStem(String stem) {
		this.stem = stem;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	@Override
	public String getStem() {
		return stem;
	}

	@Override
	public String getPermissions() {
		return permissions;
	}

	public void setGroupPrefix(String groupPrefix) {
		this.groupPrefix = groupPrefix;
	}

	@Override
	public List<Group> readGroups() {

		final Group doktorandi = new Group("doktorandi");
		doktorandi.setPermissions(permissions);
		final Group studenti = new Group("students");
		studenti.setPermissions(permissions);
		final Group staff = new Group("staff");
		staff.setPermissions(permissions);

		final Map<String, Group> staffGroups = new HashMap<String, Group>();

		// The row mapper fills the groups as a side effect and returns null for each row, so the
		// query's own result list is not used.
		getSimpleJdbcTemplate().query("SELECT * FROM idm_skupiny", new ParameterizedRowMapper<Object>() {

			@Override
			public Object mapRow(final ResultSet resultSet, int rowNum) throws SQLException {
				String typOsoby = resultSet.getString("typ_osoby");
				// Lowercasing puts "KIV" and "kiv" rows into one group; a null zkratka throws
				// NullPointerException and ends the read.
				String groupName = resultSet.getString("zkratka").toLowerCase();
				String subject = resultSet.getString("login");

				// A DOKTORAND row lands in its zkratka group and in doktorandi, a ZAMESTNANEC row
				// in staff and its zkratka group; e.g. (DOKTORAND, KIV, u1) adds u1 to kiv and
				// doktorandi.
				if (typOsoby.equals("ZAMESTNANEC") || typOsoby.equals("DOKTORAND")) {
					if (typOsoby.equals("ZAMESTNANEC")) {
						staff.add(subject);
					}
					Group group = staffGroups.get(groupName);
					if (group == null) {
						group = new Group(groupName);
						group.setPermissions(permissions);
						staffGroups.put(groupName, group);
					}
					group.add(subject);
				}

				if (typOsoby.equals("STUDENT")) {
					studenti.add(subject);
				}

				if (typOsoby.equals("DOKTORAND")) {
					doktorandi.add(subject);
				}
				return null;
			}
		});

		// now put all groups to the list and return it.
		List<Group> groups = new ArrayList<Group>();
		// The fixed groups come first and zkratka groups follow in HashMap order; a zkratka of
		// "staff" would make a second group named staff, which Feeder rejects as a duplicate.
		groups.add(staff);
		groups.add(studenti);
		groups.add(doktorandi);

		for (Group group : staffGroups.values()) {
			groups.add(group);
		}

		return groups;
	}

	@Override
	public Stem call() throws Exception {

		Stem result = new Stem(stem);

		long start = System.currentTimeMillis();
		System.out.println("Fetching data from source: " + name + " started.");
		List<Group> list = readGroups();
		result.setGroupsList(list);
		System.out.println("Fetching data from source: " + name + " finished in: " + (System.currentTimeMillis() - start) + "ms.");

		return result;
	}
}
