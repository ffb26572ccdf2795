/*
 * Sorts strings ascending by Chinese-locale collation, getting a collator on each compare; any
 * exception is printed and the comparison returns -9999.
 */
package com.elmelia.smarthome.comparator;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class RegionComparator implements Comparator<String> {
	RuleBasedCollator collator;
	public int compare(String o1, String o2) {

		collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);

		try {
			return collator.compare(o1, o2);
		} catch (Exception e) {
			e.printStackTrace();
			return -9999;
		}
	}

}
