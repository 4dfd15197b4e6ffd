/*
 * Imports a single group as a Callable, configured through its setters before call() runs. For a
 * new group it assigns ids and timestamps and inserts the group row. It then writes the readers,
 * viewers and admins permissions at once, but only collects the member memberships on the bean.
 * For an existing group it compares the stored members with the imported ones and collects the
 * memberships to add and to remove. In both cases the returned GroupBean carries the collected
 * memberships, which call() itself does not write.
 */
package cz.zcu.civ.grouper.importer;

import cz.zcu.civ.grouper.dao.FieldDAO;
import cz.zcu.civ.grouper.dao.GroupDAO;
import cz.zcu.civ.grouper.dao.MembershipDAO;
import cz.zcu.civ.grouper.model.GroupBean;
import cz.zcu.civ.grouper.model.MemberBean;
import cz.zcu.civ.grouper.model.Membership;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;
import org.doomdark.uuid.UUIDGenerator;

public class GroupImport implements  Callable<GroupBean> {
	private static final Logger logger=Logger.getLogger(GroupImport.class);
	/**
	 * Read once when the class loads, so later changes to the log level do not affect the debug
	 * check.
	 */
	private static final boolean isDebugEnabled=logger.isDebugEnabled();
	private GroupBean group;
	private boolean newGroup=false;
    private String creatorId;
    private String stemId;
    /**
     * Subject id to member row, used to resolve member ids.
     */
    private Map<String,MemberBean> currentMembers;
    GroupDAO groupDAO;
    MembershipDAO membershipDAO;
    /**
     * When set, each new group grants this member the readers and viewers fields.
     */
    MemberBean grouperAll;

    public void setGrouperAll(MemberBean grouperAll) {
        this.grouperAll = grouperAll;
    }

    public void setCurrentMembers(Map<String, MemberBean> currentMembers) {
        this.currentMembers = currentMembers;
    }

    public void setStemId(String stemId) {
        this.stemId = stemId;
    }

	public void setGroupDAO(GroupDAO groupDAO) {
		this.groupDAO = groupDAO;
	}

	public void setMembershipDAO(MembershipDAO membershipDAO) {
		this.membershipDAO = membershipDAO;
	}

		

	public void setNewGroup(boolean newGroup) {
		this.newGroup = newGroup;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	

	public GroupImport(GroupBean group)  {
		this.group=group;

	}
	
	public GroupBean call() throws Exception {
		if(newGroup){
			// The id must be set before the insert and before fillMembership, which copies
			// group.getId() into owner_id.
			group.setId(UUIDGenerator.getInstance().generateRandomBasedUUID().toString());
			group.setCreator_id(creatorId);
			group.setCreate_time(System.currentTimeMillis());
			group.setModify_time(System.currentTimeMillis());
			group.setModifier_id(creatorId);
			group.setParent_stem(stemId);
			if(isDebugEnabled){
				logger.debug("Creating group: "+group.getName());
			}
			groupDAO.insert(group);
            logger.info("New group inserted: "+group.getName());
			List<MemberBean> members= group.getMembers();
			for(MemberBean member : members){
				Membership membership=fillMembership(member,"members");
				if(membership==null){
					continue;
				}
				group.getNewMemberships().add(membership);
			}
            if(grouperAll!=null){
                List<Membership> permissions=new ArrayList<Membership>();
                permissions.add(fillMembership(grouperAll,"readers"));
                permissions.add(fillMembership(grouperAll,"viewers"));
                for(MemberBean adminMember : group.getAdminMembers()){
                    Membership permission=fillMembership(adminMember,"admins");
                    if(permission!=null){
                        permissions.add(permission);
                    }
                }
                // Permissions are written right away, unlike the member memberships, which only go
                // into getNewMemberships().
                this.membershipDAO.insertMembersToGroups(permissions);
            }
                             

		}else{
            logger.info("Updating existing group: "+group.getName());
            // This path relies on the group's id already being set. For example, with stored
            // members {a, b} and imported members {b, c}, c becomes a new membership and a an old
            // one.
            List<MemberBean> groupMembers=membershipDAO.selectGroupMembers(group.getId());
            // Keyed by subject id, so a subject listed twice keeps only its last entry.
            Map<String,MemberBean> mCurrentMembers=new HashMap<String,MemberBean>();
            for(MemberBean currentMember:groupMembers){
                 mCurrentMembers.put(currentMember.getSubject_id(),currentMember);
            }
            List<MemberBean> members= group.getMembers();
            Map<String,MemberBean> mMembers=new HashMap<String,MemberBean>(members.size());
            List<MemberBean> newMembers=new ArrayList<MemberBean>();
			for(MemberBean member : members){
	               if(!mCurrentMembers.containsKey(member.getSubject_id())){
                        newMembers.add(member);
                   }
                 mMembers.put(member.getSubject_id(), member);
            }
            if(!newMembers.isEmpty()){

                for(MemberBean newMember : newMembers){
                    Membership membership=fillMembership(newMember,"members");
                    if(membership!=null){
                        group.getNewMemberships().add(membership);
                    }
                }
                
            }
            List<MemberBean> deletedMembers=new ArrayList<MemberBean>();
            for(MemberBean member : groupMembers){
                   if(!mMembers.containsKey(member.getSubject_id())){
                       logger.info("Deleting member: "+member+" from group: "+group.getName());
                       deletedMembers.add(member);
                   }
            }
            if(!deletedMembers.isEmpty()){
                for(MemberBean member : deletedMembers){
                    Membership membership=new Membership();
                    // The old membership carries only the stored row id from selectGroupMembers,
                    // which is all deleteMembersFromGroup uses.
                    membership.setId(mCurrentMembers.get(member.getSubject_id()).getMembershipId());
                    if(membership!=null){
                        group.getOldMemberships().add(membership);
                    }
                }

            }
        }
		return group;
        
	}

	/**
	 * Builds an immediate membership of the given member in this group's field, with a fresh UUID
	 * and the current time. Returns null when the subject id is not in currentMembers.
	 * fillMembership reads currentMembers, so that map must be set before call() reaches it.
	 */
	private Membership fillMembership(MemberBean member, String field){
		Membership membership=new Membership();
		long date=System.currentTimeMillis();
		membership.setId(UUIDGenerator.getInstance().generateRandomBasedUUID().toString());
		MemberBean _member=currentMembers.get(member.getSubject_id());
		if(_member==null){
			System.err.println("Subject not found: "+member.getSubject_id()+" for group: "+group.getName());
            logger.error("Subject not found: "+member.getSubject_id());
			return null;
		}
		membership.setMember_id(_member.getId());
		membership.setCreate_time(date);
		membership.setCreator_id(creatorId);
		membership.setOwner_id(group.getId());
		// Maps the field name, such as "members", "readers", "viewers" or "admins", to its id
		// through FieldDAO.FIELDS.
		membership.setField_id(FieldDAO.FIELDS.get(field));
		membership.setMship_type("immediate");
		return membership;
	}

}
