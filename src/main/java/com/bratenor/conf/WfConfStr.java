/*
 * Collects string constants in one place so that other code can use named fields instead of
 * literal text. Most constants hold exactly their own identifier as the value. The m-prefixed ones
 * instead hold a default server host and path, plus pairs of file names and directory paths. The
 * class has no methods or state beyond these constants.
 */
package com.bratenor.conf;

public class WfConfStr {
	/**
	 * Fields are kept in case-sensitive ASCII order of their names, which is why the m-prefixed
	 * entries sit between longitude and max_age_hours; keeping that order makes a new key easy to
	 * place and a duplicate easy to spot.
	 */
	public static final String accept_terms_connect = "accept_terms_connect";
	public static final String accept_terms_detect = "accept_terms_detect";
	public static final String account_create = "account_create";
	public static final String account_edit = "account_edit";
	public static final String affinity = "affinity";
	public static final String almost_full_percent = "almost_full_percent";
	public static final String ask = "ask";
	public static final String attr = "attr";
	/**
	 * The balance keys share a prefix; changing any of these values changes only the text, not the
	 * field name that code refers to.
	 */
	public static final String balance = "balance";
	public static final String balance_prefix = "balance_prefix";
	public static final String balance_suffix = "balance_suffix";
	public static final String balance_tag = "balance_tag";
	/**
	 * Four bandwidth keys follow the same naming pattern, each value matching its field name
	 * character for character.
	 */
	public static final String bandwidth = "bandwidth";
	public static final String bandwidth_duration = "bandwidth_duration";
	public static final String bandwidth_skip = "bandwidth_skip";
	public static final String bandwidth_url = "bandwidth_url";
	public static final String behavior = "behavior";
	public static final String body = "body";
	public static final String bssid = "bssid";
	public static final String captive = "captive";
	public static final String cell = "cell";
	public static final String clear_meters = "clear_meters";
	public static final String clear_minutes = "clear_minutes";
	public static final String cnc = "cnc";
	public static final String conn_filter = "conn_filter";
	public static final String connect = "connect";
	public static final String connect_cell = "connect_cell";
	public static final String connect_wifi = "connect_wifi";
	public static final String default_server = "default_server";
	public static final String deny = "deny";
	public static final String enabled = "enabled";
	public static final String enabled_locally = "enabled_locally";
	public static final String enc_mode = "enc_mode";
	public static final String entropy = "entropy";
	public static final String favorite = "favorite";
	public static final String forgot_password = "forgot_password";
	public static final String group = "group";
	public static final String has_credentials = "has_credentials";
	public static final String header_name = "header_name";
	public static final String header_value = "header_value";
	public static final String home = "home";
	public static final String host = "host";
	public static final String id = "id";
	public static final String inet_test = "inet_test";
	public static final String interval = "interval";
	public static final String last_conn_offer = "last_conn_offer";
	public static final String last_switch = "last_switch";
	public static final String latency_host = "latency_host";
	public static final String latitude = "latitude";
	public static final String list = "list";
	public static final String login_prefix = "login_prefix";
	public static final String login_suffix = "login_suffix";
	public static final String longitude = "longitude";
	/**
	 * The default server is split into a host name and a separate path that starts with a slash.
	 */
	public static final String mDefaultServerHost = "server.example";
	public static final String mDefaultServerPath = "/remoting/HessianService";
	/**
	 * Each settings file has a pair: mXxxFile holds just the file name, such as general.ini, and
	 * mXxxPath holds a path under /wefi that does not include that file name.
	 */
	public static final String mGeneralFile = "general.ini";
	public static final String mGeneralPath = "/wefi/general";
	public static final String mInstallParamsFile = "install_params.ini";
	public static final String mInstallParamsPath = "/wefi/install_params";
	public static final String mPreferencesFile = "preferences.ini";
	public static final String mPreferencesPath = "/wefi/preferences";
	/**
	 * premium.bin is the first .bin name; wefi_params.bin and white.bin below also use .bin, while
	 * the other files use .ini.
	 */
	public static final String mPremiumFile = "premium.bin";
	public static final String mPremiumPath = "/wefi/premium";
	public static final String mRuntimeFile = "runtime.ini";
	public static final String mRuntimePath = "/wefi/runtime";
	/**
	 * The mWeFiParams pair is the only one whose path does not end in the file's base name.
	 */
	public static final String mWeFiParamsFile = "wefi_params.bin";
	public static final String mWeFiParamsPath = "/wefi/confidential";
	public static final String mWhiteFile = "white.bin";
	public static final String mWhitePath = "/wefi/white";
	/**
	 * Four max_ keys; the value of each is its identifier, so the text is exactly max_age_hours,
	 * max_items and so on.
	 */
	public static final String max_age_hours = "max_age_hours";
	public static final String max_items = "max_items";
	public static final String max_sess_minutes = "max_sess_minutes";
	public static final String max_size_bytes = "max_size_bytes";
	public static final String name = "name";
	public static final String non_public = "non_public";
	public static final String none = "none";
	public static final String open = "open";
	public static final String opn = "opn";
	public static final String path = "path";
	public static final String policy = "policy";
	public static final String port = "port";
	public static final String premium = "premium";
	public static final String premium_deny_period = "premium_deny_period";
	public static final String premium_list = "premium_list";
	public static final String providers = "providers";
	public static final String realms = "realms";
	public static final String reason = "reason";
	public static final String recharge = "recharge";
	/**
	 * rssi_max and rssi_min form a pair, each spelled exactly as its field.
	 */
	public static final String rssi_max = "rssi_max";
	public static final String rssi_min = "rssi_min";
	public static final String score_ratio = "score_ratio";
	public static final String server = "server";
	/**
	 * Five server_ keys follow; server alone is a separate key just above.
	 */
	public static final String server_mobile_register_key = "server_mobile_register_key";
	public static final String server_register_key = "server_register_key";
	public static final String server_talk_interval = "server_talk_interval";
	public static final String server_talk_interval_auto_update = "server_talk_interval_auto_update";
	public static final String session_grace = "session_grace";
	/**
	 * The sign_in pair mirrors accept_terms_connect and accept_terms_detect, using the same
	 * connect and detect suffixes.
	 */
	public static final String sign_in_connect = "sign_in_connect";
	public static final String sign_in_detect = "sign_in_detect";
	public static final String sites = "sites";
	public static final String spots = "spots";
	public static final String ssid = "ssid";
	public static final String support = "support";
	public static final String time = "time";
	public static final String timestamp = "timestamp";
	public static final String traffic_reduction = "traffic_reduction";
	public static final String type = "type";
	public static final String url = "url";
	public static final String use_cell = "use_cell";
	public static final String user_conn_filter = "user_conn_filter";
	public static final String uxt = "uxt";
	public static final String wespot = "wespot";
	public static final String wifi = "wifi";
	public static final String work = "work";
	public static final String wrong_creds = "wrong_creds";
}
