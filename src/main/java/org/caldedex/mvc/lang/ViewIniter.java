/*
 * View with an init step that takes the current request.
 */
package org.caldedex.mvc.lang;

import org.caldedex.lang.HKFView;

public interface ViewIniter<V> extends HKFView<V> {
	
	public void init(MVCRequest r);
	
}
