/*
 * Starts a Grouper session as the GrouperSystem subject, looks up the group foo:g3, adds the
 * subject aragorn as a member and then removes that membership again, printing the group at the
 * end. A separate helper deletes the child groups of a given stem one by one.
 */
package cz.zcu.civ.grouper;

import edu.internet2.middleware.grouper.Group;
import edu.internet2.middleware.grouper.GroupFinder;
import edu.internet2.middleware.grouper.GrouperSession;
import edu.internet2.middleware.grouper.Stem;
import edu.internet2.middleware.grouper.SubjectFinder;
import edu.internet2.middleware.grouper.exception.GroupDeleteException;
import edu.internet2.middleware.grouper.exception.GroupNotFoundException;
import edu.internet2.middleware.grouper.exception.InsufficientPrivilegeException;
import edu.internet2.middleware.grouper.exception.MemberAddException;
import edu.internet2.middleware.grouper.exception.MemberDeleteException;
import edu.internet2.middleware.grouper.exception.SessionException;
import edu.internet2.middleware.grouper.exception.StemDeleteException;
import edu.internet2.middleware.grouper.exception.StemNotFoundException;
import edu.internet2.middleware.subject.Subject;
import edu.internet2.middleware.subject.SubjectNotFoundException;
import edu.internet2.middleware.subject.SubjectNotUniqueException;

import java.util.Iterator;
import java.util.Set;

public class DeleteStem {


	public static void main(String[] args) throws SessionException, SubjectNotUniqueException, SubjectNotFoundException, GroupDeleteException, StemDeleteException, InsufficientPrivilegeException, StemNotFoundException, GroupNotFoundException, MemberDeleteException, MemberAddException {
		Subject admin = SubjectFinder.findById("GrouperSystem");
		GrouperSession grouperSession = GrouperSession.start(admin);
		Group g =  GroupFinder.findByName(grouperSession, "foo:g3");
		Subject s = SubjectFinder.findById("aragorn");
		g.addMember(s);
		// The delete undoes the add made one line earlier, so a run that gets past both calls
		// leaves no new membership behind.
		g.deleteMember(s);
		
		System.out.println(g);

	}
	
	/**
	 * Deletes each child group returned by the stem; subordinate stems themselves are neither
	 * visited nor removed. A failing delete prints its stack trace and the loop moves on to the
	 * next group.
	 */
	private static void deleteStem(Stem stem) throws GroupDeleteException, InsufficientPrivilegeException, StemDeleteException{
		
		
		
		
		
		Set<Group> groups = stem.getChildGroups();
		Iterator<Group> it2 = groups.iterator();
		while(it2.hasNext()){
			Group gr = it2.next();
		
				try {
					gr.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("Group: "+ gr + " deleted.");
		}
		
	}

}
