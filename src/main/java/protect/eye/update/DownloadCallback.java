/*
 * Receives the downloaded file once an install download ends, or null if it failed or was
 * cancelled.
 */
package protect.eye.update;

import java.io.File;

public interface DownloadCallback
{
	void onResult(File file);
}
