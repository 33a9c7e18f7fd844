/*
 * Turns a list of maps into an XML document string and reads a DOM element tree back into nested
 * maps. getString(String,List) writes the header from getHeadString and wraps each map in a table
 * element. Each entry goes through getString(String,Object), which escapes the value with
 * getXmlString. It then closes the xml-body root that the header opened, while getNodeValue goes
 * the other way by recursing over element children.
 */
package org.caldedex.tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLTool{
    public static String getHeadString(String charset,boolean isAdvance){
        StringBuilder sb = new StringBuilder();
        // A null charset falls back to UTF-8. The result opens the xml-body root, so callers must
        // append the closing tag themselves.
        if(charset == null){
            charset = "UTF-8";
        }
        sb.append("<?xml version=\"1.0\" encoding=\""+charset+"\"?>\n");
        // XML predefines only amp, lt, gt, quot and apos. This internal DOCTYPE defines further
        // named entities, including the copy and reg that getXmlString emits, so a parser can
        // resolve them.
        if(isAdvance){
            sb.append("	<!DOCTYPE xml-body [");
            sb.append("	<!ENTITY nbsp \" \">\n");
            sb.append("	<!ENTITY copy \"©\">\n");
            sb.append("	<!ENTITY reg \"®\">\n");
            sb.append("	<!ENTITY trade \"™\">\n");
            sb.append("	<!ENTITY mdash \"—\">\n");
            sb.append("	<!ENTITY ldquo \"“\">\n");
            sb.append("	<!ENTITY rdquo \"”\">\n");
            sb.append("	<!ENTITY pound \"£\">\n");
            sb.append("	<!ENTITY yen \"¥\">\n");
            sb.append("	<!ENTITY euro \"€\">]>\n");
        }
        sb.append("<xml-body>\n");
        return sb.toString();
    }

    public static String getXmlString(Object obj){
        // Escapes one character at a time, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        // Every character that matches no branch is appended unchanged.
        char[] c = StringTool.toCharArray(obj);
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<c.length;i++){
            if(c[i]=='&'){
                sb.append("&amp;");
            }else if(c[i]=='<'){
                sb.append("&lt;");
            }else if(c[i]=='>'){
                sb.append("&gt;");
            }else if(c[i]=='"'){
                sb.append("&quot;");
            }else if(c[i]==' '){
                sb.append(c[i]);
            }else if(c[i]=='©'){
                sb.append("&copy;");
            }else if(c[i]=='®'){
                sb.append("&reg;");
            }else if(c[i]=='\''){
                sb.append("&apos;");
            }else{
                sb.append(c[i]);
            }
        }
        return sb.toString();
    }
    public static String getString(String tableName,List<Map<String,Object>> list){
        StringBuilder sb = new StringBuilder();
        sb.append(XMLTool.getHeadString(null,false));
        for(int i=0;i<list.size();i++){
            sb.append("<");
            sb.append(tableName);
            sb.append(">");
            sb.append(XMLTool.getString(list.get(i)));
            sb.append("</");
            sb.append(tableName);
            sb.append(">");
        }
        sb.append("</xml-body>\n");
        return sb.toString();
    }
    public static String getString(Map<String,Object> map){
        // Entries are written in the map's own iteration order, each as an element named by its
        // key. Keys are not escaped, so they must already be legal element names.
        Set<String> keySet = map.keySet();
        Iterator<String> it = keySet.iterator();
        String key = null;
        StringBuilder sb = new StringBuilder();
        while(it.hasNext()){
            key = it.next();
            sb.append(getString(key,map.get(key)));
        }
        return sb.toString();
    }
    public static String getString(String noteName,Object value){
        StringBuilder sb = new StringBuilder();
        sb.append("<");
        sb.append(noteName);
        sb.append(">");
        sb.append(getXmlString(value));
        sb.append("</");
        sb.append(noteName);
        sb.append(">");
        return sb.toString();
    }
    public static Map<String,Object> getNodeValue(Node node){
        // Null and non-element nodes give null. For an element, id is the tag name and name is
        // what ParamsTool returns for that tag from params_swingx, with the tag itself as default.
        if(node==null){
            return null;
        }
        if(node.getNodeType()==node.ELEMENT_NODE){
            String nodeName = node.getNodeName();
            String nodeNameValue = ParamsTool.getString("params_swingx",nodeName,nodeName);
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("id",nodeName);
            map.put("name",nodeNameValue);
            // Any element child makes this a java.util.Map node whose value list is built by
            // recursing over every child node, so text or comment children between elements leave
            // null entries. Otherwise the text content is stored as type_data_object.
            if(hasElementChild(node)){
                List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
                NodeList nl = node.getChildNodes();
                for(int i=0;i<nl.getLength();i++){
                    list.add(getNodeValue(nl.item(i)));
                }
                map.put("type","java.util.Map");
                map.put("value",list);
                return map;
            }else{
                map.put("type","type_data_object");
                map.put("value",node.getTextContent());
                return map;
            }
        }
        return null;
    }
    private static boolean hasElementChild(Node node){
        NodeList nl = node.getChildNodes();
        for(int i=0;i<nl.getLength();i++){
            if(nl.item(i).getNodeType()==Node.ELEMENT_NODE){
                return true;
            }
        }
        return false;
    }
}
