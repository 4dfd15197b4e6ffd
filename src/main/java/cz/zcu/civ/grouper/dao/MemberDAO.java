/*
 * Reads and writes rows of the grouper_members table through Spring's JDBC template, mapping the
 * id, subject_id, subject_source and subject_type columns to and from MemberBean.
 */
package cz.zcu.civ.grouper.dao;

import cz.zcu.civ.grouper.model.MemberBean;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;

/**
 * Class provides all DB operations with members
 * 
 */
public class MemberDAO extends SimpleJdbcDaoSupport {
	
	
	/**
	 * Loads every member row into memory at once, so the result grows with the whole table.
	 */
	public List<MemberBean> selectAll(){
		return getSimpleJdbcTemplate().query("select * from grouper_members", new ParameterizedRowMapper<MemberBean>() {
	        public MemberBean mapRow(ResultSet rs, int rowNum) throws SQLException {
	        	MemberBean bean = new MemberBean();
	        	bean.setId(rs.getString("id"));
	        	bean.setSubject_id(rs.getString("subject_id"));
	        	bean.setSubject_source(rs.getString("subject_source"));
	        	bean.setSubject_type(rs.getString("subject_type"));
	            return bean;
	        }
	    });
	}
	
	/**
	 * queryForObject expects exactly one row: an unknown subject id raises
	 * EmptyResultDataAccessException, and a subject id held by more than one row raises
	 * IncorrectResultSizeDataAccessException.
	 */
	public MemberBean selectBySubjectId(String id){
		return getSimpleJdbcTemplate().queryForObject("select * from grouper_members where subject_id = ?", new ParameterizedRowMapper<MemberBean>() {
	        public MemberBean mapRow(ResultSet rs, int rowNum) throws SQLException {
	        	MemberBean bean = new MemberBean();
	        	bean.setId(rs.getString("id"));
	        	bean.setSubject_id(rs.getString("subject_id"));
	        	bean.setSubject_source(rs.getString("subject_source"));
	        	bean.setSubject_type(rs.getString("subject_type"));
	            return bean;
	        }
	    },id);
	}
	
	/**
	 * Sends the whole list as one JDBC batch, because the batch size reported below equals the
	 * list length. Each statement takes its parameters from the member at the same index, so the
	 * list must not change while the batch runs. An empty list inserts no rows.
	 */
	public void batchInsert(final List<MemberBean> members) {
		getJdbcTemplate().batchUpdate("INSERT INTO GROUPER_MEMBERS (ID, SUBJECT_ID, SUBJECT_SOURCE,SUBJECT_TYPE) VALUES (?,? ,? ,? )",
				new BatchPreparedStatementSetter(){

				public void setValues(PreparedStatement ps, int i) throws SQLException {
					MemberBean member = members.get(i);
					ps.setString(1, member.getId());
					ps.setString(2, member.getSubject_id());
					ps.setString(3, member.getSubject_source());
					ps.setString(4, member.getSubject_type());
				}

				public int getBatchSize() {
					return members.size();
				}
			});	
	}
}
