package com.renriTec.GlobalWar.res;

public final class R
{
	private R()
	{

	}

	public static final class id
    {
		private id()
		{

		}

		public static final int app_logo = 2131296321;
		public static final int app_logo_province = 2131296322;
		public static final int app_name = 2131296323;
		public static final int app_name_title = 2131296324;
		public static final int app_need_size = 2131296325;
		public static final int app_progress = 2131296326;
		public static final int app_size = 2131296327;
		public static final int app_version = 2131296328;
		public static final int cancel = 2131296343;
		public static final int click_down = 2131296352;
		public static final int click_down_img = 2131296353;
		public static final int click_upload = 2131296354;
		public static final int close = 2131296357;
		public static final int status = 2131296519;
		public static final int content = 2131296375;
		public static final int down_click_linearLayout = 2131296385;
		public static final int downlaod_progress_horizontal = 2131296386;
		public static final int download_app_name = 2131296387;
		public static final int download_app_version = 2131296388;
		public static final int download_layout = 2131296389;
		public static final int m_background = 2131296420;
		public static final int manage_app = 2131296421;
		public static final int maybe = 2131296422;
		public static final int maybe_list = 2131296423;
		public static final int next_time = 2131296430;
		public static final int notification_background = 2131296433;
		public static final int notification_diffsize = 2131296434;
		public static final int notification_fullsize = 2131296435;
		public static final int notification_icon = 2131296436;
		public static final int notification_layout = 2131296437;
		public static final int notification_name = 2131296440;
		public static final int notification_right = 2131296441;
		public static final int notification_right_left = 2131296442;
		public static final int notification_right_top_left = 2131296443;
		public static final int notification_right_under_left = 2131296444;
		public static final int notification_text = 2131296445;
		public static final int notification_time = 2131296446;
		public static final int notification_title = 2131296447;
		public static final int notification_update_icon = 2131296448;
		public static final int notification_update_text = 2131296449;
		public static final int notification_version = 2131296450;
		public static final int other_operation = 2131296454;
		public static final int rec_install1 = 2131296462;
		public static final int rec_install2 = 2131296463;
		public static final int rec_install3 = 2131296464;
		public static final int rec_install4 = 2131296465;
		public static final int recommend1 = 2131296466;
		public static final int recommend2 = 2131296467;
		public static final int recommend3 = 2131296468;
		public static final int recommend4 = 2131296469;
		public static final int recommend_lin1 = 2131296470;
		public static final int recommend_lin2 = 2131296471;
		public static final int recommend_lin3 = 2131296472;
		public static final int recommend_lin4 = 2131296473;
		public static final int recommend_logo1 = 2131296474;
		public static final int recommend_logo2 = 2131296475;
		public static final int recommend_logo3 = 2131296476;
		public static final int recommend_logo4 = 2131296477;
		public static final int recommend_pro1 = 2131296478;
		public static final int recommend_pro2 = 2131296479;
		public static final int recommend_pro3 = 2131296480;
		public static final int recommend_pro4 = 2131296481;
		public static final int setup_app_name = 2131296500;
		public static final int setup_app_version = 2131296501;
		public static final int setup_icon = 2131296502;
		public static final int setup_layout = 2131296503;
		public static final int setup_message = 2131296504;
		public static final int setup_text = 2131296505;
		public static final int status1 = 2131296520;
		public static final int status2 = 2131296521;
		public static final int status3 = 2131296522;
		public static final int status4 = 2131296523;
		public static final int status_img = 2131296525;
		public static final int status_txt = 2131296526;
		public static final int submit = 2131296528;
		public static final int title = 2131296549;
		public static final int update = 2131296559;
		public static final int update_msg = 2131296560;
		public static final int update_msg1 = 2131296561;
		public static final int update_msg2 = 2131296562;
		public static final int upload_status = 2131296563;
		public static final int wifi_download = 2131296570;
	}

	public static final class layout
    {
		private layout()
		{

		}

		public static final int dialog_commom = 2131492901;

		public static final int increment_popup_dialog = 2131492902;
		public static final int notification_custom_builder = 2131492905;
		public static final int notification_inc = 2131492906;
		public static final int themes = 2131492924;
	}

	public static final class style
    {
		private style()
		{

		}

		public static final int AppBaseTheme = 2131755013;
		public static final int AppTheme = 2131755014;
		public static final int Dexter_Internal_Theme_Transparent = 2131755176;
		public static final int mProgress_horizontal = 2131755384;
		public static final int myTheme = 2131755385;
		public static final int noAnimation = 2131755386;
	}

	public static final class string
    {
		private string()
		{

		}

		public static final int app_name = 2131689510;
		public static final int beginDown = 2131689511;
		public static final int btnCamera = 2131689512;
		public static final int btnCancel = 2131689513;
		public static final int btnGetPicture = 2131689514;
		public static final int cancelBtnText = 2131689515;
		public static final int complete = 2131689562;
		public static final int decompress = 2131689564;
		public static final int downError = 2131689567;
		public static final int downing = 2131689568;
		public static final int errorRetry = 2131689570;
		public static final int getInfo = 2131689578;
		public static final int memoryInvalid = 2131689584;
		public static final int resVersion = 2131689587;
		public static final int retryBtnText = 2131689588;
		public static final int retrytip = 2131689589;
		public static final int settingBtnText = 2131689591;
		public static final int storage_setting_no = 2131689593;
		public static final int storage_setting_ok = 2131689594;
		public static final int storage_setting_title = 2131689595;


		public static final int sureBtnText = 2131689596;
		public static final int titleTextDialog = 2131689597;
		public static final int unconnectmsg = 2131689598;
		public static final int updateError = 2131689599;
		public static final int updateMsg = 2131689600;
		public static final int valid = 2131689601;
		public static final int wifiPauseText = 2131689602;

		public static final int PermissionDialogNo = 2131689477;
		public static final int PermissionDialogTitle = 2131689478;
		public static final int PermissionDialogYes = 2131689479;
		public static final int PermissionList = 2131689480;
	}

	public static final class xml
	{
		private xml()
		{

		}

		public static final int network_security_config = 2131886083;
	}

	public static final class mipmap
	{
		private mipmap()
		{

		}

		public static final int app_icon = 2131558400;
	}

	public static final class drawable
	{
		private drawable()
		{

		}

		public static final int app_icon = 2131165270;
		public static final int dialog_commom_left_white = 2131165326;
		public static final int dialog_commom_round_white = 2131165327;
		public static final int dialog_common_right_white = 2131165328;
		public static final int progressbg = 2131165346;
		public static final int progressdrawable = 2131165347;
		public static final int progressfront = 2131165348;
		public static final int push = 2131165349;
		public static final int splash = 2131165350;
	}

	public static final class color
	{
		private color()
		{

		}

		public static final int dialog_common_color_background = 2131034188;
		public static final int dialog_common_color_black = 2131034189;
		public static final int dialog_common_color_font_1 = 2131034190;
		public static final int dialog_common_color_font_2 = 2131034191;
		public static final int dialog_common_color_font_blue = 2131034192;
		public static final int dialog_common_color_white = 2131034193;
	}
}
