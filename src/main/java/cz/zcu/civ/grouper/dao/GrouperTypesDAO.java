package cz.zcu.civ.grouper.dao;

import cz.zcu.civ.grouper.model.GroupType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.ParameterizedBeanPropertyRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;

/**
 * Class provides DB operations with GroupTypes
 * 
 */
public class GrouperTypesDAO extends SimpleJdbcDaoSupport{

	public static Map<String,GroupType> groupsTypes;
	
	/**
	 * The method reads and parse {@link GroupType} from external DB.
	 */
	public void init(){
		// A new map replaces the shared static one. GroupDAO.insert reads "base" from it, so init
		// must run before any insert.
		groupsTypes = new HashMap<String, GroupType>();
		
		List<GroupType> list = selectGroupTypes();
		for(GroupType gt : list){
			groupsTypes.put(gt.getName(), gt);
		}
		
	}
	
	/**
	 * The method reads all GroupTypes from external DB, table grouper_types.
	 * @return list of all GroupTypes from external DB.
	 * @see GrouperTypesDAO#init()
	 */
	public List<GroupType> selectGroupTypes(){
		

	// The bean row mapper fills each GroupType through setters matching the id and name columns.
	return getSimpleJdbcTemplate().query("select id,name from grouper_types",
			ParameterizedBeanPropertyRowMapper.newInstance(GroupType.class));
	}
	
}
