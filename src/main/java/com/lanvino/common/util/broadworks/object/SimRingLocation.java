/*
 * One simultaneous-ring number and whether an answer confirmation is required. It is Serializable
 * and copied with clone.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

/**
 * One number of the Simultaneous Ring Personal service.
 */
public class SimRingLocation implements Serializable {

	/**
	 * A fixed ID keeps serialized instances readable while the class shape stays compatible.
	 */
	private static final long serialVersionUID = 3170598112376218954L;

	/**
	 * Starts as "" when built with the no-argument constructor; the two-argument constructor
	 * stores whatever it is given.
	 */
	private String address = "";
	private boolean answerConfirmationRequired;

	public SimRingLocation() {
	}

	public SimRingLocation(String address, boolean answerConfirmationRequired) {
		this.address = address;
		this.answerConfirmationRequired = answerConfirmationRequired;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isAnswerConfirmationRequired() {
		return answerConfirmationRequired;
	}

	public void setAnswerConfirmationRequired(boolean answerConfirmationRequired) {
		this.answerConfirmationRequired = answerConfirmationRequired;
	}

	@Override
	public SimRingLocation clone() {
		// Builds a new object from the two fields rather than calling super.clone.
		return new SimRingLocation(address, answerConfirmationRequired);
	}

	@Override
	public String toString() {
		return "SimRingLocation [address=" + address + ", answerConfirmationRequired=" + answerConfirmationRequired + "]";
	}
}
