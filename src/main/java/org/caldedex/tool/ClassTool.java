package org.caldedex.tool;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.caldedex.lang.HKFStatus;
import org.caldedex.lang.IdResultData;
import org.caldedex.lang.SetParam;
import org.caldedex.lang.StatusResultData;
import org.caldedex.log.LogTool;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.json.JsonTool;

/**
 * 类工具
 */
public class ClassTool {

	/**
	 * Shared converter used by newInstance(Class, Object), invokeAdv and getBeanValues. These
	 * methods dereference it without a check, so it must be assigned before any of them runs.
	 */
	public static CastSuppoter castSuppoter;

	/**
	 * 根据类信息创建类成员变量以Map方式传入
	 * @param c 类的Class
	 * @param param 传入的成员变量(Map<Object, Object> or Object)
	 * @return 创建的实例
	 */
	public static <T> T newInstance(Class<T> c, Object param) {
		return newInstance(c, castSuppoter.getMap(param));
	}

	/**
	 * 根据类信息创建类成员变量以Map方式传入
	 * @param c 类的Class
	 * @param members 传入的成员变量
	 * @return 创建的实例
	 */
	public static <T> T newInstance(Class<T> c, Map<?, ?> members) {
		T t = null;
		try {
			t = c.newInstance();
		} catch (InstantiationException e1) {
			LogTool.log(c.getName() + " is an interface or abstract-class can not create instance.", 2);
			e1.printStackTrace();
			return null;
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
			return null;
		}
		// The result of setBeanValues is ignored, so the instance is returned even when no member
		// was set or a setter failed.
		setBeanValues(t, members);
		return t;
	}

	/**
	 * 根据类信息创建类成员变量以Map方式传入
	 * @param c 类的Class
	 * @param members 传入的成员变量
	 * @param strict 旧调用者的标记, 成员总是由 {@link #setBeanValues(Object, Map)} 设置
	 * @return 创建的实例
	 */
	public static <T> T newInstance(Class<T> c, Map<?, ?> members, boolean strict) {
		// strict is ignored.
		return newInstance(c, members);
	}

	/** 
	 * 获得Class
	 * @param o param 
	 * @param def def 	默认值
	 * @return Class
	 *
	 */
	public static Class<?> getClass(Object o, Class<?> def) {
		if(o == null) {
			return def;
		}
		if(o instanceof Class) {
			return (Class<?>) o;
		}
		// Any other value is read as a fully qualified class name. An empty string returns def.
		String str = StringTool.getString(o);
		if("".equals(str)) {
			return def;
		}
		try {
			return Class.forName(str);
		}catch (Exception e) {
			LogTool.log("ObjectTool.getClass() throws an Exception;"+str
					+" can not create a new Class.",2);
			return def;
		}
	}

	/**
	 * 获得实例某个属性的值
	 * @param bean 实例
	 * @param columnName 字段名
	 * @return 字段值
	 */
	public static Object getBeanValue(Object bean, String columnName) {
		if(bean == null || StringTool.hasEmpty(columnName)) {
			return null;
		}
		String[] ms = null;
		// When the second letter is upper case, as in "xName", the unchanged name is tried too.
		// This gives getxName, getXName, isxName and isXName.
		if(columnName.matches("[a-z][A-Z].*")) {
			ms = new String[]{
					"get"+columnName,
					"get"+StringFormatTool.firstUpper(columnName),
					"is"+columnName,
					"is"+StringFormatTool.firstUpper(columnName),
			};
		}else {
			ms = new String[]{
					"get"+StringFormatTool.firstUpper(columnName),
					"is"+StringFormatTool.firstUpper(columnName),
			};
		}

		Class<?> c = bean.getClass();
		for(String method : ms) {
			try {
				Method m = c.getMethod(method);
				// An is-prefixed getter counts only when it returns boolean or Boolean.
				if(method.startsWith("is")) {
					Class<?> cls = m.getReturnType();
					if(cls != boolean.class && cls != Boolean.class) {
						continue;
					}
				}
				return  m.invoke(bean);
			} catch (Exception e) {
				continue;
			}
		}
		return null;
	}

	/**
	 * invoke a one-parameter method by name, choosing the best matching overload for the value
	 * @param bean the instance
	 * @param methodName the method's name
	 * @param param the argument
	 * @return the method's return value
	 * @throws Exception 
	 */
	public static Object invoke(Object bean, String methodName, Object param) throws NoSuchMethodException, Exception {
		if(bean == null || StringTool.isEmpty(methodName)) {
			LogTool.log("Can not invoke method the bean : "+bean+" is null or methodName : "+methodName+" is null.", 2);
			return null;
		}
		Class<?> beanClass = bean.getClass();
		List<MethodStatus<?>> methodCol = new ArrayList<MethodStatus<?>>();
		for(Method method : bean.getClass().getMethods()) {
			if(method.getParameterCount() != 1) {
				continue;
			}
			if(method.getName().equals(methodName)) {
				Parameter[] parameters = method.getParameters();
				// A null argument never matches an overload, so a null param always ends in
				// NoSuchMethodException.
				if(param == null) {
					continue;
				}
				// An exact runtime-class match is invoked at once, without ranking against other
				// overloads.
				if(parameters[0].getType() == param.getClass()) {
					return method.invoke(bean, param);
				}else {
					// A non-null result carries the value actually passed to the method and a
					// status used to rank candidates.
					StatusResultData<?> rd = 
							Assignable.isAssignableFrom(parameters[0].getType(), param);
					if(rd != null) {
						MethodStatus<?> methodStatus = 
								MethodStatus.newInstance(rd.getResultData(),
										rd.getStatus(), method);
						methodCol.add(methodStatus);
					}
				}
			}
		}
		if(methodCol.size() == 0) {
			throw new NoSuchMethodException("No method "+methodName+" in class : "+
					(beanClass.getName()));
		}
		if(methodCol.size() == 1) {
			MethodStatus<?> methodStatus = methodCol.get(0);
			return methodStatus.getMethod().invoke(bean, methodStatus.getResultData());
		}
		// Several overloads accept the value. The first one after sorting by status is invoked.
		Collections.sort(methodCol, HKFStatus.STATUS_COMPARATOR);
		MethodStatus<?> methodStatus = methodCol.get(0);
		return methodStatus.getMethod().invoke(bean, methodStatus.getResultData());
	}

	/**
	 * invoke method by method name
	 * @param bean obj 
	 * @param methodName methodName 
	 * @return the method value
	 */
	public static Object invoke(Object bean, String methodName) throws NoSuchMethodException {
		if(bean == null || methodName == null) {
			return null;
		}
		Class<?> c = bean.getClass();
		Method m;
		try {
			m = c.getMethod(methodName);
			Object result = m.invoke(bean);
			LogTool.log("Invoke success : "+"class = "+bean.getClass().getName()
					+",method = "+methodName+",result = "+result, 6);
			return result;
		}catch (NoSuchMethodException e) {
			LogTool.log("Invoke failed : "+"class = "+bean.getClass().getName()
					+",method = "+methodName+",there is no such method that name is "+methodName, 2);
			throw e;
		} catch (Exception e) {
			LogTool.log("Invoke failed : "+"class = "+bean.getClass().getName()
					+",method = "+methodName, 2);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 设置对象字段
	 * @param bean 对象实例
	 * @param columnName 字段名
	 * @param param 字段值
	 * @return boolean true表成功,false表失败
	 */
	public static boolean setBeanValue(Object bean, String columnName, Object param) {
		if(bean == null || columnName == null || param == null) {
			return false;
		}
		// Tries setXName first. For names like "xName" it then tries setxName. A value that fits
		// no overload also reports as a missing method.
		String method = "set"+StringFormatTool.firstUpper(columnName);
		try {
			invoke(bean, method, param);
		} catch (NoSuchMethodException e) {
			if(columnName.matches("[a-z][A-Z].*")) {
				method = "set"+columnName;
				try {
					invoke(bean, method, param);
				} catch (NoSuchMethodException e1) {
					LogTool.log("Set bean value failed field : "+columnName+",class : "+bean.getClass().getName(), 3);
					return false;
				} catch (Exception e1) {
					e1.printStackTrace();
					return false;
				}
			} else {
				LogTool.log("Set bean value failed field : "+columnName+",class : "+bean.getClass().getName(), 3);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;	
	}


	/**
	 * invoke a method by parameters bean
	 * @param bean the instance of which you need invoke the method
	 * @param method the method's name
	 * @param parametersBean the parameters of the method, a Map or a bean converted by getBeanValues(parametersBean)
	 * @return method invoke return value
	 */
	public static Object invokeAdv(Object bean, String method, Object parametersBean) throws NoSuchMethodException, Exception {
		if(parametersBean instanceof Map<?, ?>) {
			return invokeAdv(bean, method, (Map<?, ?>)parametersBean, null);
		}else {
			return invokeAdv(bean, method, getBeanValues(parametersBean), null);
		}
	}

	/**
	 * invoke the method with inner and outter parameters
	 * @param bean instance
	 * @param methodName method's name
	 * @param parameters outter parameters
	 * @param outValue value that input and can be used for calling this method
	 * @param idResultDatas inner parameters which id can be found in method's param's name or attach on param's annotation (SetParam)
	 * @return method invoke return value
	 * @throws NoSuchMethodException
	 * @throws Exception
	 */
	public static Object invokeAdv(Object bean, String methodName, Map<?, ?> parameters, Object outValue, IdResultData<?>...idResultDatas) throws NoSuchMethodException, Exception {
		if(bean == null) return null;
		Class<?> klass = bean.getClass();
		// The first public method with this name is used. getMethods() has no defined order, so
		// the chosen overload is unpredictable.
		for(Method method : klass.getMethods()) {
			if(methodName.equals(method.getName())) {
				return invokeAdv(bean, method, parameters, outValue, idResultDatas);
			}
		}
		LogTool.log(klass.getSimpleName()+" there is no method that name is \""+methodName+"\".", 2);
		throw new NoSuchMethodException(klass.getSimpleName()+" no method : "+methodName);
	}

	/**
	 * invoke the method with inner and outter parameters
	 * @param bean instance
	 * @param method the method to invoke
	 * @param parameters outter parameters
	 * @param outValue value used when no parameter is found by name
	 * @param idResultDatas inner parameters
	 * @return method invoke return value
	 * @throws Exception
	 */
	public static Object invokeAdv(Object bean, Method method, Map<?, ?> parameters, Object outValue, IdResultData<?>... idResultDatas) throws Exception {
		// Each argument is resolved by its @SetParam value or, failing that, its real parameter
		// name. The inner idResultDatas are tried before the parameters map. A missing or null
		// value falls back to outValue. The value is then converted to the parameter type.
		Class<?> c = null;
		Parameter[] p = null;
		Object[] ps = null;
		p = method.getParameters();
		ps = new Object[p.length];
		Object parameter = null;
		SetParam spa = null;
		boolean parameterExist = false;

		for(int i = 0; i < p.length; i++) {
			parameter = null;
			parameterExist = false;
			c = p[i].getType();
			spa = getSetParamAnnotation(p[i]);
			if(spa != null) {
				IdResultData<?> obj = IdResultData.getFirst(spa.value(), idResultDatas);
				if(obj != null) {
					parameter = obj.getResultData();
				}else {
					parameter = MapTool.getObject(parameters, spa.value());
					parameterExist = MapTool.containsKey(parameters, spa.value());
				}
			}else if(p[i].isNamePresent()) {
				IdResultData<?> obj = IdResultData.getFirst(p[i].getName(), idResultDatas);
				if(obj != null) {
					parameter = obj.getResultData();
				}else {
					parameter = MapTool.getObject(parameters, p[i].getName());
					parameterExist = MapTool.containsKey(parameters, p[i].getName());
				}
			}
			// A null from the name lookup, including a key mapped to null, is replaced by
			// outValue. This also resets parameterExist, so an explicit null survives only when
			// outValue is null.
			if(parameter == null) {
				parameter = outValue;
				parameterExist = outValue != null;
			}
			if(parameter != null && c.isAssignableFrom(parameter.getClass())) {
				ps[i] = parameter;
			}else if(Map.class.isAssignableFrom(c)) {
				if(parameter == null){
					if(parameters == null) {
						ps[i] = null;
					}else {
						// With no value found for a Map parameter, the whole parameters map is
						// converted and passed.
						parameter = parameters;
					}
				}
				if(parameter != null) {
					// Map and Collection parameters must be declared with type arguments, such as
					// Map<String, Object>, because the declared type is cast to ParameterizedType.
					ParameterizedType pt = (ParameterizedType) p[i].getParameterizedType();
					Type[] types = pt.getActualTypeArguments();
					ps[i] = castSuppoter.getMap(parameter, c, types[0], types[1]);
				}
			}else if(Collection.class.isAssignableFrom(c)) {
				if(parameter == null) {
					ps[i] = null;
				}else {
					ParameterizedType pt = (ParameterizedType) p[i].getParameterizedType();
					Type[] types = pt.getActualTypeArguments();
					ps[i] = castSuppoter.getCollection(parameter , c, types[0]);
				}
			}else if(parameterExist) {
				if(parameter != null) {
					ps[i] = castSuppoter.getObject(parameter, c);
					// The sentinel is compared by identity. When the converter cannot handle the
					// type, the instance is built from the value through its setters.
					if(CastSuppoter.NOT_SUPPOTER == ps[i]) {
						ps[i] = newInstance(c, parameter);
					}
				}else {
					ps[i] = null;
				}
			}else if(parameters != null){
				ps[i] = castSuppoter.getObject(parameters, c);
				if(CastSuppoter.NOT_SUPPOTER == ps[i]) {
					ps[i] = newInstance(c, parameters);
				}
			}else {
				ps[i] = null;
			}
		}
		try {
			return method.invoke(bean, ps);
		}catch (Exception e) {
			LogTool.log("Invoke method with Exception : "+method.getName()+"("+c+")"+",parameter = "+JsonTool.getString(ps),
					2);
			throw e;
		}
	}

	/**
	 * Set the values of a bean using a Map whose keys are bean property names.
	 * @param bean           The modified bean
	 * @param memberMap  A map whose keys are bean property names
	 * @return false if the bean or map is empty or a setter failed
	 */
	public static <T> boolean setBeanValues(T bean, Map<?, ?> memberMap){
		if(bean == null || memberMap == null || memberMap.size() == 0) {
			return false;
		}
		Method[] methods = bean.getClass().getMethods();
		Parameter[] types = null;
		String modifiers = null;
		String name = null;
		String key = null;
		Object value = null;
		for(int i = 0; i < methods.length; i++) {
			modifiers = Modifier.toString(methods[i].getModifiers());
			if(modifiers.indexOf("public") == -1) continue;
			types = methods[i].getParameters();
			name = methods[i].getName();
			if(name.startsWith("set") && types.length == 1){
				// For example, "setUserName" gives the key "userName".
				key = name.substring(3);
				key = StringFormatTool.firstLower(key);
				if(MapTool.containsKey(memberMap, key)){
					value = MapTool.getObject(memberMap, key);
					// The capitalised key, "UserName", is tried only when the lower-case key is
					// present but maps to null.
					if(value == null) {
						key = StringFormatTool.firstUpper(key);
						value = MapTool.getObject(memberMap, key);
					}
					try {
						// The value goes in as outValue with no parameters map, so it is converted
						// to the setter's type.
						invokeAdv(bean, methods[i], null, value);
					} catch (Exception e) {
						e.printStackTrace();
						// Stops at the first failing setter. Setters already invoked keep their
						// changes.
						return false;
					}
				}
			}
		}
		return true;
	}
	

	/**
	 * Get the keys of the bean, all keys's fisrt char is lower
	 * @param c the bean's class
	 * @return bean's keys
	 */
	public static Set<String> getBeanKeys(Class<?> c){
		// Keys come from public, no-argument, non-void getters not declared on Object, so getClass
		// is excluded. For example, getName gives "name" and a boolean isActive gives "active".
		// The set has no order.
		if(c == null) return null;
		Method[] methods = c.getMethods();
		String key = "";
		String name = null;
		Set<String> keys = new HashSet<String>();
		for(Method method : methods) {
			key = "";
			if(Object.class == method.getDeclaringClass()) {
				continue;
			}
			if(method.getParameterCount() != 0) {
				continue;
			}
			Class<?> klass = method.getReturnType();
			if(klass == void.class) {
				continue;
			}
			name = method.getName();
			if(name.startsWith("get")) {
				key = StringFormatTool.firstLower(name.substring(3));
			}else if(klass == Boolean.class || klass == boolean.class){
				if(name.startsWith("is")) {
					key = StringFormatTool.firstLower(name.substring(2));
					if(key.length() == 0) {
						continue;
					}
				}else {
					continue;
				}
			}else {
				continue;
			}
			if(key.length() != 0) {
				keys.add(key);
			}
		}
		return keys;
	}

	/**
	 * Get the bean's members as a Map.
	 * @param bean 
	 * @return members
	 *
	 */
	public static Map<String, Object> getBeanValues(Object bean){
		if(bean == null) return null;
		return castSuppoter.getMap(bean);
	}
	
	private static SetParam getSetParamAnnotation(Parameter p) {
		Annotation[] annotations = p.getAnnotations();
		for(Annotation annotation : annotations) {
			if(annotation instanceof SetParam) {
				return (SetParam) annotation;
			}
		}
		return null;
	}

	
	/**
	 * Each pattern allows at most one whitespace character inside the braces, as in "${ name }".
	 */
	private static final String NAME_REGEX = "\\$\\{\\s?name\\s?\\}";
	private static final String CLASS_REGEX = "\\$\\{\\s?class\\s?\\}";
	private static final String TYPE_REGEX = "\\$\\{\\s?type\\s?\\}";
	/**
	 * @param c
	 * @param format row format supporting ${name}, ${class} and ${type}; if empty, each setter becomes a json line
	 * @return the rows for all setters
	 */
	public static String getSetterParam(Class<?> c, String format) {
		Method[] ms = c.getMethods();
		String name = "";
		String className = "";
		String type = "";
		StringBuilder sb = new StringBuilder();
		boolean isEmpty = StringTool.isEmpty(format);
		for(int i = 0; i< ms.length; i++) {
			String methodName = ms[i].getName();
			Parameter[] p = null;
			if(methodName.length() > 3 && methodName.startsWith("set")) {
				p = ms[i].getParameters();
				if(p.length == 1) {
					name = StringFormatTool.firstLower(methodName.substring(3));
					type = p[0].getType().getSimpleName();
					className = p[0].getType().getName();
				}else {
					continue;
				}
			}else if(methodName.startsWith("is") && methodName.length() > 2) {
				p = ms[i].getParameters();
				if(p.length == 1 && (p[0].getType() == Boolean.class || p[0].getType() == boolean.class)) {
					name = StringFormatTool.firstLower(methodName.substring(2));
					type = p[0].getType().getSimpleName();
					className = p[0].getType().getName();
				}else {
					continue;
				}
			}else {
				continue;
			}
			// Each setter becomes one line, for example {"name":"age","class":"int","type":"int"}.
			if(isEmpty) {
				sb.append("{").append("\"name\":\"").append(name).append("\",")
					.append("\"class\":\"").append(className).append("\",")
					.append("\"type\":\"").append(type).append("\"")
					.append("}").append("\n");
			}else {
				// quoteReplacement is needed because nested class names contain '$', which
				// replaceAll would read as a group reference.
				String rowString = format.replaceAll(CLASS_REGEX, java.util.regex.Matcher.quoteReplacement(className));
				rowString = rowString.replaceAll(NAME_REGEX, name);
				rowString = rowString.replaceAll(TYPE_REGEX, type);
				// Rows are joined with no separator, so the format must supply its own line break.
				sb.append(rowString);
			}
		}
		return sb.toString();
	}
}
