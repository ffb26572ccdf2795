/*
 * Sorts ConfigObj values by name in descending Chinese-locale collation order, because the
 * collator compares o2's name against o1's; any exception is printed and returns -9999.
 */
package com.elmelia.smarthome.comparator;

import com.elmelia.smarthome.bean.ConfigObj;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class ConfigObjComparator implements Comparator<ConfigObj>{

	RuleBasedCollator collator;
	public int compare(ConfigObj o1, ConfigObj o2) {

		collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);

		try {
			return collator.compare(o2.getName(), o1.getName());
		} catch (Exception e) {
			e.printStackTrace();
			return -9999;
		}
	}

}
