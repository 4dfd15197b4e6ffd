/*
 * Imports the groups listed in a CSV file into a Grouper database under a stem path taken from the
 * file's base name, creating any missing stems on the way. Before any group is touched, it loads
 * subjects from every subject source and bulk-inserts members for those not yet stored, so one
 * subject-id-to-member map can resolve everyone. Work then runs in two pooled phases. A
 * GroupImport task per group returns the group carrying its new and old memberships, and a
 * MembershipsInsertDelete task per returned group writes them. Failures from both phases are
 * counted and end the run with an IllegalStateException.
 */
package cz.zcu.civ.grouper.importer;

import cz.zcu.civ.grouper.SubjectSource;
import cz.zcu.civ.grouper.SubjectSources;
import cz.zcu.civ.grouper.dao.FieldDAO;
import cz.zcu.civ.grouper.dao.GroupDAO;
import cz.zcu.civ.grouper.dao.MemberDAO;
import cz.zcu.civ.grouper.dao.MembershipDAO;
import cz.zcu.civ.grouper.dao.StemDAO;
import cz.zcu.civ.grouper.model.GroupBean;
import cz.zcu.civ.grouper.model.MemberBean;
import cz.zcu.civ.grouper.model.Stem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.doomdark.uuid.UUIDGenerator;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.dao.EmptyResultDataAccessException;

public class GrouperImport {

	private static final Logger logger = Logger.getLogger(GrouperImport.class);

	private static final boolean isDebugEnabled = logger.isDebugEnabled();

	public static void main(String[] args) throws IOException {

		boolean disableIndexes = false;

		long start = System.currentTimeMillis();

		CSVGroupSource csvGroupSource = new CSVGroupSource();

		// check parameters
		if (args.length < 1) {
			System.err.println("You must enter path to input file!");
			System.exit(1);
		}

		File inputFile = new File(args[0]);

		if (!inputFile.exists()) {
			System.err.println("Entered file doesn't exists: " + args[0]);
			System.exit(1);
		}

		if (args.length == 2) {
			// Read only when exactly two arguments are given; Boolean.valueOf yields true just for
			// "true" in any case, so any other text leaves indexes enabled.
			disableIndexes = Boolean.valueOf(args[1]);
		}
		

		// load groups from CSV file
		List<GroupBean> importGroups = csvGroupSource.readGroups(args[0]);

		// get spring context
		ApplicationContext context = new FileSystemXmlApplicationContext("/applicationContext.xml");
		SubjectSources subjectSources = (SubjectSources)context.getBean("subjectSources");
		MemberDAO memberDAO = (MemberDAO)context.getBean("memberDAO");
		GroupDAO groupDAO = (GroupDAO)context.getBean("groupDAO");
		FieldDAO fieldDAO = (FieldDAO)context.getBean("fieldDAO");
		StemDAO stemDAO = (StemDAO)context.getBean("stemDAO");
		MembershipDAO membershipDAO = (MembershipDAO)context.getBean("memberShipDAO");		

		// inserting groups from file to map
		Map<String, GroupBean> mImportGroups = new HashMap<String, GroupBean>(importGroups.size());
		for (GroupBean importGroup : importGroups) {
			mImportGroups.put(importGroup.getAttributes().get("name"), importGroup);
		}
		logger.info("Groups from file loaded : " + importGroups.size());


		// getting grouperSystem, used as creator of new stems and groups
		MemberBean grouperSystem = memberDAO.selectBySubjectId("GrouperSystem");
		logger.info("GrouperSystem loaded: " + grouperSystem);

		// getting stem for import
		Stem rootStem = stemDAO.selectByName(":");

		// The base name drops the directory and extension, so "/data/dept:staff.csv" gives
		// "dept:staff", which is split into "dept" and "staff" and walked down from the root stem.
		String stemName = FilenameUtils.getBaseName(args[0]);

		String[] stemChunks = stemName.split(":");

		Stem stem = rootStem;

		for (String chunk : stemChunks) {
			try {
				// Each chunk is looked up under the stem found so far; when the lookup throws
				// EmptyResultDataAccessException the stem is inserted with GrouperSystem as
				// creator and selected again so the walk continues with its stored id.
				stem = stemDAO.selectByNameAndParent(chunk, stem.getId());
			} catch (EmptyResultDataAccessException e) {
				// stem not exists
				logger.info("Stem: " + args[0] + " doesn't exist. Starting grouper");

				stemDAO.insert(chunk, stem.getId(), grouperSystem.getId());

				stem = stemDAO.selectByNameAndParent(chunk, stem.getId());
			}
		}

		logger.info("Stem loaded: " + stem);

		// loading all subjects from all subject sources

		Map<String, String> mSubjects = new HashMap<String, String>();

		for (SubjectSource subjectSource : subjectSources.getSourceList()) {
			List<String> subjects = subjectSource.loadAllSubjectsFromSource();
			for (String subject : subjects) {
				// A subject found in several sources keeps the name of the last source in list
				// order, because put overwrites.
				mSubjects.put(subject, subjectSource.getName());
			}
		}

		logger.info("Subjects loaded: " + mSubjects.size());

		// getting members from grouper-db
		List<MemberBean> actualMembers = memberDAO.selectAll();
		Map<String, MemberBean> mActualMembers = new HashMap<String, MemberBean>(actualMembers.size());

		for (MemberBean actualMember : actualMembers) {
			mActualMembers.put(actualMember.getSubject_id(), actualMember);
		}

		logger.info("Current members loaded.");

		// inserting members that doesn't exists yet
		List<MemberBean> newMembers = new ArrayList<MemberBean>();

		for (String subject : mSubjects.keySet()) {
			if (!mActualMembers.containsKey(subject)) {
				// Missing subjects get a random UUID as member id, their source name and the type
				// "person".
				MemberBean member = new MemberBean(UUIDGenerator.getInstance().generateRandomBasedUUID().toString(), subject, mSubjects.get(subject), "person");
				newMembers.add(member);
			}
		}

		logger.info("Inserting new subjects: " + newMembers.size());

		memberDAO.batchInsert(newMembers);
		
		// Insert new members to map
		for (MemberBean newMember : newMembers) {
			// New members join the map so that tasks can resolve every loaded subject by subject
			// id.
			mActualMembers.put(newMember.getSubject_id(), newMember);
		}

		// loading all groups which are children of selected stem
		List<GroupBean> groups = groupDAO.selectGroupsFromStem(stem.getId());
		Map<String, GroupBean> mGroups = new HashMap<String, GroupBean>(groups.size());

		for (GroupBean group : groups) {
			mGroups.put(group.getName(), group);
		}

		logger.info("Groups loaded: " + groups.size());


		// loading new groups from file
		Map<String, GroupBean> newGroups = new HashMap<String, GroupBean>();

		for (GroupBean importGroup : importGroups) {			
			// A group already under the stem takes the stored id and attributes, so its task works
			// on the existing row; only groups absent from the stem are flagged as new at
			// setNewGroup.
			if (!mGroups.containsKey(importGroup.getName())) {
				newGroups.put(importGroup.getName(), importGroup);
			} else {
				importGroup.setId(mGroups.get(importGroup.getName()).getId());
				importGroup.setAttributes(mGroups.get(importGroup.getName()).getAttributes());
			}
		}

		logger.info("New groups to import: " + newGroups.size());

		// loading GrouperAll
		MemberBean grouperAll = memberDAO.selectBySubjectId("GrouperAll");
		// GrouperAll is stored under the key "GrouperAll" so tasks can resolve it like any other
		// subject.
		mActualMembers.put("GrouperAll", grouperAll);

		logger.info("GrouperAll loaded: " + grouperAll);

		// prepare admin members

		Map<String, MemberBean> adminMembers = new HashMap<String, MemberBean>();

		// not using spring multithread task executor
		ExecutorService pool = Executors.newFixedThreadPool(10);

		CompletionService<GroupBean> cs = new ExecutorCompletionService<GroupBean>(pool);

		// Tasks are submitted inside this loop, so earlier groups may already be running while
		// admins for later groups are still being loaded.
		for (int i = 0; i < importGroups.size(); i++) {

			GroupBean group = importGroups.get(i);

			// loading admin members from grouper-db

			List<MemberBean> groupAdminMembers = group.getAdminMembers();

			for (MemberBean adminMember : groupAdminMembers) {
				// adminMembers caches lookups so each admin subject is queried once across all
				// groups; a failed lookup stops the pool, interrupting running tasks, and aborts
				// the import.
				if (!adminMembers.containsKey(adminMember.getSubject_id())) {
					MemberBean member = null;
					try {
						member = memberDAO.selectBySubjectId(adminMember.getSubject_id());
					} catch (Exception e) {
						pool.shutdownNow();
						throw new IllegalStateException("Could not find admin subject: " + adminMember.getSubject_id(), e);
					}
					adminMembers.put(adminMember.getSubject_id(), member);

					adminMember = member;

					mActualMembers.put(adminMember.getSubject_id(), adminMember);

					logger.info("Loaded admin member: " + adminMember);

				} else {
					adminMember = adminMembers.get(adminMember.getSubject_id());
				}
			}

			GroupImport groupImport = new GroupImport(group);

			groupImport.setGrouperAll(grouperAll);
			groupImport.setCurrentMembers(mActualMembers);
			groupImport.setGroupDAO(groupDAO);
			groupImport.setMembershipDAO(membershipDAO);
			groupImport.setNewGroup(newGroups.containsKey(group.getName()));
			groupImport.setStemId(stem.getId());
			groupImport.setCreatorId(grouperSystem.getId());

			// Every task gets the same member map, stem id and GrouperSystem id as creator.
			cs.submit(groupImport);

		}

		List<GroupBean> importedGroups = new ArrayList<GroupBean>(importGroups.size());
		int failedGroups = 0;

		// Exactly one result is taken per submitted task; a failed task is printed and counted, and
		// its group does not reach the next phase.
		for (int i = 0; i < importGroups.size(); i++) {
			try {
				GroupBean group = cs.take().get();
				importedGroups.add(group);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
				failedGroups++;
			}
		}

		// All results have been taken by now, so shutdown only releases the threads.
		pool.shutdown();

		// A second pool of three threads runs the membership writes, one task per group that
		// completed the first phase.
		pool = Executors.newFixedThreadPool(3);
		CompletionService<String> css = new ExecutorCompletionService<String>(pool);

		long newMmsCount = 0;
		long oldMmsCount = 0;

		// Indexes stay disabled for the whole write phase and are re-enabled after it, before the
		// failure check, since the collecting loop catches every exception.
		if (disableIndexes) {
			membershipDAO.disableIndexes();
		}

		// insert/delete memberships
		for (GroupBean group : importedGroups) {

			MembershipsInsertDelete membershipsInsertDelete = new MembershipsInsertDelete();
			membershipsInsertDelete.setGroup(group);
			membershipsInsertDelete.setMembershipDAO(membershipDAO);
			css.submit(membershipsInsertDelete);

			// Totals are summed from each group's lists at submission, so they count memberships
			// sent to the writers, including those of a write that later fails.
			newMmsCount += membershipsInsertDelete.group.getNewMemberships().size();
			oldMmsCount += membershipsInsertDelete.group.getOldMemberships().size();
		}

		// One result is taken for each submitted write, so the loop ends only after every write
		// has finished or failed.
		for ( GroupBean group : importedGroups) {
			try {
				// get() rethrows the write's exception, which is printed and counted.
				css.take().get();
			} catch (Exception e) {
				e.printStackTrace();
				failedGroups++;
			}
		}

		pool.shutdown();

		if (disableIndexes) {
			membershipDAO.enableIndexes();
		}

		// The count joins failed group imports with failed membership writes.
		if (failedGroups > 0) {
			throw new IllegalStateException("Import failed for groups: " + failedGroups);
		}

		System.out.println("Import finished in : " + (System.currentTimeMillis() - start) + "ms");
		System.out.println("Number of new memberships: " + newMmsCount);
		System.out.println("Number of deleted memberships: " + oldMmsCount);

	}

}
