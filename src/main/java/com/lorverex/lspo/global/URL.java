/*
 * Builds server endpoint strings, each being BaseURL (Macro.URL_BASE plus the API version and a
 * slash) followed by a path. The user-specific fields also embed Macro.CurrentUserName as read at
 * class load. getNewsURL appends a category path and a query string of the nonzero paging values.
 */
package com.lorverex.lspo.global;

import android.util.Log;

public class URL {
	/*
	 * Global URL
	 */
	public static final String BaseURL = Macro.URL_BASE + Macro.API_VERSION + "/";
	public static final String LoginURL=BaseURL+"login/";
	public static final String FeedBackURL=BaseURL+"comment/";
	public static final String RegisterURL=BaseURL+"register/";
	public static final String GetVersionURL=BaseURL+"version/";
	
	//纯用户权限URL
	public static String ChangePasswordURL=BaseURL+Macro.CurrentUserName+"/password/change/";
	public static String ChangeMailURL=BaseURL+Macro.CurrentUserName+"/changeemail/";
	public static String MemberVerifyURL=BaseURL+Macro.CurrentUserName+"/member/verify/";
	public static String ManagerVerifyURL=BaseURL+Macro.CurrentUserName+"/party/verify/";
	public static String GetBackPasswordURL=BaseURL+"password/reset/";
	public static String GetQuestionURL=BaseURL+Macro.CurrentUserName+"/questions";
	public static String AskQuestionURL=BaseURL+Macro.CurrentUserName+"/question/";
	
    /**
     * 新闻url
     */
    /***starttime：客户端当页新闻中的最新时间戳 endtime：客户端当页新闻中最老时间戳 ****
***maxcount：要求服务器返回的新闻条数 offset：要求服务器从起始偏移条数取新闻列表 ******/
    static public String getNewsURL(String type, long startTime, long endTime, int maxCount, int offset) {
        String requestUrl = BaseURL + type;
        // Zero values are left out; '?' is added when the four values sum to nonzero, and a later
        // parameter gets '&' when the earlier ones sum to nonzero. For startTime 0, endTime 1500,
        // maxCount 10, offset 0 the result is BaseURL + type + "?endTime=1500&maxCount=10".
        if (0 != startTime + endTime + maxCount + offset) {
            requestUrl += "?";
        }
        if (0 != startTime) {
            requestUrl += "startTime=" + startTime;
        }
        if (0 != endTime) {
            if (0 == startTime) {
                requestUrl += "endTime=" + endTime;
            } else {
                requestUrl += "&endTime=" + endTime;
            }
        }
        if (0 != maxCount) {
            if (0 == startTime + endTime) {
                requestUrl += "maxCount=" + maxCount;
            } else {
                requestUrl += "&maxCount=" + maxCount;
            }
        }
        if (0 != offset) {
            if (0 == startTime + endTime + maxCount) {
                requestUrl += "offset=" + offset;
            } else {
                requestUrl += "&offset=" + offset;
            }
        }
        Log.d(Macro.TAG, "request url = " + requestUrl);
        return requestUrl;
    }
    
    
}
