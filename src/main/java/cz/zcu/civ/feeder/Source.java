package cz.zcu.civ.feeder;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * call() runs on a pool thread and must return a Stem named getStem() with its groups list set,
 * because Feeder merges only that list.
 */
public interface Source extends Callable<Stem> {

	void setName(String name);

	String getName();

	void setStem(String stem);

	String getStem();

	void setPermissions(String permissions);

	String getPermissions();

	void setGroupPrefix(String groupPrefix);

	/***
	 * Method to read and normalize source data in form of groups and its members This method should have no write side effect!!!
	 * 
	 * @return groups read from the source
	 */
	List<Group> readGroups();

}
