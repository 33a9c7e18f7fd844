/*
 * Reads a JSON file into a two-level map from package name to action name to an MVCConfig. Each
 * top-level JSON key is taken as a package, and each key of its "actions" object becomes one
 * DefaultMVCConfig, built from the package's shared "global-results" and the action's own entry.
 * Any exception while reading is printed, and the packages built so far are returned, so a bad
 * file yields a partial or empty map rather than an error.
 */
package org.caldedex.mvc.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.caldedex.lang.FileBuilder;
import org.caldedex.mvc.lang.MVCConfig;
import org.caldedex.mvc.lang.entity.DefaultMVCConfig;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.json.JsonReader;

/**
 * JSON格式MVC信息配置文件构建器<br>
 * 将获取的File对象，进行分析，获得各个组件的配置<br>
 *<br>
 * 返回的Map中：<br>
 * 键为该组件的包名<br>
 * 值为该包名下组件名到MVCConfig的映射<br>
 */
public class JsonFileMVCConfigBuilder implements FileBuilder<Map<String, Map<String,MVCConfig>>> {

	/**
	 * 获取File对象<br>
	 * 分析File对象<br>
	 * 并完成所有的组件信息封装<br>
	 * 保存到Map中进行返回<br>
	 * @return Map&lt;String, Map&lt;String, MVCConfig&gt;&gt;
	 * <br>
	 * 返回的Map中：<br>
	 * 键为该组件的包名<br>
	 * 值为该包名下组件名到MVCConfig的映射<br>
	 */
	@Override
	public Map<String, Map<String,MVCConfig>> build(File file) {
		//返回值：包对应其对应的组件键值对映射Map
		Map<String, Map<String,MVCConfig>> packageConfig = new HashMap<String,Map<String,MVCConfig>>();
		try{
			//获取文件流
			FileInputStream fis = new FileInputStream(file);
			//创建JSON阅读器，并读取该流
			//获得总的Package的Map
			Map<String,Object> packages = JsonReader.get(fis, "UTF-8");
			//遍历
			for(Map.Entry<String, Object> packagesEntry : packages.entrySet()){
				//单个package中的组件集合
				Map<String,MVCConfig> configMap = new HashMap<String,MVCConfig>();
				String packageName = packagesEntry.getKey(); //获得上级包名
				// The package body is fetched again by key through MapTool instead of being cast
				// from packagesEntry.getValue().
				Map<String,Object> packageMap = MapTool.getMap(packages, packageName, Object.class);
				//获取Global的结果集
				Map<String,Object> globalResults = MapTool.getMap(packageMap, "global-results", Object.class);
				//获取该包下的Action组件
				Map<String,Object> actions = MapTool.getMap(packageMap, "actions", Object.class);
				//遍历组件集合
				for(Map.Entry<String, Object> actionsEntry : actions.entrySet()){
					//包中组件名
					String actionName = actionsEntry.getKey();
					//创建结果设置对象
					DefaultMVCConfig config = new DefaultMVCConfig(
							//自带全局结果集
							globalResults,
							//加入表内结果集
							MapTool.getMap(actions, actionName, Object.class)
							);
					//加入组件表中
					configMap.put(actionName, config);
				}
				// A package is added only after all of its actions are built, so a failure partway
				// through a package leaves that whole package out.
				packageConfig.put(packageName, configMap);
			}
			return packageConfig;
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached only after an exception, returning whatever packages were completed before it.
		return packageConfig;
	}

}
