/*
 * Builds the result by taking a pooled MapParameters and copying the parameters in, so reserved
 * scope keys go to their fields.
 */
package org.caldedex.j2ee;

import java.util.Map;

/**
 * {@link ParametersHandler} to get a {@link MapParameters}
 */
public class MapParametersHandler extends AbstractParametersHandler<MapParameters>{

	
	@Override
	public MapParameters createResultData(Map<String,Object> parameters, String requestURI, String method,String returnType) {
		MapParameters map = MapParameters.getInstance();
		map.putAll(parameters);
		return map;
	}

}
