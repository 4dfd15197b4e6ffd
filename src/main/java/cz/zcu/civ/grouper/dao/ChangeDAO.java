package cz.zcu.civ.grouper.dao;

import cz.zcu.civ.grouper.model.Change;

import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;

/**
 * Class provides all DB operations with Changes
 * 
 */
public class ChangeDAO extends SimpleJdbcDaoSupport {

	public void batchInsert(List<Change> changes) {
		
	}

}
