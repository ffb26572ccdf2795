package com.elmelia.smarthome.bean;

/**
 * A guard timer as the disarming details screen edits it: the same record as Timing, with the
 * guard state called guide and the name called description.
 */
public class Disarming extends Timing {

	private static final long serialVersionUID = 1L;

	public String getGuide() {
		return getGuard();
	}

	public void setGuide(String guide) {
		setGuard(guide);
	}

	public String getDescription() {
		return getName();
	}

}
