/*
 * Collects one group's data: identity and audit fields, a name-to-value attribute map from which
 * the name and display name are read, and lists of memberships and member beans. Members go in
 * through addMember, which keeps the members list and the subject-id map in step so each subject
 * id appears once. Every collection starts empty rather than null, and the getters return the live
 * lists and map, so changes a caller makes show up here.
 */
package cz.zcu.civ.grouper.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupBean {
    String id;
    String parent_stem;
    String creator_id;
    Long create_time;
    String modifier_id;
    Long modify_time;
    /**
     * Read through the keys "name" and "displayName"; when a key is missing, that getter returns
     * null. addAttribute overwrites an earlier value stored under the same name.
     */
    Map<String ,String> attributes = new HashMap<>();
    String stemName;
    List<Membership> memberships = new ArrayList<>();

    List<MemberBean> members = new ArrayList<>();
    Map<String, MemberBean> mMembers = new HashMap<>(); // members keyed by subject id, used to skip duplicates
    List<MemberBean> adminMembers = new ArrayList<>();

    /**
     * Two further membership lists beside memberships; this class only stores and returns them and
     * never fills them itself.
     */
    List<Membership> newMemberships = new ArrayList<>();
    List<Membership> oldMemberships = new ArrayList<>();

    public String getDisplayName() {
        return  attributes.get("displayName");
    }

    public List<Membership> getNewMemberships() {
        return newMemberships;
    }

    public void setNewMemberships(List<Membership> newMemberships) {
        this.newMemberships = newMemberships;
    }

    public List<Membership> getOldMemberships() {
        return oldMemberships;
    }

    public void setOldMemberships(List<Membership> oldMemberships) {
        this.oldMemberships = oldMemberships;
    }

    public List<MemberBean> getAdminMembers() {
        return adminMembers;
    }

    public void setAdminMembers(List<MemberBean> adminMembers) {
        this.adminMembers = adminMembers;
    }

    public String getStemName() {
        return stemName;
    }

    public void setStemName(String stemName) {
        this.stemName = stemName;
    }

    public String getName() {
        return attributes.get("name");
    }
    /**
     * Keeps the first bean for each subject id: after a member with subject id "s1" is added, a
     * second bean with "s1" leaves both members and the map unchanged. A HashMap accepts a null
     * key, so only one member with a null subject id can be added.
     */
    public void addMember(MemberBean member){
        if(!mMembers.containsKey(member.getSubject_id())) {
            mMembers.put(member.getSubject_id(), member);
            members.add(member);
        }
    }



    public List<MemberBean> getMembers() {
        return members;
    }

    /**
     * Replaces only the list; mMembers still holds the earlier subject ids, so a later addMember
     * skips any subject id recorded there, even one absent from the new list.
     */
    public void setMembers(List<MemberBean> members) {
        this.members = members;
    }

    public void addAttribute(String name, String value){
         attributes.put(name, value);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public void addMembership(Membership membership){
        memberships.add(membership);
    }

    public List<Membership> getMemberships() {
        return memberships;
    }

    public void setMemberships(List<Membership> memberships) {
        this.memberships = memberships;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent_stem() {
        return parent_stem;
    }

    public void setParent_stem(String parent_stem) {
        this.parent_stem = parent_stem;
    }

    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public String getModifier_id() {
        return modifier_id;
    }

    public void setModifier_id(String modifier_id) {
        this.modifier_id = modifier_id;
    }

    public Long getModify_time() {
        return modify_time;
    }

    public void setModify_time(Long modify_time) {
        this.modify_time = modify_time;
    }

    @Override
    public String toString() {
        // The membership and member lists are left out of this text.
        return "Group{" +
                "id='" + id + '\'' +
                ", parent_stem='" + parent_stem + '\'' +
                ", creator_id='" + creator_id + '\'' +
                ", create_time=" + create_time +
                ", modifier_id='" + modifier_id + '\'' +
                ", modify_time=" + modify_time +
                ", attributes=" + attributes +
                ", stemName='" + stemName + '\'' +
                '}';
    }
}
