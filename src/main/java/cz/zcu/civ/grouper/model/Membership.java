/*
 * Stores one membership row as a mutable bean: the owner and member it joins, a field id and type,
 * an optional via id and parent membership, plus depth and creator data. String fields start null,
 * while depth and create_time are primitive longs that start at zero, so an unset time looks the
 * same as zero. GroupBean keeps these objects in its membership lists but reads none of their
 * fields.
 */
package cz.zcu.civ.grouper.model;

public class Membership {

    String id;
    String owner_id;
    String member_id;
    String field_id;
    String mship_type;
    String via_id;
    /**
     * Set to zero, the same value a long field gets by default; setDepth accepts any value,
     * negatives included.
     */
    long depth = 0L;
    String parent_membership;
    String creator_id;
    /**
     * A primitive long, unlike GroupBean's Long create_time, so it can never be null.
     */
    long create_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getField_id() {
        return field_id;
    }

    public void setField_id(String field_id) {
        this.field_id = field_id;
    }

    public String getMship_type() {
        return mship_type;
    }

    public void setMship_type(String mship_type) {
        this.mship_type = mship_type;
    }

    public String getVia_id() {
        return via_id;
    }

    public void setVia_id(String via_id) {
        this.via_id = via_id;
    }

    public long getDepth() {
        return depth;
    }

    public void setDepth(long depth) {
        this.depth = depth;
    }

    public String getParent_membership() {
        return parent_membership;
    }

    public void setParent_membership(String parent_membership) {
        this.parent_membership = parent_membership;
    }

    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    @Override
    public String toString() {
        // Prints every field, with null strings written as the text null.
        return "Membership{" +
                "id='" + id + '\'' +
                ", owner_id='" + owner_id + '\'' +
                ", member_id='" + member_id + '\'' +
                ", field_id='" + field_id + '\'' +
                ", mship_type='" + mship_type + '\'' +
                ", via_id='" + via_id + '\'' +
                ", depth=" + depth +
                ", parent_membership='" + parent_membership + '\'' +
                ", creator_id='" + creator_id + '\'' +
                ", create_time=" + create_time +
                '}';
    }
}
