package com.norrono.common.dbhelper;

/**
 * A table of the schema: gives the CREATE string that DBTables collects.
 */
public interface IDBTable {
	String getCreateTableStr();
}
