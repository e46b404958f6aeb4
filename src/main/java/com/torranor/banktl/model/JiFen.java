/*
 * Holds one user's profile row as six strings, each with a plain getter and setter.
 */
package com.torranor.banktl.model;

public class JiFen {
	private String u_avatar; // 头像
	private String u_userid; // uID
	private String u_username; // 用户名
	private String u_level_name; // 等级名称
	/**
	 * The level number and the points are strings, not ints, so parse them before doing
	 * arithmetic; for example, Integer.parseInt("120") gives 120.
	 */
	private String u_level_num; // 等级数
	private String u_jifen; // 积分

	public String getU_avatar() {
		return u_avatar;
	}

	public void setU_avatar(String u_avatar) {
		this.u_avatar = u_avatar;
	}

	public String getU_userid() {
		return u_userid;
	}

	public void setU_userid(String u_userid) {
		this.u_userid = u_userid;
	}

	public String getU_username() {
		return u_username;
	}

	public void setU_username(String u_username) {
		this.u_username = u_username;
	}

	public String getU_level_name() {
		return u_level_name;
	}

	public void setU_level_name(String u_level_name) {
		this.u_level_name = u_level_name;
	}

	public String getU_level_num() {
		return u_level_num;
	}

	public void setU_level_num(String u_level_num) {
		this.u_level_num = u_level_num;
	}

	public String getU_jifen() {
		return u_jifen;
	}

	public void setU_jifen(String u_jifen) {
		this.u_jifen = u_jifen;
	}

}
