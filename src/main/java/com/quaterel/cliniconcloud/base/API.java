/*
 * Builds every backend URL once per server root and hands out one shared instance. getInstance
 * rebuilds that instance whenever the root it was built with no longer equals SERVER_URL_ROOT.
 * Endpoints under root + "/api" are plain paths or String.format templates, and the three HTML
 * pages hang directly off the root.
 */
package com.quaterel.cliniconcloud.base;

/**
 * The backend's URLs, built from the current server root. The system property
 * "cliniconcloud.server", when set, wins over SERVER_URL_ROOT. Templates take %s arguments.
 */
public class API
{
	/**
	 * Read when the class loads. It is public and mutable, so code may assign it later.
	 * getInstance overwrites it whenever the system property holds a non-empty value, so such an
	 * assignment lasts only while the property is unset or empty.
	 */
	public static String SERVER_URL_ROOT = System.getProperty("cliniconcloud.server", "http://www.i-dental.me");

	/**
	 * The last built instance, replaced by getInstance when the root changes.
	 */
	private static API instance;

	/**
	 * The root this instance was built from. getInstance compares it with SERVER_URL_ROOT to
	 * decide whether to rebuild.
	 */
	private final String root;
	public String SERVER_URL;
	public String URL_USER_LOGIN;
	public String URL_USER_THIRDPART_LOGIN;
	public String URL_SEND_REGISTER_SMS;
	public String URL_USER_REGISTER;
	public String URL_SEND_RESET_PWD_SMS;
	public String URL_USER_RESET_PWD_BY_PHONE;
	public String URL_USER_UPDATE_INFO;
	public String URL_USER_UPLOAD_HEADPIC;
	public String URL_USER_FEEDBACK;
	public String URL_USER_INVITE_CODE;
	public String URL_ADD_INTEGRA;
	public String URL_USER_INVITE_EXCHANGE;
	public String URL_SEARCH;
	public String URL_CLINIC_INFO;
	public String URL_CLINIC_COMMENT;
	public String URL_CLINIC_DOCTOR_LIST;
	public String URL_COUPON_SHARE;
	public String URL_DOCTOR_COMMENT;
	public String URL_DOCTOR_SCHEDULE_LIST;
	public String URL_BOOK_REASON_INSURANCE;
	public String URL_SEND_BOOKING_SMS;
	public String URL_DOCTOR_BOOKING;
	public String URL_USER_ORDER_LIST_NEW;
	public String URL_CANCEL_ORDER;
	public String URL_DELETE_ORDER;
	public String URL_UPDATE_ORDER;
	public String URL_IS_COLLECT;
	public String URL_COLLECT;
	public String URL_COLLECT_CANCEL;
	public String URL_COLLECT_STATISTICS_TYPE_LIST;
	public String URL_CLINIC_COLLECT_LIST;
	public String URL_DOCTOR_COLLECT_LIST;
	public String URL_GET_USER_COUPON_COUNT;
	public String URL_GET_COUPON_LIST;
	public String URL_COUPON_CODE;
	public String URL_TREATEMENT_RECORD_LIST;
	public String URL_TREATEMENT_RECORD_DETAIL;
	public String URL_USER_EVALUATION_INSTITUTIONS;
	public String URL_SYSTEM_MESSAGE_LIST;
	public String URL_NEWS_PAGELIST;
	public String URL_SYSTEM_USER_INFO;
	public String URL_GET_HOME_ADVERT_LIST;
	public String URL_GET_HOME_ADVERT_DETAIL;
	public String URL_XX_AGREEMENT;
	public String URL_DOWNLOAD_AND_SHARE;

	private API(String root)
	{
		this.root = root;
		SERVER_URL = root + "/api";
		URL_USER_LOGIN = SERVER_URL + "/user/login";
		URL_USER_THIRDPART_LOGIN = SERVER_URL + "/user/thirdLogin";
		URL_SEND_REGISTER_SMS = SERVER_URL + "/sms/register";
		URL_USER_REGISTER = SERVER_URL + "/user/register";
		URL_SEND_RESET_PWD_SMS = SERVER_URL + "/sms/resetPwd";
		URL_USER_RESET_PWD_BY_PHONE = SERVER_URL + "/user/resetPwdByPhone";
		URL_USER_UPDATE_INFO = SERVER_URL + "/user/updateInfo";
		URL_USER_UPLOAD_HEADPIC = SERVER_URL + "/user/uploadHeadPic";
		URL_USER_FEEDBACK = SERVER_URL + "/user/feedback";
		URL_USER_INVITE_CODE = SERVER_URL + "/user/inviteCode";
		URL_ADD_INTEGRA = SERVER_URL + "/integral/add";
		URL_USER_INVITE_EXCHANGE = SERVER_URL + "/integral/exchange";
		URL_SEARCH = SERVER_URL + "/search";
		URL_CLINIC_INFO = SERVER_URL + "/clinic/info";
		URL_CLINIC_COMMENT = SERVER_URL + "/clinic/comments";
		URL_CLINIC_DOCTOR_LIST = SERVER_URL + "/clinic/doctors";
		// Templates with %s are meant for String.format. For example, URL_DELETE_ORDER with "7"
		// gives root + "/api/order/delete/7".
		URL_COUPON_SHARE = SERVER_URL + "/coupon/share/%s/%s";
		URL_DOCTOR_COMMENT = SERVER_URL + "/doctor/comments";
		URL_DOCTOR_SCHEDULE_LIST = SERVER_URL + "/doctor/schedule";
		URL_BOOK_REASON_INSURANCE = SERVER_URL + "/booking/options/%s/%s";
		URL_SEND_BOOKING_SMS = SERVER_URL + "/sms/booking";
		URL_DOCTOR_BOOKING = SERVER_URL + "/booking/create";
		URL_USER_ORDER_LIST_NEW = SERVER_URL + "/order/list";
		URL_CANCEL_ORDER = SERVER_URL + "/order/cancel";
		URL_DELETE_ORDER = SERVER_URL + "/order/delete/%s";
		URL_UPDATE_ORDER = SERVER_URL + "/order/update";
		URL_IS_COLLECT = SERVER_URL + "/collect/%s/isCollect";
		URL_COLLECT = SERVER_URL + "/collect/%s/add";
		URL_COLLECT_CANCEL = SERVER_URL + "/collect/%s/cancel";
		URL_COLLECT_STATISTICS_TYPE_LIST = SERVER_URL + "/collect/%s/statistics";
		URL_CLINIC_COLLECT_LIST = SERVER_URL + "/collect/%s/clinics/%s";
		URL_DOCTOR_COLLECT_LIST = SERVER_URL + "/collect/%s/doctors/%s";
		URL_GET_USER_COUPON_COUNT = SERVER_URL + "/coupon/%s/count";
		URL_GET_COUPON_LIST = SERVER_URL + "/coupon/%s/list/%s";
		URL_COUPON_CODE = SERVER_URL + "/coupon/%s/exchange";
		URL_TREATEMENT_RECORD_LIST = SERVER_URL + "/treatment/list";
		URL_TREATEMENT_RECORD_DETAIL = SERVER_URL + "/treatment/detail";
		URL_USER_EVALUATION_INSTITUTIONS = SERVER_URL + "/evaluation/add";
		URL_SYSTEM_MESSAGE_LIST = SERVER_URL + "/message/list";
		URL_NEWS_PAGELIST = SERVER_URL + "/news/list";
		URL_SYSTEM_USER_INFO = SERVER_URL + "/im/users";
		URL_GET_HOME_ADVERT_LIST = SERVER_URL + "/advert/list";
		// The three HTML pages sit outside "/api". This one ends with a slash so a caller can
		// append the rest of the path.
		URL_GET_HOME_ADVERT_DETAIL = root + "/html/advert/";
		URL_XX_AGREEMENT = root + "/html/agreement.html";
		URL_DOWNLOAD_AND_SHARE = root + "/html/download.html";
	}

	/**
	 * Synchronized so two threads cannot both see a stale instance and build separate ones.
	 */
	public static synchronized API getInstance()
	{
		String server = System.getProperty("cliniconcloud.server");
		// A null or empty property leaves SERVER_URL_ROOT as it is, so an empty value cannot blank
		// the root.
		if (server != null && !"".equals(server))
		{
			SERVER_URL_ROOT = server;
		}
		if (instance == null || !instance.root.equals(SERVER_URL_ROOT))
		{
			instance = new API(SERVER_URL_ROOT);
		}
		return instance;
	}
}
