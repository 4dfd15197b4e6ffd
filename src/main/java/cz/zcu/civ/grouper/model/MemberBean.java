/*
 * Represents one member as a mutable bean with an id, a subject id, the subject's source and type,
 * and an optional membership id. The four-argument constructor fills all fields except
 * membershipId, and the no-argument constructor leaves every field null. GroupBean.addMember reads
 * getSubject_id to decide whether a member is already present.
 */
package cz.zcu.civ.grouper.model;

public class MemberBean {
    String id;
    String subject_id;
    String subject_source;
    String subject_type;
    /**
     * Not set by the full constructor, so it stays null until setMembershipId is called.
     */
    String membershipId;

    public MemberBean() {
    }

    public MemberBean(String id, String subject_id, String subject_source, String subject_type) {
        this.id = id;
        this.subject_id = subject_id;
        this.subject_source = subject_source;
        this.subject_type = subject_type;
    }

    public String getMembershipId() {
        return membershipId;
    }

    public void setMembershipId(String membershipId) {
        this.membershipId = membershipId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getSubject_source() {
        return subject_source;
    }

    public void setSubject_source(String subject_source) {
        this.subject_source = subject_source;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    @Override
    public String toString() {
        return "Member{" +
                "id='" + id + '\'' +
                ", subject_id='" + subject_id + '\'' +
                ", subject_source='" + subject_source + '\'' +
                ", subject_type='" + subject_type + '\'' +
                ", membershipId='" + membershipId + '\'' +
                '}';
    }
}
