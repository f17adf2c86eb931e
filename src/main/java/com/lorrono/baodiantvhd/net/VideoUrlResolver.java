/*
 * Resolves a playable video URL by querying a resolver API and, for some reply types, fetching a
 * second page and cutting a token out of it. Results go only through the UrlCallback, called on
 * the caller's thread before getMP4Url returns. The callback receives the format code list, an
 * error flag, the resolved source name and any decoded request headers. A process-wide cancel
 * flag, set through setCancelStatus, makes a later lookup report an empty URL instead. Only
 * setCancelStatus changes that flag.
 */
package com.lorrono.baodiantvhd.net;

import android.util.Base64;

import com.lorrono.baodiantvhd.util.Logger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 获取视频播放地址
 * 
 */
public class VideoUrlResolver {
	/**
	 * The flag is static and shared by every lookup. It is volatile so that a value set on one
	 * thread is seen by a lookup running on another.
	 */
	private volatile static boolean cancelled = false;

	public static void setCancelStatus(boolean cancelled) {
		VideoUrlResolver.cancelled = cancelled;
	}

	/**
	 * 获取 MP4 视频 URL
	 */
	public static void getMP4Url(String video_url, String video, String source, final String format, final AsyncDataLoader.UrlCallback urlCallback) {
		// These defaults are what the callback receives when a lookup fails before the reply fills
		// them in.
		String playUrl = "";
		final Map<String, String> headerMap = new HashMap<String, String>();
		boolean isError = false;
		String resolvedSource = "";
		String formatCodeList = "normal";


		if ((video_url == null || video_url.equals("")) &&
				(video == null || video.equals(""))) {
			Logger.i("AsyncDataLoad", "请求视频地址 video = null");
			urlCallback.dataBack("", null, true, null, null);
			return;
		}

		String source_url = "";
		String result = "";

		try {
			// For the "baotv" source, video itself is reported as the play URL with format
			// "normal", and no request is made.
			if ("baotv".equals(source) && video!= null && !"".equals(video)){
				urlCallback.dataBack(video, "normal", false, "", headerMap);
				return;
			}


			source_url = video_url;
			Logger.i("AsyncDataLoad", "视频源  source_url =  " + source_url);
			String newString = "";
			if ("QQ".equals(source)) {
				newString = "&new=1";
			} else {
				newString = "";
			}

			// Both values are URL-encoded. A format of "high" becomes "&format=high", and the QQ
			// source gets "&new=1" appended after it.
			String url = ApiUrls.getAndroidMP4Url() + URLEncoder.encode(source_url, "utf-8") +
					"&format=" + URLEncoder.encode(format, "utf-8") + newString;
			Logger.i("AsyncDataLoad", "请求视频播放地址 url = " + url);
			result = HttpClient.doGet(url);
			Logger.i("AsyncDataLoad", "请求视频二次地址 result = " + result);
			// A null or empty reply is reported with isError false and format "normal", so callers
			// see only an empty URL.
			if (result != null && !"".equals(result)) {
				// An HTML page reply is treated as an error without attempting JSON parsing.
				if (result.contains("<html><head>")) {
					isError = true;
					playUrl = "";
					urlCallback.dataBack(playUrl, formatCodeList, isError, resolvedSource, headerMap);
				} else {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("error")) {
						isError = true;
						playUrl = "";
						urlCallback.dataBack(playUrl, formatCodeList, isError, resolvedSource, headerMap);
					} else {
						// The cancel check happens after a good reply is received, so the request
						// has already been made.
						if (cancelled) {
							playUrl = "";
							urlCallback.dataBack(playUrl, formatCodeList, false, resolvedSource, headerMap);
						} else {
							resolvedSource = jsonObject.getString("source"); // 视频源
							final String type = jsonObject.getString("TYPE");
							Logger.v("AsyncDataLoad", "视频source = " + resolvedSource + " type = " + type);

							// HEADER holds a JSON string whose values are Base64; each value is
							// decoded with the platform default charset before it goes into
							// headerMap.
							if (jsonObject.has("HEADER") && !jsonObject.isNull("HEADER")) {
								String headerInfo = jsonObject.getString("HEADER");
								// 有header字段
								JSONObject headerObj = new JSONObject(headerInfo);
								Iterator<?> keys = headerObj.keys();
								while (keys.hasNext()) {
									String key = keys.next().toString();
									String valueInBase64 = headerObj.getString(key);
									String value = new String(Base64.decode(valueInBase64.getBytes(), Base64.DEFAULT));
									headerMap.put(key, value);
								}
							}
							// A missing formatCodeList throws JSONException; the catch then
							// reports with the default "normal".
							formatCodeList = jsonObject.getString("formatCodeList");

							// For DIRECT, the play URL is U of the first entry in the V array.
							if ("DIRECT".equals(type)) {
								playUrl = jsonObject.getJSONArray("V").getJSONObject(0).getString("U");
							} else if ("CUSTOM".equals(type)) {
								String redirectUrl, redirectResult;
								int tsIndex, teIndex;
								String tsStr, teStr, vkkStr;
								if ("PPTV".equals(resolvedSource)) {
									redirectUrl = jsonObject.getString("C");
									redirectResult = HttpClient.doGet(redirectUrl);

									tsStr = jsonObject.getString("ts");
									teStr = jsonObject.getString("te");
									// indexOf returns -1 when the marker is absent, which makes
									// tsIndex less than the marker length. For a marker "[A]" of
									// length 3, an absent marker gives 2 and throws, while a match
									// at 0 gives 3 and passes.
									tsIndex = redirectResult.indexOf(tsStr) + tsStr.length();
									if (tsIndex < tsStr.length()) {
										throw new IllegalStateException("no start marker in the reply");
									}
									// The token runs from after the start marker to the next end
									// marker, with backslashes stripped. For the reply
									// x[A]ab\c[B], tsIndex is 4, teIndex is 8, and the token
									// becomes abc. A missing end marker makes substring throw into
									// the catch.
									teIndex = redirectResult.indexOf(teStr, tsIndex + 1);
									vkkStr = redirectResult.substring(tsIndex, teIndex).replace("\\", "");

									String templateUrl = jsonObject.getJSONArray("V").getJSONObject(0).getString("U");
									String regex = "(?<=//|)((\\w)+\\.)+\\w+";
									Pattern pattern = Pattern.compile(regex);
									Matcher m = pattern.matcher(templateUrl);
									String host = "";
									if (m.find()) {
										host = m.group();
									}
									playUrl = templateUrl.replace(host, vkkStr);
								} else if ("QQ".equals(resolvedSource)) {
									// For QQ, the page to fetch is C inside the first V entry
									// rather than the top-level C. The token replaces the literal
									// marker in that entry's U.
									redirectUrl = jsonObject.getJSONArray("V").getJSONObject(0).getString("C");
									Logger.v("AsyncDataLoad", "redirectUrl = " + redirectUrl);
									redirectResult = HttpClient.doGet(redirectUrl);
									Logger.v("AsyncDataLoad", "redirect2Url = " + redirectResult);
									tsStr = jsonObject.getString("ts");
									teStr = jsonObject.getString("te");
									tsIndex = redirectResult.indexOf(tsStr) + tsStr.length();
									if (tsIndex < tsStr.length()) {
										throw new IllegalStateException("no start marker in the reply");
									}
									teIndex = redirectResult.indexOf(teStr, tsIndex + 1);
									vkkStr = redirectResult.substring(tsIndex, teIndex).replace("\\", "");

									playUrl = jsonObject.getJSONArray("V").getJSONObject(0).getString("U").replace("vvvkk123", vkkStr);
								} else {
									redirectUrl = jsonObject.getString("C");
									redirectResult = HttpClient.doGet(redirectUrl);
									Logger.v("AsyncDataLoad", "redirect2Url = " + redirectResult);
									tsStr = jsonObject.getString("ts");
									teStr = jsonObject.getString("te");
									tsIndex = redirectResult.indexOf(tsStr) + tsStr.length();
									if (tsIndex < tsStr.length()) {
										throw new IllegalStateException("no start marker in the reply");
									}
									teIndex = redirectResult.indexOf(teStr, tsIndex + 1);
									vkkStr = redirectResult.substring(tsIndex, teIndex).replace("\\", "");

									// For any other source, the extracted token is itself the play
									// URL.
									playUrl = vkkStr;
								}
							}
							// A TYPE other than DIRECT or CUSTOM leaves playUrl empty but is still
							// reported with isError false.
							Logger.i("AsyncDataLoad",
									"请求视频播放地址 playUrl =  " + playUrl);

							urlCallback.dataBack(playUrl, formatCodeList, false, resolvedSource, headerMap);
						}
					}
				}
			} else {
				Logger.i("AsyncDataLoad", "请求视频播放地址出错");
				playUrl = "";
				urlCallback.dataBack(playUrl, "normal", false, "", headerMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reports an empty URL together with whatever formatCodeList, isError, resolvedSource
			// and headers had been set before the exception.
			urlCallback.dataBack("", formatCodeList, isError, resolvedSource, headerMap);
		}
	}

}
