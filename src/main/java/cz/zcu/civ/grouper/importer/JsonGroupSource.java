/*
 * Reads a UTF-8 JSON array of feeder groups and turns each into a GroupBean whose name is prefixed
 * with the file's base name as a stem path. Every listed member becomes a MemberBean that holds
 * only a subject id, and an optional permissions value becomes the group's single admin member.
 */
package cz.zcu.civ.grouper.importer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import cz.zcu.civ.feeder.Group;
import cz.zcu.civ.grouper.model.GroupBean;
import cz.zcu.civ.grouper.model.MemberBean;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class JsonGroupSource {

	public List<GroupBean> readGroups(String path) throws IOException {

		String stemName = FilenameUtils.getBaseName(path);

		List<GroupBean> result = new ArrayList<GroupBean>();

		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		// The anonymous TypeToken subclass keeps the generic List<Group> type so Gson builds Group
		// objects, not maps.
		Type listType = new TypeToken<List<Group>>() {}.getType();

		List<Group> groups = gson.fromJson(FileUtils.readFileToString(new File(path), "UTF-8"), listType);

		for (Group _group : groups) {
			GroupBean group = new GroupBean();
			// For "dept:staff.json" and group "teachers", name becomes "dept:staff:teachers" while
			// the other three attributes stay "teachers".
			group.addAttribute("name", stemName + ":" + _group.getName());
			group.addAttribute("displayName", _group.getName());
			group.addAttribute("extension", _group.getName());
			group.addAttribute("displayExtension", _group.getName());

			List<String> members = _group.getMembers();

			// Every group must carry a members list; a missing one makes this loop throw
			// NullPointerException.
			for (String _member : members) {
				MemberBean member = new MemberBean();
				member.setSubject_id(_member);
				group.addMember(member);
			}

			if (_group.getPermissions() != null) {
				MemberBean member = new MemberBean();
				member.setSubject_id(_group.getPermissions());
				group.getAdminMembers().add(member);
			}

			result.add(group);

		}

		return result;
	}
}
