/*
 * Runs an external command and turns each line it prints, in the form name#member,member, into a
 * group that carries this source's permissions. call() wraps readGroups() in a Stem named after
 * the configured stem and logs the elapsed time, so the command field must be set before either
 * runs. setGroupPrefix stores nothing, so a prefix has no effect on this source.
 */
package cz.zcu.civ.feeder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AppSource implements Source {
	String name;

	String stem;

	String permissions;

	String command;

	public void setCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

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
	}

	@Override
	public List<Group> readGroups() {
		Process process = null;
		List<Group> result = new ArrayList<Group>();

		try {
			// The command's error output goes straight to ours, so it cannot fill up and block the command.
			process = new ProcessBuilder(command.trim().split("\\s+")).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;

			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// get group name
				int groupEnd = line.indexOf("#");
				// A line without '#' is logged and skipped rather than failing the whole read.
				if (groupEnd == -1) {
					System.err.println("No group defined on line:" + line);
					continue;
				}

				Group group = new Group(line.substring(0, groupEnd));

				group.setPermissions(permissions);

				// Only the first '#' separates name from members; "admins#u1,u2" gives group
				// admins with u1 and u2, while "admins#" gives one empty-string member.
				String[] members = line.substring(groupEnd + 1).split(",");

				for (String member : members) {
					group.add(member);
				}
				
				result.add(group);
			}
			
			// The exit status is checked only after all output is read, so lines from a failing
			// command are parsed but then discarded by the throw.
			if (process.waitFor() != 0) {
				throw new IllegalStateException("Command exited with status " + process.exitValue());
			}
			return result;
			
		} catch (Exception e) {
			// Any failure in starting the command, reading it, parsing or a nonzero exit status is
			// reported with this source's name.
			throw new IllegalStateException("Error during fetching data from app source: " + name + " : " + e.getMessage());
		} finally {
			// Destroying in finally stops the process on every path, including a failed read.
			if (process != null) {
				process.destroy();
			}
		}
	}

	@Override
	public Stem call() throws Exception {
		Stem result = new Stem(stem);
		long start = System.currentTimeMillis();
		
		System.out.println("Fetching data from app source: " + name + " with command: " + command + " started.");
		List<Group> list = readGroups();
		result.setGroupsList(list);
		System.out.println("Fetching data from app source: " + name + " with command: " + command + " finished in: " + (System.currentTimeMillis() - start) + "ms.");
		
		return result;
	}
}
