/*
 * Runs one configured SQL query and builds groups from its rows: each row adds the subject
 * column's value to the group named by the prefix followed by the group column's value. Groups
 * keep the order in which they were first seen, and each carries this source's permissions. call()
 * wraps the result in a Stem named after the configured stem and logs the elapsed time.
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

/***
 * Simple SQL source, which takes data from relational database using SQL.
 */
public class SQLSource extends SimpleJdbcDaoSupport implements Source {

	String sql;
	String groupColumn;
	String subjectColumn;
	String name;
	String groupPrefix;
	String permissions;

	String stem;

	public void setGroupColumn(String groupColumn) {
		this.groupColumn = groupColumn;
	}

	public void setSubjectColumn(String subjectColumn) {
		this.subjectColumn = subjectColumn;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setStem(String stem) {
		this.stem = stem;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public void setGroupPrefix(String groupPrefix) {
		this.groupPrefix = groupPrefix;
	}

	public String getPermissions() {
		return permissions;
	}

	public String getStem() {
		return stem;
	}

	@Override
	public List<Group> readGroups() {
		final List<Group> groups = new ArrayList<Group>();
		final Map<String, Group> mGroups = new HashMap<String, Group>();

		getSimpleJdbcTemplate().query(sql, new ParameterizedRowMapper<Group>() {
			@Override
			public Group mapRow(final ResultSet resultSet, int rowNum)
					throws SQLException {

				String groupName;
				// Without a group column every row joins one group named only by the prefix; with
				// prefix "dept_" and value "kiv" the name is "dept_kiv", and an unset prefix makes
				// names start with "null".
				if (groupColumn == null) {
					// no group column defined using static groups
					groupName = groupPrefix;
				} else {
					groupName = groupPrefix + resultSet.getString(groupColumn);
				}

				String subjectName = resultSet.getString(subjectColumn);

				// add subject to mGroups membership collection
				Group group = mGroups.get(groupName);
				// mGroups finds a group by name while groups keeps creation order; both hold the
				// same objects.
				if (group == null) {
					group = new Group();
					group.setName(groupName);
					group.setPermissions(permissions);
					mGroups.put(groupName, group);
					// add group also to the groups list
					groups.add(group);
				}

				group.add(subjectName);

				// Rows are collected through the two collections, so the mapper's return value is
				// not used.
				return null;
			}
		});

		return groups;

	}

	@Override
	public Stem call() throws Exception {

		Stem result = new Stem(stem);

		long start = System.currentTimeMillis();
		System.out.println("Fetching data from SQL source: " + name
				+ " started.");
		List<Group> list = readGroups();
		result.setGroupsList(list);

		System.out.println("Fetching data from SQL source: " + name
				+ " finished in: " + (System.currentTimeMillis() - start)
				+ "ms.");

		return result;
	}
}
