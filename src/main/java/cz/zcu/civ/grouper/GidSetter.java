/*
 * Assigns GID attributes and descriptions to existing Grouper groups from two UTF-8 text files.
 * The first file holds one group per line as an extension, a space and a GID, while the second
 * maps extensions to descriptions with a tab. Every group below the root stem is indexed by its
 * extension. Each GID line is then matched against that index: the group gets the zcu_group type
 * if it lacks it, and its gid attribute and optional description are stored. Lines whose extension
 * matches no group are skipped silently.
 */
package cz.zcu.civ.grouper;

import edu.internet2.middleware.grouper.Group;
import edu.internet2.middleware.grouper.GroupType;
import edu.internet2.middleware.grouper.GroupTypeFinder;
import edu.internet2.middleware.grouper.GrouperSession;
import edu.internet2.middleware.grouper.Stem;
import edu.internet2.middleware.grouper.StemFinder;
import edu.internet2.middleware.grouper.SubjectFinder;
import edu.internet2.middleware.grouper.exception.SchemaException;
import edu.internet2.middleware.grouper.exception.SessionException;
import edu.internet2.middleware.subject.Subject;
import edu.internet2.middleware.subject.SubjectNotFoundException;
import edu.internet2.middleware.subject.SubjectNotUniqueException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class GidSetter {

	public static void main(String[] args) throws IOException, SubjectNotUniqueException, SubjectNotFoundException, SessionException, SchemaException {
		if(args.length<2){
			System.err.println("You must set path to file with GIDs and path to file with descriptions!");
			System.exit(-1);
		}
		String file = FileUtils.readFileToString(new File(args[0]), "UTF-8");
		String[] groups = file.split("\n");
		
		file = FileUtils.readFileToString(new File(args[1]), "UTF-8");
		String[] popisky = file.split("\n");
		
		Subject subj = SubjectFinder.findById("GrouperSystem");
		GrouperSession grouperSession = GrouperSession.start(subj);
		
		GroupType zcuType = GroupTypeFinder.find("zcu_group");
		
		Stem rootStem = StemFinder.findRootStem(grouperSession);
		// Scope SUB returns groups at any depth below the root; when two groups share an
		// extension, the one put into the map last wins.
		Set<Group> _groups = rootStem.getChildGroups(Stem.Scope.SUB);
	
		Map<String, Group> groupsByExtension = new HashMap<String, Group>();
		 Iterator<Group> it = _groups.iterator();
			while(it.hasNext()){
				Group gr = it.next();
				groupsByExtension.put(gr.getExtension(), gr);
			}
			
		Map<String, String> _popisky = new HashMap<String, String>();
		
		for(String popisek : popisky){
			// A description line without a tab, such as a blank line, is skipped.
			String[] chunks = popisek.split("\t");
			// Only the first two tab-separated fields are used, so staff, a tab, Staff members, a
			// tab and extra gives the description Staff members.
			if(chunks.length>1)
			_popisky.put(chunks[0].trim(), chunks[1].trim());
		}
		
		
		for(String group : groups){
			// Tokens are split on a single space, so students 5001 yields the extension students
			// and the gid 5001. A blank line gives an empty extension that finds no group. A
			// matching line with no second token throws inside the try below, and only that line
			// is lost.
			String[] chunks = group.split(" ");
			
			Group _group = groupsByExtension.get(chunks[0].trim());
			try{
				if(_group!=null){
					if(!_group.hasType(zcuType))
					_group.addType(zcuType);
					_group.setAttribute("gid", chunks[1].trim());
					String popisek = _popisky.get(chunks[0].trim());
					if(popisek!=null)
						_group.setDescription(popisek);
					_group.store();
				System.out.println("Group: "+ _group.getDisplayName() + " OK.");
							
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
