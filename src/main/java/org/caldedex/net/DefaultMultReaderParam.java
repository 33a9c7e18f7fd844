/*
 * Holds the settings of a multipart reader (content type, maximum length, charset, prefix and name
 * pattern), which come from a constructor, the setters or a parameter map.
 */
package org.caldedex.net;

import java.nio.charset.Charset;
import java.util.Map;

import org.caldedex.tool.collection.MapTool;

public class DefaultMultReaderParam implements MultReaderParam {
	private String contentType = "type_data_file";
	private int maxlength = 1024;
	private Charset charset = Charset.defaultCharset();
	private String prefix;
	private String name = "{date}/{datetime}{random:3}";

	public DefaultMultReaderParam() {
	}

	public DefaultMultReaderParam(String contentType, int maxlength, Charset charset, String prefix, String name) {
		super();
		this.contentType = contentType;
		this.maxlength = maxlength;
		this.charset = charset;
		this.prefix = prefix;
		this.name = name;
	}

	/**
	 * Reads the keys "name", "prefix", "Content-Type", "Content-Length" and "charset". The maximum
	 * length comes from "Content-Length" and defaults to 1024.
	 */
	public DefaultMultReaderParam(Map<?, ?> parameters) {
		this.name = MapTool.getString(parameters, "name", "{date}/{datetime}{random:3}");
		this.prefix = MapTool.getString(parameters, "prefix");

		this.contentType = MapTool.getString(parameters, "Content-Type", "type_data_file");
		this.maxlength = MapTool.getInt(parameters, "Content-Length", 1024);
		// No default is passed here, so unlike the no-argument constructor the platform charset is
		// not assumed; a missing key gives whatever MapTool.getCharset returns.
		this.charset = MapTool.getCharset(parameters, "charset");
	}

	@Override
	public String getContentType() {
		return this.contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	@Override
	public int getMaxlength() {
		return this.maxlength;
	}

	public void setMaxlength(int maxlength) {
		this.maxlength = maxlength;
	}

	@Override
	public Charset getCharset() {
		return this.charset;
	}

	public void setCharset(Charset charset) {
		this.charset = charset;
	}

	@Override
	public String getPrefix() {
		return this.prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
