/*
 * Sends the version-check GET request and turns a successful JSON reply into a VersionInfoEntry.
 * getSourceResult builds the query from the parameter map and, on HTTP 200, passes the body to
 * VersionInfoJsonHandler. Every other outcome, including any exception, gives null.
 */
package com.lorverex.lspo.version;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpRequestUtil {
	public static VersionInfoEntry getSourceResult(String sURL, Map<String, String> paramMap, Context mContext) {
		VersionInfoEntry returnUpdateInfoEntry = null;
		try {
			String appKey 	  	 	= paramMap.get("appKey");
			String packageName   	= paramMap.get("packageName");
			String currentVersion 	= paramMap.get("currentVersion");
			
			// The values are appended as they are, without URL encoding, so they must not contain
			// characters that need escaping.
			String strHttpGetUrl = sURL + "?packageName=" + packageName + "&currentVersion=" 
											+ currentVersion + "&appKey=" + appKey;

			Log.d("==== lspo ====", "checkversion url:" + strHttpGetUrl);
			
			HttpGet httpGet = new HttpGet(strHttpGetUrl);

			DefaultHttpClient mHttpClient = new DefaultHttpClient();

			HttpParams rqstParams = mHttpClient.getParams();

			// Connecting and reading each time out after 6000 ms; a timeout throws, is caught
			// below and gives null.
			rqstParams.setParameter("http.connection.timeout", 6000);
			rqstParams.setParameter("http.socket.timeout", 6000);
			HttpResponse response = mHttpClient.execute(httpGet);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");				
				Log.d("==== lspo ====", "http version update result:" + result);

				returnUpdateInfoEntry = VersionInfoJsonHandler(result);

			} else {
				// A non-200 reply is only logged, and null is returned.
				Log.d("==== lspo ====", "http version result == null:" + 
						EntityUtils.toString(response.getEntity()));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return returnUpdateInfoEntry;
	}

	// json 解析
	public static VersionInfoEntry VersionInfoJsonHandler(String responseStr) {
		VersionInfoEntry updateInfoEntry = null;
		try {
			// Expects an object with a "data" member; if it is absent, getJSONObject throws and
			// null is returned. A "data" object holding errorCode also gives null.
			JSONObject jsonObject = new JSONObject(responseStr);
			JSONObject subObjData = jsonObject.getJSONObject("data");
			if ((subObjData != null) && subObjData.has("errorCode")) {
				updateInfoEntry = null;
			} else if (subObjData != null) {
				// The entry is assigned before its fields are read, so if a later key is missing,
				// getString throws and the partly filled entry is still returned; fields not read
				// here keep their defaults.
				updateInfoEntry = new VersionInfoEntry();
				updateInfoEntry.setDownloadUrl(subObjData.getString("download_url"));
				updateInfoEntry.setLatestVersion(subObjData.getString("version_code"));
				updateInfoEntry.setLatestVersionName(subObjData.getString("version_name"));
				updateInfoEntry.setVersionDesc(subObjData.getString("description"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return updateInfoEntry;
	}
}
