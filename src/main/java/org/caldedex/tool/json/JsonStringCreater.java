/*
 * State machine that receives one character at a time. append returns false at the unescaped
 * closing quote, and getResultData returns the decoded text collected so far.
 */
package org.caldedex.tool.json;

/**字符串creater
 * 调用者已读取开头的引号, 接受字符直到结尾的引号, 处理转义字符(含\\uXXXX)
 * */
class JsonStringCreater implements JsonCreater<String>{
    private final StringBuilder sb = new StringBuilder();
    //0表示普通字符,1表示已出现\,2~5表示正在接收\\u后的4位16进制
    private int escapeFlag = 0;
    private int unicode = 0;

    @Override
    public String getResultData() {
        return sb.toString();
    }

    @Override
    public boolean append(char c) {
        if(escapeFlag == 0){
            if(c == '"'){
                return false;
            }
            if(c == '\\'){
                escapeFlag = 1;
            }else{
                sb.append(c);
            }
            return true;
        }
        if(escapeFlag == 1){
            escapeFlag = 0;
            switch(c){
            case 'n': sb.append('\n'); break;
            case 'r': sb.append('\r'); break;
            case 't': sb.append('\t'); break;
            case 'b': sb.append('\b'); break;
            case 'f': sb.append('\f'); break;
            case 'u': escapeFlag = 2; unicode = 0; break;
            // An unknown escape such as \" or \/ keeps the character itself. This is how an
            // escaped quote is stored without ending the string.
            default: sb.append(c);
            }
            return true;
        }
        unicode = unicode * 16 + Character.digit(c, 16);
        if(++escapeFlag == 6){
            sb.append((char) unicode);
            escapeFlag = 0;
        }
        return true;
    }
}
