package cz.zcu.civ.grouper.dao;

import cz.zcu.civ.grouper.model.Field;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;

/**
 * The class provides operations with table GROUPER_FIELDS
 * 
 */
public class FieldDAO extends SimpleJdbcDaoSupport {
	
	/**
	 * HashMap with pair field_name:field_id
	 */
	public static Map<String, String> FIELDS;
	
	/**
	 * Method creates HashMap with field names to field ids from external DB.
	 */
	public void init(){
		// A fresh map replaces the shared static one, so running init again drops names that are
		// no longer in the table.
		FIELDS = new HashMap<String, String>();
		
		List<Map<String,Object>> list = selectAllFields();
		for(int i = 0; i <list.size();i++){
			Map<String,Object> row =list.get(i);
			// When two rows share a name, the later id wins. Both columns must be strings, or the
			// cast throws.
			FIELDS.put((String)row.get("name"), (String)row.get("id"));
		}
		System.out.println("Fields: "+FIELDS);
	}
	
	/**
	 * Method reads id field from external DB with given name
	 * 
	 * @param name - name of the field
	 * @return - id of the field or when nothing is found: {@link EmptyResultDataAccessException}.
	 */
	public String selectFieldID(String name){
		// Also throws IncorrectResultSizeDataAccessException when more than one row has the name.
		return getSimpleJdbcTemplate().queryForObject("select id from grouper_fields where name = ?", String.class, name);
	}
	
	/**
	 * Method reads all rows from external DB. Table GROUPER_FIELDS.<br>
	 * Example: ID:ABC, NAME:gid
	 * 
	 * @return - List of all rows as maps with id and name
	 */
	public List<Map<String,Object>>  selectAllFields(){
		return getSimpleJdbcTemplate().queryForList("select id,name from grouper_fields");
	}
	
	public void insertFields(List<Field> fields){
	}
}
