/*
 * Holds a lazily created, string-keyed parameter map that callers read and write through MapTool
 * helpers.
 */
package org.caldedex.lang.entity;

import java.util.HashMap;
import java.util.Map;

import org.caldedex.lang.HKFParameters;
import org.caldedex.tool.collection.MapTool;

/**
 * 默认哈希表容器
 */
public class DefaultHKFParameters<T> implements HKFParameters<T> {

    protected Map<String, T> parameters;

    @Override
    public void setParameters(Map<String, T> parameters) {
        // The first map passed in is kept by reference, so later changes the caller makes to it
        // show here; every later call hands both maps to MapTool.putAll instead.
        if (this.parameters == null) {
            this.parameters = parameters;
        }else{
            MapTool.putAll(this.parameters,parameters);
        }
    }

    @Override
    public Map<String, T> getParameters() {
        // The map is created on first access, so put and get never see a null map, even before
        // setParameters has run.
        if (parameters == null) {
            parameters = new HashMap<String, T>();
        }
        return parameters;
    }

    public Object put(String key,T value){
        return MapTool.put(getParameters(), key, value);
    }

    public T get(String key) {
        return MapTool.get(getParameters(), key);
    }
}
