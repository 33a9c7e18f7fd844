/*
 * Shared string constants that name keys in parameter maps, headers and results. Several names
 * share one value: SQL and QUERY_SQL are both "sql", ROWS and PAGE_ROWS are both "rows",
 * GRID_WIDTH and SWING_GRID_WIDTH are both "grid_width", RESIZE_WAY and SWING_RESIZE_WAY are both
 * "resize_way". Maps keyed by such pairs hold a single entry. Values do not always follow the
 * names, for example MESSAGE is "msg" and RESULT_TITLE is "result_column".
 */
package org.caldedex.lang;

/**
 * simple constants interface to setting parameters' name.<br>
 * no error keyword and can help code more standard will specify words as representatives
 */
public interface HKFKeys {

	String ID = "id";

	String INDEX = "index";

	String PUT_ID = "put_id";

	String ACTION_COMMAND = "action";

	String ACTION_NAME = "action_name";

	String NAME = "name";

	String VALUE = "value";

	String BODY = "body";

	String CLASS = "class";

	String CLASS_VIEW = "class_view";

	String TYPE = "type";

	String TYPE_COLUMN = "type_column";

	String TYPE_QUERY = "type_query";

	String RETURN_TYPE = "return_type";

	String COLLECTION_TYPE = "collection_type";

	String DB_TYPE_NAME = "db_type_name";

	String REGEX = "regex";

	String VALUES = "values";

	String DEFAULT_VALUE = "default_value";

	String WIDTH = "width";

	String HEIGHT = "height";

	String MAXLENGTH = "maxlength";

	String LABEL = "label";

	String READONLY = "readonly";

	String EMPTY = "empty";

	String DB_COLUMN = "db_column";

	String FUNCTION = "function";

	String FUNCTION_RANGE = "function_range";

	String MESSAGE = "msg";

	String EDIT_WAY = "edit_way";

	/**
	 * The primary-key type marker is just "pk".
	 */
	String TYPE_PK = "pk";

	String TYPE_PK_UPDATE = "type_pk_update";
	
	String SWING_GRID_WIDTH = "grid_width";
	
	String SWING_RESIZE_WAY = "resize_way";
	
	String LOAD_ADAPTER = "load_adapter";
	
	String TYPE_ORDER = "type_order";

	String ORDER = "order";

	String SORT_CLASS = "sort_class";

	String FATHER_ID = "father_id";

	String AUTHORITY_MODULE = "authority_module";

	String AUTHORITY_FUNCTION = "authority_function";

	String FK = "fk";

	String SQL = "sql";

	/**
	 * Same value as SQL, so both refer to one map entry.
	 */
	String QUERY_SQL = "sql";

	String UPDATE_SQL = "update_sql";

	String ADD_SQL = "add_sql";

	String COUNT_SQL = "count_sql";

	String COLUMN = "column";

	String COLUMN_NAME = "column_name";

	String COLUMN_ID = "column_id";

	String COLUMN_REL = "column_rel";

	String COLUMN_VALUE = "column_value";

	String FORMAT = "format";

	String CHARSET = "charset";

	String SPLIT_STRING = "split_string";

	String SPLIT_COLUMN = "split_column";

	String SPLIT_ROWS = "split_rows";

	String SAVE_FILE = "save_file";

	String HAS_TITLE = "has_title";

	String UPDATE_ROLE = "update_role";

	String ADD_ROLE = "add_role";

	String QUERY_ROLE = "query_role";

	String DELETE_ROLE = "delete_role";

	String POOL_NAME = "pool_name";

	String IS_USED = "is_used";

	String RESULT_DATA = "result_data";

	String RESULT_TITLE = "result_column";

	String TYPE_PAGE = "type_page";

	/**
	 * BEGIN and END hold "begin_row" and "end_row", not the bare words.
	 */
	String BEGIN = "begin_row";

	String END = "end_row";

	String PAGE_ROWS = "rows";

	/**
	 * Same value as PAGE_ROWS.
	 */
	String ROWS = "rows";

	String PAGE_COUNT = "page_count";

	String PAGE = "page";

	String PAGE_DIVIDABLE = "page_divide";

	String ROW_COUNT = "row_count";

	String COUNT = "count";

	String COLUMN_COUNT = "column_count";

	String ALL_ROWS_RELOAD = "all_rows_reload";

	String CONDITION_COLUMNS = "condition_columns";

	String IS_NEED = "is_need";

	String URL = "url";
	
	String URI = "uri";

	String TIMEOUT = "timeout";
	
	String SO_TIMEOUT = "so_timeout";

	String TITLE_KEY = "title_key";

	String RESPONSE_CODE = "response_code";

	String RESPONSE_CHARSET = "response_charset";

	String PARAMETERS = "parameters";
	
	/**
	 * HTTP header names keep their standard spelling and capitals, unlike the lower-case keys.
	 */
	String CONTENT_TYPE = "Content-Type";
	
	String CONTENT_LENGTH = "Content-Length";
	
	String TYPE_ENCRYPT = "encrypt";
	
	String TYPE_SEND = "type_send";
	
	String TYPE_EMPTY = "type_empty";

	String SKIP_ROWS = "skip_rows";

	String SQL_NO_PARAMS = "no_params";

	String SQL_NO_RESULT = "no_result";

	String SQL_PREPARE = "prepare";

	String SQL_OUTS = "outs";

	String IS_SIMPLE = "is_simple";
	
	String USE_TIME = "use_time";
	
	String RESULT_FLAG = "result_flag";

	/**
	 * UPDATE_EFFECTS holds "result_effects".
	 */
	String UPDATE_EFFECTS = "result_effects";

	String RESULT_COUNT = "result_count";

	String UPDATE_COUNT = "update_count";

	String FLAG = "flag";
	
	String CONNECTION = "Connection";
	
	String APPEND = "append";
	
	String APPEND_RANGE = "append_range";

	String SQL_LOG = "sql_log";
	
	String RESET_FLAG = "rest_flag";
	
	String DISPLAY = "display";
	
	String TYPE_INFER = "type_infer";
	
	String TYPE_DETER = "type_deter";

	String TABLE = "table";

	String DECLARE = "declare";

	String TABLE_DATA = "table_data";

	String TABLE_ID = "table_id";

	String ARRAY = "array";

	String USE_COUNT = "use_count";
	
	/**
	 * Same value as SWING_GRID_WIDTH; RESIZE_WAY below likewise matches SWING_RESIZE_WAY.
	 */
	String GRID_WIDTH = "grid_width";
	
	String RESIZE_WAY = "resize_way";
	
	/**
	 * The response header that carries cookies to the client.
	 */
	String SET_COOKIE = "Set-Cookie";

	String REDIRECT= "redirect";
	
	String NAME_SPACE = "namespace";

	String METHOD = "method";

	String COOKIE_ID = "Cookie-Id";

	String COOKIE_KEEP = "cookie_keep";
	
	String CLOSE = "close";
	
	String SYNCHRONIZED = "synchronized";
	
	String RESPONSE_TIME = "response_time";
	
	String PROTOCOL = "protocol";
	
	String IP = "ip";
	
	String PORT = "port";
	
	String ACCEPT_COUNT = "accept_count";
	
	String KEEP_ALIVE_COUNT = "keep_alive_count";
	
	String BUFFER_SIZE = "buffer_size";
	
	String CORE_SIZE = "core_size";
	
	String LOCATION = "location";
	
	String JDBC_TYPE = "jdbc_type";
	
	String IS_OUTPUT = "is_output";
	
	/**
	 * REAL_PATH, together with IP, URI and URL, matches the entries MapRequestHeader adds besides
	 * the headers.
	 */
	String REAL_PATH = "real_path";
	
	String REQUEST = "request";
	
	String RESPONSE = "response";
	
	String HEADER = "header";
	
	/**
	 * These four scope keys and HEADER are the reserved keys MapParameters keeps in fields.
	 */
	String SESSION_SCOPE = "session_scope";
	
	String APPLICATION_SCOPE = "application_scope";
	
	String COOKIES_SCOPE = "cookies_scope";
	
	String REQUEST_SCOPE = "request_scope";
	
	String PREFIX = "prefix";
	
	String STATUS = "status";
	
	String HOST = "Host";
	
	String USER_AGENT = "User-Agent";
	
	String COOKIE = "Cookie";
	
	String ACCEPT = "Accept";
	
	/**
	 * These cookie keys are the settings MapCookie.put applies instead of storing them as cookies.
	 */
	String COOKIE_PATH = "cookie_path";
	
	String COOKIE_MAXAGE = "cookie_maxAge";
	
	String COOKIE_DOMAIN = "cookie_domain";
	
	String COOKIE_HTTPONLY = "cookie_httpOnly";
	
	String COOKIE_COMMENT = "cookie_comment";
}
