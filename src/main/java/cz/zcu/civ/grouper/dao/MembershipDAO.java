/*
 * Writes, deletes and reads rows of GROUPER_MEMBERSHIPS, and switches that table's indexes off and
 * on. Inserts go in JDBC batches on one connection, committed every GroupDAO.BATCH_SIZE rows.
 * Deletes run as IN-list statements of at most 1000 ids each. selectGroupMembers returns each
 * member's subject id together with the id of the membership row, which is the only value the
 * delete needs. Each disable method marks indexes unusable, and the matching enable method
 * rebuilds the same names, so every disable call needs its enable counterpart afterwards.
 */
package cz.zcu.civ.grouper.dao;

import cz.zcu.civ.grouper.model.MemberBean;
import cz.zcu.civ.grouper.model.Membership;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;
import org.springframework.jdbc.support.JdbcUtils;

public class MembershipDAO extends SimpleJdbcDaoSupport{

	/**
	 * Inserts every given membership with one reused prepared statement, binding the ten columns
	 * in the order of the column list. The work is committed piecewise rather than as one
	 * transaction.
	 */
	public void insertMembersToGroups(List<Membership> memberships) {
       Connection c=this.getConnection();
        PreparedStatement ps=null;
        try{
            // With auto-commit off, rows become durable only at the explicit commits below, which
            // fall at batch boundaries.
            c.setAutoCommit(false);
            ps=c.prepareStatement("INSERT INTO GROUPER_MEMBERSHIPS (\n" +
                    "   ID, OWNER_ID, MEMBER_ID, \n" +
                    "   FIELD_ID, MSHIP_TYPE, VIA_ID, \n" +
                    "   DEPTH, PARENT_MEMBERSHIP, CREATOR_ID, \n" +
                    "   CREATE_TIME) \n" +
                    "VALUES ( ?, ?, ?, " +
                    "?, ?, ?," +
                    "?, ?, ?, " +
                    "?" +
                    ")");
            int i=0;
            for(Membership membership : memberships){
                ps.setString(1,membership.getId());
                ps.setString(2, membership.getOwner_id());
                ps.setString(3,membership.getMember_id());
                ps.setString(4,membership.getField_id());
                ps.setString(5,membership.getMship_type());
                ps.setString(6,membership.getVia_id());
                ps.setLong(7,membership.getDepth());
                ps.setString(8,membership.getParent_membership());
                ps.setString(9,membership.getCreator_id());
                ps.setLong(10,membership.getCreate_time());
                ps.addBatch();
                i++;
                // With 2500 rows and a batch size of 1000, the loop sends and commits at rows 1000
                // and 2000, and the last 500 wait for the final executeBatch.
                if(i%GroupDAO.BATCH_SIZE==0){
                    ps.executeBatch();
                    ps.clearBatch();
                    c.commit();
                }
            }
            // Sends the leftover rows, if any; when the count is an exact multiple of the batch
            // size this batch is empty.
            ps.executeBatch();
            c.commit();
        }catch(SQLException ex){
            // Rows of the batches committed before the failure stay; the rest are rolled back.
            try{
                c.rollback();
            }catch(SQLException e){
            }
            // Wraps the SQLException in Spring's DataAccessException hierarchy, so callers see an
            // unchecked exception.
            throw getExceptionTranslator().translate("insertMembersToGroups", null, ex);
        }finally{
            JdbcUtils.closeStatement(ps);
            // Both close calls run on success and on failure, so the connection goes back even
            // after a rollback.
            JdbcUtils.closeConnection(c);
        }

	}

    /**
     * Deletes by membership id in one statement per 1000 items, with one placeholder per item, e.g.
     * three items give "where id in (?,?,?)". An empty list deletes nothing.
     */
    public void deleteMembersFromGroup(List<Membership> memberships) {
        if(memberships.isEmpty()){
            return;
        }
        // Oracle takes at most 1000 items in one IN list, so the rest go to a call of their own.
        if(memberships.size()>1000){
            // The tail is deleted first, recursively. For 2500 items, the nested calls delete
            // items 2000–2499, then 1000–1999, then this call deletes 0–999. That makes three
            // separate update calls.
            deleteMembersFromGroup(memberships.subList(1000,memberships.size()));
            memberships=memberships.subList(0,1000);
        }
        String sql="delete from grouper_memberships where id in (";
        // ids[i] fills the i-th "?", so the parameter order matches the placeholder order.
        Object[] ids=new Object[memberships.size()];
        for(int i=0;i<memberships.size();i++){
            Membership membership=memberships.get(i);
            sql+="?";
            ids[i]=membership.getId();
            if(i!=(memberships.size()-1)){
                sql+=",";
            }
        }
        sql+=")";
        getJdbcTemplate().update(sql, ids);
    }

    /**
     * Lists the members of a group in its 'members' field, joined through grouper_members to get
     * the subject id. The result pairs each subject id with the membership row id. GroupImport
     * uses this to diff the stored members against the imported ones.
     */
    public List<MemberBean> selectGroupMembers(final String groupId) {
      return  getSimpleJdbcTemplate().query("select gm.SUBJECT_ID,gms.id as subject_id from grouper_memberships gms, grouper_members gm, grouper_fields gf " +
                "where gms.OWNER_ID = ? and gms.MEMBER_ID = gm.id and gms.field_id = gf.id and gf.name = 'members'",
                  new ParameterizedRowMapper<MemberBean>(){
                      // Columns are read by position, so column 1 is the subject id and column 2
                      // the membership id, whatever alias the query gives them.
                      public MemberBean mapRow(ResultSet rs, int i) throws SQLException {
                          MemberBean member=new MemberBean();
                          member.setSubject_id(rs.getString(1));
                          member.setMembershipId(rs.getString(2));
                          return member;
                      }
                  }
                , groupId);

    }

    /**
     * Marks the membership indexes and the four GROUPER_CHANGE indexes unusable. Oracle does not
     * maintain an unusable index until it is rebuilt, and enableIndexes rebuilds this same set of
     * names.
     */
    public void disableIndexes(){
        getJdbcTemplate().batchUpdate(new String[]{
                "alter index MEMBERSHIP_CREATETIME_IDX unusable",
                "alter index MEMBERSHIP_CREATOR_IDX unusable",
                "alter index MEMBERSHIP_DEPTH_IDX unusable",
                "alter index MEMBERSHIP_MEMBER_IDX unusable",
                "alter index MEMBERSHIP_MEMBER_LIST_IDX unusable",
                "alter index MEMBERSHIP_CREATETIME_IDX unusable",
                "alter index MEMBERSHIP_OWNE_FIELD_TYPE_IDX unusable",
                "alter index MEMBERSHIP_OWNER_MEMBER_IDX unusable",
                "alter index MEMBERSHIP_MEMBER_VIA_IDX unusable",
                "alter index MEMBERSHIP_OWNE_FIELD_TYPE_IDX unusable",
                "alter index MEMBERSHIP_OWNER_IDX unusable",
                "alter index MEMBERSHIP_PARENT_IDX unusable",
                "alter index  MEMBERSHIP_TYPE_IDX unusable",
                "alter index MEMBERSHIP_VIA_IDX unusable",
                "alter index GROUPER_CHANGE_IDX_OBJECT_TYPE unusable",
                "alter index GROUPER_CHANGE_IDX_TIME_STAMP unusable",
                "alter index GROUPER_CHANGES_OBJECT_ID_IDX unusable",
                "alter index GROUPER_CHANGES_PARENTNAME_IDX unusable"

        });
    }

    /**
     * Same as disableIndexes but limited to the MEMBERSHIP_ indexes. The GROUPER_CHANGE indexes
     * stay usable.
     */
    public void disableMMShipsIndexes(){
        getJdbcTemplate().batchUpdate(new String[]{
                "alter index MEMBERSHIP_CREATETIME_IDX unusable",
                "alter index MEMBERSHIP_CREATOR_IDX unusable",
                "alter index MEMBERSHIP_DEPTH_IDX unusable",
                "alter index MEMBERSHIP_MEMBER_IDX unusable",
                "alter index MEMBERSHIP_MEMBER_LIST_IDX unusable",
                "alter index MEMBERSHIP_CREATETIME_IDX unusable",
                "alter index MEMBERSHIP_OWNE_FIELD_TYPE_IDX unusable",
                "alter index MEMBERSHIP_OWNER_MEMBER_IDX unusable",
                "alter index MEMBERSHIP_MEMBER_VIA_IDX unusable",
                "alter index MEMBERSHIP_OWNE_FIELD_TYPE_IDX unusable",
                "alter index MEMBERSHIP_OWNER_IDX unusable",
                "alter index MEMBERSHIP_PARENT_IDX unusable",
                "alter index  MEMBERSHIP_TYPE_IDX unusable",
                "alter index MEMBERSHIP_VIA_IDX unusable"});
    }

    /**
     * Rebuilds, with parallel execution, every index name that disableIndexes marks unusable.
     */
    public void enableIndexes(){
         getJdbcTemplate().batchUpdate(new String[]{
                "alter index MEMBERSHIP_CREATETIME_IDX rebuild parallel",
                "alter index MEMBERSHIP_MEMBER_IDX rebuild parallel",
                "alter index MEMBERSHIP_MEMBER_LIST_IDX rebuild parallel",
                "alter index MEMBERSHIP_CREATETIME_IDX rebuild parallel",
                "alter index MEMBERSHIP_OWNER_MEMBER_IDX rebuild parallel",
                "alter index MEMBERSHIP_OWNER_IDX rebuild parallel",
                "alter index MEMBERSHIP_CREATOR_IDX rebuild parallel",
                "alter index MEMBERSHIP_DEPTH_IDX rebuild parallel",
                "alter index MEMBERSHIP_OWNE_FIELD_TYPE_IDX rebuild parallel",
                "alter index MEMBERSHIP_MEMBER_VIA_IDX rebuild parallel",
                "alter index MEMBERSHIP_PARENT_IDX rebuild parallel",
                "alter index MEMBERSHIP_TYPE_IDX rebuild parallel",
                "alter index MEMBERSHIP_VIA_IDX rebuild parallel",
                "alter index GROUPER_CHANGE_IDX_OBJECT_TYPE rebuild parallel",
                "alter index GROUPER_CHANGE_IDX_TIME_STAMP rebuild parallel",
                "alter index GROUPER_CHANGES_OBJECT_ID_IDX rebuild parallel",
                "alter index GROUPER_CHANGES_PARENTNAME_IDX rebuild parallel"

        });

    }

    /**
     * Rebuilds, with parallel execution, exactly the MEMBERSHIP_ indexes that
     * disableMMShipsIndexes marks unusable.
     */
    public void enableMMShipsIndexes(){
         getJdbcTemplate().batchUpdate(new String[]{
                "alter index MEMBERSHIP_CREATETIME_IDX rebuild parallel",
                "alter index MEMBERSHIP_MEMBER_IDX rebuild parallel",
                "alter index MEMBERSHIP_MEMBER_LIST_IDX rebuild parallel",
                "alter index MEMBERSHIP_CREATETIME_IDX rebuild parallel",
                "alter index MEMBERSHIP_OWNER_MEMBER_IDX rebuild parallel",
                "alter index MEMBERSHIP_OWNER_IDX rebuild parallel",
                "alter index MEMBERSHIP_CREATOR_IDX rebuild parallel",
                "alter index MEMBERSHIP_DEPTH_IDX rebuild parallel",
                "alter index MEMBERSHIP_OWNE_FIELD_TYPE_IDX rebuild parallel",
                "alter index MEMBERSHIP_MEMBER_VIA_IDX rebuild parallel",
                "alter index MEMBERSHIP_PARENT_IDX rebuild parallel",
                "alter index MEMBERSHIP_TYPE_IDX rebuild parallel",
                "alter index MEMBERSHIP_VIA_IDX rebuild parallel",

        });

    }
}
