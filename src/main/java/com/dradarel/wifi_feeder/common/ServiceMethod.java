/*
 * Holds the server addresses the app calls as plain strings. There are three base URLs on one host
 * and path, each ending in an act query parameter for user, device or friend. There are also
 * relative .asp paths and two full web page URLs. Nothing here pairs a path with a base, so that
 * choice sits wherever these strings are combined.
 */
package com.dradarel.wifi_feeder.common;

public class ServiceMethod {
	public static final String user_api = "https://api.feeder.example/ServerApi/master_V1/?act=user";
	public static final String get_json = "/get_history_json.asp";
	public static final String get_json_month = "/get_history_json_month.asp";
	public static final String device_list = "/device_list.asp";
	public static final String user_login_chk = "/user_login_chk.asp";
	public static final String user_login_out = "/user_login_out.asp";
	public static final String user_reg = "/user_reg_partner.asp";
	public static final String rename_device = "/rename_device.asp";
	public static final String change_user_name = "/change_user_name.asp";
	/**
	 * Differs from user_api only in the act value, dev instead of user.
	 */
	public static final String dev_api = "https://api.feeder.example/ServerApi/master_V1/?act=dev";
	public static final String find_pwd = "/find_pwd.asp";
	public static final String find_pwd_auth_code = "/find_pwd_auth_code_partner.asp";
	/**
	 * Third base URL, again identical apart from act=friend.
	 */
	public static final String friend_api = "https://api.feeder.example/ServerApi/master_V1/?act=friend";
	public static final String friend_list = "/friend_list.asp";
	public static final String change_head = "/change_head.asp";
	public static final String change_gender = "/change_gender.asp";
	public static final String delete_device = "/delete_device.asp";
	public static final String add_friend = "/add_friend.asp";
	public static final String set_time_zone = "/set_time_zone.asp";
	public static final String get_my_time_zone= "/get_my_time_zone.asp";
	public static final String get_timezone_list = "/get_timezone_list.asp";
	public static final String set_feed_num = "/set_feed_num.asp";
	public static final String delete_friend = "/delete_friend.asp";
	public static final String get_user = "/get_user.asp";
	/**
	 * Like user_reg and find_pwd_auth_code, this path carries a _partner suffix.
	 */
	public static final String get_ad_list = "/get_ad_list_partner.asp";
	public static final String change_pwd = "/change_pwd.asp";
	public static final String g_sound = "/g_sound.asp";
	public static final String g_feed = "/g_feed.asp";
	public static final String g_time = "/g_time.asp";
	public static final String share_friend_list = "/share_friend_list.asp";
	public static final String share_device = "/share_device.asp";
	/**
	 * help_url and news_url are complete page addresses over plain http on another host, not paths
	 * to be appended to a base.
	 */
	public static final String help_url = "http://www.vendor.example/help.html";
	public static final String news_url = "http://www.vendor.example/news.html";
}
