/*
 * Describes one selectable scene icon: an int drawable, its name and whether it is the current
 * choice.
 */
package com.elmelia.smarthome.bean;

/**
 * A selectable scene icon.
 */
public class SceneLogo {

	private int drawable;
	private String name;
	/**
	 * The select flag is mutable so that a list can mark exactly one choice when it updates its
	 * items.
	 */
	private boolean select;

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
