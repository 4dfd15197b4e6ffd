/*
 * Runs Runner.main end to end, with the temporary folder as output directory, and checks the
 * per-stem CSV files it writes. Each line has the form group[admin];members. Expected lines are
 * built with lines and actual lines with read, so the comparison ignores line order.
 */
package cz.zcu.civ.feeder;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runner's export through the real applicationContext.xml, against the IdM stand-in and stubs/apps.txt.
 */
public class RunnerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesOneCsvPerStemWithTheGroupsOfEverySource() throws Exception {
		String dir = folder.getRoot().getPath() + "/";

		Runner.main(new String[] { dir });

		assertEquals(lines("staff[gandalf];elrond,gandalf", "students[gandalf];frodo,sam", "doktorandi[gandalf];aragorn",
				"kiv[gandalf];aragorn,gandalf", "kma[gandalf];elrond", "enrolled[gandalf];frodo,legolas,sam"), read(dir + "zcu.csv"));
		assertEquals(lines("course_PT[elrond];frodo,sam", "course_UPG[elrond];frodo,legolas"), read(dir + "courses.csv"));
		assertEquals(lines("wiki[gandalf];aragorn,frodo,legolas", "mail[gandalf];elrond,gandalf,sam"), read(dir + "apps.csv"));
		// Exactly three files exist, so no stem other than zcu, courses and apps gets a file.
		assertEquals(3, folder.getRoot().list().length);
	}

	/**
	 * Turning the lines into a set makes assertEquals ignore their order.
	 */
	static Set<String> lines(String... lines) {
		return new HashSet<String>(Arrays.asList(lines));
	}

	/**
	 * Lines of a stem file, members sorted: their order is the order the database returns rows in.
	 */
	static Set<String> read(String path) throws Exception {
		Set<String> result = new HashSet<String>();
		for (String line : FileUtils.readLines(new File(path), "UTF-8")) {
			// For example, "kma[gandalf];elrond" splits into "kma[gandalf]" and a member list of
			// just "elrond".
			String[] chunks = line.split(";");
			String[] members = chunks[1].split(",");
			Arrays.sort(members);
			result.add(chunks[0] + ";" + String.join(",", members));
		}
		return result;
	}
}
