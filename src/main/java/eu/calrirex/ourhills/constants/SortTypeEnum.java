/*
 * Sort orders for peak lists, by name or by elevation, each ascending or descending.
 */
package eu.calrirex.ourhills.constants;

public enum SortTypeEnum {
	BY_NAME_ASCENDING,
	BY_NAME_DESCENDING,
	BY_ELEVATION_ASCENDING,
	BY_ELEVATION_DESCENDING,
}
