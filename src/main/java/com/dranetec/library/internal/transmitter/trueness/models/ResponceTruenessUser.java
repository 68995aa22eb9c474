/*
 * Holds a user's name, icon and phone as read from JSON, with plain getters and setters.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponceTruenessUser {

	@SerializedName("Name")
	@Expose
	private String Name;

	@SerializedName("Icon")
	@Expose
	private String Icon;
	/**
	 * The field name is lower case, but SerializedName keeps the JSON key as "Phone".
	 */
	@SerializedName("Phone")
	@Expose
	private String phone;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		Icon = icon;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
