/*
 * Asks a fixed list of schedule rules, in insertion order, which one has a reset due, and returns
 * the first that says yes.
 */
package protect.eye.schedule;

import java.util.ArrayList;
import java.util.List;

public class RuleSelector {
	List<ScheduleRule> rules = new ArrayList<ScheduleRule>();
	
    public RuleSelector() {
    	rules.add(new NightScheduleRule());
    	rules.add(new SunsetRule());
    	rules.add(new RangeRule());
    	rules.add(new IntervalRule());
    	rules.add(new ManualRule());
    }
    
    /**
     * The loop stops at the first rule whose resetIfDue returns true, so the rules after it are
     * not asked and do not mark a reset on that pass. Returns null when no rule is due.
     */
    public ScheduleRule findTriggeredRule(boolean isLoop) {
    	for (ScheduleRule r : rules) {
    		if (r.resetIfDue(isLoop)) {
    			return r;
    		}
    	}
    	return null;
    }
}
