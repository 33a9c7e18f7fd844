/*
 * Object factory that ignores the id and members and returns a new TCPResultObject on every call.
 */
package org.caldedex.util.net.tcp;

import java.util.Map;

import org.caldedex.lang.HKFObjectFactory;

public class DefaultTCPResultFactory implements HKFObjectFactory<Object>{

	@Override
	public Object createObject(String id, Map<String, Object> memberMap) {
		return new TCPResultObject();
	}

}
