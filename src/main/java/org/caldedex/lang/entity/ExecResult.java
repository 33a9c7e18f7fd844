/*
 * Records the outcome of a statement run: elapsed time, update count, per-statement effect counts,
 * result count, a log string and extra parameters, on top of the inherited id, status, message and
 * payload. getJsonString renders most of these as one JSON object; the log string and the
 * parameters are left out of it.
 */
package org.caldedex.lang.entity;

import java.util.Map;

import org.caldedex.lang.HKFJson;
import org.caldedex.lang.HKFParameters;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.json.JsonTool;

/**
 * 执行结果
 */
public class ExecResult<T>  extends DefaultContentTypeResultData<T> implements HKFJson ,HKFParameters<Object>{

    /**
     * Negative codes mark the failing stage (connection, initialization, execution); positive
     * codes mark success or a warning.
     */
    public static final int FLAG_CON_EXCEPTION = -1;
    public static final int FLAG_INIT_EXCEPTION = -2;
    public static final int FLAG_EXEC_EXCEPTION = -3;
    public static final int FLAG_SUCCESS = 1;
    public static final int FLAG_WARNING = 2;
    private int use_time;
    private int update_count;
    private int[] effects;
    private String logStr;

    public int getUse_time() {
        return use_time;
    }

    public void setUse_time(int use_time) {
        this.use_time = use_time;
    }

    public int getUpdate_count() {
        return update_count;
    }

    public void setUpdate_count(int update_count) {
        this.update_count = update_count;
    }

    /**
     * Returns the effects array as text, produced by StringTool; getEffectsArray gives the raw
     * array.
     */
    public String getEffects() {
        return StringTool.getString(effects);
    }

    public int[] getEffectsArray(){
        return effects;
    }

    public void setEffects(int[] effects) {
        this.effects = effects;
    }

    public String getLogStr() {
        return logStr;
    }

    public void setLogStr(String logStr) {
        this.logStr = logStr;
    }

    /**
     * Returns the last entry of effects, so {3, 0, 7} gives 7; null or empty effects give 0.
     */
    public int getEffect(){
        if (effects != null && effects.length >= 1) {
            return effects[effects.length - 1];
        }
        return 0;
    }

    public int getResult_count() {
        return result_count;
    }

    public void setResult_count(int result_count) {
        this.result_count = result_count;
    }

    private int result_count;

    /**
     * This map is not created on demand; getParameters returns null until setParameters is called.
     */
    private Map<String, Object> parameters;

    @Override
    public Map<String, Object> getParameters() {
        return parameters;
    }

    @Override
    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    /**
     * Each value goes through JsonTool.getString, so its quoting and escaping decide the output;
     * effects is written from its string form, not from the array.
     */
    @Override
    public String getJsonString() {
        StringBuilder sb = new StringBuilder();
        sb.append(new StringBuilder("{\"id\":").append(JsonTool.getString(getId())).toString());
        sb.append(new StringBuilder(",\"status\":").append(JsonTool.getString(getStatus())).toString());
        sb.append(new StringBuilder(",\"msg\":").append(JsonTool.getString(getMessage())).toString());
        sb.append(new StringBuilder(",\"use_time\":").append(JsonTool.getString(getUse_time())).toString());
        sb.append(new StringBuilder(",\"update_count\":").append(JsonTool.getString(getUpdate_count())).toString());
        sb.append(new StringBuilder(",\"effects\":").append(JsonTool.getString(getEffects())).toString());
        sb.append(new StringBuilder(",\"result_count\":").append(JsonTool.getString(getResult_count())).toString());
        sb.append(new StringBuilder(",\"result_data\":").append(JsonTool.getString(getResultData())).toString());
        sb.append("}");
        return sb.toString();
    }
}
