/*
 * Holds an article read from JSON as five strings, with the date kept as text rather than a
 * number. parse requires every key and rethrows the first failure, so fields read before it stay
 * set. It relies on Serializable from its base type instead of Parcelable.
 */
package com.lorverex.lspo.entry;

import org.json.JSONObject;

public class PartySecretaryEntry extends BaseEntry {
	
	/**
	 * A fixed serial version keeps serialized instances readable as long as the field layout is
	 * unchanged.
	 */
	private static final long serialVersionUID = -6991701735944664974L;
	
	private String mSecretaryTitle;
	private String mSecretaryAuthor;
	private String mSecretaryContent;
	private String mSecretaryDate;
	private String mSecretaryImageURL;

	@Override
	public void parse(JSONObject data) throws Exception {

		try {
			mSecretaryTitle = data.getString("title");
			mSecretaryContent = data.getString("content");
			mSecretaryImageURL = data.getString("img_url");
			// The date key is spelled pulished_date, and the JSON must use that exact name.
			mSecretaryDate = data.getString("pulished_date");
			mSecretaryAuthor = data.getString("author");
		} catch (Exception e) {
			throw e;
		}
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

	public String getmSecretaryDate() {
		return mSecretaryDate;
	}

	public void setmSecretaryDate(String mSecretaryDate) {
		this.mSecretaryDate = mSecretaryDate;
	}

	public String getmSecretaryImageURL() {
		return mSecretaryImageURL;
	}

	public void setmSecretaryImageURL(String mSecretaryImageURL) {
		this.mSecretaryImageURL = mSecretaryImageURL;
	}

	public String getmSecretaryAuthor() {
		return mSecretaryAuthor;
	}

	public void setmSecretaryAuthor(String mSecretaryAuthor) {
		this.mSecretaryAuthor = mSecretaryAuthor;
	}
}
