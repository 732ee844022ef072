package com.minenix.model;

/**
 * 录音标签上传结果，以 Gson 转成 JSON 交给作品页
 */
public class UploadLabelInfo {

	/**
	 * The field names are the keys the page reads. flag tells whether the upload worked; on
	 * failure id is -1 and the strings are null.
	 */
	private boolean flag;
	private long id;// 标签ID
	private String userLogoUrl;// 标签作者头像
	private String voiceUrl;// 录音地址
	private String nickName;// 标签作者昵称

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUserLogoUrl(String userLogoUrl) {
		this.userLogoUrl = userLogoUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}
