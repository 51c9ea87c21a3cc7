/*
 * Builds a tip item from JSON and passes it between components as a Parcelable. parse reads title,
 * content, date and author, then gets four image URLs either from flat url keys or, when url is
 * absent or any earlier read fails, by joining a dl prefix with objectIds under pictureurl. toJson
 * writes the flat keys back out, and the sized image getters fall back to ImageURL when their own
 * field is empty.
 */
package com.lorverex.lspo.entry;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeTipsEntry extends BaseEntry implements Parcelable {

	private static final long serialVersionUID = 7034368953670526654L;

	private String mSecretaryTitle;
	private String mSecretaryAuthor;
	private String mSecretaryContent;
	private Long mSecretaryDate;
	/**
	 * The four URL fields start empty rather than null, so the sized getters can call equals on
	 * them and pictureurl can fill only some of them.
	 */
	private String ImageURL="";
	private  String ImageURL43="";
	private String ImageURL83="";
	private String ImageURL23="";
	
	@Override
	public void parse(JSONObject data) throws Exception {

		try {
			mSecretaryTitle = data.getString("title");
			mSecretaryContent = data.getString("content");
			mSecretaryDate = data.getLong("date");
			mSecretaryAuthor = data.getString("author");
            // Keys map url2 to ImageURL23, url4 to ImageURL43 and url8 to ImageURL83; once url
            // exists, a missing url2, url4 or url8 throws into the catch, which then tries
            // pictureurl.
            if (data.has("url")){
            	ImageURL = data.getString("url");
            	ImageURL23 = data.getString("url2");
            	ImageURL43 = data.getString("url4");
                ImageURL83 = data.getString("url8");
            }else{
            	getPictureUrl(data);
            }
		}
		catch (Exception e) {
			e.printStackTrace();
		    // Values read before the failing key stay set, and the image fields then come from
		    // pictureurl, or are cleared if that fails too.
		    getPictureUrl(data);
		}
	}

	// 从 "pictureurl" 中拼接各尺寸图片地址，解析失败时清空
	private void getPictureUrl(JSONObject data) {
		JSONObject obj;
		try {
			obj = data.getJSONObject("pictureurl");
			if (obj!=null){
				// Each objectId is appended to dl with no separator, e.g. dl "p/" and objectId
				// "a1" give "p/a1".
				String dl = obj.getString("dl");
				JSONArray imgList =  obj.getJSONArray("imageList");
				// Each inner array needs objects at slots 0 to 3, for ImageURL, ImageURL23,
				// ImageURL43 and ImageURL83; a later item's non-empty objectId overwrites an
				// earlier one, while an empty one keeps the previous value.
				for(int i=0;i<imgList.length();i++){
				    JSONArray item = imgList.getJSONArray(i);
				    if (!item.getJSONObject(0).getString("objectId").equals("")){
				    	this.ImageURL = dl+item.getJSONObject(0).getString("objectId");
				    }
				    if (!item.getJSONObject(1).getString("objectId").equals("")){
				    	this.ImageURL23 = dl+item.getJSONObject(1).getString("objectId");
				    }
				    if (!item.getJSONObject(2).getString("objectId").equals("")){
				    	this.ImageURL43 = dl+item.getJSONObject(2).getString("objectId");
				    }
				    if (!item.getJSONObject(3).getString("objectId").equals("")){
				    	this.ImageURL83 = dl+item.getJSONObject(3).getString("objectId");
				    }	
				}
			}
		} 
		catch (JSONException e) {
			// Any JSON error, such as a missing dl or an inner array shorter than four, resets all
			// four URLs, including any the loop had already set.
			e.printStackTrace();
			this.ImageURL ="";
			this.ImageURL23 = "";
			this.ImageURL43= "";
			this.ImageURL83 = "";
		}
	}
	/**
	 * Uses the keys that the url branch of parse reads, and url is written even when empty, so
	 * parse of this output takes that branch when the other keys are present.
	 */
	public JSONObject toJson(){
    	JSONObject object = new JSONObject();
    	try {
			object.put("title",mSecretaryTitle).put("content",mSecretaryContent)
			.put("author",mSecretaryAuthor).put("date",mSecretaryDate)
			.put("url",ImageURL).put("url2",ImageURL23)
			.put("url4",ImageURL43).put("url8",ImageURL83);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return object;
    }

	public String getmSecretaryTitle() {
		return mSecretaryTitle;
	}

	public void setmSecretaryTitle(String mSecretaryTitle) {
		this.mSecretaryTitle = mSecretaryTitle;
	}

	public String getmSecretaryContent() {
		return mSecretaryContent;
	}

	public void setmSecretaryContent(String mSecretaryContent) {
		this.mSecretaryContent = mSecretaryContent;
	}

	public Long getmSecretaryDate() {
		return mSecretaryDate;
	}

	public void setmSecretaryDate(Long mSecretaryDate) {
		this.mSecretaryDate = mSecretaryDate;
	}

	public String getmSecretaryAuthor() {
		return mSecretaryAuthor;
	}

	public void setmSecretaryAuthor(String mSecretaryAuthor) {
		this.mSecretaryAuthor = mSecretaryAuthor;
	}

	/**
	 * --- implement Parcelable
	 ********************************************/
	// 实现该接口来序列化对象.
	@Override
	public int describeContents() {
		return 0;
	}

	// 实现该接口来序列化对象.
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mSecretaryTitle);
		dest.writeString(this.mSecretaryAuthor);
		dest.writeString(this.mSecretaryContent);
		// A missing date is written as 0; this order must match createFromParcel.
		dest.writeLong(this.mSecretaryDate == null ? 0 : this.mSecretaryDate);
		dest.writeString(this.ImageURL);
		dest.writeString(this.ImageURL23);
		dest.writeString(this.ImageURL43);
		dest.writeString(this.ImageURL83);
	}

	/**
	 * Android finds this field by the name CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<LifeTipsEntry> CREATOR = new Parcelable.Creator<LifeTipsEntry>() {

		/**
		 * create instance from parcel.
		 */
		@Override
		public LifeTipsEntry createFromParcel(Parcel source) {
			LifeTipsEntry mNews = new LifeTipsEntry();
			mNews.mSecretaryTitle = source.readString();
			mNews.mSecretaryAuthor = source.readString();
			mNews.mSecretaryContent = source.readString();
			// A date that was null before writing comes back as 0 here, not null.
			mNews.mSecretaryDate = source.readLong();
			mNews.ImageURL = source.readString();
			mNews.ImageURL23 = source.readString();
			mNews.ImageURL43 = source.readString();
			mNews.ImageURL83 = source.readString();
			return mNews;
		}

		/**
		 * create instances array.
		 */
		@Override
		public LifeTipsEntry[] newArray(int size) {
			return new LifeTipsEntry[size];
		}
	};

	public String getImageURL() {
		return this.ImageURL;
	}

	public void setImageURL(String imageURL) {
		this.ImageURL = imageURL;
	}

	/**
	 * Returns ImageURL when this size is empty, e.g. ImageURL43 "" and ImageURL "p/a1" give
	 * "p/a1"; the field must be non-null, since equals is called on it.
	 */
	public String getImageURL43() {
		return this.ImageURL43.equals("")?this.ImageURL:this.ImageURL43;
	}

	public void setImageURL43(String imageURL43) {
		this.ImageURL43 = imageURL43;
	}

	public String getImageURL83() {
		return this.ImageURL83.equals("")?this.ImageURL:this.ImageURL83;
	}

	public void setImageURL83(String imageURL83) {
		this.ImageURL83 = imageURL83;
	}

	/**
	 * Same empty-to-ImageURL fallback as getImageURL43.
	 */
	public String getImageURL23() {
		return this.ImageURL23.equals("")?this.ImageURL:this.ImageURL23;
	}

	public void setImageURL23(String imageURL23) {
		this.ImageURL23 = imageURL23;
	}
}
