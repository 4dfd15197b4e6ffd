/*
 * Looks up and creates rows of grouper_stems through Spring JDBC. Both lookups select only the
 * name and id columns and map them by property name into a Stem. insert fills every column from
 * its three arguments and generates the row's id itself, so a caller that needs the new id reads
 * it back by name.
 */
package cz.zcu.civ.grouper.dao;

import cz.zcu.civ.grouper.model.Stem;

import org.doomdark.uuid.UUIDGenerator;
import org.springframework.jdbc.core.simple.ParameterizedBeanPropertyRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;

public class StemDAO  extends SimpleJdbcDaoSupport{

    /**
     * queryForObject expects exactly one row, and Spring throws an exception when the name matches
     * none or several.
     */
    public Stem selectByName(String name){
        return getJdbcTemplate().queryForObject("select gs.NAME, gs.id from grouper_stems gs where gs.name = ?",
                new Object[]{name},ParameterizedBeanPropertyRowMapper.newInstance(Stem.class));
    }

    /**
     * parent is compared with parent_stem, the column insert fills from its parent_stem argument.
     */
    public Stem selectByNameAndParent(String name,String parent){
       return getJdbcTemplate().queryForObject("select gs.NAME, gs.id from grouper_stems gs where gs.name = ? and gs.parent_stem = ?",
                new Object[]{name,parent},ParameterizedBeanPropertyRowMapper.newInstance(Stem.class));
    }

    /**
     * The name fills name, display_name, extension and display_extension alike. The creator fills
     * both creator and modifier, and one timestamp serves as both create and modify time. The
     * description is left null and the hibernate version starts at 1.
     */
    public void insert(String name,String parent_stem,String creator){
        long date=System.currentTimeMillis();
        String sql="INSERT INTO grouper_stems(" +
                "id, parent_stem, name, display_name, creator_id, create_time, " +
                "modifier_id, modify_time, display_extension, extension, description," +
                "hibernate_version_number)" +
                "VALUES (?, ?, ?, ?, ?, ?," +
                "?, ?, ?, ?, ?," +
                "?)";
        getSimpleJdbcTemplate().update(sql,new Object[]{
                                                        UUIDGenerator.getInstance().generateRandomBasedUUID().toString(),
                                                        parent_stem,
                                                        name,
                                                        name,
                                                        creator,
                                                        date,
                                                        creator,
                                                        date,
                                                        name,
                                                        name,
                                                        null,
                                                        1});

    }
}
