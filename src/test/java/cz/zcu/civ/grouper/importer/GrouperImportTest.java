/*
 * Runs GrouperImport against the Grouper database and inspects its tables directly through a
 * JdbcTemplate on grouperDataSource. Each test writes a CSV named after its stem into the
 * temporary folder and passes its path to GrouperImport.main. CSV lines have the form
 * group[admin];member,member. The groupId, members and membershipId helpers find groups by their
 * name attribute. Stems built from System.nanoTime keep the tests apart in the shared database.
 */
package cz.zcu.civ.grouper.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cz.zcu.civ.grouper.SubjectSource;
import cz.zcu.civ.grouper.SubjectSources;
import cz.zcu.civ.grouper.dao.MembershipDAO;
import cz.zcu.civ.grouper.model.Membership;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * GrouperImport against the Grouper database and LDAP stand-ins; each test imports into a stem of its own.
 */
public class GrouperImportTest {

	/**
	 * The six subjects expected from the LDAP source, kept sorted so they match the sorted list in
	 * ldapSubjectSourceListsEveryPerson.
	 */
	static final List<String> PEOPLE = Arrays.asList("aragorn", "elrond", "frodo", "gandalf", "legolas", "sam");

	static ApplicationContext context;

	static JdbcTemplate jdbc;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Opened once per class, because every test shares the context and its data source.
	 */
	@BeforeClass
	public static void openContext() {
		context = new FileSystemXmlApplicationContext("/applicationContext.xml");
		jdbc = new JdbcTemplate((DataSource) context.getBean("grouperDataSource"));
	}

	@Test
	public void importsStemGroupsAndMemberships() throws Exception {
		// unit becomes a top-level stem. The file is named unit:people, so the import nests stem
		// "people" under it.
		String unit = "t" + System.nanoTime();
		String staff = unit + ":people:staff";
		String students = unit + ":people:students";

		// students[] has no admin, which later gives an empty admins list.
		GrouperImport.main(new String[] { csv(unit + ":people", "staff[gandalf];gandalf,elrond\nstudents[];frodo,sam,aragorn") });

		// Matches on a parent that is the root stem ':' so only the top-level stem qualifies. The
		// people query shows that stems store only their own extension as name.
		String parent = jdbc.queryForObject("select s.id from grouper_stems s, grouper_stems r where s.parent_stem = r.id and r.name = ':' and s.name = ?", String.class, unit);
		String stem = jdbc.queryForObject("select id from grouper_stems where parent_stem = ? and name = 'people'", String.class, parent);
		assertEquals(2, jdbc.queryForInt("select count(*) from grouper_groups where parent_stem = ?", stem));
		Map<String, String> attributes = new HashMap<String, String>();
		for (Map<String, Object> row : jdbc.queryForList("select f.name, a.value from grouper_attributes a, grouper_fields f where a.field_id = f.id and a.group_id = ?", groupId(staff))) {
			attributes.put((String) row.get("name"), (String) row.get("value"));
		}
		// A TreeMap gives a stable string, and the group carries exactly these four name
		// attributes.
		assertEquals("{displayExtension=staff, displayName=" + staff + ", extension=staff, name=" + staff + "}", new TreeMap<String, String>(attributes).toString());
		assertEquals("base", jdbc.queryForObject("select t.name from grouper_groups_types gt, grouper_types t where gt.type_uuid = t.id and gt.group_uuid = ?", String.class, groupId(staff)));

		assertEquals(Arrays.asList("elrond", "gandalf"), members(staff, "members"));
		assertEquals(Arrays.asList("aragorn", "frodo", "sam"), members(students, "members"));
		assertEquals(Arrays.asList("gandalf"), members(staff, "admins"));
		assertEquals(Arrays.asList(), members(students, "admins"));
		// Even a group without an admin gets GrouperAll as reader and as viewer.
		assertEquals(Arrays.asList("GrouperAll"), members(students, "readers"));
		assertEquals(Arrays.asList("GrouperAll"), members(students, "viewers"));
		// Each of the six people must have a member row whose subject source is ldap.
		for (String person : PEOPLE) {
			assertEquals("ldap", jdbc.queryForObject("select subject_source from grouper_members where subject_id = ?", String.class, person));
		}
	}

	@Test
	public void secondImportChangesOnlyTheChangedMemberships() throws Exception {
		String stem = "t" + System.nanoTime();
		GrouperImport.main(new String[] { csv(stem, "g[gandalf];frodo,sam") });
		// Frodo stays in the group across both imports. His membership id must not change, so the
		// second import keeps unchanged rows instead of deleting and reinserting them.
		String frodo = membershipId(stem + ":g", "frodo");

		GrouperImport.main(new String[] { csv(stem, "g[gandalf];frodo,legolas") });

		assertEquals(Arrays.asList("frodo", "legolas"), members(stem + ":g", "members"));
		assertEquals(frodo, membershipId(stem + ":g", "frodo"));
		assertEquals(Arrays.asList("gandalf"), members(stem + ":g", "admins"));
		assertEquals(Arrays.asList("GrouperAll"), members(stem + ":g", "readers"));
	}

	@Test
	public void unknownMemberIsSkipped() throws Exception {
		String stem = "t" + System.nanoTime();

		// nobody matches no subject. As a plain member it is skipped, and the import goes on.
		GrouperImport.main(new String[] { csv(stem, "g[gandalf];frodo,nobody,sam") });

		assertEquals(Arrays.asList("frodo", "sam"), members(stem + ":g", "members"));
	}

	@Test
	public void unknownAdminAbortsTheImport() throws Exception {
		String stem = "t" + System.nanoTime();
		try {
			GrouperImport.main(new String[] { csv(stem, "g[nobody];frodo") });
			fail();
		} catch (IllegalStateException e) {
			assertEquals("Could not find admin subject: nobody", e.getMessage());
		}
		// An unknown admin aborts the import before the group is written, so no attribute holds
		// the name stem:g.
		assertEquals(0, jdbc.queryForInt("select count(*) from grouper_attributes where value = ?", stem + ":g"));
	}

	@Test
	public void failedMembershipWritesFailTheImport() throws Exception {
		String stem = "t" + System.nanoTime();
		// A subject whose membership rows the database refuses.
		jdbc.update("insert into grouper_members (id, subject_id, subject_source, subject_type) values (?, ?, 'ldap', 'person')", stem, stem);
		// With NOT VALID, PostgreSQL checks only new rows, so the constraint refuses just this
		// subject's memberships without validating the existing rows.
		jdbc.execute("alter table grouper_memberships add constraint " + stem + " check (member_id <> '" + stem + "') not valid");
		try {
			// Group a fails on its admin privilege, group b on its members.
			GrouperImport.main(new String[] { csv(stem, "a[" + stem + "];frodo\nb[gandalf];" + stem) });
			fail();
		} catch (IllegalStateException e) {
			// Both group failures are collected and reported as one count, rather than the import
			// stopping at the first.
			assertEquals("Import failed for groups: 2", e.getMessage());
		} finally {
			// lock_timeout stops the drop from blocking forever if a failed import left a
			// transaction holding a lock on the table.
			jdbc.execute("set lock_timeout = '5s'; alter table grouper_memberships drop constraint " + stem);
		}
		// No grouperdb session may be left idle in a transaction after the failures.
		assertEquals(0, jdbc.queryForInt("select count(*) from pg_stat_activity where datname = 'grouperdb' and state like 'idle in transaction%'"));
		// Group b's admin membership for gandalf is stored even though its member write failed.
		assertEquals(Arrays.asList("gandalf"), members(stem + ":b", "admins"));
	}

	@Test
	public void deletesMoreMembershipsThanOneStatementTakes() {
		MembershipDAO dao = (MembershipDAO) context.getBean("memberShipDAO");
		String owner = "t" + System.nanoTime();
		List<Membership> memberships = new ArrayList<Membership>();
		// 66000 is above 65535, the most bind parameters one PostgreSQL statement takes, so both
		// the insert and the delete must be split across statements.
		for (int i = 0; i < 66000; i++) {
			Membership membership = new Membership();
			membership.setId(owner + "-" + i);
			membership.setOwner_id(owner);
			membership.setMember_id("all");
			membership.setField_id("members");
			memberships.add(membership);
		}
		dao.insertMembersToGroups(memberships);
		assertEquals(66000, jdbc.queryForInt("select count(*) from grouper_memberships where owner_id = ?", owner));

		dao.deleteMembersFromGroup(memberships);

		assertEquals(0, jdbc.queryForInt("select count(*) from grouper_memberships where owner_id = ?", owner));
	}

	@Test
	public void lineWithoutMembersPartIsBadFormat() throws Exception {
		try {
			// The second line has no ';', and the exception quotes that line.
			new CSVGroupSource().readGroups(csv("bad", "g[gandalf];frodo\ng[gandalf]"));
			fail();
		} catch (IllegalStateException e) {
			assertEquals("CSV in bad format: g[gandalf]", e.getMessage());
		}
	}

	@Test
	public void ldapSubjectSourceListsEveryPerson() {
		// The first configured subject source. Its map gives each subject a value, for example "A"
		// for frodo.
		SubjectSource source = ((SubjectSources) context.getBean("subjectSources")).getSourceList().get(0);

		List<String> subjects = source.loadAllSubjectsFromSource();
		Map<String, String> map = source.loadAllSubjectsFromSourceToMap();

		Collections.sort(subjects);
		assertEquals(PEOPLE, subjects);
		assertEquals(PEOPLE.size(), map.size());
		assertTrue(map.keySet().containsAll(PEOPLE));
		assertEquals("A", map.get("frodo"));
	}

	private String csv(String stem, String content) throws Exception {
		// The importer takes the stem from the file name, so the file is named <stem>.csv.
		File file = new File(folder.getRoot(), stem + ".csv");
		FileUtils.writeStringToFile(file, content, "UTF-8");
		return file.getPath();
	}

	/**
	 * Finds a group's id through its name attribute. Spring's queryForObject throws when no row
	 * matches.
	 */
	private String groupId(String name) {
		return jdbc.queryForObject("select a.group_id from grouper_attributes a, grouper_fields f where a.field_id = f.id and f.name = 'name' and a.value = ?", String.class, name);
	}

	/**
	 * Subject ids holding the given field on the group, sorted so that list assertions do not
	 * depend on row order.
	 */
	private List<String> members(String group, String field) {
		return jdbc.queryForList("select m.subject_id from grouper_memberships ms, grouper_members m, grouper_fields f where ms.member_id = m.id and ms.field_id = f.id and ms.owner_id = ? and f.name = ? order by m.subject_id",
				String.class, groupId(group), field);
	}

	private String membershipId(String group, String subject) {
		// Id of the subject's "members" row on the group, used to tell whether a row survived or
		// was recreated.
		return jdbc.queryForObject("select ms.id from grouper_memberships ms, grouper_members m, grouper_fields f where ms.member_id = m.id and ms.field_id = f.id and ms.owner_id = ? and f.name = 'members' and m.subject_id = ?",
				String.class, groupId(group), subject);
	}
}
