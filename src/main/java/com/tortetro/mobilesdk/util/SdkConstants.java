/*
 * Gathers request keys, endpoints, user-facing texts and resource names for the SDK in one place.
 * SdkParamKeys is a nested interface, so its fields are implicitly public static final
 * compile-time constants, read as SdkConstants.SdkParamKeys followed by the field name. Many of
 * them repeat a text from the standalone parameter interfaces and ResourceNames under a suffixed
 * name such as B, C or Alt. The copies are independent, so changing one leaves the others as they
 * were. The outer class, PasswordResetMessages and LimitConstants hold only private static
 * non-final fields, which can be reached only from inside SdkConstants.
 */
package com.tortetro.mobilesdk.util;

/**
 * SDK相关的一些参数或者字段\内容定义.
 */
public final class SdkConstants {
	/**
	 * Identity.
	 */
	private static String IDENTITY = "cIdentity";
	/**
	 * 用户ID字段KEY.
	 */
	private static String userIdKey = "nUserId";
	/**
	 * 应用ID字段KEY.
	 */
	private static String appIdKey = "nAppId";

	/**
	 * SDK的参数常量定义.
	 */
	public interface SdkParamKeys {
		/**
		 * 新密码.
		 */
		String newPasswordKey = "newPassword";
		/**
		 * 角色ID.
		 */
		String roleUserIdKey = "nRoleUserId";
		/**
		 * 任务ID.
		 */
		String taskIdKey = "iTaskID";
		/**
		 * 账号.
		 */
		String ACCOUNT = "account";
		/**
		 * 任务名称.
		 */
		String taskNameKey = "sTaskName";
		/**
		 * 服务器名.
		 */
		String serverNameKey = "sServerName";
		/**
		 * 服务器ID.
		 */
		String serverIdKey = "iServerId";
		/**
		 * sign签名值.
		 */
		String signKey = "sign";
		/**
		 * 应用ID.
		 */
		String APP_ID = "nAppId";
		/**
		 * 移动系统.
		 */
		String osKey = "cOs";
		/**
		 * 手机型号.
		 */
		String phoneModelKey = "cPhoneModel";
		/**
		 * 手机号.
		 */
		String phoneKey = "phone";
		/**
		 * 平台ID.
		 */
		String platformIdKey = "iPlatformId";
		/**
		 * 操作系统版本.
		 */
		String platformVersionKey = "cPlatformVersion";
		/**
		 * SDK版本.
		 */
		String sdkVersionKey = "cSdkVersion";
		/**
		 * 渠道号.
		 */
		String channelIdKey = "channelId";
		/**
		 * 应用产品的版本.
		 */
		String prodVersionKey = "prodVersion";
		/**
		 * 设备ID.
		 */
		String deviceIdKey = "deviceId";
		/**
		 * 会话ID.
		 */
		String sessionIdKey = "cSessionId";
		/**
		 * 支付方式.
		 */
		String paymentWayKey = "cPaymentWay";
		/**
		 * 游戏货币名称.
		 */
		String goodNameKey = "sGoodName";
		/**
		 * 充值金额.
		 */
		String moneyKey = "nMoney";
		/**
		 * 访问日志ID.
		 */
		String visitLogIdKey = "nVisitLogId";
		/**
		 * 用户ID.
		 */
		String userIdKey = "nUserId";
		/**
		 * 渠道号.
		 */
		String channelIdKeyAlt = "channelId";
		/**
		 * 应用产品的版本.
		 */
		String prodVersionKeyAlt = "prodVersion";
		/**
		 * 设备ID.
		 */
		String deviceIdKeyAlt = "deviceId";
		/**
		 * 厂商标识.
		 */
		String vendorKey = "vendor";

		String rankKey = "iRank";

		/**
		 * Security endpoints with two %s slots in the path, which must be filled in order before a
		 * request is made. For example, String.format(sendSmsCodeUrl, a, b) puts a in the first
		 * slot and b in the second. Passing fewer than two arguments to String.format throws
		 * MissingFormatArgumentException.
		 */
		String queryPassportMobileUrl = "https://security.platform-auth.example/api/%s/%s/querypassportmobile";
		String sendSmsCodeUrl = "https://security.platform-auth.example/api/%s/%s/sendsmscode";
		String resetPasswordUrl = "https://security.platform-auth.example/api/%s/%s/resetpassword";

		/**
		 * Keys for the security endpoints above. smsCodeKey is the lowercase smscode, while
		 * smsCodeKeyB holds cSmsCode as DeductParams.smsCodeKey does, so the two name different
		 * request fields and are not interchangeable.
		 */
		String accessIdKey = "accessId";
		String accessTypeKey = "accessType";
		String smsCodeKey = "smscode";

		/**
		 * Inside SdkParamKeys the name IDENTITY resolves to this constant, not to the outer
		 * class's private IDENTITY, and code outside SdkConstants can reach only this one.
		 */
		String CHANNELID = "channelId";
		String CIMEI = "cImei";
		String IDENTITY = "cIdentity";
		String URL = "http://api.app1.platform.example/store/platform/sdk/extend/user/task";
		/**
		 * userIdLookupKey and appIdLookupKey hold the same texts as userIdKey and APP_ID; editing
		 * one pair does not change the other.
		 */
		String userIdLookupKey = "nUserId";
		String appIdLookupKey = "nAppId";

		/**
		 * Display templates. The first %s takes a payment name and the second a balance, so
		 * String.format(payWithBalanceFormat, name, "12.50") shows 12.50 as the balance in yuan.
		 * The SMS variant adds a note that SMS verification is needed.
		 */
		String payWithBalanceFormat = "使用%s(余额:%s元)";
		String payWithBalanceSmsFormat = "使用%s(余额:%s元,需短信验证)";
		String confirmPayText = "确认支付";
		String confirmRechargeText = "确认充值";
		/**
		 * Shown when a voucher that needs SMS verification is chosen but the account has no bound
		 * phone.
		 */
		String noBoundPhoneText = "当前账号没有绑定手机，无法使用需要短信验证的点券！";
		/**
		 * Two slots: the payment name first, then the phone number the code is sent to; swapping
		 * the arguments swaps them in the message.
		 */
		String smsVerifyHintFormat = "为了保护您的账号安全,在使用%s时,请点击获取验证码按钮向您的手机(%s)发送验证码!";
		/**
		 * Progress texts shown while a register, login or verification step is running.
		 */
		String registeringText = "正在注册...";
		String loggingInText = "正在登录...";
		String verifyingInfoText = "正在验证信息...";
		String verifyingAccountText = "正在验证账号...";
		/**
		 * Tab titles for announcements, activities, news and other.
		 */
		String announcementTabText = "公告";
		String activityTabText = "活动";
		String newsTabText = "资讯";
		String otherTabText = "其他";
		String getSmsCodeFailedText = "获取验证码失败！";

		/**
		 * Deduct request keys copied here, with B suffixes where the name already exists in this
		 * interface, because an interface cannot declare the same field name twice.
		 */
		String goodNameKeyB = "sGoodName";
		String goodNumKey = "iGoodNum";
		String originalMoneyKey = "iOriginalMoney";
		String orderMoneyKey = "iOrderMoney";
		String orderDescKey = "sOrderDesc";
		String testKey = "cTest";
		String clientVersionKey = "cClientVersion";
		String osKeyB = "cOs";
		String deviceKey = "cDevice";
		String macKey = "cMac";
		String appChannelKey = "cAppChannel";
		String channelKeyB = "cChannel";
		String deductTypeKey = "deductType";
		String voucherNamesKey = "cVoucherNames";
		String smsCodeKeyB = "cSmsCode";
		String ipKey = "cIp";
		String voucherIdKey = "iVoucherId";
		/**
		 * Keys from the announcement, item-list and app-list interfaces; itemNameKey and
		 * itemPhoneNumKey hold the same texts as ItemKeys.
		 */
		String announcementIdKey = "nAnnouncementId";
		String phoneNumKey = "nPhoneNum";
		String itemNameKey = "item_name";
		String itemPhoneNumKey = "item_phonenum";
		String appIdKeyC = "iAppId";

		/**
		 * layout.
		 */
		String layoutName = "layout";
		/**
		 * drawable.
		 */
		String drawableName = "drawable";
		/**
		 * id.
		 */
		String idName = "id";
		/**
		 * string.
		 */
		String stringName = "string";

		/**
		 * The single %s receives the account shown after the colon.
		 */
		String storeAccountFormat = "免商店账号:%s";

		/**
		 * The single %s receives the account name placed in the login-with line.
		 */
		String oboxLoginFormat = "使用Obox帐号%s登录";

		/**
		 * Error and empty-state texts with no slots, so they are shown exactly as written.
		 */
		String dataErrorText = "数据有误，请使用其他登录方式！";

		String noRecommendText = "暂无可推荐内容";

		String contactsUnavailableText = "无法获取通讯录信息";

		String noContactSelectedText = "还未选择联系人";

		String smsSentText = "短信已发送成功";

		String smsSendFailedText = "短信发送失败";

		String noRedPacketText = "没有红包资源";

		String resourceParseFailedText = "无法解析资源";

		/**
		 * Logout dialog title and its question, which asks whether to log out of the current
		 * account and return to login.
		 */
		String logoutText = "注销";
		String logoutConfirmText = "您是否要注销当前账号并返回登录？";

		/**
		 * Role identity endpoint. The keys that follow, up to goodIdKey, repeat request keys from
		 * the red packet, download and deduct interfaces.
		 */
		String roleIdentityUrl = "http://api.app1.platform.example/store/platform/sdk/user/role/identity";
		String activityIdKey = "iActivityId";
		String orderIdKey = "nOrderId";
		String appIdKeyB = "iAppId";
		String statusKey = "cStatus";
		String netCateKey = "iNetCate";
		String platformIdKeyB = "iPlatformId";
		String channelKey = "cChannel";
		String sourceKey = "source";
		String orderNumKey = "cOrderNum";
		/**
		 * imeiKey is imei without the c prefix, while imeiKeyB and DeductParams.imeiKey hold
		 * cImei; use whichever field name the target request expects.
		 */
		String imeiKey = "imei";
		String merchantIdKey = "iMerchantId";
		String appNameKey = "sAppName";
		String goodIdKey = "iGoodId";
		/**
		 * Resource entry names copied from ResourceNames; renaming a resource means updating both
		 * copies.
		 */
		String backBtnName = "back_btn";
		String changepwdText1Name = "changepwd_text_1";
		String changepwdText2Name = "changepwd_text_2";
		String changepwdImg1Name = "changepwd_img_1";
		String changepwdImg2Name = "changepwd_img_2";
		String b1MessageLayoutName = "b1_message_layout";
		String b2MessageLayoutName = "b2_message_layout";
		String accountTextviewName = "account_textview";
		String snailUserCenterPwdInputOldName = "snail_user_center_pwd_input_old";
		String snailUserCenterPwdInputNewName = "snail_user_center_pwd_input_new";
		String snailUserCenterPwdInputNewAgainName = "snail_user_center_pwd_input_new_again";
		String snailSubmitName = "snail_submit";

		String snailResetpwdAccountName = "snail_resetpwd_account";
		String snailResetpwdCheckcodeName = "snail_resetpwd_checkcode";
		String snailResetpwdPwdName = "snail_resetpwd_pwd";
		String snailResetpwdPwdagainName = "snail_resetpwd_pwdagain";
		String snailResetpwdGetcodeName = "snail_resetpwd_getcode";
		String snailResetpwdGetcodeTimerName = "snail_resetpwd_getcode_timer";
		String snailResetpwdOkName = "snail_resetpwd_ok";
		String snailDefaultAccountName = "snail_default_account";
		String freestoreRecommendTextName = "freestore_recommend_text";
		String snailPassFormatName = "snail_pass_format";
		String snailInputRepasswordDifferentName = "snail_input_repassword_different";
		String snailInputRepasswordSameName = "snail_input_repassword_same";
		/**
		 * Patch list keys, holding the same texts as PatchListParams.
		 */
		String packagesKey = "cPackages";
		String versionCodesKey = "iVersioncodes";
		/**
		 * Resource type strings, matching those in ResourceNames.
		 */
		String colorName = "color";
		String styleName = "style";

		String snailChangepwdLayoutName = "snail_changepwd_layout";
		String snailChangepwdAccountFrameName = "snail_changepwd_account_frame";
		String snailChangepwdPhoneFrameName = "snail_changepwd_phone_frame";
		String snailActivityFrameName = "snail_activity_frame";
		String layoutShowName = "layout_show";
		String snailChooseroleActivityName = "snail_chooserole_activity";
		String snailLoginlistItemName = "snail_loginlist_item";
		String snailChooseroleListName = "snail_chooserole_list";
		String snailViewpagerName = "snail_viewpager";
		String snailChooseViewpagerItemName = "snail_choose_viewpager_item";
		String rolePhoto1Name = "role_photo1";
		String rolePhotoCover1Name = "role_photo_cover1";
		String roleNickname1Name = "role_nickname1";
		String roleMessage1Name = "role_message1";
		String rolePhoto2Name = "role_photo2";
		String rolePhotoCover2Name = "role_photo_cover2";
		String roleNickname2Name = "role_nickname2";
		String roleMessage2Name = "role_message2";
		String viewPagerItem1Name = "view_pager_item1";
		String viewPagerItem2Name = "view_pager_item2";
		String snailViewpagerIndicatorName = "snail_viewpager_indicator";
		String part1Name = "part_1";
		String part2Name = "part_2";
		String changepwdContentName = "changepwd_content";

		/**
		 * Further request keys, many repeating earlier texts under B to F suffixes, because each
		 * field name may appear only once in an interface.
		 */
		String userIdKeyB = "nUserId";
		String macKeyB = "cMac";
		String costKey = "iCost";
		String serverNameKeyB = "sServerName";
		String serverIdKeyB = "iServerId";
		String signKeyB = "sign";
		String contactKey = "sContact";
		String contextKey = "sContext";
		String extendKey = "cExtend";
		String feedbackAppIdKey = "nFeedbackAppId";
		String friendsKey = "iFriends";
		String osKeyC = "cOs";
		String sIdKey = "iSId";
		String sourceKeyB = "source";
		String appIdKeyD = "iAppId";
		String gameLevelKey = "iGameLevel";
		String roleNameKey = "sRoleName";
		String sessionIdKeyB = "cSessionId";
		String imeiKeyB = "cImei";
		String uuidKey = "uuid";
		String ipKeyB = "cIp";
		String loginTypeKey = "cLoginType";
		String extendKeyB = "sExtend";
		/**
		 * macAddrKey holds cMacAddr and macKeyB holds cMac, so they name different request fields.
		 */
		String macAddrKey = "cMacAddr";
		String channelKeyC = "cChannel";
		String appChannelKeyB = "cAppChannel";
		String platformIdKeyC = "iPlatformId";
		String appTypeKey = "cAppType";
		String prodVersionKeyB = "prodVersion";
		String deviceIdKeyB = "deviceId";
		String vendorKeyB = "vendor";
		String appIdKeyE = "nAppId";
		String appKeyKey = "cAppkey";
		String userIdKeyC = "nUserId";
		String identityKey = "cIdentity";
		String appIdKeyF = "nAppId";
		String appOrderKey = "cAppOrder";
		String appAccountIdKey = "cAppAccuntId";
		String goodIdKeyB = "cGoodId";
		String goodNameKeyC = "sGoodName";
		String goodNumKeyB = "iGoodNum";
		String moneyKeyB = "nMoney";
		String oboxAppIdKey = "nOboxAppId";
		String paymentTypeKey = "cPaymentType";
		/**
		 * Plain int constants 2 and 1. As compile-time constants they are inlined into callers,
		 * and their names state only the values.
		 */
		int valueTwo = 2;
		int valueOne = 1;
		/**
		 * Order and goods keys repeating those of DeductParams under suffixed names.
		 */
		String orderNumKeyB = "cOrderNum";
		String goodIdKeyC = "iGoodId";
		String goodNumKeyC = "iGoodNum";
		String originalMoneyKeyB = "iOriginalMoney";
		String orderMoneyKeyB = "iOrderMoney";
		String orderDescKeyB = "sOrderDesc";
	}

	/**
	 * 用户提醒相关信息.
	 */
	public static final class PasswordResetMessages {
		/**
		 * 正在修改密码.
		 */
		private static String changingPasswordText = "正在修改密码...";
		/**
		 * %s秒后再获取.
		 */
		private static String retryCountdownFormat = "%s秒后再获取";
		/**
		 * 账号不能为空！
		 */
		private static String accountEmptyText = "账号不能为空！";
		/**
		 * 密码重置成功.
		 */
		private static String passwordResetSuccessText = "密码重置成功";
		/**
		 * 两次密码不一致.
		 */
		private static String passwordMismatchText = "两次密码不一致";
		/**
		 * 验证码不能为空！
		 */
		private static String smsCodeEmptyText = "验证码不能为空！";
		/**
		 * 用户名密码不能为空.
		 */
		private static String accountPasswordEmptyText = "用户名密码不能为空";
	}

	/**
	 * Two private, non-final static ints, 9 and 222. Being neither public nor final, they are not
	 * constants to other classes, and only code inside SdkConstants can read or reassign them.
	 */
	public static final class LimitConstants {
		/**
		 * NORMAL LIMIT.
		 */
		private static int smallLimit = 9;

		/**
		 * big LIMIT.
		 */
		private static int largeLimit = 222;
	}
}
