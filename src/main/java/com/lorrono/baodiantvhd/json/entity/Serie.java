/*
 * Parcelable video series entity holding an id, title, counts, description, icon, an episode list,
 * a current video, a page count, a star-online flag, an episode mode and a category. writeToParcel
 * writes the six ints first (totalPage, id, playsCount, onlineCount, subtitlesCount, episodeMode),
 * then the flag as a byte, then title and description, icon, videoList and video. SerieCreator,
 * behind CREATOR, rebuilds a Serie from that data, and it must read the values in exactly this
 * order because a Parcel has no field names.
 */
package com.lorrono.baodiantvhd.json.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

//视频的实体
public class Serie implements Parcelable{

	/**
	 * Key string under which a Serie is stored as a Parcelable.
	 */
	public static final String ParcelableSerieKey = "parcelable_serie_key";
	
	int id;
	String title;
	int onlineCount;
	int playsCount;
	int subtitlesCount;
	String description;
	ImageUrls icon;
	/**
	 * videoList starts as an empty list, so getVideoList returns non-null unless setVideoList has
	 * been passed null.
	 */
	ArrayList<TomatoVideo> videoList = new ArrayList<TomatoVideo>();
	TomatoVideo video;
    int totalPage;
    boolean starOnline=false; 
    //分集模式
    int episodeMode;

	public NewCategory getNewCategory() {
		return newCategory;
	}

	public void setNewCategory(NewCategory newCategory) {
		this.newCategory = newCategory;
	}
        //视频的分类
	private  NewCategory newCategory;
	
	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(totalPage);
		dest.writeInt(id);
		dest.writeInt(playsCount);	
		dest.writeInt(onlineCount);
		dest.writeInt(subtitlesCount);
		dest.writeInt(episodeMode);
		
	// The boolean goes into the parcel as one byte, 1 for true and 0 for false, and the reader has
	// to turn that byte back into a boolean.
	dest.writeByte((byte) (starOnline ? 1 : 0));
	
		dest.writeString(title);
		dest.writeString(description);
		
		// writeParcelable records the class name along with the object, so a null icon or video is
		// allowed; reading them back needs a class loader that can find that class.
		dest.writeParcelable(icon, flags);
		
		// writeList writes the size and then each element by its own type; the matching read is
		// readList, at the same position.
		dest.writeList(videoList);
		
		dest.writeParcelable(video, flags);
	}
    //这里面是序列化的反向操作
	public static final Parcelable.Creator<Serie> CREATOR = new SerieCreator();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean getStarOnline() {
		return starOnline;
	}

	/**
	 * Whatever its parameter name, this sets starOnline only; the onlineCount field is untouched.
	 */
	public void setStarOnline(boolean onlineCount) {
		this.starOnline = onlineCount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ImageUrls getIcon() {
		return icon;
	}

	public void setIcon(ImageUrls icon) {
		this.icon = icon;
	}

	public ArrayList<TomatoVideo> getVideoList() {
		return videoList;
	}

	public void setVideoList(ArrayList<TomatoVideo> videoList) {
		this.videoList = videoList;
	}

	public int getOnlineCount() {
		return onlineCount;
	}

	public void setOnlineCount(int onlineCount) {
		this.onlineCount = onlineCount;
	}

	public int getPlaysCount() {
		return playsCount;
	}

	public void setPlaysCount(int playsCount) {
		this.playsCount = playsCount;
	}

	public int getSubtitlesCount() {
		return subtitlesCount;
	}

	public void setSubtitlesCount(int subtitlesCount) {
		this.subtitlesCount = subtitlesCount;
	}

	public TomatoVideo getVideo() {
		return video;
	}

	public void setVideo(TomatoVideo video) {
		this.video = video;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getEpisodeMode() {
		return episodeMode;
	}

	public void setEpisodeMode(int episodeMode) {
		this.episodeMode = episodeMode;
	}


}
