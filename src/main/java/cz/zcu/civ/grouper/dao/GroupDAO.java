package cz.zcu.civ.grouper.dao;

import cz.zcu.civ.grouper.model.GroupBean;
import cz.zcu.civ.grouper.model.GrouperGroupType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.doomdark.uuid.UUIDGenerator;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;

/**
 * Class provides all DB operations with GROUPER_GROUPS
 * 
 */
public class GroupDAO extends SimpleJdbcDaoSupport {

	/**
	 * Size of batch for all batch operations
	 */
	public static int BATCH_SIZE = 100;
	
	/**
	 * The method inserts {@link GroupBean} into external DB.
	 * 
	 * @param group - GroupBean for insert
	 */
	public void insert(final GroupBean group) {
			// Named parameters are taken from bean properties of the same name, e.g. :parent_stem
			// from getParent_stem().
			getSimpleJdbcTemplate().getNamedParameterJdbcOperations().update("INSERT INTO GROUPER_GROUPS (\n"+
																						"   ID, PARENT_STEM, CREATOR_ID, \n"+
																						"   CREATE_TIME, MODIFIER_ID, MODIFY_TIME \n"+
																						") \n"+
																						"VALUES ( :id, :parent_stem, :creator_id,\n"+
																						"    :create_time, :modifier_id, :modify_time)", new BeanPropertySqlParameterSource(group));
		
			//Insert group type
			GrouperGroupType ggt = new GrouperGroupType();
			ggt.setId(UUIDGenerator.getInstance().generateRandomBasedUUID().toString());
			ggt.setGroup_uuid(group.getId());
			// Requires GrouperTypesDAO.init() to have run with a type named "base". Otherwise this
			// throws NullPointerException after the group row is already inserted.
			ggt.setType_uuid(GrouperTypesDAO.groupsTypes.get("base").getId());
			
			getSimpleJdbcTemplate().getNamedParameterJdbcOperations().update("INSERT INTO GROUPER_GROUPS_TYPES (ID, GROUP_UUID, TYPE_UUID) VALUES ( :id, :group_uuid,:type_uuid)", new BeanPropertySqlParameterSource(ggt));
			
			//Insert attributes
			
			
			Set<String> set = group.getAttributes().keySet();
			final Iterator<String> iterator = set.iterator();
			// Keys are copied into a list so setValues can reach them by batch index i. The order
			// is the map's iteration order.
			final List<String> fields = new ArrayList<String>(set.size());
			while(iterator.hasNext()){
				final String field = iterator.next();
				fields.add(field);
			}
			
			getJdbcTemplate().batchUpdate("INSERT INTO GROUPER_ATTRIBUTES (ID, GROUP_ID, FIELD_ID, VALUE) VALUES ( ?,? , ?,?)",
					new BatchPreparedStatementSetter(){
	   
	 				public void setValues(PreparedStatement ps, int i) throws SQLException {
						String field = fields.get(i);
							ps.setString(1, UUIDGenerator.getInstance().generateRandomBasedUUID().toString());
							ps.setString(2, group.getId());
							// Requires FieldDAO.init() to have run. A field name missing from
							// FIELDS writes a null field id.
							ps.setString(3, FieldDAO.FIELDS.get(field));
							ps.setString(4, group.getAttributes().get(field));
	
	
					}
					// All attributes go in one batch, and BATCH_SIZE is not applied. An empty
					// attribute map gives a batch of zero.
					public int getBatchSize() {
						return fields.size();
					}

				});
	}
	
	/**
	 * The method reads from external DB and construct all GroupBeans which belongs to selected stem.
	 * Method reads tables GROUPER_GROUPS, GROUPER_ATTRIBUTES, GROUPER_FIELDS, GROUPER_STEMS.
	 * 
	 * @param stemId - id of stem to which groups will read
	 * @return list of all GroupBeans from given stem.
	 */
	public List<GroupBean> selectGroupsFromStem(String stemId){
		// Inner joins mean a group with no attribute rows is not returned. Ordering by gg.id keeps
		// each group's rows consecutive, which the loop below relies on.
		List<Map<String,Object>> rows = getSimpleJdbcTemplate().queryForList("select gg.id, ga.value, gf.NAME, gs.NAME as stem_name "+ 
		"from grouper_groups gg, grouper_attributes ga, grouper_fields gf, grouper_stems gs " + 
		"where gg.PARENT_STEM = ? and gs.id = gg.PARENT_STEM and ga.GROUP_ID = gg.id and gf.ID = ga.FIELD_ID "+ 
		"order by gg.id", stemId);
		
		List<GroupBean> groups = new ArrayList<GroupBean>();
		
		String tmp_id = null;
		GroupBean gb = null;
		for(Map<String,Object> map : rows){
			
			String s = (String)map.get("id");
			// tmp_id starts null, so the first row always builds a new bean and gb is never null
			// here. A change of id starts the next group.
			if(s.equals(tmp_id)){
				gb.addAttribute((String)map.get("name"), (String)map.get("value"));
			}else{
				gb = new GroupBean();
				tmp_id = s;
				gb.setId(s);
				gb.setStemName((String)map.get("stem_name"));
				gb.addAttribute((String)map.get("name"), (String)map.get("value"));
				groups.add(gb);
			}	
		}
		return groups;
	}
	
	/**
	 * The method select all group ids from Grouper External DB by stem id.
	 * 
	 * @param stemId - id of stem from which group ids will retrieve
	 * @return list of group ids.
	 */
	public List<String> selectGroupsIdsByStem(String stemId) {
		// Returns ids only, without attributes.
		return getSimpleJdbcTemplate().query("select id from grouper_groups where parent_stem = ?",
			new ParameterizedRowMapper<String>(){
				public String mapRow(ResultSet rs, int row) throws SQLException {
							return rs.getString(1);
			}
		}, stemId);

	}
	
	/**
	 * The method delete all group and their attribute from Grouper External DB by list of group ids and their parent stem id.
	 * 
	 * @param groups - list of group ids to delete
	 * @param stemId - id of stem which will clean
	 */
	public void deleteGroupsByIds(final List<String> groups, String stemId){
	
		List<Object[]> ids = new ArrayList<Object[]>(groups.size());
		for(String groupId: groups){
			ids.add(new Object[]{groupId});
		}
		// Attribute, membership and type rows are removed before the groups, so none is left
		// referring to a deleted group.
		getSimpleJdbcTemplate().batchUpdate("delete from grouper_attributes where group_id = ?", ids);
		getSimpleJdbcTemplate().batchUpdate("delete from grouper_memberships where owner_id = ?", ids);
		getSimpleJdbcTemplate().batchUpdate("delete from grouper_groups_types where group_uuid = ?", ids);
		
		// This deletes every group under stemId, including any id not in the list.
		getSimpleJdbcTemplate().update("delete from grouper_groups where parent_stem = ?", stemId);
	}
}
