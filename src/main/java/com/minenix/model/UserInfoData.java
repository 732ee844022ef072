package com.minenix.model;

import com.minenix.app.AppCtx;

/**
 * 登录用户信息：登录、注册和修改资料返回的 data，也原样存为登录数据
 */
public class UserInfoData {

	/**
	 * lId, userId and nickName are public because the login code reads and writes them directly.
	 */
	public String lId;// 登录ID
	public long userId;// 用户ID
	public String nickName;// 昵称
	private String email;// 邮箱
	private String sex;// 性别文字
	private int gender;// 性别 0男 1女
	private int provinceId;// 省份ID
	private int cityId;// 城市ID

	public long getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getEmail() {
		return email;
	}

	public String getSex() {
		return sex;
	}

	public int getGender() {
		return gender;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public int getCityId() {
		return cityId;
	}

	/**
	 * Built from userId alone, the same address as User.getUserImage.
	 */
	public String getUserImage() {
		return AppCtx.getInstance().getLogoPrifix() + userId + ".png@160w_160h.jpg";
	}

}
