/*
 * Writes one group's membership changes as a pooled task: new memberships are inserted first, then
 * old ones deleted. Both setters must be called before call. A DAO exception propagates to the
 * task's Future, where the submitter reads it.
 */
package cz.zcu.civ.grouper.importer;

import cz.zcu.civ.grouper.dao.MembershipDAO;
import cz.zcu.civ.grouper.model.GroupBean;

import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class MembershipsInsertDelete implements Callable<String> {

	private static final Logger logger = Logger.getLogger(MembershipsInsertDelete.class);

	private static final boolean isDebugEnabled = logger.isDebugEnabled();

	/**
	 * Package-private so GrouperImport can read the group's lists directly after submitting the
	 * task.
	 */
	MembershipDAO membershipDAO;
	GroupBean group;

	public void setMembershipDAO(MembershipDAO membershipDAO) {
		this.membershipDAO = membershipDAO;
	}

	public void setGroup(GroupBean group) {
		this.group = group;
	}

	@Override
	public String call() throws Exception {
		// Empty lists skip the DAO call, so a group with no changes does no database work.
		if (group.getNewMemberships().size() != 0) {
			long _start = System.currentTimeMillis();
			membershipDAO.insertMembersToGroups(group.getNewMemberships());
			logger.info("New members inserted: " + group.getNewMemberships().size() + " to group: " + group.getName() + " in: " + (System.currentTimeMillis() - _start));
		}
		if (group.getOldMemberships().size() != 0) {
			long _start = System.currentTimeMillis();
			membershipDAO.deleteMembersFromGroup(group.getOldMemberships());
			logger.info("Old members deleted: " + group.getOldMemberships().size() + " from group: " + group.getName() + " in: " + (System.currentTimeMillis() - _start));
		}
		return "ok";
	}
}
