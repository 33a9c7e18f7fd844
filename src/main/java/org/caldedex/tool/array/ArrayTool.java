/*
 * Static helpers that copy, trim, grow, page, split and search object arrays. The copying methods
 * pick String[], String[][], Object[][] or Object[] to match the input so callers can cast the
 * result back. They copy with Array.set so one loop serves each type. splitArray and
 * splitArrayByColumn pass the array to SortTool.sort and cut a new group wherever the key column's
 * string changes. splitArray can also hand each group to splitArrayByRows for fixed-size chunks.
 */
package org.caldedex.tool.array;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.caldedex.lang.IdIndex;
import org.caldedex.tool.ObjectTool;
import org.caldedex.tool.SortTool;
import org.caldedex.tool.StringTool;

public class ArrayTool{
    /**
        方法，截取掉null值元素
        @param Object[] array 目标数组
        @param int length 目标截取位置，0时，返回原数据 负数时，返回去掉null元素的数组 正数时，截取位置之前的数组
    */
    public static Object[] interceptNull(Object[] array,int length){
      // Beyond the documented cases, a length equal to the array's returns the same array. A
      // positive length copies the first length slots including any nulls, so it must not exceed
      // array.length.
      if(array == null){
        return null;
      }
      if(length == 0){
        return array;
      }
      if(array.length == length){
        return array;
      }
      Object[] returnArray;
      if(length > 0){
        if(array instanceof String[]){
          returnArray = new String[length];
        }else if(array instanceof String[][]){
          returnArray = new String[length][];
        }else if(array instanceof Object[][]){
          returnArray = new Object[length][];
        }else{
          returnArray = new Object[length];
        }
        for(int i=0;i<length;i++){
          Array.set(returnArray,i,array[i]);
        }
        return returnArray;
      }else{
        //负数情况
        int j=0;
        for(int i=0;i<array.length;i++){//先循环一次，计算到底有几个不为null的值
          if(array[i] != null){
            j++;
          }
        }
        // An array with no non-null element gives null rather than an empty array. In this branch
        // only String[] keeps its type, and every other input becomes Object[].
        if(j==0){//如果全空，则直接返回null
          return null;
        }
        if(array instanceof String[]){
          returnArray = new String[j];
        }else{
          returnArray = new Object[j];
        }
        j=0;
        for(int i=0;i<array.length;i++){
          if(array[i] != null){
            Array.set(returnArray,j,array[i]);
            j++;
          }
        }
        return returnArray;
      }
    }
    
    /**
        方法，扩充数组
        @param Object[] array 目标数组
        @param int extendBasc 扩展基数
    */
    public static Object[] arrayExtends(Object[] array,int extendBasc){
        // The result is extendBasc slots longer and keeps the input's array type. For a
        // two-dimensional input whose first row is non-null, the new tail rows are preallocated at
        // that row's width: extending a 3x4 Object[][] by 2 gives 5 rows, the last two being new
        // Object[4].
        Object[] returnArray = null;
        if(array instanceof String[]){
            returnArray = new String[array.length+extendBasc];
        }else if(array instanceof Object[][]){
            //计算行数下面的数组是多长
            int column = 0;
            if(array.length > 0){
              if(array[0] != null){
                column = ((Object[])array[0]).length;
              }
            }
            if(array instanceof String[][]){
                if(column > 0){
                    returnArray = new String[array.length+extendBasc][column];
                }else{
                    returnArray = new String[array.length+extendBasc][];
                }
            }else{
                if(column > 0){
                    returnArray = new Object[array.length+extendBasc][column];
                }else{
                    returnArray = new Object[array.length+extendBasc][];
                }
                
            }
        }else{
            returnArray = new Object[array.length+extendBasc];
        }
        for(int i=0;i<array.length;i++){
            Array.set(returnArray,i,array[i]);
        }
        return returnArray;
    }
    
    /**
        方法，剔除指定位置的成员
        @param Object[] array 目标数组
        @param int... index 指定位置
    */
    public static Object[] rejectMember(Object[] array,int... index){
        // The result has array.length minus index.length slots, so the indexes must be distinct
        // and within range. Example: [a,b,c,d] with indexes 1 and 3 gives [a,c].
        Object[] returnArray = null;
        if(array instanceof String[]){
            returnArray = new String[array.length-index.length];
        }else if(array instanceof Object[][]){
            if(array instanceof String[][]){
                returnArray = new String[array.length-index.length][];
            }else{
                returnArray = new Object[array.length-index.length][];
            }
        }else{
            returnArray = new Object[array.length-index.length];
        }
        int j=0;
        boolean flag=true;
        for(int i=0;i<array.length;i++){
            for(int k=0;k<index.length;k++){
                if(i==index[k]){
                    flag=false;
                }
            }
            if(flag){
                Array.set(returnArray,j,array[i]);
                j++;
            }else{
                flag=true;
            }
        }
        return returnArray;
    }
    
    /**
     功能：用于分页方法，一组数据分成每页显示n条的情况下，获取第m页的数据
     参数：pageSize 一页显示的数据条数
     参数：nowPage 第几页
     参数：array 数据集
     返回值：第m页的数据
     */
    public static Object[] getDivideData(int pageSize,int nowPage,Object[] array){
      if(array == null){
        return null;
      }
		  //初始参数检查
		  if(nowPage<=0){
		   	nowPage = 1;	
		  }
		  // pages rounds up, and an empty array counts as one page. nowPage is clamped into
		  // 1..pages, so with 25 items and pageSize 10 there are 3 pages and a request for page 5
		  // becomes page 3.
		  int number = array.length;
		  int pages = 0;
		  if(number%pageSize==0&&number != 0){
		 	  pages = number/pageSize;
		  }else{
		  	pages = number/pageSize+1;
		  }
		  if(nowPage>pages){
		  	nowPage = pages;
		  }
		  // When everything fits on one page the input array itself is returned, not a copy.
		  if(number<=pageSize){
		  	return array;
		  }
		  //起始下标
		  int beginIndex = (nowPage-1)*pageSize;
		  //结束下标
		  int endIndex=0;
		  Object[] returnArray = null;
		  int j=0;
		  //如果不是最后一页
		  if(nowPage != pages){
			  if(array instanceof String[]){
				  returnArray = new String[pageSize];
			  }else if(array instanceof Object[][]){
				  if(array instanceof String[][]){
					  returnArray = new String[pageSize][];
				  }else{
					  returnArray = new Object[pageSize][];
				  }
			  }else{
				  returnArray = new Object[pageSize];
			  }
			  endIndex = nowPage*pageSize;
		  }else{
		  	endIndex = array.length;
			  if(array instanceof String[]){
				  returnArray = new String[endIndex-beginIndex];
			  }else if(array instanceof Object[][]){
				  if(array instanceof String[][]){
					  returnArray = new String[endIndex-beginIndex][];
				  }else{
					  returnArray = new Object[endIndex-beginIndex][];
				  }
			  }else{
				  returnArray = new Object[endIndex-beginIndex];
			  }
		  }
		  for(int i=beginIndex;i<endIndex;i++){
		  	Array.set(returnArray,j,array[i]);
		  	j++;
		  }
		  return returnArray;
    }
    
    
    
    //转化成字符串数组
    public Object[] castToStringArray(Object[] o){
        // String arrays come back unchanged. Other arrays become new String arrays of the same
        // shape via String.valueOf, so null cells become the text null.
        if(o==null){
            return null;
        }
        if(o instanceof String[] || o instanceof String[][]){
            return o;
        }else if (o instanceof Object[][]){
            String[][] strArray = new String[o.length][];
            Object[][] objArray = (Object[][])o;
            for(int row=0;row<objArray.length;row++){
                strArray[row] = new String[objArray[row].length];
                for(int column=0;column<objArray[row].length;column++){
                    strArray[row][column] = String.valueOf(objArray[row][column]);
                }
            }
            return strArray;
        }else{
            String[] strArray = new String[o.length];
            for(int row=0;row<o.length;row++){
                strArray[row] = String.valueOf(o[row]);
                
            }
            return strArray;
        }
    }
    
    public static int notNullCount(Object[] o){
        if(o==null){
            return 0;
        }
        int j=0;
        for(int i=0;i<o.length;i++){
            if(o[i] != null){
                j++;
            }
        }
        return j;
    }
    public static <T> T getNotNullFirst(T[] t){
        int i = getNotNullFirstIndex(t);
        if(i != -1){
            return t[i];
        }
        return null;
    }
    public static <T> int getNotNullFirstIndex(T[] o){
        for(int i=0;i<o.length;i++){
            if(o[i] != null){
                return i;
            }
        }
        return -1;
    }
    public static int[] getNullIndexArray(Object[] o,int count){
      if(o == null || o.length == 0){
        return null;
      }
      // A positive count is taken as the number of nulls: the result has count slots, filled with
      // null indexes in order, and any extra slots stay 0. A negative count counts the nulls first
      // and recurses, e.g. [a,null,b,null] gives [1,3]. With no nulls the recursion gets count 0
      // and yields an empty array.
      if(count == 0){
        return new int[0];
      }
      if(count > 0){
        int[] returnArray = new int[count];
        int j=0;
        for(int i=0;i<o.length;i++){
            if(o[i] == null){
                returnArray[j] = i;
                j++;
            }
        }
        return returnArray;
      }else{
        int j=0;
        for(int i=0;i<o.length;i++){
            if(o[i] == null){
                j++;
            }
        }
        return getNullIndexArray(o,j);
      }
    }
    //找出指定二维数组的字符串型等值
    public static String getEqualsValueAsString(Object[][] o,String matchObj,int returnIndex,int matchIndex){
    	// Rows are scanned in order, and the first one whose matchIndex cell ObjectTool.equals
    	// matchObj wins. Its returnIndex cell comes back through StringTool.getString, and without
    	// a match the result is null.
    	if(matchObj == null){
    		return null;
    	}
		for(int i=0;i<o.length;i++){
			if(ObjectTool.equals(o[i][matchIndex],matchObj)){
				return StringTool.getString(o[i][returnIndex]);
			}
		}
		return null;
    }
    //找出指定二维数组的字符串型等值
    public static String getEqualsValueAsString(Object[][] o,String matchObj,int returnIndex,int matchIndex,String defaultValue){
    	// Same search, but a null matchObj, a null array or no match all give defaultValue.
    	if(matchObj == null || o== null){
    		return defaultValue;
    	}
		for(int i=0;i<o.length;i++){
			if(ObjectTool.equals(o[i][matchIndex],matchObj)){
				return StringTool.getString(o[i][returnIndex]);
			}
		}
		return defaultValue;
    }
    //找出指定二维数组的等值
    public static Object getEqualsValue(Object[][] o,Object matchObj,int returnIndex,int matchIndex){
		// Returns the raw cell of the first matching row, or null when none matches.
		for(int i=0;i<o.length;i++){
			if(ObjectTool.equals(o[i][matchIndex],matchObj)){
				return o[i][returnIndex];
			}
		}
		return null;
    }
    //找出指定二维数组的等值
    public static Object getEqualsValue(Object[][] o,Object matchObj,int returnIndex,int matchIndex,Object defaultValue){
    	if(matchObj == null || o== null){
    		return defaultValue;
    	}
		for(int i=0;i<o.length;i++){
			if(ObjectTool.equals(o[i][matchIndex],matchObj)){
				return o[i][returnIndex];
			}
		}
		return defaultValue;
    }
    //输出字符串
    public static String getTextString(Object[] o,String splitText){
        // Null cells leave an empty field and the separator defaults to a comma, e.g. [a,null,c]
        // gives a,,c followed by a newline. In the two-dimensional case each row ends with its own
        // newline.
        if(splitText == null){
            splitText = ",";
        }
        StringBuilder sb = new StringBuilder();
        if(o instanceof Object[][]){
            Object[] o2 = null;
            for(int i=0;i<o.length;i++){
                o2 = (Object[])o[i];
                for(int j=0;j<o2.length;j++){
                    if(o2[j] != null){
                        sb.append(String.valueOf(o2[j]));
                    }
                    if(j != o2.length-1){
                        sb.append(splitText);
                    }else{
                        //到头换行
                        sb.append("\n");
                    }
                }
            }
        }else{
            for(int i=0;i<o.length;i++){
                if(o[i] != null){
                    sb.append(String.valueOf(o[i]));
                }
                if(i != o.length-1){
                    sb.append(splitText);
                }else{
                    //到头换行
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
    }
    public static List<Object[][]> splitArray(Object[][] o,int column,int rows){
    	if(o == null){
    		return null;
    	}
        List<Object[][]> list = new ArrayList<Object[][]>();
        if(o.length <= 0){
        	return list;
        }
        // With no key column and no positive row count there is nothing to split by, so the list
        // comes back empty.
        if(column < 0 && rows <= 0){
        	return list;
        }
    	int k=0;
        String str1 = null;
        String str2 = null;
    	//按一列的分组个数
    	if(column >= 0){
            // Grouping assumes rows with equal keys sit next to each other after this sort. Keys
            // are compared by what StringTool.getString returns for them.
            SortTool.sort(o, column, 1);
            str1 = StringTool.getString(o[0][column]);
    	}
    	//根据一列按分组个数排序，相等值为同一组值
        for(int i=1;i<o.length;i++){
        	//非分组时第一列排序后相等值为同一组值
        	if(column >= 0){
        		str2 = StringTool.getString(o[i][column]);
	            // A change of key closes the group that began at k, which is either added whole or
	            // cut into chunks of rows. For sorted keys A,A,B with rows 1 the result is
	            // [A],[A],[B].
	            if(!str2.equals(str1)){
	            	//判断是否需要根据行数分组
	            	if(rows > 0){
	            		list.addAll(splitArrayByRows(Arrays.copyOfRange(o,k,i,o.getClass()),rows));
	            	}else{
	            		list.add(Arrays.copyOfRange(o,k,i,o.getClass()));
	            	}
	            	k=i;
	            	
	            	str1 = str2;
	            }
        	}
        }
        //判断最后数据在不在循环内，不在循环内，最后一刀为k
        if(column >= 0){
        	// The loop closes a group only when the next key differs, so the final group is added
        	// here.
        	if(k < o.length){
        		if(rows > 0){
        			list.addAll(splitArrayByRows(Arrays.copyOfRange(o,k,o.length,o.getClass()),rows));
        		}else{
        			list.add(Arrays.copyOfRange(o,k,o.length,o.getClass()));
        		}
        	}
        }else if(rows > 0){
        	// Without a key column the whole array is just chunked by rows.
        	list.addAll(splitArrayByRows(o,rows));
        }
        return list;
    }
    //本方法为分组方法，将二维数组中的指定某一列，且只能是分组列。
    //这里分组列必须为作为列来使用
    public static List<Object[][]> splitArrayByColumn(Object[][] o,int column){
    	// Same grouping as splitArray but with no row chunking. A negative column gives an empty
    	// list.
    	if(o == null){
    		return null;
    	}
        List<Object[][]> list = new ArrayList<Object[][]>();
        if(o.length <= 0){
        	return list;
        }
        if(column < 0){
        	return list;
        }
    	int k=0;
        String str1 = null;
        String str2 = null;
    	//按一列的分组个数
    	if(column >= 0){
            SortTool.sort(o, column, 1);
            str1 = StringTool.getString(o[0][column]);
    	}
    	//根据一列按分组个数排序，相等值为同一组值
        for(int i=1;i<o.length;i++){
        	str2 = StringTool.getString(o[i][column]);
        	//非分组时第一列排序后相等值为同一组值
            if(!str2.equals(str1)){
            	Object[][] o2 = Arrays.copyOfRange(o,k,i,o.getClass());
            	list.add(o2);
            	str1 = str2;
            	k=i;
            }
        }
        //判断最后数据在不在循环内，不在循环内，最后一刀为k
        if(column >= 0){
        	if(k < o.length){
        		list.add(Arrays.copyOfRange(o,k,o.length,o.getClass()));
        	}
        }
        return list;
    }
    //本方法为分组方法，将二维数组按指定行数拆分
    public static List<Object[][]> splitArrayByRows(Object[][] o,int rows){
    	// Callers in this class pass only positive rows. Inputs no longer than rows come back as
    	// the same array object in a one-element list. Longer ones are copied in slices, e.g. 7
    	// rows with rows 3 give [0,3), [3,6) and [6,7).
    	List<Object[][]> list = new ArrayList<Object[][]>();
        //如果没有超过指定行数直接返回一个
        if(o.length <= rows){
        	list.add(o);
        	return list;
        }
        //计算X刀的位置
        int k = 0;
        for(int i=rows;i<o.length;i+=rows){
        	list.add(Arrays.copyOfRange(o,k,i,o.getClass()));
        	k=i;
        }
        	//判断最后数据在不在循环内，不在循环内，最后一刀为k
    	if(k < o.length){
    		list.add(Arrays.copyOfRange(o,k,o.length,o.getClass()));
    	}
        return list;
    }
    //获取一堆带id的值中id为指定id的对象
    public static IdIndex getObjectByName(IdIndex[] arrays,Object name){
      // An IdIndex argument is matched by its own id and anything else by toString. The first
      // element with an equal id wins, so every element before the match and its id must be
      // non-null.
      if(name == null || arrays == null){
        return null;
      }
      String key = null;
      if(name instanceof IdIndex){
        key = ((IdIndex)name).getId();
      }else{
        key = name.toString();
      }
      for(int i=0;i<arrays.length;i++){
        if(arrays[i].getId().equals(key)){
          return arrays[i];
        }
      }
      return null;
    }
    //向数组指定位置添加数据
    public static Object[] set(Object[] data,Object appendData,int index){
      // When index is past the end, the array grows by 250 slots through arrayExtends and a new
      // array is returned, so callers must keep the return value. An index beyond that growth
      // still throws ArrayIndexOutOfBoundsException.
      if(index >= data.length){
        //扩展数组大小
        data = ArrayTool.arrayExtends(data,250);
      }
      data[index] = appendData;
      return data;
    }
    //根据一组顺位表重新调位
    public static void changeIndex(Object[] data,int[] index){
        // data is rearranged in place so that slot i takes the old value at index[i]. Reading from
        // the clone keeps earlier writes from affecting later reads, e.g. [a,b,c] with [2,0,1]
        // becomes [c,a,b].
        Object[] o = data.clone();
        for(int i = 0;i < data.length;i++){
        	if(i != index[i]){
        		data[i] = o[index[i]];
        	};
        }
    }
}
