/*
 * Resolves a playable address for the first source of a video in the background and passes it with
 * side data to a callback on the main thread, querying ApiUrls.getIOSM3U8Url() instead of the
 * Android address. loadPlayUrl keeps the stored direct address for one provider; otherwise it
 * reads the JSON reply's TYPE and, for CUSTOM, picks a branch by source. Most branches fetch page
 * C and cut the address out between the markers ts and te. One branch sends a referer, and another
 * posts the fetched page back to the same API address for a second JSON reply. formatCodeList,
 * error, source and headers are filled during the background step and read by deliverResult
 * afterwards.
 */
package com.lorrono.baodiantvhd.net;

import android.os.AsyncTask;
import android.util.Base64;

import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.util.Logger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * One-shot AsyncTask: each lookup needs a new instance, since an AsyncTask can be executed only
 * once.
 */
public class IosVideoUrlTask extends AsyncTask<Void, Void, String>{
	TomatoVideo video;
	String format;
	/**
	 * Stays "normal" unless the reply gets far enough for formatCodeList to be read.
	 */
	String formatCodeList = "normal";
	AsyncDataLoader.UrlCallback callback;
	/**
	 * True only for an HTML reply or one with an error key. Other failures return an empty address
	 * with this still false.
	 */
	boolean error = false;
	String source = "";
	/**
	 * Filled from every key of the reply's HEADER object, with values Base64-decoded, and handed
	 * to the callback.
	 */
	Map<String,String> headers = new HashMap<String, String>();

	public IosVideoUrlTask(TomatoVideo video, String format, AsyncDataLoader.UrlCallback callback) {
		this.video = video;
		this.format = format;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		return loadPlayUrl(params);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}

	protected String loadPlayUrl(Void... params){
		String playUrl= "";
		try {
			playUrl = video.getVideoSourceList().get(0)
					.getDirect_url();
			String provider = video.getVideoSourceList().get(0).getProvider();
			// The stored address is used only for this provider and only when it is non-empty.
			// Everything else goes to the API.
			if("baotv".equals(provider)&&playUrl!=null&&!"".equals(playUrl)){// 已有播放地址，直接播放
			}else{
				String opt = "";
				if("QQ".equals(provider)){
					opt = "&new=1";
				}
				String source_url = video.getVideoSourceList().get(0)
						.getSource_url();
				Logger.i("AsyncDataLoad", "视频源  source_url =  " + source_url);
				// The source address and the format are URL-encoded because they are query
				// parameters. This same address is reused later as a POST target.
				String iosM3u8Url = ApiUrls.getIOSM3U8Url()
						+ URLEncoder.encode(source_url, "utf-8") + "&format="
						+ URLEncoder.encode(format, "utf-8") + opt;
				Logger.i("AsyncDataLoad", "请求视频播放地址 url = " + iosM3u8Url);
				String result = HttpClient.doGet(iosM3u8Url);
				Logger.i("AsyncDataLoad", "请求视频二次地址 result = " + result);
				if (result != null && !"".equals(result)) {
					// An HTML page means the API failed, so it is flagged as an error instead of
					// being parsed.
					if(result.contains("<html><head>")){
						error = true;
						return "";
					}
					JSONObject data = new JSONObject(result);

					if (data.has("error")) {
						error = true;
						return "";
					}
					source = data.getString("source");
					String type = data.getString("TYPE");
					Logger.v("AsyncDataLoad", "视频source = " + source + " type = "
							+ type);
					// HEADER is optional and may be JSON null. Its value is a JSON object carried
					// as a string and parsed a second time.
					if(data.has("HEADER") && !data.isNull("HEADER")){
						String header = data.getString("HEADER");
						JSONObject headerObject = new JSONObject(header);
						Iterator<?> it = headerObject.keys();
						while(it.hasNext()){
							String key =  it.next().toString();
							String valueBase64 = headerObject.getString(key);
							String value = new String(Base64.decode(valueBase64.getBytes(), Base64.DEFAULT));
							headers.put(key, value);
						}
					}
					formatCodeList = data.getString("formatCodeList");
					// Reset so that an unknown TYPE yields an empty address.
					playUrl = "";
					if ("DIRECT".equals(type)) {// 已经播放连接返回直接播放
						playUrl = data.getJSONArray("V").getJSONObject(0)
								.getString("U");
					} else if ("CUSTOM".equals(type)) {// 需要拉取播放连接
						if ("PPTV".equals(source)) {// pptv，需要拉取一个播放连接
							String redirectUrl = data.getString("C");
							String redirectResult = HttpClient
									.doGet(redirectUrl);
							Logger.v("AsyncDataLoad", "redirect2Url = " + redirectResult);
							String ts = data.getString("ts");
							String te = data.getString("te");
							int start = redirectResult.indexOf(ts);
							if (start == -1) {
								return ""; // no start marker in the reply: no address
							}
							start = start + ts.length();
							// Searching for te from one past start means an end marker at exactly
							// start is skipped. A missing end makes substring throw, which the
							// catch turns into an empty string.
							int end = redirectResult.indexOf(te, start + 1);
							String rep = redirectResult.substring(start, end);
							rep = rep.replace("\\", "");
							String templateUrl = data.getJSONArray("V")
									.getJSONObject(0).getString("U");
							Pattern pattern = Pattern
									.compile("(?<=//|)((\\w)+\\.)+\\w+");
							Matcher matcher = pattern.matcher(templateUrl);
							String host = "";
							if (matcher.find()) {
								host = matcher.group();
							}
							
							playUrl = templateUrl.replace(host, rep);
						} else if("QQ".equals(source)){
							// C comes from the first V entry. Markers are searched only after the
							// first occurrence of th, so a ts appearing earlier in the reply is
							// ignored.
							String redirectUrl = data.getJSONArray("V")
									.getJSONObject(0).getString("C");
							String redirectResult = HttpClient
									.doGet(redirectUrl);
							String th = data.getString("th");
							String redirectTail = redirectResult.substring(redirectResult.indexOf(th)+th.length());
							Logger.v("AsyncDataLoad", "redirect2Url = " + redirectTail);
							String ts = data.getString("ts");
							String te = data.getString("te");
							int start = redirectTail.indexOf(ts);
							if (start == -1) {
								return ""; // no start marker in the reply: no address
							}
							start = start + ts.length();
							int end = redirectTail.indexOf(te, start + 1);
							String rep = redirectTail.substring(start, end);
							rep = rep.replace("\\", "");
							String templateUrl = data.getJSONArray("V")
									.getJSONObject(0).getString("U");
							
							// The extracted path fills the ${path} placeholder in U.
							playUrl = templateUrl.replace("${path}", rep);
						
						} else if("爱奇艺".equals(source)){//爱奇艺，需要拉取一个地址
							// The page at C is fetched with the reply's url value as referer, and
							// the text between the markers is the address itself.
							String refer = data.getString("url");
							String redirectUrl = data.getString("C");
							BasicHeader header = new BasicHeader("referer",refer);
							String redirectResult = HttpClient
									.doGet(redirectUrl,header);
							Logger.v("AsyncDataLoad", "redirect2Url = " + redirectResult);
							String ts = data.getString("ts");
							String te = data.getString("te");
							int start = redirectResult.indexOf(ts);
							if (start == -1) {
								return ""; // no start marker in the reply: no address
							}
							start = start + ts.length();
							int end = redirectResult.indexOf(te, start + 1);
							String rep = redirectResult.substring(start, end);
							playUrl = rep.replace("\\", "");
						}else if("优酷网".equals(source)){
							String redirectUrl = data.getString("C");
							
							// Unlike the general HEADER loop, only the first key of HEADER is
							// used, sent as a single header when fetching C. HEADER must be
							// present here or this throws.
							String header = data.getString("HEADER");
							JSONObject headerObject = new JSONObject(header);
							Iterator<?> it = headerObject.keys();
							String key = it.next().toString();
							String valueBase64 = headerObject.getString(key);
							String value = new String(Base64.decode(valueBase64.getBytes(), Base64.DEFAULT));
							BasicHeader head = new BasicHeader(key,value);
							String pageBody = HttpClient
									.doGet(redirectUrl,head);
							// The fetched page is posted as the data field back to the API address
							// used first. U of the first V entry in that reply is the address.
							Map<String, String> postParams = new HashMap<String, String>();
							postParams.put("data", pageBody);
							String redirectResult = HttpClient.doPost(iosM3u8Url,postParams);
							Logger.v("AsyncDataLoad", "redirect3Url = " + redirectResult);
							JSONObject redirectObject = new JSONObject(redirectResult);
							playUrl = redirectObject.getJSONArray("V")
									.getJSONObject(0).getString("U");
						}else {// 其他第三方，需要拉取一个地址
							// Any other source: the text between the markers of page C is the
							// address.
							String redirectUrl = data.getString("C");
							String redirectResult = HttpClient
									.doGet(redirectUrl);
							Logger.v("AsyncDataLoad", "redirect2Url = " + redirectResult);
							String ts = data.getString("ts");
							String te = data.getString("te");
							int start = redirectResult.indexOf(ts);
							if (start == -1) {
								return ""; // no start marker in the reply: no address
							}
							start = start + ts.length();
							int end = redirectResult.indexOf(te, start + 1);
							String rep = redirectResult.substring(start, end);
							playUrl = rep.replace("\\", "");
						}
					}
					Logger.i("AsyncDataLoad", "请求视频播放地址 playUrl =  " + playUrl);
				} else {
					Logger.i("AsyncDataLoad", "请求视频播放地址出错");
					playUrl = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			playUrl = "";
		}
		return playUrl;
	}

	/**
	 * Called on the main thread by onPostExecute and passes every collected field to the callback,
	 * which must be non-null.
	 */
	protected void deliverResult(String result){
		callback.dataBack(result,formatCodeList,error,source,headers);
	}
}
