/*
 * Formats object arrays as text in several layouts: a quoted or bare comma list taken from one
 * column, separator-joined rows, labelled value lines, and indexed lines that recurse into nested
 * arrays.
 */
package org.caldedex.tool.array;

public class ArrayParamTool{
  public String getString(Object[][] o,int column,Class<?> classType){
    // The column is checked against the width of row 0 only. Numeric classType values are joined
    // bare and others are wrapped in single quotes: column values 1 and 2 give 1,2 for
    // Integer.class and '1','2' for String.class. A null cell gives null or 'null'.
    if(o.length == 0 || column < 0 || column >= o[0].length){
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for(int i = 0;i < o.length;i++){
      if(Number.class.isAssignableFrom(classType)){
        sb.append(String.valueOf(o[i][column]));
      }else{
        sb.append("'"+String.valueOf(o[i][column])+"'");
      }
      
      if(i != o.length - 1){
        
        sb.append(",");
      }
    }
    return sb.toString();
  }
    //得到数组转化成的字符串
  public String getString(Object[][] o,int[] rows,String splitString){
      // A null rows prints every row. Otherwise the rows listed in it are printed in array order,
      // so the order of rows and any duplicates in it have no effect.
      if(o == null || o.length == 0){
        return "";
      }
      if(splitString == null){
        splitString = "\t";
      }
    //循环(行)
    boolean flag = false;
    StringBuilder sb = new StringBuilder();
    for(int i=0;i<o.length;i++){
      flag = false;
      if(rows != null){
        for(int j=0;j<rows.length;j++){
          if(i==rows[j]){
            flag=true;
          }
        }
      }else{
        flag = true;
      }
      if(flag){
        for(int j=0;j<o[i].length;j++){
          if(j != o[i].length-1){
            sb.append(o[i][j]+splitString);
          }else{
            //如果是最后一个没有/t
            sb.append(o[i][j]);
          }
        }
        sb.append("\n");
      }
    }
    return sb.toString();
  }

  public String getString(Object[] columnNames,Object[] values){
    StringBuilder sb = new StringBuilder();
    // Null values are skipped, and values past the end of columnNames are printed without a label.
    for(int i=0;i<values.length;i++){
      if(i >= columnNames.length){
        if(values[i]!=null){
            sb.append(String.valueOf(values[i])+"\n");
        }
      }else{
        if(values[i]!=null){
          sb.append(columnNames[i]+"："+String.valueOf(values[i])+"\n");
        }
      }
    }
    return sb.toString();
  }
    //得到属性数组转化成的字符串
  public String getString(Object[] o){
    if(o == null){
      return "Array is null!";
    }
    StringBuilder sb = new StringBuilder();
    for(int i=0;i<o.length;i++){
      sb.append(String.valueOf(i)+":");
      if(o[i]==null){
        sb.append("null");
      }else if(o[i] instanceof Object[]){
        sb.append(getString((Object[])o[i]));
      }else{
        sb.append(o[i].toString());
      }
      sb.append("\n");
    }
    // trim drops the final newline along with any trailing whitespace of the last value.
    return sb.toString().trim();
  }
}
