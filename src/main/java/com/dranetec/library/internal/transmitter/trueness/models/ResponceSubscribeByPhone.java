/*
 * Carries the Phones string array of a JSON reply, which Gson fills by field name.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

public class ResponceSubscribeByPhone {

	private String[] Phones;

	public String[] getPhones() {
		return Phones;
	}

	public void setPhones(String[] phones) {
		Phones = phones;
	}

}
