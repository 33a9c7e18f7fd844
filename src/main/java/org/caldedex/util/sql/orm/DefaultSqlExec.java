/*
 * Runs SQL text, prepared statements and procedure calls against a named connection pool and packs
 * each outcome into a result object with a status, a message, timing and table data. exec looks up
 * a SQL definition by model and id through the pool's DBProBeanCenter and dispatches to execSql or
 * one of the two execPro overloads. Those three hand the executed statement to getResultData,
 * which walks every update count and result set and turns each result set into a named table
 * through the SqlTable. queryTable, queryMap and queryColumn read one result set directly;
 * queryRow and queryValue narrow queryTable down to one row or one cell; the two update overloads
 * run writes and collect generated keys. Methods that open a connection take it from
 * HKFDataSourceManager.getInstance() and free it by pool name. The lazily created SqlType and
 * SqlTable, and the flag, message and member-table keys, are shared by all calls on one instance.
 */
package org.caldedex.util.sql.orm;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.lang.HKFTableDataClass;
import org.caldedex.lang.entity.ExecResult;
import org.caldedex.lang.entity.TableResult;
import org.caldedex.lang.entity.TablesResult;
import org.caldedex.tool.ClassTool;
import org.caldedex.tool.LogTool;
import org.caldedex.tool.MapTool;
import org.caldedex.tool.MapUtil;
import org.caldedex.tool.NumberTool;
import org.caldedex.tool.PageTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.array.ArrayGetter;
import org.caldedex.tool.array.ArrayUtil;
import org.caldedex.tool.array.NumberArrayUtil;
import org.caldedex.tool.json.JsonTool;
import org.caldedex.util.sql.HKFDataSourceManager;
import org.caldedex.util.sql.SqlLoger;
import org.caldedex.util.sql.orm.mssql.MSSqlType;

public class DefaultSqlExec implements SqlExec {

    /**
     * Filled with an MSSqlType by getSqlType when setSqlType has supplied nothing; every method
     * here uses it to bind parameters, cast values and read column values.
     */
    private SqlType defaultSqlType;

    /**
     * Builds tables or maps from result sets; getSqlTable creates a DefaultSqlTable on first use
     * unless setSqlTable has supplied one.
     */
    private SqlTable sqlTable;

    /**
     * Key under which getResultData and queryTable write the status flag into the data map, and
     * under which the callable execPro reads back a procedure's flag output.
     */
    private String flagKey = "flag";

    /**
     * Key for the message entry in data maps; the callable execPro also reads a procedure's
     * message output through it.
     */
    private String msgKey = "msg";

    /**
     * Table-id prefix that getResultData uses to spot member tables; while it is empty the check
     * is skipped and every result set is stored as its own table.
     */
    private String memberTableName = "";

    /**
     * Resolves a SQL definition and runs it. The map nested under "parameters", merged with
     * params2, becomes the option map that the executors receive. A definition of type "sql" goes
     * to execSql; any other type goes to execPro. Status -2 marks a pool with no DBProBeanCenter
     * or a failed lookup, and the given id is set on every result this method returns.
     */
    @Override
    public TablesResult exec(final String poolName,
            final String modelId,
            final String id,
            final Map<?, ?> parameters,
            final Map<?, ?> params2) {
        TablesResult sqlResult = null;
        final Map<String, Object> pm = MapTool.getMap(parameters, "parameters", Object.class);
        // pm is the map passed on as params2 below, so options given either nested or directly
        // reach getResultData and the table builders.
        MapTool.update(pm, params2);
        final DBProBeanCenter proBeanCenter = SqlContext.getDBProBeanCenter(poolName);
        if (proBeanCenter == null) {
            SqlLoger.logs("Exec error,get proBeanCenter failed.the poolName : "
                + poolName
                + " did not register a DBProBeanCenter.", LogTool.ERROR);
            sqlResult = new TablesResult();
            sqlResult.setId(id);
            sqlResult.setStatus(-2);
            sqlResult.setMsg("poolName : "
                + poolName
                + " did not register a DBProBeanCenter");
            return sqlResult;
        }
        // The lookup receives the raw parameters map, not pm; the returned map carries
        // result_flag, msg, sql, type, no_params, prepare and condition_columns, all read below.
        final Map<String, Object> sqlMap =
            SqlContext.getDBProBeanCenter(poolName).getSqlById(modelId, id, parameters);
        if (!MapTool.getBoolean(sqlMap, "result_flag")) {
            SqlLoger.logs("Exec error,get sql-map failed.the message is : "
                + MapTool.getString(sqlMap, this.msgKey), LogTool.ERROR);
            sqlResult = new TablesResult();
            sqlResult.setId(id);
            sqlResult.setStatus(-2);
            sqlResult.setMsg(MapTool.getString(sqlMap, "msg"));
            return sqlResult;
        }
        final String querySql = MapTool.getString(sqlMap, "sql");
        final String type = MapTool.getString(sqlMap, "type");
        if ("sql".equals(type)) {
            // A definition flagged no_params, or not flagged prepare, runs with no bound values;
            // execSql then skips its binding loop because params is null.
            if (MapTool.getBoolean(sqlMap, "no_params") || !MapTool.getBoolean(sqlMap, "prepare")) {
                sqlResult = this.execSql(poolName, querySql, (Object[]) null, pm);
                sqlResult.setId(id);
                return sqlResult;
            }
            final List<Map<String, Object>> columns =
                MapTool.getMapList(sqlMap, "condition_columns", Object.class);
            // values[i] is bound to the (i+1)th placeholder in execSql, so condition_columns must
            // be in the same order as the "?" marks in the SQL.
            final Object[] values = new Object[columns.size()];
            final SqlType sqlType = this.getSqlType();
            Map<String, Object> cm = null;
            for (int i = 0; i < columns.size(); i++) {
                cm = columns.get(i);
                values[i] =
                    sqlType.cast(MapTool.getString(cm, "type"), MapTool.getObject(cm, "value"));
            }
            // Only this prepared branch records the id in the option map before execSql runs.
            MapTool.put(pm, "id", id);
            sqlResult = this.execSql(poolName, querySql, values, pm);
            sqlResult.setId(id);
            return sqlResult;
        } else if ("procedure_sql".equals(type)) {
            // For "procedure_sql" the id that execPro prints after "exec" in its log is
            // "sp_executesql" rather than the definition id.
            pm.put("id", "sp_executesql");
        } else {
            pm.put("id", id);
        }
        // The same no_params and prepare test chooses between the plain Statement overload and the
        // CallableStatement overload that binds condition_columns.
        if (MapTool.getBoolean(sqlMap, "no_params") || !MapTool.getBoolean(sqlMap, "prepare")) {
            sqlResult = this.execPro(poolName, querySql, pm);
            sqlResult.setId(id);
            return sqlResult;
        }
        final List<Map<String, Object>> columns =
            MapTool.getMapList(sqlMap, "condition_columns", Object.class);
        sqlResult = this.execPro(poolName, querySql, columns, pm);
        sqlResult.setId(id);
        return sqlResult;
    }

    /**
     * Calls a procedure through a CallableStatement. Each column map gives id, jdbc_type, value,
     * index and is_output; a positive index binds or registers by position, anything else binds by
     * name. Output values are read back after execution and stored in the result data map under
     * their id. A declare, exec and select text is assembled for logging only. Status -1 means
     * empty SQL or no connection, and -3 means an exception.
     */
    @Override
    public TablesResult execPro(final String poolName,
            final String proSql,
            final List<Map<String, Object>> columns,
            final Map<?, ?> params2) {
        TablesResult sqlResult = new TablesResult();
        // Checked before a connection is requested, so an empty call never takes one from the
        // pool.
        if ((proSql == null) || "".equals(proSql)) {
            sqlResult.setStatus(-1);
            sqlResult.setMsg("null sql");
            return sqlResult;
        }
        HKFDataSourceManager manager = null;
        Connection con = null;
        manager = HKFDataSourceManager.getInstance();
        con = manager.getConnection(poolName);
        if (con == null) {
            sqlResult.setStatus(-1);
            sqlResult.setMsg("get con falied");
            return sqlResult;
        }
        // The id appears only in the log text, after "exec"; a default label is used when params2
        // has none.
        final String id = MapTool.getString(params2, "id", "unkonwn");
        Map<String, Object> returnParamMap = null;
        final SqlType sqlType = this.getSqlType();
        final StringBuilder paramsLog = new StringBuilder();
        // sbDeclare collects "@name type = value" entries; sbSelect starts as one space so that a
        // length of 1 means no output parameter has been seen yet.
        final StringBuilder sbDeclare = new StringBuilder("declare ");
        final StringBuilder sbSelect = new StringBuilder(" ");
        String log = null;
        try {
            final CallableStatement cs = con.prepareCall(proSql);
            Map<String, Object> row = null;
            Object value = null;
            String columnName = null;
            String columnType = null;
            int columnIndex = 0;
            List<Map<String, Object>> returnParams = null;
            for (int i = 0; i < columns.size(); i++) {
                row = columns.get(i);
                // is_output drives two separate tests: any value other than 1 binds an input, and
                // any value of 1 or more registers an output. So 0 means input only, 1 means
                // output only, and 2 means both, an in/out parameter.
                final int isOutput = MapTool.getInt(row, "is_output");
                columnName = MapTool.getString(row, "id");
                columnType = MapTool.getString(row, "jdbc_type");
                value = MapTool.getObject(row, "value");
                columnIndex = MapTool.getInt(row, "index");
                sbDeclare.append("@" + columnName + " " + columnType);
                if (isOutput != 1) {
                    if (columnIndex > 0) {
                        // setIn binds the value and returns the text that is shown for it in the
                        // declare log.
                        sbDeclare.append(
                            " = " + sqlType.setIn(cs, columnType, columnIndex, value));
                    } else {
                        sbDeclare.append(
                            " = " + sqlType.setIn(cs, columnType, columnName, value));
                    }
                }
                // Entries are separated by commas, with a line break after every third and a
                // semicolon after the last; four columns give "@a … ,@b … ,@c … ,\n@d … ;".
                if (i != (columns.size() - 1)) {
                    sbDeclare.append(",");
                    if (((i + 1) % 3) == 0) {
                        sbDeclare.append("\n");
                    }
                } else {
                    sbDeclare.append(";");
                }
                paramsLog.append("@" + columnName);
                if (isOutput >= 1) {
                    // "select " is added only once, before the first output parameter.
                    if (sbSelect.length() == 1) {
                        sbSelect.append("select ");
                    }
                    sbSelect.append(
                        "@" + columnName + " " + columnName + ",");
                    paramsLog.append(" output");
                    if (returnParams == null) {
                        returnParams = new ArrayList<>();
                    }
                    // jdbcType turns the declared type name into the integer that
                    // registerOutParameter expects.
                    final int mssqlType = sqlType.jdbcType(columnType);
                    // Output parameters are remembered in order so they can be read after
                    // execution; "index" is stored only for positional ones.
                    returnParamMap = new HashMap<String, Object>();
                    if (columnIndex > 0) {
                        cs.registerOutParameter(columnIndex, mssqlType);
                        returnParamMap.put("index", columnIndex);
                    } else {
                        cs.registerOutParameter(columnName, mssqlType);
                    }
                    returnParamMap.put("type", columnType);
                    returnParamMap.put("name", columnName);
                    returnParams.add(returnParamMap);
                }
                if (i != (columns.size() - 1)) {
                    paramsLog.append(",");
                } else {
                    paramsLog.append(";");
                }
            }
            // Elapsed time is measured in milliseconds with Date and later narrowed to int for
            // setUse_time.
            long useTime = new Date().getTime();
            SqlLoger.logs(
                "Excute prepared pro : "
                    + proSql
                    + "\ncolumns : "
                    + JsonTool.getString(columns)
                    + "\nparams2 : "
                    + JsonTool.getString(params2),
                LogTool.INFO);
            // Outputs are read only after getResultData has walked every result, because JDBC
            // drivers can require results to be consumed before OUT values are fetched.
            cs.execute();
            useTime = new Date().getTime() - useTime;
            sqlResult = this.getResultData(cs, params2);
            // This is the HashMap that getResultData built, so output values end up next to the
            // tables, and an output whose id equals a table id or the flag key replaces that
            // entry.
            @SuppressWarnings("unchecked")
            final Map<String, Object> returnMap = (Map<String, Object>) sqlResult.getResultData();
            sqlResult.setUse_time((int) useTime);
            if (returnParams != null) {
                for (int i = 0; i < returnParams.size(); i++) {
                    returnParamMap = returnParams.get(i);
                    columnType = MapTool.getString(returnParamMap, "type");
                    columnName = MapTool.getString(returnParamMap, "name");
                    columnIndex = MapTool.getInt(returnParamMap, "index");
                    if (columnIndex > 0) {
                        returnMap.put(columnName, sqlType.getOut(cs, columnType, columnIndex));
                    } else {
                        returnMap.put(columnName, sqlType.getOut(cs, columnType, columnName));
                    }
                }
            }
            // Reads flag and msg after the outputs are merged, so a procedure that returns a flag
            // output overrides the 1 written by getResultData; a negative flag with message "true"
            // or an empty message gets "failed" instead.
            final String msg = MapTool.getString(returnMap, this.msgKey);
            final int flag = MapTool.getInt(returnMap, this.flagKey);
            if ((flag < 0) && ("true".equals(msg) || (msg.length() == 0))) {
                returnMap.put(this.msgKey, "failed");
            }
            // The substring drops the last character of sbSelect, which is the trailing comma of
            // the select list; with no outputs only the leading space is dropped and the select
            // part is empty.
            log = sbDeclare
                + "\nexec "
                + id
                + " "
                + paramsLog
                + "\n"
                + sbSelect.substring(0, sbSelect.length() - 1);
            SqlLoger.logs("Excute prepare sql success : \n"
                + log
                + "\nuse time : "
                + useTime, LogTool.INFO);
            if (cs != null) {
                cs.close();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            log = sbDeclare
                + "\nexec "
                + id
                + " "
                + paramsLog
                + "\n"
                + sbSelect.substring(0, sbSelect.length() - 1);
            SqlLoger.logs("Excute prepare sql with exception : \n"
                + log, LogTool.ERROR);
            // If the failure came after getResultData, its tables stay in sqlResult and only the
            // status and message are replaced.
            if (sqlResult == null) {
                sqlResult = new TablesResult();
            }
            sqlResult.setStatus(-3);
            sqlResult.setMsg("sql exception");
            SqlLoger.logs("Excute prepare sql with exception : \n"
                + log, LogTool.EXCEPTION);
            return sqlResult;
        } finally {
            // Runs on every path after a connection was obtained, including the early return from
            // the catch block.
            manager.freeConnection(poolName);
        }
        return sqlResult;

    }

    /**
     * Runs SQL text on a plain Statement with nothing bound and gathers every result through
     * getResultData; the SQL is logged before the empty check. Any exception gives status -1 with
     * "invalid sql".
     */
    @Override
    public TablesResult execPro(final String poolName,
            final String sql,
            final Map<?, ?> params2) {
        Statement st = null;
        SqlLoger.logs("Excute sql : " + sql, LogTool.INFO);
        TablesResult sqlResult = new TablesResult();
        if ((sql == null) || "".equals(sql)) {
            sqlResult.setStatus(-1);
            sqlResult.setMsg("null sql");
            return sqlResult;
        }
        HKFDataSourceManager manager = null;
        manager = HKFDataSourceManager.getInstance();
        final Connection con = manager.getConnection(poolName);
        if (con == null) {
            sqlResult.setStatus(-1);
            sqlResult.setMsg("get con falied");
            return sqlResult;
        }
        try {
            st = con.createStatement();
            long useTime = new Date().getTime();
            st.execute(sql);
            useTime = new Date().getTime() - useTime;
            sqlResult = this.getResultData(st, params2);
            sqlResult.setUse_time((int) useTime);
            // The log string here is the raw SQL, since nothing is substituted.
            sqlResult.setLogStr(sql);
            SqlLoger.logs("Excute procedure success. useTime = "
                + useTime + ",sql = " + sql,
                LogTool.INFO);
            if (st != null) {
                st.close();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            SqlLoger.logs("Excute procedure with exception : "
                + sql, LogTool.EXCEPTION);
            if (sqlResult == null) {
                sqlResult = new TablesResult();
            }
            sqlResult.setMsg("invalid sql");
            sqlResult.setStatus(-1);
            sqlResult.setLogStr(sql);
            return sqlResult;

        } finally {
            if (manager != null) {
                manager.freeConnection(poolName);
            }
        }
        return sqlResult;

    }

    /**
     * Prepares the SQL, binds params in order starting at position 1, executes it and gathers
     * results through getResultData. A copy of the SQL with values filled in is kept for logging.
     * Status -1 covers empty SQL, no connection and exceptions.
     */
    @Override
    public TablesResult execSql(final String poolName,
            final String sql,
            final Object[] params,
            final Map<?, ?> params2) {
        TablesResult sqlResult = new TablesResult();
        if ((sql == null) || "".equals(sql)) {
            sqlResult.setStatus(-1);
            sqlResult.setMsg("null sql");
            return sqlResult;
        }
        HKFDataSourceManager manager = null;
        Connection con = null;
        manager = HKFDataSourceManager.getInstance();
        con = manager.getConnection(poolName);
        if (con == null) {
            sqlResult.setStatus(-1);
            sqlResult.setMsg("get con falied");
            return sqlResult;
        }
        final SqlType sqlType = this.getSqlType();
        String sqlLog = sql;
        String end = "";
        String front = "";
        try {
            final PreparedStatement ps = con.prepareStatement(sql);
            int j = 1;
            String str = null;
            int index = -1;
            if (params != null) {
                for (final Object object : params) {
                    str = sqlType.setPrepareParam(ps, j, object);
                    // Each value's text replaces the first remaining "?" in the log copy; for "a=?
                    // and b=?" with texts 5 and 'x' the log reads "a=5 and b='x'".
                    index = sqlLog.indexOf("?");
                    if (index != -1) {
                        front = sqlLog.substring(0, index) + str;
                        end = sqlLog.substring(index + 1);
                        sqlLog = front + end;
                    }
                    j++;
                }
            }
            // execute rather than executeQuery, so statements that return update counts, result
            // sets or both are all accepted.
            ps.execute();
            sqlResult = this.getResultData(ps, params2);
            sqlResult.setLogStr(sqlLog);
            SqlLoger.logs("Excute query sql success : " + sqlLog, LogTool.INFO);
            if (ps != null) {
                ps.close();
            }
        } catch (final Exception e) {
            sqlResult.setStatus(-1);
            sqlResult.setMsg("excute sql exception");
            SqlLoger.logs("Excute query sql with Exception : "
                + sqlLog, LogTool.EXCEPTION);
            e.printStackTrace();
            return sqlResult;
        } finally {
            if (manager != null) {
                manager.freeConnection(poolName);
            }
        }
        return sqlResult;
    }

    /**
     * Runs one prepared query and lets SqlTable.table fill a data map. Options: Content-type sets
     * the row type (default HashMap), collection_type the table type (default List), table_id the
     * key (default table0), and table_data an HKFTableDataClass callback (default
     * SqlHKFTableDataClass). On empty SQL or no connection an empty table is stored under the id
     * and the status is -2.
     */
    @Override
    public <T> TableResult<T> queryTable(final String poolName,
            final String sql,
            final Object[] params,
            final Map<?, ?> params2) {
        final TableResult<T> tableResult = new TableResult<T>();
        final Map<String, Object> resultData = new HashMap<String, Object>();
        tableResult.setResultData(resultData);
        // result_count is 1 on every path, failures included.
        tableResult.setResult_count(1);
        final String contentType = MapTool.getString(params2, "Content-type", "java.util.HashMap");
        final String collecionType = MapTool.getString(params2, "collection_type", "java.util.List");
        String tableId = MapTool.getString(params2, "table_id", "table0");
        if (StringTool.isEmpty(sql)) {
            final Object table = PageTool.createTable(collecionType, contentType);
            resultData.put(tableId, table);
            tableResult.setStatus(-2);
            tableResult.setMsg("sql is null");
            SqlLoger.logs("MSSqlExec queryTable failed,sql is null.", LogTool.EXCEPTION);
            return tableResult;
        }
        tableResult.setContentType(contentType);
        tableResult.setTableId(tableId);
        tableResult.setCollectionType(collecionType);
        Connection con = null;
        HKFDataSourceManager manager = null;
        manager = HKFDataSourceManager.getInstance();
        con = manager.getConnection(poolName);
        if (con == null) {
            final Object table = PageTool.createTable(collecionType, contentType);
            resultData.put(tableId, table);
            tableResult.setStatus(-2);
            tableResult.setMsg("get connection failed");
            SqlLoger.logs("MSSqlExec queryTable failed,the connection is null.", LogTool.EXCEPTION);
            return tableResult;
        }
        HKFTableDataClass tableDataClass = null;
        // The callback's order is init(sql) before the query, then end(resultData) after success,
        // or exception(message) followed by end on failure.
        tableDataClass = MapTool.getInstance(params2, "table_data", HKFTableDataClass.class);
        if (tableDataClass == null) {
            tableDataClass = new SqlHKFTableDataClass(params2);
        }
        tableDataClass.init(sql);
        // page and rows are only copied into the result data; this method applies no paging
        // itself.
        final int page = MapTool.getInt(params2, "page", 0);
        final int rows = MapTool.getInt(params2, "rows", 0);
        PreparedStatement ps = null;
        ResultSet rs = null;
        final SqlType sqlType = this.getSqlType();
        String sqlLog = sql;
        String end = "";
        String front = "";
        try {
            ps = con.prepareStatement(sql);
            int j = 1;
            String str = null;
            int index = -1;
            if (params != null) {
                for (final Object object : params) {
                    str = sqlType.setPrepareParam(ps, j, object);
                    index = sqlLog.indexOf("?");
                    if (index != -1) {
                        front = sqlLog.substring(0, index) + str;
                        end = sqlLog.substring(index + 1);
                        sqlLog = front + end;
                    }
                    j++;
                }
            }
            rs = ps.executeQuery();
            this.getSqlTable().table(sqlType, rs, collecionType, contentType, tableDataClass, resultData);
            SqlLoger.logs("Excute query sql success : \n " + sqlLog + ",count = " + resultData.get("count"),
                LogTool.INFO);
            tableDataClass.end(resultData);
        } catch (final Exception e) {
            // On failure the flag -3 goes into the data map, not into tableResult's status, and an
            // empty table replaces anything filled so far.
            resultData.put(this.flagKey, -3);
            resultData.put(this.msgKey, "get con falied");
            resultData.put(tableId, PageTool.createTable(collecionType, contentType));
            tableDataClass.exception(e.getMessage());
            tableDataClass.end(resultData);
            SqlLoger.logs("Excute query sql with Exception : \n " + sqlLog, LogTool.EXCEPTION);
            e.printStackTrace();
        } finally {
            manager.freeConnection(poolName);
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (final SQLException sqle) {
                sqle.printStackTrace();
            }
        }
        resultData.put("page", page);
        resultData.put("rows", rows);
        // With table_id "users", the builder's result_data becomes "users" and result_column
        // becomes "users_title".
        MapTool.changeKey(resultData, "result_data", tableId);
        MapTool.changeKey(resultData, "result_column", tableId + "_title");
        tableResult.setLogStr(sqlLog);
        tableResult.setResultData(resultData);
        return tableResult;

    }

    /**
     * Runs SQL text on a plain Statement and lets SqlTable.map fill a new instance of
     * collection_type (default HashMap), passing column and return_type through. A non-Map class,
     * a class that cannot be instantiated, or a missing connection gives an empty HashMap; an
     * exception returns the map as filled so far.
     */
    @Override
    public Map<Object, Object> queryMap(final String poolName,
            final String sql,
            final Map<?, ?> params2) {
        final Class<?> mapClass = MapTool.getClass(params2, "collection_type", HashMap.class);
        if (!Map.class.isAssignableFrom(mapClass)) {
            return new HashMap<Object, Object>();
        }
        Map<Object, Object> returnMap;
        try {
            @SuppressWarnings("unchecked")
            final Map<Object, Object> m = (Map<Object, Object>) mapClass.newInstance();
            returnMap = m;
        } catch (final Exception e1) {
            e1.printStackTrace();
            return new HashMap<Object, Object>();
        }
        final HKFDataSourceManager manager = HKFDataSourceManager.getInstance();
        final Connection con = manager.getConnection(poolName);
        if (con == null) {
            return new HashMap<Object, Object>();
        }
        HKFTableDataClass tableDataClass = null;
        final SqlType sqlType = this.getSqlType();
        final String columnName = MapTool.getStringNull(params2, "column");
        final String dataType = MapTool.getString(params2, "return_type", "java.util.HashMap");
        tableDataClass = MapTool.getInstance(params2, "table_data", HKFTableDataClass.class);
        if (tableDataClass == null) {
            tableDataClass = new SqlHKFTableDataClass(params2);
        }
        ResultSet rs = null;
        Statement st = null;
        try {
            st = con.createStatement();
            rs = st.executeQuery(sql);
            tableDataClass.init(sql);
            this.getSqlTable().map(sqlType, rs, dataType, columnName, tableDataClass, returnMap);
            // Unlike queryTable, end is called with null rather than the filled data.
            tableDataClass.end(null);
        } catch (final Exception e) {
            SqlLoger.logs("Excute query sql with Exception : " + sql, LogTool.INFO);
            e.printStackTrace();
            tableDataClass.exception(e.getMessage());
            return returnMap;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (st != null) {
                    st.close();
                }
            } catch (final SQLException e) {
                e.printStackTrace();
            }
            manager.freeConnection(poolName);
        }
        return returnMap;
    }

    /**
     * Reuses queryTable with rows forced to 1 and page set through putSoft, then takes row 0 of
     * the table. An empty result yields a fresh row of the Content-type class built by
     * PageTool.createRow.
     */
    @Override
    public Object queryRow(final String dbPool, final String sql, final Object[] params, final Map<?, ?> params2) {
        final Map<String, Object> map3 = MapUtil.castGenerics(params2);
        // table_id is removed so that the table comes back under the default key table0, which is
        // read below.
        MapTool.remove(map3, "table_id");
        MapTool.putSoft(map3, "page", 1);
        map3.put("rows", 1);
        final String contentType = MapTool.getString(map3, "Content-type", "java.util.HashMap");
        final TableResult<Object> tableResult = this.queryTable(dbPool, sql, params, map3);
        @SuppressWarnings("unchecked")
        final Map<String, Object> map = (Map<String, Object>) tableResult.getResultData();
        Object rowObj = map.get("table0");
        rowObj = PageTool.getRow(rowObj, 0);
        if (rowObj != null) {
            return rowObj;
        }
        return PageTool.createRow(contentType);
    }

    /**
     * Reads one cell through queryRow. No column means index 0; a Number is a position in a list
     * row; anything else is a name looked up in a map row through String.valueOf. With column 2
     * and row [7, "a", "b"] the result is "b"; a position past the row's end gives null.
     */
    @Override
    public Object queryValue(final String dbPool, final String sql, final Object[] params, Map<?, ?> params2) {
        // A null map is replaced so the option lookups and castGenerics below have something to
        // read.
        if (params2 == null) {
            params2 = new HashMap<Object, Object>();
        }
        final Object column = MapTool.getObject(params2, "column");
        int columnIndex = -1;
        String returnType = "java.util.ArrayList";
        if (column == null) {
            columnIndex = 0;
        } else if (column instanceof Number) {
            columnIndex = ((Number) column).intValue();
        } else {
            returnType = "java.util.HashMap";
        }
        final Map<String, Object> map3 = MapUtil.castGenerics(params2);
        MapTool.putSoft(map3, "page", 1);
        MapTool.put(map3, "rows", 1);
        // Content-type is forced so the row is built as a list for a position or as a map for a
        // name; the casts below rely on the row having that type.
        MapTool.put(map3, "Content-type", returnType);
        final Object rowData = this.queryRow(dbPool, sql, params, map3);
        if (columnIndex >= 0) {
            @SuppressWarnings("rawtypes")
            final List<?> list = (List) rowData;
            if (list.size() > columnIndex) {
                return list.get(columnIndex);
            }
            return null;
        }
        @SuppressWarnings("rawtypes")
        final Map<?, ?> map = (Map) rowData;
        return map.get(String.valueOf(column));
    }

    /**
     * Collects the first column of every row into a list, binding params in order from position 1.
     * A missing connection gives an empty list, and an exception returns the values read before
     * it.
     */
    @Override
    public List<Object> queryColumn(final String dbPool,
            final String sql,
            final Object[] params,
            final Map<?, ?> params2) {
        final List<Object> list = new ArrayList<Object>();
        final HKFDataSourceManager manager = HKFDataSourceManager.getInstance();
        final Connection con = manager.getConnection(dbPool);
        if (con == null) {
            return list;
        }
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            st = con.prepareStatement(sql);
            final SqlType sqlType = this.getSqlType();
            if (params != null) {
                int j = 1;
                for (final Object object : params) {
                    sqlType.setPrepareParam(st, j, object);
                    j++;
                }
            }
            rs = st.executeQuery();
            SqlLoger.logs("Excute query sql : " + sql, LogTool.INFO);
            final ResultSetMetaData rsmd = rs.getMetaData();
            while (rs.next()) {
                // The type comes from metadata column 1, the first column in JDBC's 1-based
                // numbering.
                list.add(sqlType.get(rs, rsmd.getColumnType(1), 0));
            }
        } catch (final Exception e) {
            SqlLoger.logs("Excute query sql with Exception : " + sql, LogTool.EXCEPTION);
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (st != null) {
                    st.close();
                }
            } catch (final SQLException e) {
                e.printStackTrace();
            }
            manager.freeConnection(dbPool);
        }
        return list;
    }

    /**
     * Runs each statement in order and asks for generated keys. With more than one statement and a
     * non-zero type, auto-commit is turned off, so the statements commit or roll back together and
     * the first failure ends the loop. Type 0 runs every statement and continues past failures.
     * Status 1 with "true" means all succeeded; 2 means at least one failed.
     */
    @Override
    public ExecResult<Object[]> update(final String dbPool, final int type, final String... sql) {
        final ExecResult<Object[]> sr = new ExecResult<Object[]>();
        if ((sql == null) || (sql.length == 0)) {
            sr.setStatus(-2);
            sr.setMsg("sql is null");
            return sr;
        }
        final HKFDataSourceManager manager = HKFDataSourceManager.getInstance();
        final Connection con = manager.getConnection(dbPool);
        if (con == null) {
            sr.setStatus(-1);
            sr.setMsg("get con falied");
            return sr;
        }
        if ((sql.length > 1) && (type != 0)) {
            try {
                con.setAutoCommit(false);
            } catch (final SQLException e1) {
                e1.printStackTrace();
            }
        }
        final StringBuilder sb = new StringBuilder();
        final List<Integer> effects = new ArrayList<Integer>();
        final List<Object[]> pks = new ArrayList<Object[]>();
        Object[] pk = null;
        int i = -1;
        int updateCount = 0;
        boolean exFlag = false;
        PreparedStatement pstmt = null;
        for (int j = 0; j < sql.length; j++) {
            // updateCount counts statements attempted, not rows. Three statements with type 1
            // where the second fails give updateCount 2, effects [n, -1], keys [key, null], a
            // rollback and status 2.
            updateCount++;
            try {
                pstmt = con.prepareStatement(sql[j], Statement.RETURN_GENERATED_KEYS);
                i = pstmt.executeUpdate();
                sb.append("success[" + i + "] : " + sql[j]);
                SqlLoger.logs("Excute update sql effects rows = "
                    + i + " sql[" + j + "] : " + sql[j],
                    LogTool.INFO);
                effects.add(i);
                // A statement that changed rows gives a one-element array with its first generated
                // key as an int, or an empty array when no key row or a null key comes back; a
                // statement that changed no rows gives an empty array.
                if (i >= 1) {
                    final ResultSet rs = pstmt.getGeneratedKeys();
                    pk = new Object[] {};
                    if (rs.next()) {
                        final Object v = rs.getObject(1);
                        if (v == null) {
                            pk = new Object[] {};
                        } else {
                            pk = new Object[1];
                            pk[0] = NumberTool.getInt(v, 0);
                        }
                    }
                    if (rs != null) {
                        rs.close();
                    }
                    pks.add(pk);
                } else {
                    pks.add(new Object[] {});
                }
                try {
                    pstmt.close();
                } catch (final SQLException e1) {
                    e1.printStackTrace();
                }
            } catch (final SQLException e) {
                // A failed statement is marked with effect -1 and a null key entry, so every list
                // stays aligned with the statements attempted.
                effects.add(-1);
                pks.add(null);
                exFlag = true;
                SqlLoger.logs("Excute insert sql with Exception : " + sql[j],
                    LogTool.EXCEPTION);
                e.printStackTrace();
                if (pstmt != null) {
                    try {
                        pstmt.close();
                    } catch (final SQLException e1) {
                        e1.printStackTrace();
                    }
                }
                if (type != 0) {
                    break;
                }
            }
        }
        try {
            // The choice between commit and rollback rests on the connection's actual auto-commit
            // state, not on type.
            final boolean autoCommit = con.getAutoCommit();
            if (!autoCommit) {
                if (exFlag) {
                    sr.setStatus(2);
                    sr.setMsg("false");
                    con.rollback();
                } else {
                    sr.setStatus(1);
                    sr.setMsg("true");
                    con.commit();
                }
                // Auto-commit is turned back on before the connection is returned to the pool.
                con.setAutoCommit(true);
            } else if (exFlag) {
                sr.setStatus(2);
                sr.setMsg("commit with exception");
            } else {
                sr.setMsg("true");
                sr.setStatus(1);
            }
        } catch (final SQLException e) {
            e.printStackTrace();
            sr.setStatus(2);
            sr.setMsg("commit with exception");
            try {
                con.rollback();
            } catch (final SQLException e1) {
                e1.printStackTrace();
            }
            try {
                con.setAutoCommit(true);
            } catch (final SQLException e1) {
                e1.printStackTrace();
            }
        }
        sr.setContentType("update");
        sr.setLogStr(sb.toString());
        sr.setUpdate_count(updateCount);
        final int[] ri = NumberArrayUtil.getInt(effects, 0);
        sr.setEffects(ri);
        final Object[] resultData = pks.toArray();
        sr.setResultData(resultData);
        manager.freeConnection(dbPool);
        return sr;
    }

    /**
     * Binds params in order, runs one statement and returns its first generated key as an int in a
     * one-element array. Zero rows gives an empty array and "not effect"; rows changed with no key
     * row leaves the data null. An exception sets status -3 with the exception message, and
     * effects always holds the single row count.
     */
    @Override
    public ExecResult<Object[]> update(final String dbPool, final String sql, final Object[] params) {
        final ExecResult<Object[]> sr = new ExecResult<Object[]>();
        if (StringTool.isEmpty(sql)) {
            sr.setStatus(-2);
            sr.setMsg("sql is null");
            return sr;
        }
        final HKFDataSourceManager manager = HKFDataSourceManager.getInstance();
        final Connection con = manager.getConnection(dbPool);
        if (con == null) {
            sr.setStatus(-1);
            sr.setMsg("get con falied");
            return sr;
        }
        int updateCount = 0;
        Object[] identity = null;
        int flag = 1;
        PreparedStatement ps = null;
        String sqlLog = sql;
        String end = "";
        String front = "";
        final SqlType sqlType = this.getSqlType();
        String msg = "true";
        int index = -1;
        int j = 1;
        try {
            ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            String str = null;
            if (params != null) {
                for (final Object object : params) {
                    str = sqlType.setPrepareParam(ps, j, object);
                    index = sqlLog.indexOf("?");
                    if (index != -1) {
                        front = sqlLog.substring(0, index) + str;
                        end = sqlLog.substring(index + 1);
                        sqlLog = front + end;
                    }
                    j++;
                }
            }
            updateCount = ps.executeUpdate();
            if (updateCount >= 1) {
                final java.sql.ResultSet rs = ps.getGeneratedKeys();
                if (rs.next()) {
                    final Object v = rs.getObject(1);
                    if (v == null) {
                        identity = new Object[] {};
                    } else {
                        identity = new Object[1];
                        identity[0] = NumberTool.getInt(v, 0);
                    }
                }
                if (rs != null) {
                    rs.close();
                }
            } else {
                identity = new Object[] {};
                msg = "not effect";
            }
            // On success the log reads "success[n] : " followed by the SQL with its values filled
            // in.
            sqlLog = "success["
                + updateCount + "] : " + sqlLog;
            SqlLoger
                .logs("Excute update sql effects rows = "
                    + updateCount + "\n" + sqlLog,
                    LogTool.INFO);
        } catch (final Exception e) {
            SqlLoger.logs("Excute update sql with Exception : " + sqlLog,
                LogTool.EXCEPTION);
            flag = -3;
            e.printStackTrace();
            msg = e.getMessage();
        } finally {
            manager.freeConnection(dbPool);
            if (ps != null) {
                try {
                    ps.close();
                } catch (final SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        sr.setContentType("update");
        sr.setEffects(new int[] { updateCount });
        sr.setStatus(flag);
        sr.setMsg(msg);
        sr.setResultData(identity);
        sr.setLogStr(sqlLog);
        sr.setUpdate_count(updateCount);
        return sr;
    }

    /**
     * 获取默认的 SqlType，
     * 可通过 {@link #setSqlType}方法 进行更改
     * @return
     */
    @Override
    public SqlType getSqlType() {
        // Created on first call, so every method of one instance uses the same SqlType until
        // setSqlType replaces it.
        if (this.defaultSqlType == null) {
            this.defaultSqlType = new MSSqlType();
        }
        return this.defaultSqlType;
    }

    /**
     * Walks every result of an executed statement. b false means an update count is checked next;
     * a count other than -1 is recorded and getMoreResults decides what follows, while -1 switches
     * to reading a result set. A null result set ends the loop. Each result set becomes a table
     * whose id, collection type, row type and table data class come from the option arrays at its
     * position, or from the defaults "table" + position, ArrayList, HashMap and
     * SqlHKFTableDataClass.
     */
    @SuppressWarnings("unchecked")
    public TablesResult getResultData(final Statement st,
            final Map<?, ?> params2) throws Exception {
        int rsCount = 0;
        int ucCount = 0;
        int updateCount = 0;
        ResultSet rs = null;
        final List<Integer> effects = new ArrayList<Integer>();
        final Map<String, Object> resultData = new HashMap<String, Object>();
        Map<String, Object> resultMap = null;
        boolean b = false;
        String[] collectionTypes = MapTool.getStringArray(params2, "collection_type");
        String[] returnTypes = MapTool.getStringArray(params2, "return_type");
        final String[] tableDataClasses = MapTool.getStringArray(params2, "table_data");
        String[] tableIds = MapTool.getStringArray(params2, "table_id");
        String tableId = null;
        final SqlType sqlType = this.getSqlType();
        final List<String[]> tableTitles = new ArrayList<String[]>();
        while (true) {
            if (!b) {
                updateCount = st.getUpdateCount();
                if (updateCount != -1) {
                    ucCount++;
                    effects.add(updateCount);
                    // 判断是否还有其他结果集
                    b = st.getMoreResults();
                    continue;
                }
                // No update count is left, so the next pass tries getResultSet; a null there means
                // all results have been read.
                b = true;
            } else {
                rs = st.getResultSet();
                if (rs == null) {
                    break;
                }
                tableId = "table" + rsCount;
                tableId = StringTool.getString((Object) ArrayGetter.get(tableIds, rsCount), (Object) tableId);
                final String strTableDataClass = ArrayGetter.get(tableDataClasses, rsCount);
                String collectionType = null;
                String returnType = null;
                // A table whose id starts with memberTableName is always read as an ArrayList of
                // HashMaps, whatever the options ask for.
                final boolean isMemberTable =
                    !StringTool.isEmpty(this.memberTableName) && tableId.startsWith(this.memberTableName);
                if (isMemberTable) {
                    collectionType = "java.util.ArrayList";
                    returnType = "java.util.HashMap";
                } else {
                    collectionType = ArrayGetter.get(collectionTypes, rsCount, "java.util.ArrayList");
                    returnType = ArrayGetter.get(returnTypes, rsCount, "java.util.HashMap");
                }
                HKFTableDataClass rowTableDataClass;
                // A table_data entry that does not name an HKFTableDataClass subtype falls back to
                // SqlHKFTableDataClass built from params2.
                final Class<?> dataClass = ClassTool.getClass(strTableDataClass, null);
                if ((dataClass != null) && HKFTableDataClass.class.isAssignableFrom(dataClass)) {
                    rowTableDataClass = (HKFTableDataClass) dataClass.newInstance();
                } else {
                    rowTableDataClass = new SqlHKFTableDataClass(params2);
                }
                rowTableDataClass.init(tableId);
                resultMap = new HashMap<String, Object>();
                this.getSqlTable().table(sqlType, rs, collectionType, returnType, rowTableDataClass, resultMap);
                // For a member table, the first row's columns are copied onto resultMap as
                // top-level entries, and rsCount is not advanced, so the next result set is read
                // with the same position in the option arrays.
                if (isMemberTable) {
                    final Object o = PageTool.getRow(resultMap.get("result_data"), 0);
                    for (final Map.Entry<Object, Object> entry : ((Map<Object, Object>) o).entrySet()) {
                        resultMap.put(StringTool.getString(entry.getKey()), entry.getValue());
                    }
                } else {
                    // put新表的数据
                    tableIds = ArrayUtil.put(tableIds, rsCount, new String[] { tableId });
                    collectionTypes =
                        ArrayUtil.put(collectionTypes, rsCount, new String[] { collectionType });
                    returnTypes = ArrayUtil.put(returnTypes, rsCount, new String[] { returnType });
                    // Each regular table is stored under its id, and its column titles are kept in
                    // the same order as rsCount.
                    resultData.put(tableId, resultMap.get("result_data"));
                    tableTitles.add((String[]) resultMap.get("result_column"));
                    rsCount++;
                }
                rs.close();
                rowTableDataClass.end(resultMap);
                b = st.getMoreResults();
            }
        }
        // Flag 1 and "true" are set here on every return; the callable execPro may replace them
        // with procedure outputs afterwards.
        resultData.put(this.flagKey, 1);
        resultData.put(this.msgKey, "true");
        final TablesResult tablseResult = new TablesResult();
        tablseResult.setTableIds(tableIds);
        tablseResult.setCollectionTypes(collectionTypes);
        tablseResult.setReturnTypes(returnTypes);
        tablseResult.setStatus(1);
        tablseResult.setMsg("true");
        tablseResult.setResultData(resultData);
        // For "update …; select …; select …" the result has update_count 1 with effects [n] and
        // result_count 2 with tables table0 and table1.
        tablseResult.setResult_count(rsCount);
        tablseResult.setUpdate_count(ucCount);
        tablseResult.setTablesTitles(tableTitles.toArray(new String[tableTitles.size()][]));
        tablseResult.setEffects(NumberArrayUtil.getInt(effects, 0));
        return tablseResult;
    }

    /**
     * 设置默认的SqlType。 <br>
     * 如查询使用其他数据库，或者日期格式不同，可通过此方法 set一个 SqlType
     * @param sqlType
     */
    @Override
    public void setSqlType(final SqlType sqlType) {
        // Passing null makes the next getSqlType call create a new MSSqlType.
        this.defaultSqlType = sqlType;
    }

    /**
     * @return the sqlTable
     */
    @Override
    public SqlTable getSqlTable() {
        if (this.sqlTable == null) {
            this.sqlTable = new DefaultSqlTable();
        }
        return this.sqlTable;
    }

    /**
     * @param sqlTable the sqlTable to set
     */
    @Override
    public void setSqlTable(final SqlTable sqlTable) {
        // Passing null makes the next getSqlTable call create a new DefaultSqlTable.
        this.sqlTable = sqlTable;
    }

    /**
     * @param flagKey the flagKey to set
     */
    @Override
    public void setFlagKey(final String flagKey) {
        // Only results built after this call use the new key; the callable execPro also reads
        // procedure outputs under it.
        this.flagKey = flagKey;
    }

    /**
     * @param msgKey the msgKey to set
     */
    @Override
    public void setMsgKey(final String msgKey) {
        this.msgKey = msgKey;
    }

    /**
     * @return the memberTableName
     */
    public String getMemberTableName() {
        return this.memberTableName;
    }

    /**
     * @param memberTableName the memberTableName to set
     */
    @Override
    public void setMemberTableName(final String memberTableName) {
        // An empty name turns off member-table handling in getResultData.
        this.memberTableName = memberTableName;
    }

}
