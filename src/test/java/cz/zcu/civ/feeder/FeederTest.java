/*
 * Tests AppSource parsing and failure reporting, and Feeder's loading and JSON export. Each source
 * comes from appSource, whose command cats a temporary file, so the file's text becomes the
 * command's output. Every such source is named "app" and has permissions "admin". Feeder tests set
 * their sources first and call loadGroups before any export.
 */
package cz.zcu.civ.feeder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cz.zcu.civ.grouper.importer.JsonGroupSource;
import cz.zcu.civ.grouper.model.GroupBean;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the feeder's export rests on, with app sources reading files made here.
 */
public class FeederTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void appSourceSkipsLineWithoutGroup() throws Exception {
		// The middle line has no '#', so it yields no group. g2 still gets "admin", the
		// permissions that appSource sets on the source.
		List<Group> groups = appSource("apps", "g1#a,b\nno group here\ng2#c\n").readGroups();

		assertEquals(2, groups.size());
		assertEquals("g1", groups.get(0).getName());
		assertEquals(Arrays.asList("a", "b"), groups.get(0).getMembers());
		assertEquals("g2", groups.get(1).getName());
		assertEquals("admin", groups.get(1).getPermissions());
	}

	@Test
	public void appSourceReportsFailingCommand() throws Exception {
		AppSource source = new AppSource();
		source.setName("broken");
		// The path points into the empty temporary folder, so the command cannot start. The
		// message then begins with the source name "broken".
		source.setCommand(folder.getRoot().getPath() + "/no-such-command");
		try {
			source.readGroups();
			fail();
		} catch (IllegalStateException e) {
			assertEquals(true, e.getMessage().startsWith("Error during fetching data from app source: broken"));
		}
		AppSource partial = appSource("apps", "");
		// The script prints one valid line and then exits with status 3. Output that was already
		// read does not save the source; the non-zero status still fails it.
		FileUtils.writeStringToFile(folder.newFile("partial.sh"), "echo 'g1#a'\nexit 3\n", "UTF-8");
		partial.setCommand("sh " + folder.getRoot().getPath() + "/partial.sh");
		try {
			partial.readGroups();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("Error during fetching data from app source: app : Command exited with status 3", e.getMessage());
		}
	}

	@Test
	public void duplicateGroupInOneStemAbortsTheLoad() throws Exception {
		Feeder feeder = new Feeder();
		// Both sources use stem "apps" and both yield g1, so the load throws instead of merging
		// the two groups.
		feeder.setSources(Arrays.<Source> asList(appSource("apps", "g1#a\n"), appSource("apps", "g1#b\n")));
		try {
			feeder.loadGroups();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("Duplicit group id: g1 for stem: apps", e.getMessage());
		}
	}

	@Test
	public void sourceWithoutStemIsRefused() throws Exception {
		Feeder feeder = new Feeder();
		// A null stem fails with IllegalArgumentException, and the message names the source rather
		// than the group.
		feeder.setSources(Arrays.<Source> asList(appSource(null, "g1#a\n")));
		try {
			feeder.loadGroups();
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("No stem defined for source: app", e.getMessage());
		}
	}

	@Test
	public void jsonExportIsReadBackAsGroupBeans() throws Exception {
		Feeder feeder = new Feeder();
		feeder.setSources(Arrays.<Source> asList(appSource("apps", "wiki#a,b\n")));
		feeder.loadGroups();
		String dir = folder.newFolder("json").getPath() + "/";

		// Writes one file per stem, named <stem>.json. The importer's JsonGroupSource reads it
		// back: the name gains the stem prefix, "extension" keeps the bare name, and the source
		// permissions "admin" become the admin member.
		feeder.exportToJson(dir);
		List<GroupBean> groups = new JsonGroupSource().readGroups(dir + "apps.json");

		assertEquals(1, groups.size());
		GroupBean group = groups.get(0);
		assertEquals("apps:wiki", group.getName());
		assertEquals("wiki", group.getAttributes().get("extension"));
		assertEquals(2, group.getMembers().size());
		assertEquals("b", group.getMembers().get(1).getSubject_id());
		assertEquals("admin", group.getAdminMembers().get(0).getSubject_id());
	}

	/**
	 * The stem is passed on as given, null included. Only output varies the command's result.
	 */
	private AppSource appSource(String stem, String output) throws Exception {
		File file = folder.newFile();
		FileUtils.writeStringToFile(file, output, "UTF-8");
		AppSource source = new AppSource();
		source.setName("app");
		source.setStem(stem);
		source.setPermissions("admin");
		source.setCommand("cat " + file.getPath());
		return source;
	}
}
