/*
 * Orders MediaEntry objects by their date in milliseconds, oldest first, for sorting metadata
 * listings.
 */
package cl.coder.wowza.scheduler;

import java.util.Comparator;

final public class EntryDateComparator implements Comparator {

	public final int compare(Object o1, Object o2) {
		MediaEntry e1 = (MediaEntry)o1;
		MediaEntry e2 = (MediaEntry)o2;
		return Long.compare(e1.getDate().getTime(), e2.getDate().getTime());
	}
}
