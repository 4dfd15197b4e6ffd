/*
 * Holds a shared, mutable batch size of 200 as a public static field.
 */
package cz.zcu.civ.grouper;

public class Settings {

	public static int BATCH_SIZE = 200;
}
