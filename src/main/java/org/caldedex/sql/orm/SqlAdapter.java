package org.caldedex.sql.orm;

/**
 * SQL运行环境适配类<br>
 */
public class SqlAdapter {
}
