/*
 * Plain holder for one row of UmengEventValueDao, filled from its _id, eventId, map and du
 * columns.
 */
package protect.eye.filterv.config;

import java.util.Map;

public class UmengEventValue {
	public int id;
	public String eventId;
	public Map<String, String> map;
	public int duration;
}
