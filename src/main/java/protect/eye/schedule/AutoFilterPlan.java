package protect.eye.schedule;

/**
 * The automatic filter level for the present time.
 */
public interface AutoFilterPlan {
	int getLevel();
}
