/*
 * Holds a JSON reply whose "Rezult" key Gson maps onto the field Ok, which getOk then reads.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponceOK {
	
    @SerializedName("Rezult")
	@Expose
	private String Ok;

	public String getOk() {
		return Ok;
	}

	public void setOk(String ok) {
		Ok = ok;
	}
	
	
	}
