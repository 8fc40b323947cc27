/*
 * Serializable holder of an image's path, name and size as strings, of which only the path can be
 * read back.
 */
package com.vallanor.impay.hotel;

import java.io.Serializable;

/**
 * 图片信息
 */
public class Image implements Serializable {
	private static final long serialVersionUID = 1L;

	private String Path;
	private String Name;
	private String Size;

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		Path = path;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setSize(String size) {
		Size = size;
	}
}
