/*
 * Contract for a named source of subject identifiers, returned either as a list or as map keys.
 */
package cz.zcu.civ.grouper;

import java.util.List;
import java.util.Map;

/**
 * Interface for SubjectSource
 * 
 */
public interface SubjectSource {
	
	public List<String> loadAllSubjectsFromSource();
	
	public Map<String, String> loadAllSubjectsFromSourceToMap();
	
	public String getName();

}
