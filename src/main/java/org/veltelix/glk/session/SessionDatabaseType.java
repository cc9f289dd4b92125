/*
 * Names three kinds of database back end as enum constants.
 */
package org.veltelix.glk.session;

public enum SessionDatabaseType
{
    SYBASE,
    MYSQL_INNODB,
    DERBY;
}
