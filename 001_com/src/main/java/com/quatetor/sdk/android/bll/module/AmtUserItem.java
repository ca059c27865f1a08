/*
 * Holds a user's profile as strings, each null until its setter runs, with no parsing or checks.
 * Dates, gender and login status stay in whatever form they were set in. The class has no equals
 * or hashCode, so two items compare by identity.
 */
package com.quatetor.sdk.android.bll.module;

/**
 *@Description: 用户信息对象
 *@FileName: AmtUserItem.java
 */
public class AmtUserItem {

	/**
	 * Kept apart from mEmail; the two are never synchronised.
	 */
	private String userEmail;
	/**
	 * A string, not a date; no format is enforced.
	 */
	private String createTime;
	/**
	 * Free text; nothing here limits it to known values.
	 */
	private String loginStatus;
	private String realName;
	private String nickName;
	private String gender;
	/**
	 * The accessors keep the m in their names (getmEmail, setmEmail), so bean-style tools see the
	 * property as mEmail.
	 */
	private String mEmail;
	private String introduction;
	private String headPicture;
	private String qqNum;
	private String sinaMicro;
	private String phoneNum;
	private String note;
	/**
	 * Like createTime, stored unparsed.
	 */
	private String birthDay;
	private String birthPlace;
	private String userLocation;
	/**
	 * The four extend fields are free-form slots with no meaning given in this class.
	 */
	private String extend1;
	private String extend2;
	private String extend3;
	private String extend4;

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(String loginStatus) {
		this.loginStatus = loginStatus;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * Returns the second email, not userEmail.
	 */
	public String getmEmail() {
		return mEmail;
	}

	public void setmEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getHeadPicture() {
		return headPicture;
	}

	public void setHeadPicture(String headPicture) {
		this.headPicture = headPicture;
	}

	public String getQqNum() {
		return qqNum;
	}

	public void setQqNum(String qqNum) {
		this.qqNum = qqNum;
	}

	public String getSinaMicro() {
		return sinaMicro;
	}

	public void setSinaMicro(String sinaMicro) {
		this.sinaMicro = sinaMicro;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getBirthPlace() {
		return birthPlace;
	}

	public void setBirthPlace(String birthPlace) {
		this.birthPlace = birthPlace;
	}

	public String getUserLocation() {
		return userLocation;
	}

	public void setUserLocation(String userLocation) {
		this.userLocation = userLocation;
	}

	public String getExtend1() {
		return extend1;
	}

	public void setExtend1(String extend1) {
		this.extend1 = extend1;
	}

	public String getExtend2() {
		return extend2;
	}

	public void setExtend2(String extend2) {
		this.extend2 = extend2;
	}

	public String getExtend3() {
		return extend3;
	}

	public void setExtend3(String extend3) {
		this.extend3 = extend3;
	}

	public String getExtend4() {
		return extend4;
	}

	public void setExtend4(String extend4) {
		this.extend4 = extend4;
	}
}
