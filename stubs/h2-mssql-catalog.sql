-- Stand-in, not the real thing: the part of SQL Server's catalog that the SQL layer reads
-- (sys.objects, sys.parameters, sys.systypes, sys.columns, sys.extended_properties, type_name()),
-- given to H2 (MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;NON_KEYWORDS=VALUE) as views over its INFORMATION_SCHEMA.
-- SQL Server can't run here; the tests and the example run this script when their pool connects.
CREATE SCHEMA IF NOT EXISTS sys;

-- H2's type names as SQL Server names them
CREATE OR REPLACE VIEW sys.systypes AS
SELECT DISTINCT DATA_TYPE xtype, 0 status,
       CASE DATA_TYPE WHEN 'INTEGER' THEN 'int' WHEN 'CHARACTER VARYING' THEN 'nvarchar' WHEN 'CHARACTER' THEN 'nchar'
            WHEN 'NUMERIC' THEN 'decimal' WHEN 'DOUBLE PRECISION' THEN 'float' WHEN 'BOOLEAN' THEN 'bit'
            WHEN 'TIMESTAMP' THEN 'datetime' WHEN 'BINARY VARYING' THEN 'varbinary' ELSE LOWER(DATA_TYPE) END name
  FROM (SELECT DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS UNION SELECT DATA_TYPE FROM INFORMATION_SCHEMA.PARAMETERS) d;

-- tables (U), views (V) and Java aliases as procedures (P)
CREATE OR REPLACE VIEW sys.objects AS
SELECT TABLE_NAME object_id, TABLE_NAME name, CASE TABLE_TYPE WHEN 'VIEW' THEN 'V' ELSE 'U' END type, 0 is_ms_shipped
  FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', 'sys')
UNION ALL
SELECT SPECIFIC_NAME, ROUTINE_NAME, 'P', 0 FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_NAME <> 'type_name';

CREATE OR REPLACE VIEW sys.parameters AS
SELECT SPECIFIC_NAME object_id, '@' || PARAMETER_NAME name, DATA_TYPE system_type_id,
       CASE PARAMETER_MODE WHEN 'IN' THEN 0 ELSE 1 END is_output
  FROM INFORMATION_SCHEMA.PARAMETERS;

-- system_type_id already holds the SQL Server name, so type_name() hands it back (String.format of a name without %)
CREATE OR REPLACE VIEW sys.columns AS
SELECT c.TABLE_NAME object_id, c.COLUMN_NAME name, c.ORDINAL_POSITION column_id, t.name system_type_id,
       COALESCE(c.CHARACTER_MAXIMUM_LENGTH, c.NUMERIC_PRECISION) max_length, c.NUMERIC_SCALE scale
  FROM INFORMATION_SCHEMA.COLUMNS c JOIN sys.systypes t ON t.xtype = c.DATA_TYPE
 WHERE c.TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', 'sys');

CREATE OR REPLACE VIEW sys.extended_properties AS
SELECT TABLE_NAME major_id, ORDINAL_POSITION minor_id, REMARKS "value"
  FROM INFORMATION_SCHEMA.COLUMNS WHERE REMARKS IS NOT NULL;

CREATE ALIAS IF NOT EXISTS type_name FOR 'java.lang.String.format(java.lang.String, java.lang.Object[])';
