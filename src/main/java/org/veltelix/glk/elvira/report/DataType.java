/*
 * Two data kinds, string and date, as plain enum constants.
 */
package org.veltelix.glk.elvira.report;

public enum DataType
{
	STRING,
	DATE;
}
