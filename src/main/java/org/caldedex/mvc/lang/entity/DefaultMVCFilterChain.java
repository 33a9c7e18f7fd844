/*
 * Runs a list of filters in order, with each filter calling back into doFilter on the same chain
 * to advance. The index starts at -1, so the first call reaches filter 0, and because the index
 * lives on the instance, one chain serves a single pass.
 */
package org.caldedex.mvc.lang.entity;

import java.util.List;

import org.caldedex.mvc.lang.MVCFilter;
import org.caldedex.mvc.lang.MVCFilterChain;
import org.caldedex.mvc.lang.MVCRequest;
import org.caldedex.mvc.lang.MVCResponse;

public class DefaultMVCFilterChain implements MVCFilterChain {

	// 当前index
	private int filterIndex;
	// filter表
	private final List<MVCFilter> filters;

	{
		filterIndex = -1;
	}

	public DefaultMVCFilterChain(List<MVCFilter> filters) {
		this.filters = filters;
	}

	@Override
	public void doFilter(MVCRequest request, MVCResponse response) throws Exception {
		// Once the index passes the end of the list, or the list is null, the call does nothing
		// and the chain ends.
		filterIndex++;
		if (filters != null && filterIndex < filters.size()) {
			filters.get(filterIndex).doFilter(request, response, this);
		}
	}

}
