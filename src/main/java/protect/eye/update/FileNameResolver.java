/*
 * Derives a download file name from a URL as the text after the last slash; for example,
 * ".../apks/app_16.apk" gives "app_16.apk".
 */
package protect.eye.update;

import android.text.TextUtils;

public class FileNameResolver {
	
	public static String resolveFileName(String url) {
		String fileName;
		int index = url.lastIndexOf("/");
		System.out.println("index:" + index);
		if (index != -1) { // 能从路径中获取文件名
			fileName = url.substring(index + 1);
			// A URL ending in a slash, like a URL with no slash at all, falls back to
			// NameGenerator.generate(url).
			if (TextUtils.isEmpty(fileName)) { // 连接中未包含文件名
				fileName = NameGenerator.generate(url);
			}
		} else {
			fileName = NameGenerator.generate(url);
		}
		return fileName;
	}
}
