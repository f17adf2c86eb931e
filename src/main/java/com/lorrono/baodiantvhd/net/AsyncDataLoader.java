/*
 * Starts background loads for search results, search suggestions, chat history, online user
 * counts, play history and serie details, and sends text danmu, each through its own AsyncTask
 * whose result goes to a caller-supplied callback. Each load method builds a new task and calls
 * execute. The task's doInBackground runs the matching fetch helper off the UI thread, and its
 * onPostExecute hands the result to the callback on the UI thread. The fetch helpers log the URL
 * and reply, call HttpClient, and parse the reply with JsonParser. They catch Exception, so a
 * failure reaches the callback as a null or partly built result. The three video-URL methods check
 * the video's source list and then either report an error at once or start a separate task.
 */
package com.lorrono.baodiantvhd.net;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.json.entity.ChatMsg;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.json.entity.Subtitle;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.json.entity.VideoHistory;
import com.lorrono.baodiantvhd.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The class has no fields, so calls on one instance share no state; each request lives only in its
 * own task object.
 */
public class AsyncDataLoader {

	/**
	 * 回调接口
	 * 
	 */
	public interface SerieCallback {
		/**
		 * As set by SearchTask, flag is true whenever result is non-null, even for an empty list,
		 * and false when result is null.
		 */
		public void dataBack(ArrayList<Serie> result, boolean flag);
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface VideoHistoryCallback {
		/**
		 * result is null when the request or parse threw, because VideoHistoryTask passes the
		 * fetch result through unchecked.
		 */
		public void dataBack(ArrayList<VideoHistory> result);
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface ListCallback {
		/**
		 * serie信息 / 聊天记录 / 当前在线人数
		 */
		public void dataBack(ArrayList<?> result);
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface SuggesterCallback {
		/**
		 * result can be null (exception), an empty list (error reply) or the parsed suggestions;
		 * see fetchSuggester.
		 */
		public void onCallBack(List<String> result);
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface SubtitleCallback {
		/**
		 * 发送文字弹幕
		 */
		public void dataBack(Subtitle subtitle);
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface UrlCallback {
		/**
		 * 获取视频地址
		 */
		public void dataBack(String res, String formatCode, boolean isError,
				String source, Map<String, String> headerMap);
	}
	
	/**
	 * 获取 MP4 视频 URL
	 */
	public void getMP4Url(TomatoVideo video, String format, UrlCallback callback) {
		// With no sources, the error is reported at once on the calling thread with an empty URL
		// and isError true, and no task is started.
		if (video.getVideoSourceList() == null || video.getVideoSourceList().size() == 0) {
			Logger.i("AsyncDataLoader", "请求视频地址 video = null");
			callback.dataBack("", null, true, null, null);
		} else {
			// AsyncTask allows execute only once per instance, so every call builds a new task.
			AndroidVideoUrlTask task = new AndroidVideoUrlTask(video, format, callback);
			task.execute();
		}
	}
	
	/**
	 * 获取 M3U8 视频 URL
	 */
	public void getM3U8Url(TomatoVideo video, String format, UrlCallback callback) {
		// Same empty-source guard as getMP4Url, but a non-empty list starts the M3U8 task.
		if (video.getVideoSourceList() == null || video.getVideoSourceList().size() == 0) {
			Logger.i("AsyncDataLoader", "请求视频地址 video = null");
			callback.dataBack("", null, true, null, null);
		} else {
			IosVideoUrlTask task = new IosVideoUrlTask(video, format, callback);
			task.execute();
		}
	}

	/**
	 * 获取 PC 视频 URL
	 */
	public void getPCUrl(TomatoVideo video, String format, UrlCallback callback) {
		// Same empty-source guard again; only the task type differs.
		if (video.getVideoSourceList() == null || video.getVideoSourceList().size() == 0) {
			Logger.i("AsyncDataLoader", "请求视频地址 video = null");
			callback.dataBack("", null, true, null, null);
		} else {
			PcVideoUrlTask task = new PcVideoUrlTask(video, format, callback);
			task.execute();
		}
	}
	
	// Text Danmu
	
	public void SendTextDanmu(SubtitleCallback callback, int videoId, 
			 int stime,  int fontSize, int mode, int color, String content){
		// All danmu values are captured in the constructor, so execute is called with no arguments
		// and doInBackground ignores its params.
		DanmuSendTask task = new DanmuSendTask(callback, videoId, stime, fontSize, mode, color, content);
		task.execute();
	}
	
	/**
	 * Posts one text danmu and hands the parsed Subtitle from the reply to the callback on the UI
	 * thread.
	 */
	private class DanmuSendTask extends AsyncTask<String, Void, Subtitle> {

		final AsyncDataLoader.SubtitleCallback callback;
		int      videoId, stime, fontSize, mode, color;
		String   content;
		
		/**
		 * 
		 * @param callback
		 * @param videoId       视频ID
		 * @param stime         弹幕时间
		 * @param fontSize      弹幕大小
		 * @param mode          弹幕模式
		 * @param color         弹幕颜色
		 * @param content       字幕内容
		 */
		public DanmuSendTask(SubtitleCallback callback,
				int videoId, int stime,  int fontSize, int mode, int color,
				String content){
			super();
			this.callback = callback;
			this.videoId = videoId;
			this.stime = stime;
			this.fontSize = fontSize;
			this.mode = mode;
			this.color = color;
			this.content = content;
		}
		
		/**
		 * Builds the form body from the captured fields. Each int is sent as decimal text, so an
		 * stime of 120 is posted as "120" under subtitle[stime].
		 */
		protected Subtitle sendDanmu(String... params) {
			String url = ApiUrls.getSendTextDanmuUrl(videoId);
			Logger.i("AsyncDataLoader", "发送弹幕  url == " + url);
			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("client_id", "YOUR_CLIENT_ID");
			postParams.put("access_token", "");
			// 视频 ID
			postParams.put("subtitle[video_id]", "" + this.videoId);
			// 弹幕时间
			postParams.put("subtitle[stime]", "" + this.stime);
			// 弹幕内容
			postParams.put("subtitle[content]", "" + this.content);
			// 弹幕大小
			postParams.put("subtitle[font_size]", "" + this.fontSize);
			// 弹幕模式
			postParams.put("subtitle[mode]", "" + this.mode);
			// 弹幕颜色
			postParams.put("subtitle[color]", "" + this.color);

			// Unlike the fetch helpers below, nothing here catches exceptions from the post or the
			// parse.
			String jsonResult = HttpClient.doPost(url, postParams);
			Logger.i("AsyncDataLoader", "发送弹幕  返回结果 == " + jsonResult);
			return JsonParser.parseSubtitleJson(jsonResult);
		}

		@Override
		protected Subtitle doInBackground(String... params) {
			return sendDanmu(params);
		}
		
		@Override
		protected void onPostExecute(Subtitle result) {
			deliverSubtitle(result);
		}
		
		protected void deliverSubtitle(Subtitle result) {
			// callback is used without a null check, so callers must pass one.
			callback.dataBack(result);
		}
		
	}

	/**
	 * 搜索推荐
	 */
	public void loadSearchSuggester(String apiUrl, SuggesterCallback callback) {
		// The loader passes itself so the package-level SuggesterTask can call the protected
		// fetchSuggester.
		SuggesterTask task = new SuggesterTask(this, callback);
		task.execute(apiUrl);
	}

	/**
	 * Returns an empty list for an error reply, the parser's result otherwise, and null if the GET
	 * or the text checks throw.
	 */
	protected List<String> fetchSuggester(String apiUrl) {
		List<String> result = null;
		Logger.i("AsyncDataLoader", "请求Serie Episode  url =  " + apiUrl);
		try {
			String jsonResult = HttpClient.doGet(apiUrl);
			Logger.i("AsyncDataLoader", "请求Serie Episode   jsonData =  " + jsonResult);
			// The test is on raw text, so any reply that contains both words, such as
			// {"status":"error"}, gives an empty list and is not parsed.
			if (jsonResult.contains("status") && jsonResult.contains("error")) {
				result = new ArrayList<String>();
			} else {
				return JsonParser.parseSuggester(jsonResult);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * 搜索结果
	 */
	public void loadSearchInfos(String apiUrl, SerieCallback callback) {
		// Only the first URL passed to execute is used, by querySearch.
		SearchTask task = new SearchTask(callback);
		task.execute(apiUrl);
	}

	private class SearchTask extends AsyncTask<String, Void, ArrayList<Serie>> {

		final AsyncDataLoader.SerieCallback callback; 

		public SearchTask(final AsyncDataLoader.SerieCallback callback) {
			super();
			this.callback = callback;
		}

		@Override
		protected ArrayList<Serie> doInBackground(String... params) {
			return querySearch(params);
		}

		@Override
		protected void onPostExecute(ArrayList<Serie> result) {
			deliverSearchResults(result);
		}

		/**
		 * Reads params[0], so execute must be given at least one URL.
		 */
		protected ArrayList<Serie> querySearch(String... params) {
			return fetchSearchResults(params[0]);
		}

		protected void deliverSearchResults(ArrayList<Serie> result) {
			// Turns a null result into flag false; an empty list still counts as success.
			if (result == null) {
				callback.dataBack(null, false);
			} else {
				callback.dataBack(result, true);
			}
		}
	}

	/**
	 * ********************************************************************
	 * *****************     聊天室聊天记录、当前在线人数     *********************
	 * ********************************************************************
	 */

	public void loadChatMsgRecord(String apiUrl, ListCallback callback) {
		// The chat records come back through ListCallback, so the receiver casts the elements to
		// ChatMsg.
		ChatRecordTask task = new ChatRecordTask(callback);
		task.execute(apiUrl);
	}
	
	/**
	 * This task, OnlineCountTask and SerieTask all report through ListCallback with an
	 * ArrayList<?>. The receiver has to know which request it made to cast the elements.
	 */
	private class ChatRecordTask extends AsyncTask<String, Void, ArrayList<ChatMsg>>{

		final AsyncDataLoader.ListCallback callback;
		
		public ChatRecordTask(final ListCallback callback) {
			this.callback = callback;
		}
		
		@Override
		protected ArrayList<ChatMsg> doInBackground(String... params) {
			return queryChatRecords(params);
		}

		@Override
		protected void onPostExecute(ArrayList<ChatMsg> result) {
			this.deliverChatRecords(result);
		}
		
		protected ArrayList<ChatMsg> queryChatRecords(String... params){
			return fetchChatRecords(params[0]);
		}
		
		protected void deliverChatRecords(ArrayList<ChatMsg> result) {
			// A failed fetch reaches the callback as null, because there is no check here.
			callback.dataBack(result);
		}
	}
	
	/**
	 * Delivers an ArrayList<Integer> through ListCallback. The list is null if the request or
	 * parse threw.
	 */
	public void loadOnlineUserCount(String apiUrl, ListCallback callback) {
		OnlineCountTask task = new OnlineCountTask(callback);
		task.execute(apiUrl);
	}
	
	private class OnlineCountTask extends AsyncTask<String, Void, ArrayList<Integer>> {
		final AsyncDataLoader.ListCallback callback;

		public OnlineCountTask(final ListCallback callback) {
			this.callback = callback;
		}
		
		@Override
		protected ArrayList<Integer> doInBackground(String... params) {
			return queryOnlineCount(params);
		}

		@Override
		protected void onPostExecute(ArrayList<Integer> result) {
			this.deliverOnlineCount(result);
		}
		
		protected ArrayList<Integer> queryOnlineCount(String... params){
			return fetchOnlineCount(params[0]);
		}
		
		protected void deliverOnlineCount(ArrayList<Integer> result) {
			callback.dataBack(result);
		}
	}
	
	/**
	 * ********************************************************************
	 * *****************             视频播放记录           *********************
	 * ********************************************************************                    
	 */
	public void loadVideoHistory(String apiUrl, VideoHistoryCallback callback) {
		// Only params[0] is read, so exactly the first URL given to execute is fetched.
		VideoHistoryTask task = new VideoHistoryTask(callback);
		task.execute(apiUrl);
	}
	
	private class VideoHistoryTask extends AsyncTask<String, Void, ArrayList<VideoHistory>>{
		final AsyncDataLoader.VideoHistoryCallback callback;

		public VideoHistoryTask(final VideoHistoryCallback callback) {
			this.callback = callback;
		}
		
		@Override
		protected  ArrayList<VideoHistory>  doInBackground(String... params) {
			return queryHistory(params);
		}

		@Override
		protected void onPostExecute(ArrayList<VideoHistory> result) {
			this.deliverHistory(result);
		}
		
		protected ArrayList<VideoHistory> queryHistory(String... params){
			return fetchVideoHistory(params[0]);
		}
		
		protected void deliverHistory(ArrayList<VideoHistory> result) {
			callback.dataBack(result);
		}
	}
	
	/**
	 * ********************************************************************
	 * *****************        根据ID请求影片信息（serie）      *********************
	 * ********************************************************************                    
	 */
	public void loadSerieById(String apiUrl, ListCallback callback) {
		// Results arrive as ArrayList<Serie> through ListCallback, with null on failure, unlike
		// loadSearchInfos, which adds a success flag.
		SerieTask task = new SerieTask(callback);
		task.execute(apiUrl);
	}
	
	private class SerieTask extends AsyncTask<String, Void, ArrayList<Serie>>{
		final AsyncDataLoader.ListCallback callback;

		public SerieTask(final ListCallback callback) {
			this.callback = callback;
		}
		
		@Override
		protected ArrayList<Serie> doInBackground(String... params) {
			return querySerie(params);
		}

		@Override
		protected void onPostExecute(ArrayList<Serie> result) {
			this.deliverSerie(result);
		}
		
		protected ArrayList<Serie> querySerie(String... params){
			return fetchSerie(params[0]);
		}
		
		protected void deliverSerie(ArrayList<Serie> result) {
			callback.dataBack(result);
		}
	}
	
	/**
	 * Returns null if the GET or the parse throws; otherwise it returns whatever
	 * parseVideoHistoryJson gives.
	 */
	private ArrayList<VideoHistory> fetchVideoHistory(String apiUrl) {
		Logger.i("AsyncDataLoader", "请求VideoHistory  url =  " + apiUrl);
		ArrayList<VideoHistory> result = null;
		try {
			String jsonData = HttpClient.doGet(apiUrl);
			Logger.i("AsyncDataLoader", "请求VideoHistory   jsonData =  " + jsonData);
			result = JsonParser.parseVideoHistoryJson(jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same pattern as fetchVideoHistory, with the online-count parser; the caller gets null on any
	 * exception.
	 */
	private ArrayList<Integer> fetchOnlineCount(String apiUrl) {
		Logger.i("AsyncDataLoader", "请求当前在线人数 url =  " + apiUrl);
		ArrayList<Integer> result = null;
		try {
			String jsonData = HttpClient.doGet(apiUrl);
			Logger.i("AsyncDataLoader", "请求当前在线人数 jsonData =  " + jsonData);
			result = JsonParser.parseOnlineUserCountJson(jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same pattern again, with the serie parser.
	 */
	private ArrayList<Serie> fetchSerie(String apiUrl) {
		Logger.i("AsyncDataLoader", "请求serie数据 url =  " + apiUrl);
		ArrayList<Serie> result = null;
		try {
			String jsonData = HttpClient.doGet(apiUrl);
			Logger.i("AsyncDataLoader", "请求serie数据 jsonData =  " + jsonData);
			result = JsonParser.parseSerieJson(jsonData);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null for a null or empty reply. The parsed list is assigned before the page metadata
	 * is read, so a failure there still returns the list.
	 */
	private ArrayList<Serie> fetchSearchResults(String apiUrl) {
		Logger.i("AsyncDataLoader", "请求Search String  url =  " + apiUrl);
		ArrayList<Serie> result = null;
		try {
			String jsonData = HttpClient.doGet(apiUrl);
			Logger.i("AsyncDataLoader", "请求HotSearch   jsonData =  " + jsonData);
			if (jsonData != null && !"".equals(jsonData)) {
				result = JsonParser.parseSearchJson(jsonData);
				//增加获取添加总页数
				if (result != null && result.size() > 0) {
					// The reply is parsed a second time as a JSONObject only to read
					// meta.total_pages. Only the first element carries the page count. For
					// example, {"meta":{"total_pages":"7"}} sets result.get(0) to 7.
					JSONObject rootObject = new JSONObject(jsonData);
					if (rootObject.has("meta")) {
						JSONObject metaObject = rootObject.getJSONObject("meta");
						if (metaObject.has("total_pages")) {
							String totalPageStr = metaObject.getString("total_pages");
							// A non-numeric value makes Integer.valueOf throw; the catch below
							// then returns the list without a page count.
							result.get(0).setTotalPage(Integer.valueOf(totalPageStr));
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	/**
	 * Returns null on any exception; otherwise it returns the chat-room parser's result for the
	 * reply.
	 */
	private ArrayList<ChatMsg> fetchChatRecords(String apiUrl){
		ArrayList<ChatMsg> result = null;
		Logger.i("AsyncDataLoader", "请求聊天室聊天内容 url = " + apiUrl);
		try {
			String jsonData = HttpClient.doGet(apiUrl);
			Logger.i("AsyncDataLoader", "请求聊天室聊天内容 jsonData = " + jsonData);
			result = JsonParser.parseChatRoomRecordJson(jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
