/*
 * Holds one picture's record as plain fields read and written through getters and setters, with no
 * constructor of its own and no checks on the values. A new item has picid and albumid at 0 and
 * every string null until it is set. albumid is kept as a plain number with no link to any album
 * object.
 */
package com.quatetor.sdk.android.bll.module;

/**
 *@Description: 图片对象
 *@FileName: AmtPictureItem.java 
 */
public class AmtPictureItem {

	/**
	 * 存储图片信息
	 */
	private int picid;
	private String picname;
	private String useremail;
	private int albumid;
	private String picurl;
	private String thumbnailurl;
	private String createtime;

	public int getPicid() {
		return picid;
	}

	public void setPicid(int picid) {
		this.picid = picid;
	}

	public String getPicname() {
		return picname;
	}

	public void setPicname(String picname) {
		this.picname = picname;
	}

	public String getUseremail() {
		return useremail;
	}

	public void setUseremail(String useremail) {
		this.useremail = useremail;
	}

	public int getAlbumid() {
		return albumid;
	}

	public void setAlbumid(int albumid) {
		this.albumid = albumid;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getThumbnailurl() {
		return thumbnailurl;
	}

	public void setThumbnailurl(String thumbnailurl) {
		this.thumbnailurl = thumbnailurl;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

}
