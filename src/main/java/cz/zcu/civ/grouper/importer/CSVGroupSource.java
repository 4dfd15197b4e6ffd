/*
 * Reads a UTF-8 text file into groups, one per line, in the form "group[admin];member1,member2".
 * Each group's name is prefixed with the file's base name as its stem. For example, in
 * /data/staff.csv the line "lab[jdoe];a, b" becomes group "staff:lab" with extension "lab", admin
 * "jdoe" and members "a" and "b".
 */
package cz.zcu.civ.grouper.importer;

import cz.zcu.civ.grouper.model.GroupBean;
import cz.zcu.civ.grouper.model.MemberBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class CSVGroupSource {


	public List<GroupBean> readGroups(final String path) throws IOException {
        final String stemName=FilenameUtils.getBaseName(path);
        final List<GroupBean> result=new ArrayList<GroupBean>();
		final String file=FileUtils.readFileToString(new File(path),"UTF-8");
		// split drops trailing empty strings, so a final newline adds no line. A blank line in the
		// middle has no ';' and throws below.
		final String[] lines=file.split("\n");
		GroupBean group=null;
		for(int i=0;i<lines.length;i++){
			String line=lines[i].trim();
			int start=line.indexOf(";");
			if(start==-1){
				throw new IllegalStateException("CSV in bad format: "+line);
			}
			String groupString=StringUtils.replace(line.substring(0,start),"[","##");
			// "lab[jdoe]" becomes "lab##jdoe]" and splits into "lab" and "jdoe]".
			String[] groupChunks=groupString.split("##");
			String groupName=groupChunks[0];
			group=new GroupBean();
			group.addAttribute("name", stemName+":"+groupName);
			group.addAttribute("displayName", stemName+":"+groupName);
			group.addAttribute("extension", groupName);
			group.addAttribute("displayExtension", groupName);

			// The admin chunk needs at least the name plus ']'. "jdoe]" gives admin "jdoe"; a line
			// with no '[' has no admin.
			if(groupChunks.length>1&&groupChunks[1].length()>=2){
				MemberBean member=new MemberBean();
				member.setSubject_id(groupChunks[1].split("]")[0]);
				group.getAdminMembers().add(member);
			}
			String membersString=line.substring(start+1);
			// An empty member part such as "lab;" still yields one chunk, an empty string, which
			// becomes a member with an empty subject id.
			String[] chunks=membersString.split(",");
			for(String chunk : chunks){
				MemberBean member=new MemberBean();
				member.setSubject_id(chunk.trim());
				group.addMember(member);
				
			}
			result.add(group);
		}

        return result;
	}
}
