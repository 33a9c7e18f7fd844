/*
 * Pairs a URL pattern with the filter it selects; both are set once in the constructor and only
 * read afterwards.
 */
package org.caldedex.mvc.lang.entity;

import org.caldedex.mvc.lang.MVCFilter;
import org.caldedex.mvc.lang.MVCFilterMapping;

public class DefaultMVCFilterMapping implements MVCFilterMapping {

	// URL匹配路径
	private String urlPattern;
	// 过滤器
	private MVCFilter filter;

	public DefaultMVCFilterMapping(String urlPattern, MVCFilter filter) {
		this.urlPattern = urlPattern;
		this.filter = filter;
	}

	@Override
	public String getUrlPattern() {
		return urlPattern;
	}

	@Override
	public MVCFilter getFilter() {
		return filter;
	}

}
