/*
 * Builds the feeder from applicationContext.xml on the classpath, loads all sources, and writes
 * each stem as CSV to the path prefix given as the only argument, or to the working directory
 * otherwise.
 */
package cz.zcu.civ.feeder;

import java.io.IOException;

import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

public class Runner {
	public static void main(String[] args) throws IOException {
		XmlBeanFactory context = new XmlBeanFactory(new ClassPathResource("applicationContext.xml"));
		Feeder feeder = (Feeder) context.getBean("feeder");

		try {
			feeder.loadGroups();
		} catch (Exception e) {
			System.err.println("Problem in one of defined sources. No data exported.");
			System.err.println(e.getMessage());
			
			// Singletons are destroyed before exiting so their destroy callbacks still run, and
			// the nonzero status marks the run as failed.
			context.destroySingletons();
			System.exit(-1);
		}
		
		
		// Any argument count other than one falls back to the working directory.
		if (args.length == 1) {
			System.out.println("Saving stems to directory: " + args[0]);
			feeder.exportToCSV(args[0]);
		} else {
			System.out.println("Saving stems to local dir.");
			feeder.exportToCSV("");
		}
	}
}
