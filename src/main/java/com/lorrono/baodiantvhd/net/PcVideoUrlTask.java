/*
 * Resolves what to play for the first source of a video in the background. The result is either a
 * single address or, when the video comes in several segments, the path of a local ffconcat list
 * that joins them. loadPlayUrl queries ApiUrls.getPCUrl() unless the stored direct address can be
 * used, then follows the reply's TYPE and source. Multi-segment branches set mergeVideo and add
 * file and duration lines to concatList, which is written to the app's files directory at the end.
 * formatCodeList, error, source and headers are filled during the background step and handed to
 * the callback by deliverResult on the main thread. Any exception yields an empty string.
 */
package com.lorrono.baodiantvhd.net;

import android.os.AsyncTask;
import android.util.Base64;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One-shot AsyncTask: each lookup needs a new instance.
 */
public class PcVideoUrlTask extends AsyncTask<Void, Void, String> {

    TomatoVideo video;
    String format;
    /**
     * Stays "normal" unless the reply gets far enough for formatCodeList to be read.
     */
    String formatCodeList = "normal";
    /**
     * Set only for an HTML reply or one with an error key. Parse, network and marker failures
     * return an empty address with this false.
     */
    boolean error = false;
    String source = "";
    /**
     * Filled from every key of the reply's HEADER object, with Base64-decoded values, and passed
     * to the callback alongside the address.
     */
    Map<String, String> headers = new HashMap<String, String>();
    AsyncDataLoader.UrlCallback callback;

    public PcVideoUrlTask(TomatoVideo video, String format, AsyncDataLoader.UrlCallback callback) {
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

    protected String loadPlayUrl(Void... params) {
        // The list is written out, and its path returned, only when this is true. Single-segment
        // branches leave it false and return the address itself, even when they have added a line
        // to concatList.
        boolean mergeVideo = false;// 是否需要合并多段视频
        String playUrl = "";
        try {
            // Only the first source entry is used, so an empty list throws into the catch.
            playUrl = video.getVideoSourceList().get(0).getDirect_url();
            String provider = video.getVideoSourceList().get(0).getProvider();
            // The stored address is used only for this provider and only when it is non-empty.
            if ("baotv".equals(provider) && playUrl != null && !"".equals(playUrl)) {// 已有播放地址，直接播放
            } else {// 其他视频，需要请求接口获取播放地址
                String opt = "";
                // This provider gets an extra query flag on the API request.
                if ("QQ".equals(provider)) {
                    opt = "&new=1";
                }
                String source_url = video.getVideoSourceList().get(0).getSource_url();
                Logger.i("AsyncDataLoad", "视频源  source_url =  " + source_url);
                // Source address and format are URL-encoded as query parameter values.
                String PCUrl = ApiUrls.getPCUrl() + URLEncoder.encode(source_url, "utf-8") + "&format=" + URLEncoder.encode(format, "utf-8") + opt;
                Logger.i("AsyncDataLoad", "请求视频播放地址 url = " + PCUrl);
                String result = HttpClient.doGet(PCUrl);
                Logger.i("AsyncDataLoad", "请求视频二次地址 result = " + result);
                if (result != null && !"".equals(result)) {
                    // An HTML page means the API failed, so it is flagged as an error rather than
                    // parsed.
                    if (result.contains("<html><head>")) {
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
                    Logger.v("AsyncDataLoad", "视频source = " + source + " type = " + type);

                    // Optional HEADER, possibly JSON null. Its value is a JSON object inside a
                    // string, so it is parsed a second time.
                    if (data.has("HEADER") && !data.isNull("HEADER")) {
                        String header = data.getString("HEADER");
                        JSONObject headerObject = new JSONObject(header);
                        Iterator<?> it = headerObject.keys();
                        while (it.hasNext()) {
                            String key = it.next().toString();
                            String valueBase64 = headerObject.getString(key);
                            String value = new String(Base64.decode(valueBase64.getBytes(), Base64.DEFAULT));
                            headers.put(key, value);
                        }
                    }

                    formatCodeList = data.getString("formatCodeList");
                    // Header line of an ffmpeg concat script. Each segment adds a file line and,
                    // where the reply supplies one, a duration line. Example for two segments u1
                    // and u2 lasting 30 and 25: ffconcat version 1.0, file u1, duration 30, file
                    // u2, duration 25, each on its own line.
                    String concatList = "ffconcat version 1.0\n";
                    if ("DIRECT".equals(type)) {// 已经播放连接返回直接播放
                        JSONArray v = data.getJSONArray("V");
                        // One V entry is played directly. Several become a concat list in V order,
                        // and each entry then needs both U and duration or getString throws.
                        if (v.length() == 1) {
                            playUrl = v.getJSONObject(0).getString("U");
                        } else {
                            mergeVideo = true;
                            for (int i = 0; i < v.length(); i++) {
                                String url = v.getJSONObject(i).getString("U");
                                concatList += "file " + url + "\n";
                                concatList += "duration " + v.getJSONObject(i).getString("duration") + "\n";
                            }
                        }
                    } else if ("CUSTOM".equals(type)) {// 需要拉取播放连接
                        if ("PPTV".equals(source)) {// pptv，需要拉取一个播放连接
                            // This branch always builds a list, even for a single entry, and
                            // writes no duration lines.
                            mergeVideo = true;
                            String redirectUrl = data.getString("C");
                            String redirectResult = HttpClient.doGet(redirectUrl);
                            String ts = data.getString("ts");
                            String te = data.getString("te");
                            // One page C serves every segment: the text between ts and te is taken
                            // once and reused for all entries.
                            int start = redirectResult.indexOf(ts);
                            if (start == -1) {
                                return ""; // no start marker in the reply: no address
                            }
                            start = start + ts.length();
                            // End is searched from one past start. If te is missing, substring
                            // throws and the catch returns an empty string. Example: ab[h\.x]cd
                            // with ts [ and te ] gives start 3, end 7 and h\.x, which becomes h.x
                            // without backslashes.
                            int end = redirectResult.indexOf(te, start + 1);
                            String rep = redirectResult.substring(start, end);
                            rep = rep.replace("\\", "");
                            JSONArray v = data.getJSONArray("V");
                            String segmentUrl = "";
                            Pattern pattern = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
                            Matcher matcher;
                            // 未匹配时沿用上一段的主机名
                            String host = "";
                            for (int i = 0; i < v.length(); i++) {
                                String url = v.getJSONObject(i).getString("U");
                                matcher = pattern.matcher(url);
                                if (matcher.find()) {
                                    host = matcher.group();
                                }
                                // replace swaps every occurrence of the host text in the segment
                                // address, not only the first.
                                segmentUrl = url.replace(host, rep);
                                concatList += "file " + segmentUrl + "\n";
                            }

                        } else if ("QQ".equals(source)) {
                            JSONArray v = data.getJSONArray("V");
                            // One entry: its C page is fetched once, and the extracted text fills
                            // a fixed placeholder token in U.
                            if (v.length() == 1) {
                                String redirectUrl = v.getJSONObject(0).getString("C");
                                String redirectResult = HttpClient.doGet(redirectUrl);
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
                                String templateUrl = data.getJSONArray("V").getJSONObject(0).getString("U");
                                playUrl = templateUrl.replace("vvvkk123", rep);
                                concatList += "file " + playUrl + "\n";
                            } else {
                                // Each entry's own C page is fetched and cut with the shared ts
                                // and te markers. The template is always U of the first entry, so
                                // segments differ only in the extracted text, while durations come
                                // from each entry.
                                mergeVideo = true;
                                for (int i = 0; i < v.length(); i++) {
                                    String redirectUrl = data.getJSONArray("V").getJSONObject(i).getString("C");
                                    String redirectResult = HttpClient.doGet(redirectUrl);
                                    String ts = data.getString("ts");
                                    String te = data.getString("te");
                                    int start = redirectResult.indexOf(ts);
                                    if (start == -1) {
                                        // A missing start marker in any segment aborts the whole
                                        // lookup with an empty address, and no list is written.
                                        return ""; // no start marker in the reply: no address
                                    }
                                    start = start + ts.length();
                                    int end = redirectResult.indexOf(te, start + 1);
                                    String rep = redirectResult.substring(start, end);
                                    rep = rep.replace("\\", "");
                                    String segmentUrl = data.getJSONArray("V").getJSONObject(0).getString("U");
                                    segmentUrl = segmentUrl.replace("vvvkk123", rep);
                                    concatList += "file " + segmentUrl + "\n";
                                    concatList += "duration " + v.getJSONObject(i).getString("duration") + "\n";
                                }
                            }
                        } else if ("爱奇艺".equals(source) || "奇艺网".equals(source)) {//爱奇艺
                            // Two source names share this branch. Each fetch of C sends the
                            // reply's url value as referer, and the text between the markers is
                            // the segment address itself.
                            JSONArray v = data.getJSONArray("V");
                            if (v.length() == 1) {
                                String refer = data.getString("url");
                                String redirectUrl = v.getJSONObject(0).getString("C");
                                BasicHeader header = new BasicHeader("referer", refer);
                                String redirectResult = HttpClient.doGet(redirectUrl, header);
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
                            } else {
                                // One request per segment, so a reply with n entries makes n
                                // fetches. Each segment needs its own C and duration.
                                mergeVideo = true;
                                for (int i = 0; i < v.length(); i++) {
                                    String refer = data.getString("url");
                                    String redirectUrl = data.getJSONArray("V").getJSONObject(i).getString("C");
                                    BasicHeader header = new BasicHeader("referer", refer);
                                    String redirectResult = HttpClient.doGet(redirectUrl, header);
                                    String ts = data.getString("ts");
                                    String te = data.getString("te");
                                    int start = redirectResult.indexOf(ts);
                                    if (start == -1) {
                                        return ""; // no start marker in the reply: no address
                                    }
                                    start = start + ts.length();
                                    int end = redirectResult.indexOf(te, start + 1);
                                    String segmentUrl = redirectResult.substring(start, end);
                                    segmentUrl = segmentUrl.replace("\\", "");
                                    concatList += "file " + segmentUrl + "\n";
                                    concatList += "duration " + v.getJSONObject(i).getString("duration") + "\n";
                                }
                            }
                        } else {// 其他第三方，需要拉取一个地址
                            // Any other source gives a single address from page C. Its list line
                            // goes unused because mergeVideo stays false.
                            String redirectUrl = data.getString("C");
                            String redirectResult = HttpClient.doGet(redirectUrl);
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
                            concatList += "file " + playUrl + "\n";
                        }
                    } else {
                        // Unknown TYPE: empty address. mergeVideo is still false, so nothing is
                        // written.
                        playUrl = "";
                    }

                    // The list overwrites the same fixed file in the files directory on every
                    // multi-segment lookup, and the player gets that file's absolute path instead
                    // of a network address.
                    if (mergeVideo) {
                        Logger.i("AsyncDataLoad", concatList);
                        File fileDir = ApplicationContext.mContext.getFilesDir();
                        File file = new File(fileDir, "ffcontat.contat");
                        // try-with-resources closes the stream. A write failure returns an empty
                        // address instead of a path to a partial list.
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            fos.write(concatList.getBytes());
                            fos.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return ""; // no complete list to play
                        }
                        playUrl = file.getAbsolutePath();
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
     * Runs on the main thread via onPostExecute. The callback must be non-null and receives every
     * collected field.
     */
    protected void deliverResult(String playUrl) {
        callback.dataBack(playUrl, formatCodeList, error, source, headers);
    }

}
