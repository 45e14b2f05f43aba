/*
 * Checked exception type for data-access failures; it adds no fields or constructors.
 */
package eu.calrirex.ourhills.database;

public class DAOException extends Exception {

	private static final long serialVersionUID = -6446315241727765424L;

}
