/*
 * Holds the list of subject sources; the getter returns the very list that was set.
 */
package cz.zcu.civ.grouper;

import java.util.List;

/**
 * List of all SubjectSources
 * 
 */
public class SubjectSources {
	
	private List<SubjectSource> sourceList;

	public List<SubjectSource> getSourceList() {
		return sourceList;
	}

	public void setSourceList(List<SubjectSource> sourceList) {
		this.sourceList = sourceList;
	}

}
