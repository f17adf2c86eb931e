/*
 * Resolves a playable address for the first source of a video on a background thread, then hands
 * it and some side data to a callback on the main thread. doInBackground runs loadPlayUrl. That
 * method either keeps the stored direct address or queries the address from
 * ApiUrls.getAndroidMP4Url() and follows the TYPE in the JSON reply. For CUSTOM replies it fetches
 * a second page and cuts the address out of it. loadPlayUrl fills formatCodeList, error, source
 * and headers as it goes, and onPostExecute passes them to deliverResult, so they are complete
 * only after the background step ends. Any exception ends in an empty address.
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

import org.json.JSONObject;

/**
 * One-shot AsyncTask: like any AsyncTask, an instance can be executed only once, so each lookup
 * needs a new one.
 */
public class AndroidVideoUrlTask extends AsyncTask<Void, Void, String> {

    TomatoVideo video;
    String format;
    /**
     * Format list reported by the API. It stays "normal" when the stored address is used or when
     * the reply is rejected before this field is read.
     */
    String formatCodeList = "normal";
    AsyncDataLoader.UrlCallback callback;
    /**
     * Set only when the reply is an HTML page or carries an error key. Every other failure returns
     * an empty address with this still false.
     */
    boolean error = false;
    /**
     * Source name from the reply. It selects the CUSTOM branch and is passed to the callback; it
     * stays empty if the API reply never got this far.
     */
    String source = "";
    /**
     * Extra request headers taken from the reply's HEADER object, with Base64-decoded values, for
     * the player to send with the address.
     */
    Map<String,String> headers = new HashMap<String, String>();

	public AndroidVideoUrlTask(TomatoVideo video, String format, AsyncDataLoader.UrlCallback callback) {
		this.video = video;
		this.format = format;
		this.callback = callback;
	}

    @Override
    protected String doInBackground(Void... voids) {
        return loadPlayUrl(voids);
    }

    @Override
    protected void onPostExecute(String playUrl) {
        deliverResult(playUrl);
    }

    /**
     * Returns the address, or an empty string on any failure. The params are not used.
     */
    protected String loadPlayUrl(Void... params) {
        String playUrl = "";
        try {
            // Only the first entry of the source list is considered. An empty list throws, and the
            // catch returns an empty string.
            playUrl = video.getVideoSourceList().get(0)
                    .getDirect_url();
            String provider = video.getVideoSourceList().get(0)
                    .getProvider();

            // The stored direct address is kept only for this one provider and only when it is
            // non-empty. Every other case goes to the API.
            if ("baotv".equals(provider) && playUrl != null
                    && !"".equals(playUrl)) {// 已有播放地址，直接播放
            } else {// 其他视频，需要请求接口获取播放地址
                String opt = "";
                // This provider gets an extra query flag appended to the API request.
                if ("QQ".equals(provider)) {
                    opt = "&new=1";
                }
                String source_url = video.getVideoSourceList().get(0)
                        .getSource_url();
                Logger.i("AsyncDataLoad", "视频源  source_url =  " + source_url);
                // The source page address and the format are both URL-encoded because they become
                // query parameters of the API address.
                String androidMP4Url = ApiUrls.getAndroidMP4Url()
                        + URLEncoder.encode(source_url, "utf-8") + "&format="
                        + URLEncoder.encode(format, "utf-8")+opt;
                Logger.i("AsyncDataLoad", "请求视频播放地址 url = " + androidMP4Url);
                String result = HttpClient.doGet(androidMP4Url);
                Logger.i("AsyncDataLoad", "请求视频二次地址 result = " + result);
                if (result != null && !"".equals(result)) {
                    // An HTML page instead of JSON means the API failed, so it is flagged as an
                    // error rather than parsed.
                    if (result.contains("<html><head>")) {
                        error = true;
                        return "";
                    }
                    JSONObject data = new JSONObject(result);

                    if (data.has("error")) {
                        error = true;
                        return "";
                    }
                    // getString throws if source, TYPE or formatCodeList is missing, which lands
                    // in the catch with an empty result.
                    source = data.getString("source");
                    String type = data.getString("TYPE");
                    Logger.v("AsyncDataLoad", "视频source = " + source + " type = "
                            + type);

                    // HEADER may be absent or JSON null. When present it is a JSON object carried
                    // as a string, so it is parsed a second time.
                    if (data.has("HEADER") && !data.isNull("HEADER")) {
                        String header = data.getString("HEADER");
                        JSONObject headerObject = new JSONObject(header);
                        Iterator<?> it = headerObject.keys();
                        while (it.hasNext()) {
                            String key = it.next().toString();
                            String valueBase64 = headerObject.getString(key);
                            String value = new String(Base64.decode(
                                    valueBase64.getBytes(), Base64.DEFAULT));
                            headers.put(key, value);
                        }
                    }

                    formatCodeList = data.getString("formatCodeList");
                    // Cleared so that a TYPE other than DIRECT or CUSTOM yields an empty address.
                    playUrl = "";
                    if ("DIRECT".equals(type)) {// 已经播放连接返回直接播放
                        playUrl = data.getJSONArray("V").getJSONObject(0)
                                .getString("U");
                    } else if ("CUSTOM".equals(type)) {// 需要拉取播放连接
                        if ("PPTV".equals(source)) {// pptv，需要拉取一个播放连接
                            // The page at C holds a host name between the markers ts and te, and
                            // that host replaces the one in the template address U.
                            String redirectUrl = data.getString("C");
                            String redirectResult = HttpClient
                                    .doGet(redirectUrl);
                            String ts = data.getString("ts");
                            String te = data.getString("te");
                            int start = redirectResult.indexOf(ts);
                            if (start == -1) {
                                return ""; // no start marker in the reply: no address
                            }
                            start = start + ts.length();
                            // The end marker is searched from one past start. If it is not found,
                            // substring throws and the catch returns an empty string. Example: for
                            // the reply ab[h\.x]cd with ts [ and te ], start is 3 and end is 7,
                            // giving h\.x, which becomes h.x once backslashes are removed.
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
                        } else if ("QQ".equals(source)) {// QQ，需要拉取一个播放连接
                            // Here C is read from the first V entry rather than the top level. The
                            // extracted text fills a fixed placeholder token in U instead of
                            // replacing a host.
                            String redirectUrl = data.getJSONArray("V")
                                    .getJSONObject(0).getString("C");
                            Logger.v("AsyncDataLoad", "redirectUrl = " + redirectUrl);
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
                            rep = rep.replace("\\", "");
                            String templateUrl = data.getJSONArray("V")
                                    .getJSONObject(0).getString("U");
                            playUrl = templateUrl.replace("vvvkk123", rep);
                        } else {// 其他第三方，需要拉取一个播放连接
                            // For any other source, the text between the markers is itself the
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
     * Runs on the main thread through onPostExecute and needs a non-null callback.
     */
    protected void deliverResult(String playUrl) {
        callback.dataBack(playUrl, formatCodeList, error, source, headers);
    }

}
