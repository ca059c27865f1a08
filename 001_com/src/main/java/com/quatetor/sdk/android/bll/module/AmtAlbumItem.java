/*
 * Holds one album's record as plain fields with getters and setters, and has no checks or
 * behaviour of its own.
 */
package com.quatetor.sdk.android.bll.module;

/**
 *@Description: 相册对象
 *@FileName: AmtAlbumItem.java
 */
public class AmtAlbumItem{

	/**
	 * 存储相册信息
	 */
	private int albumid;
	private String albumname;
	private String albumuser; 
	private int parentid;
	/**
	 * Starts at -1, so an item built with the empty constructor holds -1 here rather than 0 until
	 * setAlbumcover or the full constructor sets it.
	 */
	private int albumcover =-1;
	private String albumurl;
	private String createtime; 
	private String coverImgPath;// 封面地址
	public AmtAlbumItem() {
		super();
	}
	/**
	 * Arguments map to fields by position: id to albumid, atitle to albumname, email to albumuser,
	 * url to albumurl and date to createtime. coverImgPath is left null, and only setCoverImgPath
	 * fills it.
	 */
	public AmtAlbumItem(int id, String atitle,String email,int parentid,int albumcover,String url,String date) {
		super();
		this.albumid = id;
		this.albumname = atitle;
		this.albumuser = email;
		this.parentid=parentid;
		this.albumcover=albumcover;
		this.albumurl=url;
		this.createtime=date;
	}
	public int getAlbumid() {
		return albumid;
	}
	public void setAlbumid(int id) {
		this.albumid = id;
	}
	public String getAlbumname() {
		return albumname;
	}
	public void setAlbumname(String atitle) {
		this.albumname = atitle;
	}
	public String getAlbumuser() {
		return albumuser;
	}
	public void setAlbumuser(String email) {
		this.albumuser = email;
	}
	public int getParentid() {
		return parentid;
	}
	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
	public int getAlbumcover() {
		return albumcover;
	}
	public void setAlbumcover(int albumcover) {
		this.albumcover = albumcover;
	}
	public String getAlbumurl() {
		return albumurl;
	}
	public void setAlbumurl(String albumurl) {
		this.albumurl = albumurl;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getCoverImgPath() {
		return coverImgPath;
	}
	public void setCoverImgPath(String coverImgPath) {
		this.coverImgPath = coverImgPath;
	}

}
