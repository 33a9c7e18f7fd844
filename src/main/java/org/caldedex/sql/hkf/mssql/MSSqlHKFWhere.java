/*
 * Builds a SQL Server style WHERE fragment, with positional "?" placeholders and '+' string
 * concatenation for wildcards, from a list of column descriptor maps. The public createWhereSql
 * walks the descriptors and hands each to the private overload, which applies the empty-value
 * rules and then calls the inner WB builder. WB writes the connective, operator and placeholders
 * into one shared StringBuilder and appends the bound values to one shared list, in placeholder
 * order. A rangeList shared by all columns records open parenthesis groups: appendStrBegin opens a
 * group spanning appendRange clauses, and appendStrEnd counts it down after every clause, closing
 * it at the end.
 */
package org.caldedex.sql.hkf.mssql;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.caldedex.sql.hkf.HKFWhereCreater;
import org.caldedex.tool.NumberTool;
import org.caldedex.tool.StringAnalyzeTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.array.ArrayUtil;
import org.caldedex.tool.collection.MapTool;

/**
 * 用于构造where语句
 */
class MSSqlHKFWhere implements HKFWhereCreater {
	/**
	 * WB keeps no fields, so this single instance holds no state between calls; all state travels
	 * in the arguments.
	 */
	private WB sqlBuilder;
	MSSqlHKFWhere(){
		this.sqlBuilder =new WB();
	}
	@Override
	public Map<String, Object> createWhereSql(List<Map<String, Object>> columns) {
		StringBuilder sb=new StringBuilder();
		List<Object> valueList =new ArrayList<Object>();
		// Created once per call so that a parenthesis group opened by one column can be closed by
		// a later column.
		List<Integer> rangeList=new ArrayList<Integer>();
		Map<String, Object> returnMap=new HashMap<String, Object>();
		Map<String, Object> columnMap;
		StringBuilder sbMsg=new StringBuilder();
		String message;
		boolean flag=true;
		returnMap.put("msg", "true");
		boolean valueFlag=false;
		boolean pkFlag=false;
		int primaryKey;
		for(Iterator<Map<String, Object>> iterator=columns.iterator();iterator.hasNext();){
			columnMap=iterator.next();
			primaryKey=MapTool.getInt(columnMap,"pk");
			if(!pkFlag && primaryKey!=0){ pkFlag=true; }
			String id=MapTool.getString(columnMap, "id");
			message=createWhereSql(columnMap,sb,valueList,rangeList);
			if("true".equals(message)){
				valueFlag=true;
			}else if(primaryKey!=0){
				// Example: id "age" with pk 1 returning "null value" adds the line "age:null
				// value,pk".
				sbMsg.append(id+":"+message+",pk\n");
			}else{
				if(!"not_need".equals(message)){
					sbMsg.append(id+":"+message+"\n");
					flag=false;
				}
			}
		}
		// valueFlag is set when at least one column returned "true", meaning it wrote a clause.
		if(!valueFlag){ sbMsg.append("no_where\n"); }
		if(!pkFlag){ sbMsg.append("no_pk\n"); }
		returnMap.put("flag", flag);
		// The trim drops the trailing newline, and this overwrites the earlier "true". A run with
		// no problems therefore yields an empty msg.
		returnMap.put("msg", sbMsg.toString().trim());
		returnMap.put("sql", sb.toString());
		returnMap.put("value", valueList);
		return returnMap;
	}
	/**
	 * Returns "true" when a clause was written, "not_need" when the column is skipped, and
	 * otherwise an error text that the caller reports under the column id.
	 */
	private String createWhereSql(Map<String, Object> columnMap, StringBuilder sb,List<Object> valueList,List<Integer> rangeList){
		// A column whose flag is false is skipped before rangeList is touched, so it does not
		// count toward any open group.
		if(!MapTool.getBoolean(columnMap, "flag", true)){ return "not_need"; }
		int location=MapTool.getInt(columnMap, "location",0);//0是正序（字段在值左边）,1是逆序
		String dbColumn=MapTool.getStringWithKeys(columnMap, "db_column","name");
		String function=MapTool.getString(columnMap, "function");
		String tableName=MapTool.getString(columnMap, "table");
		Object value=MapTool.getObject(columnMap, "value");
		if(value!=null){
			// An empty array is treated as no value, so the empty-value rules below apply to it.
			if(value.getClass().isArray()&&Array.getLength(value)==0)value=null;
		}
		String method=MapTool.getString(columnMap, "method","=");
		String body= null;
		List<Map<String,Object>> relColumnBody=null;
		// body and column_rel_body are read only for exists-style methods.
		if( method.indexOf("exists")!=-1 ){
			body=MapTool.getString(columnMap, "body");
			relColumnBody=MapTool.getMapList(columnMap, "column_rel_body");
		}
		int typeEmpty=MapTool.getInt(columnMap, "type_empty",0);
		boolean canEmpty=MapTool.getBoolean(columnMap,"empty",true);
		String append=MapTool.getString(columnMap, "append","and");
		int appendRange=MapTool.getInt(columnMap, "append_range",1);
		List<Map<String, Object>> relColumn=MapTool.getMapList(columnMap,"column_rel");
		String columnId= MapTool.getString(columnMap, "id");
		// type_empty chooses how a missing value is handled. 1 and 11 bind default_value as a
		// plain placeholder, and 11 also requires a default. 12 and 13 apply the function, and 13
		// also requires a default. 3 is an error. Any other value skips the column.
		if(value==null){
			if(!canEmpty){ return "null value"; }
			value=MapTool.getObject(columnMap, "default_value");
			// With type_empty 1 and no default, append receives null and writes "col is null" for
			// "=".
			if(typeEmpty==11 || typeEmpty==1){
				if(typeEmpty==11){
					if(value==null)return "null value" ;
					sqlBuilder.append(value, valueList, sb, dbColumn, method, rangeList, append, appendRange,
							tableName, "",1,location, columnId, relColumn,body,relColumnBody);
				}else{//typeEmpty==1
					sqlBuilder.append(value, valueList, sb, dbColumn, method, rangeList, append, appendRange,
							tableName, "",1,location, columnId, relColumn,body,relColumnBody);
				}
			}else{
				if(typeEmpty==12 || typeEmpty==13){
					if(typeEmpty==13){
						if(value==null)return "null value";
					}
					// Here functionRange 2 makes the function text stand in for the placeholder,
					// so a function is required.
					if(function.length()==0)return "function is null";
					sqlBuilder.append(value, valueList, sb, dbColumn, method, rangeList, append, appendRange,
							tableName, function,2,location, columnId, relColumn,body,relColumnBody);
				}else if(typeEmpty==2){
					sqlBuilder.appendStrBegin(rangeList, append, appendRange, sb);
					sqlBuilder.append(null, valueList, sb, dbColumn, method, rangeList, append, appendRange,
							tableName, "",1,location, columnId, relColumn,body,relColumnBody);
					sqlBuilder.appendStrEnd(rangeList, sb);
				}else if(typeEmpty==3){
					return "null value";
				}else{
					// The column is skipped, but the pending group is still counted down so its
					// closing parenthesis lands after the right number of columns.
					sqlBuilder.appendStrEnd(rangeList, sb);
					return "not_need";
				}
			}
		}else{
			 // Passing functionRange 0 lets append decide from the function text whether it takes
			 // a parameter.
			 sqlBuilder.append(value,valueList,sb,dbColumn,method,rangeList,append,appendRange,tableName,function,
					 0,location,columnId,relColumn,body,relColumnBody);
		}
		return "true";
	}
	private class WB{
		/**
		 * 开始
		 * @param rangeList
		 * @param append
		 * @param appendRange
		 * @param sb
		 */
		private void appendStrBegin(List<Integer> rangeList,String append,int appendRange,StringBuilder sb){
			// The connective is written before every clause, including the first, so the fragment
			// starts with something like "\n and ".
			sb.append("\n "+append+" ");
			// A range of 1 or less needs no group. A larger range pushes its clause count and
			// opens a parenthesis.
			if(appendRange<=1) return;
			rangeList.add(appendRange);
			sb.append(" (");
		}
		/**
		 * 结束
		 * @param rangeList
		 * @param sb
		 */
		private void appendStrEnd(List<Integer> rangeList,StringBuilder sb) {
			// Walks the group stack from the innermost group. A count of 1 closes that group and
			// pops it, then the walk continues outward. The first count above 1 is decremented and
			// the walk stops. Example: [3] becomes [2], then [1], and the third clause closes the
			// group and leaves the stack empty.
			int size=rangeList.size();
			int i;
			int j;
			if(size>0){
				for(i=rangeList.size()-1;i>=0;i--){
					j=rangeList.get(i);
					if(j==1){
						sb.append(" )");
						rangeList.remove(i);
						continue;
					}else{
						rangeList.set(i, j-1);
						return;
					}
				}
			}
		}
		private void appendExistsStr(Object value,List<Object> valueList,StringBuilder sb,
				String columnId,String body,List<Map<String, Object>> relColumnsBody,String function,int functionRange,List<Map<String, Object>> relColumns){
			boolean isRelColumns=false;
			// column_rel_body is used when it has several entries, or one entry with a different
			// id. Otherwise the column's own value fills the body.
			if(relColumnsBody.size()>0){
				if(relColumnsBody.size()==1){
					String relColumnsId=MapTool.getString(relColumnsBody.get(0), "id");
					isRelColumns=!relColumnsId.equals(columnId);
				}else{
					isRelColumns=true;
				}
			}
			List<String> replacements=new ArrayList<String>();
			String str=null;
			if(isRelColumns){
				String functionRel;
				int functionRangeRel;
				for(Map<String, Object> relColumnBody:relColumnsBody){
					functionRel=MapTool.getString(relColumnBody, "function");
					// A related entry that has a function is treated as range 2, so its function
					// text replaces the placeholder. An entry with no function gets a plain "?".
					functionRangeRel=1;
					if(functionRel.length()>0){ functionRangeRel=2; }
					str=getExistsReplacement(MapTool.getObject(relColumnBody, "value"), valueList, 
							MapTool.getString(relColumnBody, "id"), functionRel, functionRangeRel, 
							MapTool.getMapList(relColumnBody, "column_rel"));
					replacements.add(str);
				}
			}else{
				str=getExistsReplacement(value, valueList, columnId, function, functionRange, relColumns);
				replacements.add(str);
			}
			// One replacement string is produced per source and passed in order for the "?"
			// markers inside body.
			sb.append(StringAnalyzeTool.replace(body, "?", replacements.toArray(new String[replacements.size()])));
		}
		/**
		 * Builds the text for one body marker. An array becomes comma-separated "?" or function
		 * copies, a scalar becomes "?" with its value bound, and null becomes the literal "null".
		 * Example: [5,7] with no function gives "?,?" and binds 5, then 7.
		 */
		private String getExistsReplacement(Object value,List<Object> valueList, String columnId,String function,int functionRange,List<Map<String, Object>> relColumns){
			boolean isFunction=functionRange==2;
			boolean isFunParma=true;
			boolean isRelColumns=false;
			boolean array= ArrayUtil.isArray(value);
			if(isFunction){
				isFunParma=function.indexOf("?")!=-1;
				// Related columns are consulted only when the function takes a parameter and the
				// value is an array.
				if(isFunParma&&relColumns.size()>0&&array){
					if(relColumns.size()==1){
						String relColumnsId=MapTool.getString(relColumns.get(0), "id");
						isRelColumns=!relColumnsId.equals(columnId);
					}else{
						isRelColumns=true;
					}
				}
			}
			StringBuilder sbFun=new StringBuilder();
			if(array){
				Object[] valueArray= ArrayUtil.getObject(value);
				for(int i=0;i<valueArray.length;i++){
					if(isFunction){
						if(i!=0){ sbFun.append(","); }
						if(isFunParma){
							// For each element, every related column contributes one bound value
							// in list order: the current element for this column's own id, or the
							// related column's fixed value otherwise. The function's "?" markers
							// must therefore follow that order.
							if(isRelColumns){
								for(Map<String, Object> relColumn:relColumns){
									if(MapTool.getString(relColumn, "id").equals(columnId)){
										valueList.add(valueArray[i]);
									}else{
										valueList.add(MapTool.getObject(relColumn, "value"));
									}
								}
								sbFun.append(function);
								continue;
							}else{
								if(valueArray[i]==null){
									sbFun.append(function.replace("?", "null"));
								}else{
									sbFun.append(function);
									valueList.add(valueArray[i]);
								}
							}
						}else{
							// A function without "?" is repeated once per element and binds
							// nothing.
							sbFun.append(function);
						}
					}else{
						if(i!=0){ sbFun.append(","); }
						sbFun.append("?");
						valueList.add(valueArray[i]);
					}
				}
				return sbFun.toString();
			}
			if(value==null)return "null";
			valueList.add(value);
			return "?";
		}
		/**
		 * 以数组字符串返回(使用in,between等等方法时使用)<br>
		 * 
		 * 注：注意方法里可能会改变method(=在这里当做in,!=在这里当做not in 处理)
		 * @param value
		 * 			输入值
		 * @param sb
		 * 			操作对象
		 * @param tableName
		 * 			表名
		 * @param dbColumn
		 * 			字段名(数据库字段名)
		 * @param method
		 * 			方法名
		 */
		private void appendArrayStr(Object value, List<Object> valueList,StringBuilder sb,
				String dbColumn,String tableName,String method,String function,int functionRange,String columnId ,List<Map<String, Object>> relColumns) {
			// For arrays, "=" and "!=" are turned into an IN list or a NOT IN list.
			if("=".equals(method)){
				method="in ";
			}
			if("!=".equals(method)){
				method="not in ";
			}
			int length=Array.getLength(value);
			if(length<=0)return ;
			String placeholder=function;//占位符
			boolean isFunction=false;//是否有function
			boolean isParma=true;//function是否有参数
			boolean isRelArray=false;//是否需要从关联字段中取参数
			// The placeholder is either "?" or the whole function text.
			if(functionRange!=2){//如果不用function
				placeholder="?";//占位符=?
			}else{//如果用了function
				isFunction=true;//有function
				isParma=function.indexOf("?")!=-1;
				if(isParma&&relColumns.size()>0){
					if(relColumns.size()==1){
						String relColumnsId=MapTool.getString(relColumns.get(0), "id");
						isRelArray=!relColumnsId.equals(columnId);
					}else{
						isRelArray=true;
					}
				}
			}
			if(method.indexOf("between")==-1){
				// Each usable element becomes one like test, and the tests are joined by " or "
				// inside parentheses. Without a function, elements whose string form is empty are
				// skipped. Example: ["a","","b"] gives "(t.col like '%' + ? + '%'\n or t.col like
				// '%' + ? + '%')" and binds "a" and "b".
				if(method.indexOf("like")!=-1 || method.indexOf("startsWith")!=-1 || method.indexOf("endsWith")!=-1 ){//如果是like
					boolean opened=false;
					boolean empty=true;
					boolean hasItem=false;
					for(int i=0;i<length;i++){
						hasItem=false;
						if(isFunction){
							if(isParma){
								if(isRelArray){
									for(Map<String, Object> relColumn:relColumns){
										if(MapTool.getString(relColumn, "id").equals(columnId)){
											valueList.add(Array.get(value, i));
										}else{
											valueList.add(MapTool.getObject(relColumn, "value"));
										}
									}
								}else{
									valueList.add(Array.get(value, i));
								}
							}
							if(opened){
								sb.append("\n or ");
							}else{
								sb.append("(");
								opened=true;
							}
							hasItem=true;
							empty=false;
						}else{
							Object vObj=Array.get(value, i);
							String sObj=StringTool.getString(vObj);
							if(sObj.length()>0){
								hasItem=true;
								// The string form of the element is bound, not the original
								// object.
								valueList.add(StringTool.getString(vObj));
								if(opened){
									sb.append("\n or ");
								}else{
									sb.append("(");
									opened=true;
								}
								empty=false;
							}
						}
						if(hasItem){
							sb.append(tableName+dbColumn+" like ");
							if(method.indexOf("startsWith")!=-1){
								sb.append(placeholder+" + '%'");
							}else if(method.indexOf("endsWith")!=-1){
								sb.append("'%' + "+placeholder);
							}else{
								sb.append("'%' + "+placeholder+" + '%'");
							}
						}
					}
					if(!empty){ sb.append(")"); }
					return ;
				}
			}else{//如果是between
				// Only the first two elements are used. A single element is bound twice, so
				// "between ? and ?" matches exactly that value. A function without "?" binds
				// nothing.
				sb.append(tableName+dbColumn+" between "+placeholder+" and "+placeholder);
				if(isParma){
					if(length==1){
						valueList.add(Array.get(value, 0));
						valueList.add(Array.get(value, 0));
					}else{
						valueList.add(Array.get(value, 0));
						valueList.add(Array.get(value, 1));
					}
				}
				return ;
			}
			// Builds the IN list. Without a function, null elements are skipped. Example:
			// [1,null,3] with "=" gives "t.col in  (?,?)" and binds 1 and 3.
			boolean opened=false;
			boolean empty=true;
			for(int i=0;i<length;i++){
				if(isFunction){
					if(isParma){
						if(isRelArray){
							for(Map<String, Object> relColumn:relColumns){
								if(MapTool.getString(relColumn, "id").equals(columnId)){
									valueList.add(Array.get(value, i));
								}else{
									valueList.add(MapTool.getObject(relColumn, "value"));
								}
							}
						}else{
							valueList.add(Array.get(value, i));
						}
					}
					if(opened){
						sb.append(",");
					}else{
						sb.append(tableName+dbColumn+" "+method+" (");
						opened=true;
					}
					empty=false;
					sb.append(placeholder);
				}else{
					Object vObj=Array.get(value, i);
					if(vObj!=null){
						if(opened){
							sb.append(",");
						}else{
							sb.append(tableName+dbColumn+" "+method+" (");
							opened=true;
						}
						empty=false;
						valueList.add(vObj);
						sb.append(placeholder);
					}					
				}
			}	
			if(!empty){ sb.append(")"); }
		}
		private void append(Object value, List<Object> valueList, StringBuilder sb, String dbColumn, String method,
				List<Integer> rangeList, String append,int appendRange, String tableId,String function,int functionRange,
				int location,String columnId,List<Map<String, Object>> relColumns,
				String body,List<Map<String,Object>> relColumnsBody){
			// The dot suffix lets tableId prefix column names directly. An empty tableId stays
			// empty.
			if(!"".equals(tableId)) tableId+=".";
			// Only an exact "like" with an empty value drops the clause. The group is still
			// counted down so its parentheses stay balanced.
			if("like".equals(method)){
				if(StringTool.isEmpty(value)) {//剔去为空的参数
					this.appendStrEnd(rangeList,sb);
					return;
				}
			}
			this.appendStrBegin(rangeList,append,appendRange,sb);
			// A range of 0 is resolved from the function text: no "?" gives 1, and a "?" gives 2.
			if(functionRange!=2 && functionRange!=1){
				if(function.indexOf("?")==-1){//当没有?时,没有参数,值用function
					functionRange=1;
				}else{//当有?时,有参数,值用function,且要考虑数组等
					functionRange=2;
				}
			}
			// Exists clauses write the method and then the filled body. Arrays go to
			// appendArrayStr. Only scalars continue below.
			if(method.indexOf("exists") == -1){//顺序是exists,between,in,like
				boolean array= ArrayUtil.isArray(value);
				if(array){
					this.appendArrayStr(value, valueList,sb,dbColumn,tableId,method,function,functionRange,columnId,relColumns);
					this.appendStrEnd(rangeList,sb);
					return;
				}
			}else{
				sb.append(method+" ");
				this.appendExistsStr(value, valueList, sb,columnId,body, relColumnsBody,function, functionRange,relColumns);
				this.appendStrEnd(rangeList,sb);
				return;
			}
			String dbSide=tableId+dbColumn;
			String methodStr=this.getMethodString(method);
			String valueSide="?";
			// With related columns, each related value is bound in list order, this column's
			// stored value included, and the function text becomes the value side. Otherwise a "?"
			// function binds the value, or has "null" written into it when the value is null.
			if(2==functionRange){
				boolean isRelArray=false;
				if(relColumns.size()>0){
					if(relColumns.size()==1){
						String relColumnsId=MapTool.getString(relColumns.get(0), "id");
						isRelArray=!relColumnsId.equals(columnId);
					}else{
						isRelArray=true;
					}
				}
				if(isRelArray){
					for(Map<String, Object> relColumn:relColumns){
						valueList.add(MapTool.getObject(relColumn, "value"));
					}
					valueSide=function;
				}else{
					if(function.indexOf("?")!=-1){//只有一个参数
						if(value==null){
							valueSide=function.replace("?", "null");
						}else{
							valueList.add(value);
							valueSide=function;
						}
					}else{
						valueSide=function;
					}
				}
			}else{
				// A null value with no function turns "=" into "is null" and "!=" into "is not
				// null". Other operators are written unchanged before " null ".
				if(value==null){
					if(method.equals("=")){
						method="is";
					}else if(method.equals("!=")){
						method="is not";
					}
					sb.append(tableId+dbColumn+" "+method+" null ");
					this.appendStrEnd(rangeList,sb);
					return;
				}else{
					valueList.add(value);
				}
			}
			// "=" and "!=" are always written column first, whatever location says.
			if(method.equals("=") || method.equals("!=") ){//方法是= != null的处理
				sb.append(dbSide+" "+methodStr+" "+valueSide);
				this.appendStrEnd(rangeList,sb);
				return;
			}
			// location 1 swaps the sides. Example: ">" gives "? > t.col".
			if(location==0){
				sb.append(dbSide+" "+methodStr+" ");
				this.methodStringEnd(method,valueSide,location,sb);
			}else{
				sb.append(valueSide+" "+methodStr+" ");
				this.methodStringEnd(method,dbSide,location,sb);
			}
			this.appendStrEnd(rangeList,sb);
		}
		/**
		 * The like family (endsWith, startsWith, indexOf, lastIndexOf, like) maps to "like",
		 * compared without regard to case. Any other operator, such as ">=", is returned
		 * unchanged.
		 */
		private String getMethodString(String method) {
			method=method.toLowerCase();
			if("endswith".equals(method)){
				return "like";
			}else if("like".equals(method)){
				return "like";
			}else if(method.startsWith("lastindexof")){
				return "like";
			}else if(method.startsWith("indexof")){
				return "like";
			}else if("startswith".equals(method)){
				return "like";
			}else if("not like".equals(method)){
				return "not like";	
			}else{
				return method;
			}
		}
		/**
		 * Appends the far side of the comparison, adding wildcards for the like family.
		 */
		private void methodStringEnd(String method,String endSide,int location,StringBuilder sb){
			method=method.toLowerCase();
			if("like".equals(method)){
				sb.append("'%' + "+endSide+" + '%'");
			}else if("startswith".equals(method)){
				sb.append(endSide+" + '%' ");
			}else if("endswith".equals(method)){
				sb.append( "'%' + "+endSide);
			}else if(method.startsWith("indexof")){
				// Names shorter than 9 characters append nothing at all. Example: "indexof(2)"
				// takes "2" from between the parentheses and writes two "_" wildcards before the
				// value, followed by '%'.
				if(method.length()>=9){
					String str = method.substring(8,method.length()-1);
					int count=NumberTool.getInt(str,0);
					sb.append("+ '");
					for(int j=0;j<count;j++){
						sb.append("_");
					}
					sb.append("' + "+endSide+" + '%'");
					return;
				}
			}else if(method.startsWith("lastindexof")){
				// Example: "lastindexof(3)" takes "3" and gives "'%' + ? + '___'", which places
				// three single-character wildcards after the value.
				if(method.length()>=13){
					sb.append("'%' + "+endSide);
					String str = method.substring(12,method.length()-1);
					int count=NumberTool.getInt(str,0);
					sb.append(" + '");
					for(int j=0;j<count;j++){
						sb.append("_");
					}
					sb.append("'");
					return;
				}
			}else{
				sb.append(endSide);
			}
		}
	}
}
