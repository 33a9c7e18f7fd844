package org.caldedex.lang;

/**
 * HKF值集合,通用静态值枚举
 */

public interface HKFValues {


    /**
     * 显示类型 文本
     */
    static String TYPE_INPUT_TEXT = "text";
    /**
     * 显示类型 日期
     */
    static String TYPE_INPUT_DATE = "date";
    /**
     * 显示类型 多行文本框
     */
    static String TYPE_INPUT_TEXTAREA = "textarea";
    /**
     * 显示类型 编码名称组
     */
    static String TYPE_INPUT_RECODE = "textrecode";
    /**
     * 显示类型 单选框
     */
    static String TYPE_INPUT_OPTION = "option";
    /**
     * 显示类型 普通按钮
     */
    static String TYPE_INPUT_BUTTON = "button";
    /**
     * 显示类型 提交按钮
     */
    static String TYPE_INPUT_SUBMIT = "submit";
    /**
     * 显示类型 清空按钮
     */
    static String TYPE_INPUT_CLEAR = "clear";
    /**
     * 显示类型 重置按钮
     */
    static String TYPE_INPUT_RESET = "reset";
    /**
     * 显示类型 隐藏
     */
    static String TYPE_INPUT_HIDDEN = "hidden";

    /**
     * 不需要执行
     */
    static String MESSAAGE_NOT_NEED = "not_need";

    /**
     * 执行失败
     */
    static String MESSAGE_FAILED = "false";

    /**
     * 没有主键
     */
    static String MESSAGE_NO_PK = "no_pk";
    /**
     * 没有where
     */
    static String MESSAGE_NO_WHERE = "no_where";
    /**
     * 执行中断
     */
    static String MESSAGE_INTERRUPT = "interrupt";
    /**
     * 执行成功
     */
    static String MESSAGE_SUCCESS = "true";
    /**
     * 正常无语句
     */
    static String MESSAGE_NORMAL = "normal";
    /**
     * 正常已结束
     */
    static String MESSAGE_EXIT = "exit";
    /**
     * 无效的id
     */
    static String MESSAGE_INVALID_ID = "invalid id";
    /**
     * 未执行
     */
    static String MESSAGE_NOT_EFFECTS = "not effect";
    /**
     * 空值
     */
    static String MESSAGE_NULL_VALUE = "null value";
    /**
     * 操作 提交
     */
    static String ACTION_SUBMIT = "submit";
    /**
     * 操作 清空
     */
    static String ACTION_CLEAR = "clear";
    /**
     * 操作 重置
     */
    static String ACTION_RESET = "reset";
    /**
     * 操作 查询
     */
    static String ACTION_QUERY = "query";
    /**
     * 操作 取消
     */
    static String ACTION_CANCLE = "cancle";
    /**
     * 操作 加载(同query)
     */
    static String ACTION_LOAD = "load";
    /**
     * 操作 导出
     */
    static String ACTION_EXPORT = "export";
    /**
     * 操作 详情
     */
    static String ACTION_DETALIS = "detalis";
    /**
     * 操作 转到添加页面
     */
    static String ACTION_TO_ADD = "toAdd";
    /**
     * 操作 转到更新页面  有选项时为多个更新 无选项时进入新建页面
     */
    static String ACTION_TO_UPDATE = "toUpdate";
    /**
     * 操作 复制
     */
    static String ACTION_COPY = "copy";
    /**
     * 操作 复制(带标题)
     */
    static String ACTION_COPY_WITH_TITLE = "copy_with_title";

    /**
     * 操作 全选
     */
    static String ACTION_SELECT_ALL = "select_all";
    /**
     * 操作 选择一个
     */
    static String ACTION_SELECT = "select";
    /**
     * 操作 删除
     */
    static String ACTION_DELETE = "delete";
    /**
     * 操作 编辑
     */
    static String ACTION_UPDATE = "update";
    /**
     * 操作 添加
     */
    static String ACTION_ADD = "insert";
    /**
     * 操作 保存(同insert)
     */
    static String ACTION_INSERT = "insert";
    /**
     * 操作 全bu选
     */
    static String ACTION_UN_SELECT = "select_un_select";

    /**
     * 查询方式 多个字段
     */
    static String TYPE_QUERY_METHOD_COLUMNS = "query_columns";
    /**
     * 查询方式 between开始
     */
    static String TYPE_QUERY_METHOD_BEGIN = "query_begin";
    /**
     * 查询方式 between结束
     */
    static String TYPE_QUERY_METHOD_END = "query_end";
    /**
     * 查询方式 某个字段
     */
    static String type_QUERY_METHOD_COLUMN = "query_column";
    /**
     * 查询类型 等于
     */
    static String TYPE_QUERY_EQUALS = "1";
    /**
     * 查询类型 %%
     */
    static String TYPE_QUERY_COLUMNS_LIKE = "10";
    /**
     * 查询类型 %
     */
    static String TYPE_QUERY_COLUMNS_LIKE_START = "11";
    /**
     * 查询类型 %
     */
    static String TYPE_QUERY_COLUMNS_LIKE_END = "12";
    /**
     * 查询类型 大于等于
     */
    static String TYPE_QUERY_BETWEEN_BEGIN = "31";
    /**
     * 查询类型 小于等于
     */
    static String TYPE_QUERY_BETWEEN_END = "32";

    /**
     * sql函数开标志
     */
    final String DB_FUNCTION_SIGN = "[#]";

    /**
     * 编辑方式 默认
     */
    static String EDIT_WAY_DEFAULT = "default";
    /**
     * 编辑方式 的权限 不编辑
     */
    static String EDIT_WAY_NO_EDIT = "no_edit";
    /**
     * 编辑方式 不可见
     */
    static String EDIT_WAY_NO_VIEW = "no_view";
    /**
     * 类型 字段 DISPLAY 隐藏 普通字段 不参与sql下作 其余select insert等均需要
     */

    static int TYPE_COLUMN_HIDDEN = 1;
    /**
     * 类型 字段 DISPLAY 不需要 ---- 存储方式 不在前台显示 其余select insert等均需要 辅助作用 where group
     */
    static int TYPE_COLUMN_NOT_NEED = 2;
    /**
     * 类型 字段 DISPLAY 普通
     */
    static int TYPE_COLUMN_NORMAL = 0;

    /**
     * 过滤参数 日文
     */
    static String TYPE_FILTER_JAPANESE = "Japanese";
    /**
     * 过滤参数 英文+数字
     */
    static String TYPE_FILTER_ENGLISH = "English";
    /**
     * 过滤参数 汉字
     */
    static String TYPE_FILTER_CHINESE = "Chinese";
    /**
     * 匹配正则 汉字
     */
    static String MATCHER_CHINESE = "\\A[\\u4e00-\\u9fa5]+?\\z";
    /**
     * Whole-input match of ASCII letters and spaces: \A and \z anchor both ends, so digits,
     * accented letters or a trailing newline fail, and an empty string fails because at least one
     * character is required. The lazy +? still has to reach \z, so it accepts exactly the same
     * strings as a plain +.
     */
    static String MATCHER_LETTERS = "\\A[a-zA-Z ]+?\\z";
    /**
     * 匹配正则 日文平假名
     */
    static String MATCHER_HIRAGANA = "\\A[\\u3041-\\u3093·]+?\\z";
    /**
     * 匹配正则 日文片假名
     */
    static String MATCHER_KATAKANA = "\\A[\\u30A1-\\u30F3\\u30fc]+?\\z";
    /**
     * 匹配正则 日文假名中文
     */
    static String MATCHER_KANJI_KATAKANA = "\\A[\\u4e00-\\u9fa5\\u30A1-\\u30F3\\u30fc]+?\\z";
    /**
     * 匹配正则 日文假名中文
     */
    static String MATCHER_KANJI_HIRAGANA = "\\A[\\u4e00-\\u9fa5\\u3041-\\u3093·]+?\\z";
    /**
     * 匹配正则 韩文
     */
    static String MATCHER_KOREAN = "\\A[\\u3131-\\u318c\\uAC00-\\uD7A3]+?\\z";
    /**
     * 页面值 普通自动化 JAVA页面
     */
    static String PAGE_JAVA_PHYSIC = "java_physic_page";


    /**
     * http协议 GET
     */
    static String METHOD_GET = "GET";
    /**
     * http协议 POST
     */
    static String METHOD_POST = "POST";

    /**
     * HKF协议 HKF /
     */
    static String METHOD_HKF = "HKF /";
    /**
     * HKF协议 HKF2/
     */
    static String METHOD_HKF2 = "HKF2/";


    /**
     * 注 普通
     */
    static String NOTE_TYPE_NORMAL = "normal";

    /**
     * 组合方式 实体
     */
    static String NOTE_TYPE_ENTITY = "entity";
    /**
     * 组合方式 集合
     */
    static String NOTE_TYPE_COLLECTION = "collection";

    /**
     * 类型 集合 数组
     */
    static String TYPE_COLLECTION_ARRAY = "array";
    /**
     * 类型 集合 JSON
     */
    static String TYPE_COLLECTION_JSON = "json";
    /**
     * 类型 集合 列表
     */
    static String TYPE_COLLECTION_LIST = "java.util.List";
    /**
     * 类型 结果数据 哈希表
     */
    static String TYPE_DATA_MAP = "java.util.Map";
    /**
     * 类型 结果数据 列表
     */
    static String TYPE_DATA_LIST = "java.util.List";
    /**
     * 类型 结果数据 文件
     */
    static String TYPE_DATA_FILE = "type_data_file";

    /**
     * 类型 结果数据 缓存文件
     */
    static String TYPE_DATA_TEMPFILE = "type_data_tempfile";
    /**
     * 类型 结果数据 字节数组
     */
    static String TYPE_DATA_BYTES = "type_data_bytes";

    /**
     * 类型 结果数据 对象
     */
    static String TYPE_DATA_OBJECT = "type_data_object";
    /**
     * Values repeat across groups: "normal" is also MESSAGE_NORMAL and NOTE_TYPE_NORMAL,
     * ACTION_ADD and ACTION_INSERT are both "insert", TYPE_INPUT_SUBMIT equals ACTION_SUBMIT, and
     * TYPE_COLLECTION_LIST equals TYPE_DATA_LIST. A bare string cannot show which group it came
     * from, so compare it only against the group the context expects.
     */
    static String TYPE_ENCRYPT_NORMAL = "normal";
    /**
     * Same value as MESSAGE_EXIT, so the two are interchangeable in any equals check.
     */
    static String TYPE_EXIT = "exit";
    /**
     * File type codes are short lower-case tags. TYPE_FILE_EXCEL is "xls" and TYPE_FILE_XLSX is
     * "xlsx", so the two never compare equal. TYPE_FILE_JSON is "js", and TYPE_FILE_SQL shares
     * "sql" with TYPE_SQL.
     */
    static String TYPE_FILE_CSV = "csv";
    static String TYPE_FILE_EXCEL = "xls";
    static String TYPE_FILE_XML = "xml";
    static String TYPE_FILE_SQL_SERVER = "sql_server";
    static String TYPE_FILE_ORACLE = "oracle";
    static String TYPE_FILE_JSON = "js";

    /**
     * 文件类型 普通文本
     */
    static String TYPE_FILE_TEXT = "txt";

    /**
     * 文件类型 xlsx
     */
    static String TYPE_FILE_XLSX = "xlsx";

    /**
     * 文件类型 html文件
     */
    static String TYPE_FILE_HTML = "html";

    /**
     * 文件类型 sql文件
     */
    static String TYPE_FILE_SQL = "sql";

    /**
     * 表格 普通
     */
    static String TYPE_TABLE_NORMAL = "table";
    /**
     * 表格 多选
     */
    static String TYPE_TABLE_SELECT = "select";

    /**
     * 表格 参照
     */
    static String TYPE_TABLE_REF = "table_ref";

    /**
     * 查询 不需要sql 直接查询
     */
    static String TYPE_QUERY_NOSQL = "no_sql";

    /**
     * 语句 正常sql语句
     */
    static String TYPE_SQL = "sql";


    /**
     * Statement kinds that sit beside TYPE_SQL and TYPE_QUERY_NOSQL. "procedure" is a prefix of
     * "procedure_sql", so matching them with startsWith instead of equals would mix the two up.
     */
    static String TYPE_PROCEDURE = "procedure";
    static String TYPE_PROCEDURE_SQL = "procedure_sql";

    /**
     * 设置 列 由数据库更新
     */
    static String TYPE_COLUMN_UPDATE_BY_DB = "update_by_db";

    /**
     * 设置 列 由数据库设置 update和insert都有
     */
    static String TYPE_COLUMN_SET_BY_DB = "set_by_db";
    /**
     * 设置 列 不更新
     */
    static String TYPE_COLUMN_NOT_UPDATE = "not_update";
    /**
     * 设置 列 已声明
     */
    static String TYPE_COLUMN_DECLARE = "declare";

    /**
     * http正文换行标志
     */
    static String POST_VALUE_FLAG = "\r\n";
    /**
     * http结束标志
     */
    static String STRING_END_FLAG = "\r";
    /**
     * 排序标志 asc
     */
    static int SORT_FLAG_ASC = 1;
    /**
     * 排序标志 desc
     */
    static int SORT_FLAG_DESC = 2;
    /**
     * 排序标志 无
     */
    static int SORT_FLAG_NULL = 0;
    /**
     * 空值处理类型 默认值
     */
    static int TYPE_EMPTY_DEFAULT = 0x00000001;
    /**
     * 默认函数 ，若有函数名 则执行函数名 无 则同{@link #TYPE_EMPTY_DEFAULT_NOTNULL} 且 菜单无此字段的新建
     */
    static int TYPE_EMPTY_DEFAULT_FUNCTION = 12;
    /**
     * 默认函数 ，若有函数名 则执行函数名 无 则同{@link #TYPE_EMPTY_DEFAULT_NOTNULL}
     */
    static int TYPE_EMPTY_DEFAULT_FUNCTION_NOTNULL = 13;
    /**
     * 默认值不为空
     */
    static int TYPE_EMPTY_DEFAULT_NOTNULL = 11;
    /**
     * 空值处理类型 错误
     */
    static int TYPE_EMPTY_ERROR = 0x00000003;
    /**
     * 空值处理类型 继续后续流程
     */
    static int TYPE_EMPTY_CONTINUE = 0x00000000;
    /**
     * 空值处理类型 设为空
     */
    static int TYPE_EMPTY_NULL = 0x00000002;
    /**
     * 键值类型 不是主键
     */
    static int TYPE_PK_NOT = 0;
    /**
     * 键值类型 默认自增
     */
    static int TYPE_PK_IDENTITY = 1;
    /**
     * 键值类型 主键MAN
     */
    static int TYPE_PK_MAN = 2;
    /**
     * 主键类型 序列
     */
    static int TYPE_PK_SEQUENCE = 3;
    /**
     * 函数范围 默认
     */
    int FUNCTION_RANGE_NORMAL = 0;
    /**
     * 函数范围 有值时
     */
    int FUNCTION_RANGE_VALUE = 1;

    /**
     * 函数范围 全部
     */
    int FUNCTION_RANGE_ALWAYS = 2;


    /**
     * 长链接
     */
    static String KEEP_ALIVE = "keep-alive";

    /**
     * 短链接
     */
    static String CLOSE = "close";


    static String IDENTITY = "identity";


    /**
     * Every field in this interface is implicitly public static final, whatever modifiers are
     * written, and any implementing class inherits the names. These status codes are all negative.
     * STATUS_FAILED is -1, the same number as ExecResult.FLAG_CON_EXCEPTION, so a bare -1 does not
     * show which scheme set it.
     */
    static final int STATUS_NOT_LOGGED = -21;
    static final int STATUS_NO_POWER = -22;
    static final int STATUS_EXCEPTION = -30;
    static final int STATUS_FAILED = -1;
}
