/*
 * Names resource types and resource entries as plain strings, so resources can be looked up by
 * name. layoutName, drawableName, idName, stringName, colorName and styleName give the type, and
 * the rest give entry names for the views, layouts and texts of the change-password,
 * reset-password and role-chooser screens. As interface fields they are public static final
 * constants compiled into callers. Nothing checks them against the resources, so renaming a
 * resource without a matching change here fails only at run time.
 */
package com.tortetro.mobilesdk.util;

/**
 * 资源名称.
 */
public interface ResourceNames {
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
	 * Change-password screen entries: the back button, two numbered texts with their images, and
	 * the two message panels.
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
	/**
	 * Reset-password form entries: account, check code, password and its repeat, the get-code
	 * button with its countdown timer, and the confirm button.
	 */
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
	/**
	 * Entries for the messages saying that the repeated password differs from, or matches, the
	 * first.
	 */
	String snailInputRepasswordDifferentName = "snail_input_repassword_different";
	String snailInputRepasswordSameName = "snail_input_repassword_same";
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
	/**
	 * Role slots come in numbered pairs of photo, cover, nickname and message; adding a third slot
	 * would need four more names.
	 */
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
}
