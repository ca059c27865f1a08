/*
 * Runs album and picture requests against a server without blocking the caller. Each public method
 * records its arguments in instance fields and calls processRequest. That method copies the fields
 * into a fresh AmtAlbum and runs the matching *InBackground method on a new thread. Those methods
 * check parameters and build an AmtObject with field names and a TEMPLATE_ID. commonRequestProcess
 * sends it through AmtDataProcesser and turns the reply into an item list, a result string or an
 * AmtException, wrapped in a ResponseCallback and passed to AmtCallbackThreadPool. Fields are
 * never reset, so values from an earlier call stay on the instance and are copied along with later
 * requests.
 */
package com.quatetor.sdk.android.bll;

import android.content.Context;

import com.quatetor.sdk.android.bll.callback.AmtAlbumCallback;
import com.quatetor.sdk.android.bll.module.AmtAlbumItem;
import com.quatetor.sdk.android.bll.module.AmtObject;
import com.quatetor.sdk.android.bll.module.AmtPictureItem;
import com.quatetor.sdk.android.util.AmtCallbackThreadPool;
import com.quatetor.sdk.android.util.ResponseCallback;

import java.util.ArrayList;
import java.util.Map;

public class AmtAlbum {
	// 相册功能，相册相关
	private static final int METHOD_TYPE_GET_ALBUM_INFO = 0; // 获取相册列表信息
	private static final int METHOD_TYPE_CREATE_ALBUM = 1; // 创建相册
	@SuppressWarnings("unused")
	private static final int METHOD_TYPE_DOWNLOAD_FILE = 2; // 下载文件
	private static final int METHOD_TYPE_GET_PICTURE_INFO = 3; // 获取图片列表信息
	private static final int METHOD_TYPE_DELETE_PIC = 4; // 删除图片
	private static final int METHOD_TYPE_DELETE_ALBUM = 5; // 删除相册
	private static final int METHOD_TYPE_SET_THUMBNAIL = 6; // 设置图片为缩略图
	
	/**
	 * On the caller's instance this is overwritten by every public call. The worker reads only the
	 * copy made in processRequest.
	 */
	private int methodType = 0; //函数类型
	//函数参数设定
	private String useremail = null; //相册的拥有者
	private String albumName = null; //相册的名称
	/**
	 * Stays -1 until a call on this instance sets it, and then keeps the last value set.
	 */
	private int albumID = -1; //相册ID
	private int pictureID = -1; //图片ID
	
	/**
	 * Returns at once. The album list or an error reaches albumCallback later, from another
	 * thread.
	 */
	public void getAlbumsInfo(final Context con, final String userEmail, AmtAlbumCallback albumCallback) {
		methodType = METHOD_TYPE_GET_ALBUM_INFO;
		this.useremail = userEmail;
		processRequest(methodType, con, albumCallback);
	}

	public void createAlbum(final Context con, final String userEmail, final String albumname, final AmtAlbumCallback albumCallback) {
		methodType = METHOD_TYPE_CREATE_ALBUM;
		this.useremail = userEmail;
		this.albumName = albumname;
		processRequest(methodType, con, albumCallback);
	}

	public void getPicsByAlbumID(final Context con, final String userEmail, final int albumid,
			final AmtAlbumCallback albumCallback) {
		methodType = METHOD_TYPE_GET_PICTURE_INFO;
		this.useremail = userEmail;
		this.albumID = albumid;
		processRequest(methodType, con, albumCallback);
	}

	/**
	 * Nothing is validated for this operation; picID is sent to the server as given.
	 */
	public void deletePicture(final Context con, final int picID, final AmtAlbumCallback albumCallback) {
		methodType = METHOD_TYPE_DELETE_PIC;
		this.pictureID = picID;
		processRequest(methodType, con, albumCallback);
	}
	
	public void deleteAlbum(final Context con, final int albumid, final AmtAlbumCallback albumCallback) {
		methodType = METHOD_TYPE_DELETE_ALBUM;
		this.albumID = albumid;
		processRequest(methodType, con, albumCallback);
	}

	public void setAsAlbumThumbnail(final Context con, final int albumid, final int fileID, final AmtAlbumCallback albumCallback) {
		methodType = METHOD_TYPE_SET_THUMBNAIL;
		this.albumID = albumid;
		this.pictureID = fileID;
		processRequest(methodType, con, albumCallback);
	}
	
	/**
	 * 处理Callback请求
	 */
	private void processRequest(final int mType, final Context context, final AmtAlbumCallback albumcallback) {
		// The worker reads a copy of this request's values, which a later call can't change.
		final AmtAlbum request = new AmtAlbum();
		request.methodType = mType;
		request.useremail = useremail;
		request.albumName = albumName;
		request.albumID = albumID;
		request.pictureID = pictureID;
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// A code with no case here ends the thread without ever calling albumcallback.
				switch (mType) {
				case METHOD_TYPE_GET_ALBUM_INFO:
					request.getAlbumsinfoInBackground(context, albumcallback);
					break;

				case METHOD_TYPE_CREATE_ALBUM:
					request.createAlbumInBackground(context, albumcallback);
					break;

				case METHOD_TYPE_GET_PICTURE_INFO:
					request.getPicturesInfoInBackGround(context, albumcallback);
					break;

				case METHOD_TYPE_DELETE_PIC:
					request.delPictureInBackground(context, albumcallback);
					break;

				case METHOD_TYPE_DELETE_ALBUM:
					request.delAlbumInBackground(context, albumcallback);
					break;
					
				case METHOD_TYPE_SET_THUMBNAIL:
					request.setAsThumbnailInBackground(context, albumcallback);
					break;

				default:
					break;
				}
			}
		};

		// Each request gets its own new thread. No handle is kept, so a request cannot be joined
		// or cancelled.
		new Thread(runnable).start();
	}

	/**
	 * 连接服务器，获取相册列表信息
	 */
	private void getAlbumsinfoInBackground(final Context context, final AmtAlbumCallback albumCallback) {
		// A failed check skips the network entirely and delivers the exception with null data.
		AmtException amtException = validateParams();

		if (amtException == null) {
			AmtObject amtObject = new AmtObject();
			amtObject.put("useremail", useremail);
			amtObject.put("TEMPLATE_ID", "ps_getuseralbum");
			amtObject.put("COMPOMENT_ID", "");
			commonRequestProcess(amtObject, context, albumCallback);
		} else {
			ResponseCallback callback = new ResponseCallback(albumCallback, null, amtException);
			AmtCallbackThreadPool.getInstance().callBack(callback);
		}
	}

	/**
	 * 连接服务器，创建相册
	 */
	private void createAlbumInBackground(final Context context, final AmtAlbumCallback albumCallback) {
		AmtException amtException = validateParams();

		if (amtException == null) {
			AmtObject amtObject = new AmtObject();
			amtObject.put("useremail", useremail);
			amtObject.put("albumname", albumName);
			// Every create request sends a fixed parentid of 0.
			amtObject.put("parentid", 0);
			amtObject.put("TEMPLATE_ID", "ps_createalbum");
			amtObject.put("COMPOMENT_ID", "");
			commonRequestProcess(amtObject, context, albumCallback);
		} else {
			ResponseCallback callback = new ResponseCallback(albumCallback, null, amtException);
			AmtCallbackThreadPool.getInstance().callBack(callback);
		}
	}

	/**
	 * 连接服务器，根据相册ID，获取图片列表信息
	 */
	private void getPicturesInfoInBackGround(final Context con, final AmtAlbumCallback albumCallback) {
		AmtException amtException = validateParams();
		if (amtException == null) {
			AmtObject amtObject = new AmtObject();
			amtObject.put("useremail", useremail);
			// albumID is not checked. It is whatever getPicsByAlbumID stored, or -1 if nothing set
			// it on the caller's instance.
			amtObject.put("albumid", albumID);
			amtObject.put("parentid", 0);
			amtObject.put("TEMPLATE_ID", "ps_getalbumpic");
			amtObject.put("COMPOMENT_ID", "");
			commonRequestProcess(amtObject, con, albumCallback);
		} else {
			ResponseCallback callback = new ResponseCallback(albumCallback, null, amtException);
			AmtCallbackThreadPool.getInstance().callBack(callback);
		}
	}

	/**
	 * 连接服务器，根据图片ID，删除图片
	 */
	private void delPictureInBackground(final Context con, final AmtAlbumCallback albumCallback) {
		// Unlike the list and create paths, the delete and thumbnail paths skip validateParams and
		// go straight to the server.
		AmtObject amtObject = new AmtObject();
		amtObject.put("picid", pictureID);
		amtObject.put("TEMPLATE_ID","ps_delpic");
		amtObject.put("COMPOMENT_ID","");
		commonRequestProcess(amtObject, con, albumCallback);
	}
	
	/**
	 * 连接服务器，根据相册ID，删除相册
	 */
	private void delAlbumInBackground(final Context con, final AmtAlbumCallback albumCallback) {
		AmtObject amtObject = new AmtObject();
		amtObject.put("albumid", albumID);
		amtObject.put("TEMPLATE_ID", "ps_delalbum");
		amtObject.put("COMPOMENT_ID", "");
		commonRequestProcess(amtObject, con, albumCallback);
	}
	
	/**
	 * 连接服务器，将某张图片设置为某个相册的缩略图
	 */
	private void setAsThumbnailInBackground(final Context con, final AmtAlbumCallback albumCallback) {
		AmtObject amtObject = new AmtObject();
		amtObject.put("albumid", albumID);
		amtObject.put("picid", pictureID);
		amtObject.put("TEMPLATE_ID", "ps_modifyalbumcover");
		amtObject.put("COMPOMENT_ID", "");
		commonRequestProcess(amtObject, con, albumCallback);
	}
	
	/**
	 * 相册和图片公用部分的业务逻辑处理
	 * 实现连接服务器,并构建返回给Amt客户的值
	 * 
	 * @param object 连接服务器需要的组装参数
	 * @param context 应用上下文
	 * @param albumCallback 监听信息
	 */
	private void commonRequestProcess(AmtObject object, final Context context, final AmtAlbumCallback albumCallback) {
		// The whole exchange sits in one try. Network errors and a ClassCastException from an
		// unexpected reply shape both end up as an AmtException in the catch below.
		try {
			//实现网络访问处理
			AmtDataProcesser dataProcesser = new AmtDataProcesser();
			Object obj = dataProcesser.compseDataForCommonRequest(object, context);
			ResponseCallback cb = null;
			//解析服务器返回的数据信息
			if (obj != null) {
				if (obj instanceof AmtException) {
					cb = new ResponseCallback(albumCallback, null, (AmtException) obj);
				} else if (obj instanceof Map<?, ?>) {
					@SuppressWarnings("unchecked")
					Map<String, Object> hashmap = (Map<String, Object>) obj;
					// For the two list queries, cb is only built when the expected key is present.
					// If "picMapList" or "albumMapList" is missing, cb stays null and that null is
					// what gets passed to callBack. The same happens when obj is neither an
					// AmtException nor a Map.
					if (methodType == METHOD_TYPE_GET_ALBUM_INFO || METHOD_TYPE_GET_PICTURE_INFO == methodType) {
						//相册或图片列表
						if (METHOD_TYPE_GET_PICTURE_INFO == methodType) {
							//图片列表
							if (hashmap.containsKey("picMapList")) {
								@SuppressWarnings("unchecked")
								ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) hashmap.get("picMapList");
								ArrayList<AmtPictureItem> picturelist = getPicturesInfo(list);
								cb = new ResponseCallback(albumCallback, picturelist, null);
							}
						} else if (methodType == METHOD_TYPE_GET_ALBUM_INFO && hashmap.containsKey("albumMapList")) {
							//获取相册列表
							@SuppressWarnings("unchecked")
							ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) hashmap.get("albumMapList");
							ArrayList<AmtAlbumItem> albumlist = getAlbumsInfo(list);
							cb = new ResponseCallback(albumCallback, albumlist, null);
						}
					} else {
						// Create, delete and thumbnail replies yield just the "result" entry. That
						// entry is delivered only if it is a String, otherwise the callback gets
						// null data with no error.
						String result = null;
						if (hashmap.containsKey("result")) {
							Object temp = hashmap.get("result");
							if (temp instanceof String) {
								result = (String) hashmap.get("result");
							}
						}
						cb = new ResponseCallback(albumCallback, result, null);
					}
				}
				//进入线程池
				AmtCallbackThreadPool.getInstance().callBack(cb);
			}
		} catch (Exception e) {
			// e.getMessage() can be null, in which case the AmtException carries a null message.
			ResponseCallback callback = new ResponseCallback(albumCallback, null, new AmtException(e.getMessage()));
			AmtCallbackThreadPool.getInstance().callBack(callback);
		}
	}

	/**
	 * 转换服务器返回的图片信息成为本地的图片对象
	 */
	private ArrayList<AmtPictureItem> getPicturesInfo(final ArrayList<Map<String, Object>> list) {
		// A null list is treated as empty, so the caller always receives a non-null list.
		int size = 0;
		if(list != null){
			size = list.size();
		}
		
		ArrayList<AmtPictureItem> pictureList = new ArrayList<AmtPictureItem>();

		if (size > 0) {
			for (int i = 0; i < size; i++) {
				Map<String, Object> map = list.get(i);
				// Null entries are skipped, so the returned list can be shorter than the server
				// list.
				if (map != null) {
					AmtPictureItem picItem = new AmtPictureItem();
					String picname; // 图片名称
					int picid; // 图片ID
					String useremail; // 图片所有者
					int albumid; // 图片所属相册的ID
					String picurl; // 图片原始路径
					String thumbnailurl; // 缩略图路径
					String createtime; // 创建时间

					// Each field is copied only when its key is present and its value has exactly
					// the expected type. For example, a picid that arrives as a Long or as the
					// String "12" is ignored, and the item keeps whatever default AmtPictureItem
					// has.
					if (map.containsKey("picid")) {
						Object temp = map.get("picid");
						if (temp instanceof Integer) {
							picid = (Integer) temp;
							picItem.setPicid(picid);
						}
					}

					if (map.containsKey("picname")) {
						Object temp = map.get("picname");
						if (temp instanceof String) {
							picname = (String) temp;
							picItem.setPicname(picname);
						}
					}

					if (map.containsKey("useremail")) {
						Object temp = map.get("useremail");
						if (temp instanceof String) {
							useremail = (String) temp;
							picItem.setUseremail(useremail);
						}
					}

					if (map.containsKey("albumid")) {
						Object temp = map.get("albumid");
						if (temp instanceof Integer) {
							albumid = (Integer) temp;
							picItem.setAlbumid(albumid);
						}
					}

					if (map.containsKey("picurl")) {
						Object temp = map.get("picurl");
						if (temp instanceof String) {
							picurl = (String) temp;
							picItem.setPicurl(picurl);
						}
					}
					
					if (map.containsKey("thumbnailurl")) {
						Object temp = map.get("thumbnailurl");
						if (temp instanceof String) {
							thumbnailurl = (String) temp;
							picItem.setThumbnailurl(thumbnailurl);
						}
					}

					if (map.containsKey("createtime")) {
						Object temp = map.get("createtime");
						if (temp instanceof String) {
							createtime = (String) temp;
							picItem.setCreatetime(createtime);
						}
					}

					pictureList.add(picItem);
				}
			}
		} else {
			// Returns the same empty list the final return would give.
			return pictureList;
		}
		return pictureList;
	}

	/**
	 * 转换服务器返回的相册信息成为本地的相册对象
	 */
	private ArrayList<AmtAlbumItem> getAlbumsInfo(final ArrayList<Map<String, Object>> list) {
		int size = 0;
		if(list != null){
			size = list.size();
		}
		
		ArrayList<AmtAlbumItem> albumList = new ArrayList<AmtAlbumItem>();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				Map<String, Object> map = list.get(i);
				// The item is created before the null check. For a null entry it is simply
				// discarded, never added.
				AmtAlbumItem albumItem = new AmtAlbumItem();
				if (map != null) {
					int albumid; // 相册ID
					String albumname; // 相册名称
					String albumuser; // 相册所有者
					int parentid; // 父相册ID
					int albumcover; // 相册预览
					String albumurl; // 相册路径
					String createtime; // 创建时间

					// Same rule as for pictures: numeric fields must arrive as Integer and text
					// fields as String, or they are not set on the item.
					if (map.containsKey("albumid")) {
						Object temp = map.get("albumid");
						if (temp instanceof Integer) {
							albumid = (Integer) temp;
							albumItem.setAlbumid(albumid);
						}
					}

					if (map.containsKey("albumname")) {
						Object temp = map.get("albumname");
						if (temp instanceof String) {
							albumname = (String) temp;
							albumItem.setAlbumname(albumname);
						}
					}

					if (map.containsKey("albumuser")) {
						Object temp = map.get("albumuser");
						if (temp instanceof String) {
							albumuser = (String) temp;
							albumItem.setAlbumuser(albumuser);
						}
					}

					if (map.containsKey("parentid")) {
						Object temp = map.get("parentid");
						if (temp instanceof Integer) {
							parentid = (Integer) temp;
							albumItem.setParentid(parentid);
						}
					}

					if (map.containsKey("albumcover")) {
						Object temp = map.get("albumcover");
						if (temp instanceof Integer) {
							albumcover = (Integer) temp;
							albumItem.setAlbumcover(albumcover);
						}
					}

					if (map.containsKey("albumurl")) {
						Object temp = map.get("albumurl");
						if (temp instanceof String) {
							albumurl = (String) temp;
							albumItem.setAlbumurl(albumurl);
						}
					}

					if (map.containsKey("createtime")) {
						Object temp = map.get("createtime");
						if (temp instanceof String) {
							createtime = (String) temp;
							albumItem.setCreatetime(createtime);
						}
					}

					albumList.add(albumItem);
				}
			}
		} else {
			return albumList;
		}
		return albumList;
	}
	
	/**
	 * 验证参数，根据不同的接口类型，验证参数
	 */
	private AmtException validateParams() {
		AmtException amtException = null;

		switch (methodType) {
		case METHOD_TYPE_GET_ALBUM_INFO:
			if (useremail == null) {
				amtException = new AmtException("邮箱账号不能为空!");
			}
			break;

		case METHOD_TYPE_CREATE_ALBUM:
			if (useremail == null || albumName == null) {
				amtException = new AmtException("邮箱账号, 相册名不能为空!");
			}
			break;

		case METHOD_TYPE_GET_PICTURE_INFO:
			if (useremail == null) {
				amtException = new AmtException("邮箱账号不能为空!");
			}
			break;

		// The delete and thumbnail codes have no checks here, and their background methods do not
		// call this.
		default:
			break;
		}

		return amtException;
	}
}
