/*
 * Fetches the body of a URL with one HTTP GET and returns it as a single string, or an empty
 * string if anything throws. The connection and both readers are closed and disconnected in the
 * finally block whether the read succeeds or fails.
 */
package protect.eye.filterv.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import protect.eye.util.StreamUtils;

public class UrlFetcher {
	public static String fetchText(String urlString) {

		String result = "";

		BufferedReader streamReader = null;
		InputStreamReader inputStream = null;
		HttpURLConnection connection = null;

		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Accept-Encoding", "utf-8");
			connection.setDoInput(true);
			connection.setDoOutput(false);
			// Only the connect phase is bounded, at 6 seconds; no read timeout is set here.
			connection.setConnectTimeout(6_000);
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			connection.connect();
			inputStream = new InputStreamReader(connection.getInputStream());
			streamReader = new BufferedReader(inputStream);

			String line;
			// readLine strips line terminators, so lines are joined with nothing between them: a
			// body of "a\nb" comes back as "ab".
			while ((line = streamReader.readLine()) != null) {
				result += line;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			StreamUtils.close(streamReader);
			StreamUtils.close(inputStream);

			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		return result;
	}
}
