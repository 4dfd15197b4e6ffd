/*
 * Runs the GidSetter and DeleteStem main methods against the seeded registry, then inspects groups
 * through GroupFinder with root sessions. Before each test System.out is redirected into a buffer,
 * and after each test the saved stream is put back, so the assertions can read what the tools
 * print.
 */
package cz.zcu.civ.grouper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.internet2.middleware.grouper.Group;
import edu.internet2.middleware.grouper.GroupFinder;
import edu.internet2.middleware.grouper.GroupTypeFinder;
import edu.internet2.middleware.grouper.GrouperSession;
import edu.internet2.middleware.grouper.SubjectFinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GidSetter and DeleteStem through the Grouper API, against the registry that stubs/start.sh seeds.
 */
public class GrouperApiTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Captured when the instance is built, before capture swaps the stream, so release can restore
	 * the real console.
	 */
	private PrintStream out = System.out;

	private ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void capture() {
		// Autoflush pushes each println into the buffer before the assertions read it.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void release() {
		System.setOut(out);
	}

	@Test
	public void gidSetterSetsTypeGidAndDescription() throws Exception {
		// A millisecond timestamp makes the gids differ on every run, so values left by an earlier
		// run cannot satisfy the assertions.
		String run = String.valueOf(System.currentTimeMillis());
		// Read before the run, because the descriptions file has no g2 line and g2 must keep this
		// description.
		String g2Description = group("foo:g2").getDescription();
		File gids = folder.newFile();
		// Both files name nosuchgroup, yet the expected output lists only foo:g1 and foo:g2 as OK.
		FileUtils.writeStringToFile(gids, "g1 " + run + "1\ng2 " + run + "2\nnosuchgroup 3\n", "UTF-8");
		File descriptions = folder.newFile();
		FileUtils.writeStringToFile(descriptions, "g1\tFirst group " + run + "\n\nnosuchgroup\tNothing\n", "UTF-8");

		GidSetter.main(new String[] { gids.getPath(), descriptions.getPath() });

		// The regex removes every printed line that does not start with "Group: ", leaving only
		// the per-group results.
		assertEquals("Group: foo:g1 OK.\nGroup: foo:g2 OK.\n", printed.toString().replaceAll("(?m)^(?!Group: ).*\n", ""));
		Group g1 = group("foo:g1");
		Group g2 = group("foo:g2");
		assertEquals(run + "1", g1.getAttributeOrNull("gid"));
		assertEquals(run + "2", g2.getAttributeOrNull("gid"));
		assertTrue(g1.hasType(GroupTypeFinder.find("zcu_group")));
		assertTrue(g2.hasType(GroupTypeFinder.find("zcu_group")));
		assertEquals("First group " + run, g1.getDescription());
		assertEquals(g2Description, g2.getDescription());
	}

	@Test
	public void deleteStemLeavesNoMembership() throws Exception {
		DeleteStem.main(new String[0]);

		// DeleteStem takes no arguments. foo:g3 shows up among the printed groups, and afterwards
		// aragorn is no longer a member.
		assertTrue(printed.toString().contains("Group[name=foo:g3,"));
		assertFalse(group("foo:g3").hasMember(SubjectFinder.findById("aragorn", true)));
	}

	private Group group(String name) {
		return GroupFinder.findByName(GrouperSession.startRootSession(), name, true);
	}
}
