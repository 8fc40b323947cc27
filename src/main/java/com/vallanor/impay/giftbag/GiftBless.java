/*
 * Gift blessing entry holding an icon name, a name and an int type; type can be set but is never
 * read back here.
 */
package com.vallanor.impay.giftbag;

public class GiftBless {

	private String iconName;
	private String name;
	private int type;

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}
}
