package org.caldedex.tool;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.caldedex.log.LogTool;

/**
 * 对象处理的工具类.目前只针对前端页面传入的String自动转换为基础类型<br>
 * 字符串只流无异常的转换.
 */
public class ObjectTool {
    /**
     * Must be assigned before use. Unlike in NumberTool, exceptions from it reach the caller here.
     */
    public static CastSuppoter castSuppoter;

    /**
     * 传入一个Object 返回一个boolean类型的对象.<br>
     * 如果o为null,那么返回false.
     * 
     * @param o Object 操作转换的对象
     * @return 如果转换成功则返回处理处理后的结果 出错则直接抛出异常.
     */
    public static Boolean getBoolean(Object o) {
        return getBoolean(o, false);
    }

    /**
     * 传入一个Object 返回一个boolean类型的对象.<br>
     * 如果o为null,那么返回defaultValue.
     * 
     * @param o Object 操作转换的对象
     * @param defaultValue Boolean o为null时候的返回的默认值
     * @return 如果转换成功则返回处理处理后的结果 出错则直接抛出异常.
     */
    public static Boolean getBoolean(Object o, Boolean defaultValue) {
        if (o == null) {
            return defaultValue;
        }
        // Only null falls back to the default, and getBoolean(o) uses false.
        return castSuppoter.getBoolean(o);
    }

    /**
     * 传入一个Object 返回一个Character. <br>
     * 如果所有的方法都没有转换成功,那么返回defaultValue.
     * 
     * @param o Object 操作转换的对象
     * @param defaultValue Character 值为null时候,直接返回默认值.
     * @return Character 如果转换成功则返回处理处理后的结果 出错则返回defaultValue
     */
    public static Character getCharacter(Object o, Character defaultValue) {
        if (o == null) {
            return defaultValue;
        }
        Character c = castSuppoter.getCharacter(o);
        return c == null ? defaultValue : c;
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object o, Class<T> castClass) {
        if (o == null) {
            return null;
        }
        return (T) castSuppoter.getObject(o, castClass);
    }

    /**
     * 有格式的日期按格式转换, 其它同 {@link #cast(Object, Class)}
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object o, Class<T> castClass, String format) {
        // Only Date types with a non-null format go to CalendarTool. Everything else, including a
        // null format, uses the plain cast.
        if (format != null && castClass != null && java.util.Date.class.isAssignableFrom(castClass)) {
            return (T) CalendarTool.getDate(o, format);
        }
        return cast(o, castClass);
    }

    /**
     * 通过变量名获取该变量在类中对应的Public类型的Get方法 <br>
     * 如果没有找到那么返回空,也就是null.<br>
     * 
     * @see ObjectTool#getPublicMethodByName(Class, String)
     * @param c 在这个类中找
     * @param fieldName 该类中变量名
     * @return 获取该变量对应的Method对象
     */
    public static Method getPublicGetMethodByFieldName(Class<?> c, String fieldName) {
        if (fieldName == null || c == null) {
            return null;
        }
        // Only the first character is upper-cased, so "name" gives "getName". No "is" prefix is
        // tried, and an empty name looks up "get".
        char[] chars = fieldName.toCharArray();
        StringBuilder sb = new StringBuilder();
        sb.append("get");
        for (int i = 0; i < chars.length; i++) {
            if (i == 0) {
                sb.append(Character.toUpperCase(chars[i]));
            } else {
                sb.append(chars[i]);
            }
        }
        return getPublicMethodByName(c, sb.toString());

    }

    /**
     * 获取一个类中具有public的Method.<br>
     * 
     * @param c 在这个类中找这个Method方法
     * @param methodName 需要找的名称
     * @return 返回找到的方法,没有找到返回null
     */
    public static Method getPublicMethodByName(Class<?> c, String methodName) {
        if (methodName == null || c == null) {
            return null;
        }
        try {
            // Finds only a public no-argument method, inherited ones included. getMethod throws
            // rather than returning null when nothing matches, and that case is logged at level 2,
            // printed and gives null.
            Method method = c.getMethod(methodName);
            if (method != null) {
                String str = Modifier.toString(method.getModifiers());
                if (str.indexOf("public") != -1) {
                    return method;
                }
            } else {
                LogTool.log(new StringBuilder("ObjectTool.getPublicMethodByName() can not find a method with name ")
                        .append(methodName).toString(), 2);
            }

        } catch (NoSuchMethodException e) {
            LogTool.log(new StringBuilder("ObjectTool.getPublicMethodByName() can not find a method with name ")
                    .append(methodName).toString(), 2);
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回某个类的所有public非静态变量名,结果使用TreeSet返回.
     * 
     * @param c1 target
     * @return target中非静态变量名.
     */
    public static Set<String> getFieldNamesSet(Class<?> c1) {
        if (c1 == null) {
            return null;
        }
        // getFields includes inherited public fields. The TreeSet sorts the names and keeps one
        // entry when a subclass field hides a superclass field of the same name.
        Field[] field = c1.getFields();
        Set<String> returnSet = new TreeSet<>();
        String str = null;
        for (int i = 0; i < field.length; i++) {
            str = Modifier.toString(field[i].getModifiers());
            if (str.indexOf("static") == -1) {
                returnSet.add(field[i].getName());
            }
        }
        return returnSet;
    }

    /**
     * 判断传入的参数o中是否有null.
     * 
     * @param o Object 传入的参数多长不固定.
     * @return boolean 有值为null或者没有传入参数时返回true,否则返回false.
     */
    public static boolean hasNull(Object... o) {
        // An empty or null argument list counts as containing null.
        if (o == null || o.length <= 0) {
            return true;
        }
        for (int i = 0; i < o.length; i++) {
            if (o[i] == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断一个值是否数组中的值
     * value的优先级没有对比数组其他对象高.因为数组中的对象不确定,可能会有数字,字符串,以及Object类型的对象
     * 
     * @param obj1 需要对比的对象.
     * @param obj2 需要对比的数组.
     * @return 比较后的结果
     */
    public static boolean equals(Object obj1, Object... obj2) {
        // 空值和所用null全部对比
        if (obj1 == null) {
            // With a null obj1, the result is true when obj2 is empty or holds any null.
            if (hasNull(obj2)) {
                return true;
            }
            return false;
        }
        boolean b = false;
        for (int i = 0; i < obj2.length; i++) {
            // 如果比较的对像之一是数字,那么就按照数字的对比进行
            if ((!NumberTool.isNumber(obj1)) && (!NumberTool.isNumber(obj2[i]))) {
                b = obj1.equals(obj2[i]);
            } else {
                b = NumberTool.equals(obj1, obj2[i]);
            }
            if (b) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断数字是否相等或者大小如何,或者是字符串Object是否相等,默认obj1 为对象1,obj2为对象2.
     * 
     * @see NumberTool#compare(Object obj1, Object obj2)
     * @param obj1 对象数字
     * @param obj2 需要对比的数字其一.
     * @return 如果两者都是数字,按照数字比较,否则使用String.valueOf作为比较值.
     */
    public static int compare(Object obj1, Object obj2) {
        if (NumberTool.isNumber(obj1) && NumberTool.isNumber(obj2)) {
            return NumberTool.compare(obj1, obj2);
        }
        // Non-numeric pairs compare as text, with null read as "null".
        return String.valueOf(obj1).compareTo(String.valueOf(obj2));
    }

    /**
     * 判断一个对象是否包含多个值,比如Map,数组,或者可遍历的集合.
     * 
     * @param o Object 对象
     * @return boolean 可遍历的 如果可以遍历,那么将返回true,不可遍历返回false
     */
    public static boolean isIterator(Object o) {
        if (o == null) {
            return false;
        }
        if (o.getClass().isArray()) {
            return true;
        }
        // Map is not Iterable, so it needs its own test. Primitive arrays count as iterable too.
        if (o instanceof Map) {
            return true;
        }
        if (o instanceof Iterable) {
            return true;
        }
        return false;
    }

    /**
     * get the attribute by the name of attribute.<br>
     * @attention 必须要满足，Map或者是拥有相应字段名的Get方法的Java类.
     * @param value Object .
     * @param memberName String 变量名.
     * @return Object 获取属性名对应的值
     */
    public static Object getMemberValue(Object value, String memberName) {
        if (value == null) {
            return null;
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).get(memberName);
        } else {
            return ClassTool.getBeanValue(value, memberName);
        }
    }
}
