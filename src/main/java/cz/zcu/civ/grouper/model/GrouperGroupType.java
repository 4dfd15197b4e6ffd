/*
 * Ties a group to a type through their identifiers, held as three string fields with plain getters
 * and setters. No field is checked or defaulted, so each stays null until set, and toString prints
 * all three.
 */
package cz.zcu.civ.grouper.model;

public class GrouperGroupType {
    String id;
    String group_uuid;
    String type_uuid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroup_uuid() {
        return group_uuid;
    }

    public void setGroup_uuid(String group_uuid) {
        this.group_uuid = group_uuid;
    }

    public String getType_uuid() {
        return type_uuid;
    }

    public void setType_uuid(String type_uuid) {
        this.type_uuid = type_uuid;
    }

    @Override
    public String toString() {
        return "GrouperGroupType{" +
                "id='" + id + '\'' +
                ", group_uuid='" + group_uuid + '\'' +
                ", type_uuid='" + type_uuid + '\'' +
                '}';
    }
}
