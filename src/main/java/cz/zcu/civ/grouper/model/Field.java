/*
 * Declares an empty type with no fields, methods or behaviour.
 */
package cz.zcu.civ.grouper.model;

public class Field {
}
