/*
 * Fetches a URL with a blocking GET and returns the body as text, reporting problems through the
 * return value instead of exceptions: "-1" for a null URL and "" when the URL is malformed or the
 * request fails.
 */
package com.mf.kit;

import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class httpKit {
	public static String getHttpDate(String strurl) {

		String httpUrl = strurl;

		UtilToolKit.OutMsg("httpUrl:" + httpUrl);
		String resultData = "";
		URL url = null;
		if (httpUrl == null) {
			// 指定URL为空的时候返回错误信息
			resultData = "-1";
		} else {
			// The URL is sent as the caller built it; callers encode their parameter values.

			// 尝试创建URL对象
			try {

				
				// Built only to check that the string parses; the request itself uses the original
				// string.
				url = new URL(httpUrl);

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (url != null) {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget;
					httpget = new HttpGet(httpUrl);
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					try {
						// A non-2xx status makes BasicResponseHandler throw; that is caught here
						// and leaves the empty result.
						resultData = httpclient.execute(httpget, responseHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}

					httpclient.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				UtilToolKit.OutMsg("URL is NULL");
			}

		}

		return resultData;

	}
}
