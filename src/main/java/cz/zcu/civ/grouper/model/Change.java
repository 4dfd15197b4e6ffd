/*
 * Holds one change record as a plain mutable bean: a subject id, a group name, an operation and
 * two timestamps, one kept as raw text and one as a Date. Every field starts null and is set only
 * through its setter, and nothing here checks the values or links them to each other.
 */
package cz.zcu.civ.grouper.model;

import java.util.Date;

public class Change {
    String subject_id;
    String group_name;
    String operation;
    /**
     * Kept exactly as given; it is never parsed into update_time here, so the two timestamps can
     * disagree.
     */
    String date_time;
    Date update_time;

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public Date getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(Date update_time) {
        this.update_time = update_time;
    }

    @Override
    public String toString() {
        return "Change{" +
                "subject_id='" + subject_id + '\'' +
                ", group_name='" + group_name + '\'' +
                ", operation='" + operation + '\'' +
                ", date_time='" + date_time + '\'' +
                ", update_time=" + update_time +
                '}';
    }
}
