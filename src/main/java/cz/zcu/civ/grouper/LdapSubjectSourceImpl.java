/*
 * Supplies subject identifiers from an LDAP directory through an injected Spring LdapTemplate. It
 * returns either the names of the entries directly under the template's base, or a map keyed by
 * the uid of every entry a search finds.
 */
package cz.zcu.civ.grouper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import org.springframework.ldap.core.AttributesMapper;
import org.springframework.ldap.core.AttributesMapperCallbackHandler;
import org.springframework.ldap.core.LdapTemplate;

public class LdapSubjectSourceImpl implements SubjectSource{

	//spring injection
	
	private LdapTemplate ldapTemplate;
	
	private String name;

	
	
	public void setLdapTemplate(LdapTemplate ldapTemplate) {
		this.ldapTemplate = ldapTemplate;
	}

	public List<String> loadAllSubjectsFromSource() {
		List<String> list = ldapTemplate.list("");
		List<String> result = new ArrayList<String>(list.size());
		for(int i=0;i<list.size();i++){
			String s = list.get(i);
			// Keeps the text between the first and second equals sign, so uid=jdoe gives jdoe; a
			// name without one throws ArrayIndexOutOfBoundsException.
			result.add(s.split("=")[1]);

		}
		return result;
	}
	
	public Map<String, String> loadAllSubjectsFromSourceToMap() {
		final Map result = new HashMap<String, String>();
		ldapTemplate.search("", "(uid=*)", new AttributesMapperCallbackHandler(new AttributesMapper() {

			public Object mapFromAttributes(Attributes attributes) throws NamingException {
				
				// Only the key matters: each uid maps to the fixed value A, and a uid seen twice
				// is stored once.
				result.put(attributes.get("uid").get().toString(),"A");
				return attributes.get("uid").get();
			}
		}));
		return result;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
