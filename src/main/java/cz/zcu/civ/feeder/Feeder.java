/*
 * Runs every configured source in parallel and merges the stems they return into a map keyed by
 * stem name, then writes each merged stem to its own CSV or JSON file. loadGroups() must run
 * before either export, because the exports read only the stems map it fills. Sources that name
 * the same stem are combined into one Stem, but a group name repeated within a stem aborts the
 * whole load.
 */
package cz.zcu.civ.feeder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class Feeder {

	// list of all sources we are going to search
	List<Source> sources;

	Map<String, Stem> stems = new HashMap<String, Stem>();
	Map<String, Group> groups = new HashMap<String, Group>();

	public void setSources(List<Source> sources) {
		this.sources = sources;
	}

	public void loadGroups() {
		long start = System.currentTimeMillis();
		// One thread per source so all run at once; an empty source list makes newFixedThreadPool
		// throw IllegalArgumentException.
		ExecutorService pool = Executors.newFixedThreadPool(sources.size());
		CompletionService<Stem> cs = new ExecutorCompletionService<Stem>(pool);

		for (Source source : sources) {
			// The check runs while submitting, so sources earlier in the list may already be
			// running when a later one without a stem throws.
			if (source.getStem() == null) {
				throw new IllegalArgumentException("No stem defined for source: " + source.getName());
			}

			cs.submit(source);
		}

		// The list only sets how many results to take; results arrive in completion order, not
		// list order.
		for (Source source : sources) {
			try {
				Stem stem = cs.take().get();
				// Each name gets a fresh Stem that collects groups from every source with that
				// stem name, so two sources with stem "x" share one map entry.
				Stem existing = stems.get(stem.getName());
				if (existing == null) {
					existing = new Stem(stem.getName());
					stems.put(stem.getName(), existing);
				}
				
				for (Group group : stem.getGroupsList()) {
					// A repeat of a group name in the same stem fails, whether it comes from
					// another source or from the same source's list.
					if (existing.getGroups().containsKey(group.getName()) ) {
						throw new IllegalStateException("Duplicit group id: " + group.getName() + " for stem: " + stem.getName());
					}
					existing.getGroups().put(group.getName(), group);
					System.out.println("Exported group: " + group.getName() + " with: " + group.getMembers().size() + " members.");
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A failure, including one thrown from a source's call(), interrupts the sources
				// still running and is rethrown with only its message.
				pool.shutdownNow();
				throw new IllegalStateException(e.getMessage());
			}
		}
		
		pool.shutdown();
		System.out.println("Total time of data fetching: " + (System.currentTimeMillis() - start));
	}

	public void exportToCSV(String filePath) {
		for (Stem stem : stems.values()) {
			// separate section for each stem
			StringBuffer buffer = new StringBuffer(10000000);
			int members = 0;
			for (Group group : stem.getGroups().values()) {
				// write group name and permissions
				members += group.getMembers().size();
				// Each group becomes one line "name[permissions];member,member", e.g.
				// "staff[read];u1,u2"; null permissions give empty brackets.
				buffer.append(group.getName()).
				append("[").append(group.getPermissions() == null ? "" : group.getPermissions()).append("]").
				append(";");
				
				// write membership list
				buffer.append(StringUtils.join(group.getMembers().iterator(), ","));
				buffer.append("\n");
			}

			try {
				// The path is a plain prefix, so a directory needs its trailing separator: "out/"
				// with stem "cz" gives "out/cz.csv", while "out" gives "outcz.csv".
				File file = new File(filePath + stem.getName() + ".csv");
				FileUtils.writeStringToFile(file, buffer.toString(), "UTF-8");
				System.out.println("Output file saved to: " + file.getAbsolutePath());
				System.out.println("Total number of groups: " + stem.getGroups().size() + " memberships: " + members + " in stem: " + stem.getName());
			} catch (IOException e) {
				// A write failure is printed and the loop moves on to the next stem.
				e.printStackTrace();
			}
		}
	}

	public void exportToJson(String filePath) {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		for (Stem stem : stems.values()) {

			File file = new File(filePath + stem.getName() + ".json");
			try {
				Collection<Group> groupValues = stem.getGroups().values();
				// The stem's groups are written as one pretty-printed JSON array.
				FileUtils.writeStringToFile(file, gson.toJson(groupValues), "UTF-8");
				System.out.println("Output file saved to: " + file.getAbsolutePath());
				int members = 0;
				for (Group group: groupValues) {
					members += group.getMembers().size();
				}
				
				System.out.println("Total number of groups: " + groupValues.size() + " memberships: " + members + " in stem: " + stem.getName());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
