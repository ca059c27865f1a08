/*
 * Sends save, fetch, update and delete requests for rows of a remote table, SQL fetches, image
 * uploads, image deletes and image-bearing queries, each on a new thread, with results delivered
 * through AmtCallbackThreadPool. A public method stores its arguments in fields, then
 * processRequest or processInformationManagerRequest copies them into a fresh AmtQuery, and a
 * worker thread calls the matching *InBackground method. That method runs validateParams, builds
 * an AmtObject request map and hands it to commonRequestProcess. Instances also act as a builder:
 * the where*, setSort, setLimit, setSql, addQueryColum, addFetchTableName and setEditColumns calls
 * collect conditions, field lists and edit values, which a second AmtQuery reads when this one is
 * passed to it as jsonAmtQuery. The image query and image delete paths skip that pipeline: they
 * build a string map and post it as JSON through AmtHttpManager in the second commonRequestProcess
 * overload.
 */
package com.quatetor.sdk.android.bll;

import android.content.Context;
import android.text.TextUtils;

import com.quatetor.sdk.android.bll.callback.AmtDataCallback;
import com.quatetor.sdk.android.bll.callback.AmtInformationCallback;
import com.quatetor.sdk.android.bll.module.AmtObject;
import com.quatetor.sdk.android.dtl.AmtHttpManager;
import com.quatetor.sdk.android.dtl.AmtProxyInfo;
import com.quatetor.sdk.android.util.AmtCallbackThreadPool;
import com.quatetor.sdk.android.util.AmtConstants;
import com.quatetor.sdk.android.util.AmtUtil;
import com.quatetor.sdk.android.util.HttpUtils;
import com.quatetor.sdk.android.util.ResponseCallback;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmtQuery {
	public static final String DEFAULT_COL_NAME_IMAGE_IDS = "image"; // 图片id集合
	public static final String DEFAULT_COL_NAME_OBJECT_ID = "objectID";
	public static final String DEFAULT_COL_NAME_CREATE_TIME = "creatAt"; // 创建时间
	public static final String DEFAULT_COL_NAME_UPDATE_TIME = "updateAt"; // 更新时间

	/**
	 * Column-to-value pairs filled by setEditColumns; editDataInBackground reads them from the
	 * query passed as jsonAmtQuery and sends them as updateDatas.
	 */
	private AmtObject editAmtObject;

	/**
	 * Selectors shared by the dispatch switches and validateParams; a type with no case in
	 * validateParams, such as 6 or 7, always passes validation.
	 */
	private static final int METHOD_TYPE_SAVE_DATA = 1;
	private static final int METHOD_TYPE_FETCH_DATA = 2;
	private static final int METHOD_TYPE_DEL_DATA = 3;
	private static final int METHOD_TYPE_UPDATE_DATA = 4; // 更新数据
	private static final int METHOD_TYPE_FETCH_DATA_SQL = 5;
	private static final int METHOD_TYPE_FETCH_DATA_WITH_IMG = 6;
	private static final int METHOD_TYPE_DELETE_DATA_IMG = 7;

	/**
	 * These two types are dispatched only through processInformationManagerRequest and report to
	 * an AmtInformationCallback instead of an AmtDataCallback.
	 */
	private static final int METHOD_TYPE_SAVE_DATA_WITHIMAGE = 10;
	private static final int METHOD_TYPE_ADD_IMAGES = 11;

	/**
	 * Rows for saveData; validateParams rejects a null or empty list before any request is built.
	 */
	private ArrayList<AmtObject> amtObjectList;
	private String tableName;
	private String limit;
	private String sort; // 排序依据（字段名+asc或者desc）
	private String sql;

	/**
	 * Set by saveDataWithImage and addImages and copied into the worker's AmtQuery, never read
	 * from the caller's instance on the worker thread.
	 */
	private AmtObject mInfomationObj;
	private ArrayList<String> mImagepath;
	private String mObjectId;

	/**
	 * Read only from a jsonAmtQuery and sent as empty strings when null; no setter in this class
	 * assigns them.
	 */
	private String extend1;
	private String extend2;
	/**
	 * The builder whose conditions, fields, sort, limit, SQL and edit columns a request sends; it
	 * is held by reference, so changes made to it before the worker reads it still reach the
	 * request.
	 */
	private AmtQuery jsonAmtQuery;
	/**
	 * Scratch value left over from the last comparison built by a where* method; each call
	 * overwrites it.
	 */
	private String valueStr = "";
	/**
	 * Condition text with no leading WHERE; comparison methods append space-padded fragments and
	 * whereAnd/whereOr append bare keywords between them, e.g.
	 * whereEqualTo("a",1).whereAnd().whereEqualTo("b","x") gives " a = 1 and b = 'x' ".
	 */
	private StringBuffer conditons = new StringBuffer();
	/**
	 * Column names for fetches, serialized with JSONArray.toString into the fields entry.
	 */
	private JSONArray fields = new JSONArray();
	/**
	 * Table names for SQL fetches, sent as tableNameList.
	 */
	private JSONArray tableNamesJson = new JSONArray();

	/**
	 * The edit map is created here so setEditColumns can be called at once on a new builder.
	 */
	public AmtQuery() {
		editAmtObject = new AmtObject();
	}

	/**
	 * Only tableName, amtObjectList and jsonAmtQuery are copied, so the data paths must read all
	 * their inputs from these three fields.
	 */
	private void processRequest(final int methodtype, final AmtDataCallback amtDataCallback, final Context con) {
		// The worker reads a copy of this request's values, which a later call can't change.
		final AmtQuery request = new AmtQuery();
		request.tableName = tableName;
		request.amtObjectList = amtObjectList;
		request.jsonAmtQuery = jsonAmtQuery;

		Runnable runnable = new Runnable() {
			public void run() {

				// FETCH_DATA_WITH_IMG falls through to a no-op, so a request of that type ends
				// here with no callback.
				switch (methodtype) {
				case METHOD_TYPE_SAVE_DATA:
					request.saveDataInBackground(con, methodtype, amtDataCallback);
					break;
				case METHOD_TYPE_FETCH_DATA:
					request.fetchDatasInBackground(con, methodtype, amtDataCallback);
					break;
				case METHOD_TYPE_DEL_DATA:
					request.deleteDataInBackground(con, methodtype, amtDataCallback);
					break;
				case METHOD_TYPE_UPDATE_DATA:
					request.editDataInBackground(con, methodtype, amtDataCallback);
					break;
				case METHOD_TYPE_FETCH_DATA_SQL:
					request.fetchDatasBySqlInBackground(con, methodtype, amtDataCallback);
					break;
				case METHOD_TYPE_FETCH_DATA_WITH_IMG:
					break;
				}
			}
		};

		// Every call starts its own thread; no pool or queue limits how many requests run at once.
		new Thread(runnable).start();
	}

	/**
	 * Copies only the fields the image paths read: tableName, mInfomationObj, mImagepath and
	 * mObjectId.
	 */
	private void processInformationManagerRequest(final int methodtype, final AmtInformationCallback callback,
			final Context con) {
		// The worker reads a copy of this request's values, which a later call can't change.
		final AmtQuery request = new AmtQuery();
		request.tableName = tableName;
		request.mInfomationObj = mInfomationObj;
		request.mImagepath = mImagepath;
		request.mObjectId = mObjectId;

		Runnable runnable = new Runnable() {
			public void run() {

				switch (methodtype) {
				case METHOD_TYPE_SAVE_DATA_WITHIMAGE:
					request.saveDataWithImageInBackground(con, methodtype, callback);
					break;
				case METHOD_TYPE_ADD_IMAGES:
					request.addImagesInBackground(con, methodtype, callback);
					break;
				case METHOD_TYPE_FETCH_DATA_WITH_IMG:
					break;
				}
			}
		};

		new Thread(runnable).start();

	}

	/**
	 * Returns at once; the outcome reaches amtDataCallback on the callback pool after the worker
	 * thread finishes.
	 */
	public void saveData(Context context, String tablename, ArrayList<AmtObject> amtObjectlist,
			AmtDataCallback amtDataCallback) {
		this.tableName = tablename;
		this.amtObjectList = amtObjectlist;
		processRequest(METHOD_TYPE_SAVE_DATA, amtDataCallback, context);

	}

	/**
	 * On success the request is sent with TEMPLATE_ID sc_savedata; on a validation or JSON error a
	 * ResponseCallback carrying only the exception is queued.
	 */
	private void saveDataInBackground(Context context, int methodtype, AmtDataCallback amtDataCallback) {

		AmtException amtException = validateParams(methodtype);

		if (amtException == null) {
			AmtObject amtObject = new AmtObject();
			amtObject.put("tableName", tableName);
			amtObject.put("extend1", "");
			amtObject.put("extend2", "");
			amtObject.put("TEMPLATE_ID", "sc_savedata");
			amtObject.put("COMPOMENT_ID", "");

			try {

				// Builds a JSON array by hand from each row's map, joined by " , ", e.g. two rows
				// give "[{...} , {...}]".
				StringBuffer array = new StringBuffer();
				array.append("[");
				for (int i = 0; i < amtObjectList.size(); i++) {
					if (i > 0) {
						array.append(" , ");
					}
					AmtObject amtObjectTemp = amtObjectList.get(i);

					if (amtObjectTemp != null && amtObjectTemp.getObjectHashMap() != null)
						array.append(AmtUtil.getJsonObject(amtObjectTemp.getObjectHashMap()));

				}
				array.append("]");
				// The array goes into the map as its StringBuffer, not as a parsed JSON value.
				amtObject.put("reqmapDatas", array);
				commonRequestProcess(context, methodtype, amtDataCallback, amtObject);

			} catch (JSONException e) {
				ResponseCallback responseCallback = new ResponseCallback(amtDataCallback, null, new AmtException(
						e.getMessage()));
				AmtCallbackThreadPool.getInstance().callBack(responseCallback);
			}

		} else {
			ResponseCallback responseCallbacke = new ResponseCallback(amtDataCallback, null, amtException);
			AmtCallbackThreadPool.getInstance().callBack(responseCallbacke);
		}

	}

	/**
	 * Image paths are required: validateParams rejects a null or empty imagePath list.
	 */
	public void saveDataWithImage(Context context, final String tablename, final AmtObject amtObj,
			ArrayList<String> imagePath, AmtInformationCallback callback) {

		this.tableName = tablename;
		this.mInfomationObj = amtObj;
		this.mImagepath = imagePath;

		processInformationManagerRequest(METHOD_TYPE_SAVE_DATA_WITHIMAGE, callback, context);

	}

	/**
	 * Serializes mInfomationObj's map to a JSON string under reqmapDatas and passes the request
	 * map, the image paths and the callback to AmtFile.uploadDataAndFiles; no callback is queued
	 * here on that path.
	 */
	private void saveDataWithImageInBackground(final Context context, int methodtype,
			final AmtInformationCallback amtDataCallback) {

		AmtException amtException = validateParams(methodtype);
		if (amtException == null) {
			AmtObject amtObject = new AmtObject();
			amtObject.put("tableName", tableName);

			try {
				String jsonStr = AmtUtil.getJsonObject(mInfomationObj.getObjectHashMap()).toString();

				amtObject.put("reqmapDatas", jsonStr);

				// The callback is handed to AmtFile, so delivery of the upload result is left to
				// it.
				AmtFile amtFile = new AmtFile();
				amtFile.uploadDataAndFiles(context, amtObject, mImagepath, amtDataCallback);

			} catch (JSONException e) {
				ResponseCallback responseCallback = new ResponseCallback(amtDataCallback, null, new AmtException(
						e.getMessage()));
				AmtCallbackThreadPool.getInstance().callBack(responseCallback);
			}

		} else {
			ResponseCallback responseCallbacke = new ResponseCallback(amtDataCallback, null, amtException);
			AmtCallbackThreadPool.getInstance().callBack(responseCallbacke);
		}

	}

	/**
	 * Attaches images to the row whose objectID is given; objectid itself is not checked, only the
	 * table name and the path list.
	 */
	public void addImages(Context context, String tablename, final String objectid, ArrayList<String> imagePath,
			AmtInformationCallback callback) {
		this.tableName = tablename;
		this.mObjectId = objectid;
		this.mImagepath = imagePath;

		processInformationManagerRequest(METHOD_TYPE_ADD_IMAGES, callback, context);

	}

	/**
	 * Sends tableName and objectID through AmtFile.addImageFiles, which receives the callback;
	 * only a validation failure is reported from here.
	 */
	private void addImagesInBackground(Context context, int methodtype, AmtInformationCallback callback) {

		AmtException amtException = validateParams(methodtype);

		if (amtException == null) {
			AmtObject amtObject = new AmtObject();
			amtObject.put("tableName", tableName);
			amtObject.put("objectID", mObjectId);

			AmtFile amtFile = new AmtFile();
			amtFile.addImageFiles(context, amtObject, mImagepath, callback);

		} else {
			ResponseCallback responseCallbacke = new ResponseCallback(callback, null, amtException);
			AmtCallbackThreadPool.getInstance().callBack(responseCallbacke);
		}

	}

	/**
	 * The fetch reads conditions, fields, sort, limit and the extend values from jsonAmtquery, not
	 * from this instance.
	 */
	public void fetchDatasByCondtions(Context context, String tablename, AmtQuery jsonAmtquery,
			AmtDataCallback amtDatacallback) {
		this.tableName = tablename;
		this.jsonAmtQuery = jsonAmtquery;
		processRequest(METHOD_TYPE_FETCH_DATA, amtDatacallback, context);

	}

	/**
	 * Each optional builder value becomes an empty string when null so every key is present in the
	 * request map; the template is sc_querydata.
	 */
	private void fetchDatasInBackground(Context context, int methodtype, AmtDataCallback amtDataCallback) {
		AmtException amtException = validateParams(methodtype);

		if (amtException == null) {
			AmtObject amtObject = new AmtObject();
			amtObject.put("tableName", tableName);
			amtObject.put("conditions", jsonAmtQuery.getConditons() != null ? jsonAmtQuery.getConditons() : "");
			// fields is sent as the JSONArray's string form, e.g. ["name","age"].
			amtObject.put("fields", jsonAmtQuery.getFields() != null ? jsonAmtQuery.getFields().toString() : "");
			amtObject.put("sort", jsonAmtQuery.getSort() != null ? jsonAmtQuery.getSort() : "");
			amtObject.put("limit", jsonAmtQuery.getLimit() != null ? jsonAmtQuery.getLimit() : "");
			amtObject.put("extend1", jsonAmtQuery.extend1 != null ? jsonAmtQuery.extend1 : "");
			amtObject.put("extend2", jsonAmtQuery.extend2 != null ? jsonAmtQuery.extend2 : "");
			amtObject.put("TEMPLATE_ID", "sc_querydata");
			amtObject.put("COMPOMENT_ID", "");

			// request
			commonRequestProcess(context, methodtype, amtDataCallback, amtObject);

		} else {
			ResponseCallback responseCallbacke = new ResponseCallback(amtDataCallback, null, amtException);
			AmtCallbackThreadPool.getInstance().callBack(responseCallbacke);
		}
	}

	/**
	 * Sends the condition text and the edit columns collected on jsonAmtquery; validateParams
	 * requires jsonAmtquery and the table name.
	 */
	public void editData(Context context, String tablename, AmtQuery jsonAmtquery, AmtDataCallback amtDataCallback) {
		this.tableName = tablename;
		this.jsonAmtQuery = jsonAmtquery;
		processRequest(METHOD_TYPE_UPDATE_DATA, amtDataCallback, context);
	}
	
	/**
	 * whereClause may hold ? placeholders that are filled in order from whereArgs; input checks
	 * run on the caller's thread and only the send runs on a new thread.
	 */
	public void updateData(final Context context, String tablename, HashMap<String, Object> columns, String whereClause,
	        String[] whereArgs, final AmtDataCallback amtDataCallback) {
	    // An empty table name or null callback is reported through the pool and nothing is sent.
	    if(TextUtils.isEmpty(tablename) || amtDataCallback == null) {
	        ResponseCallback responseCallback = new ResponseCallback(amtDataCallback, null, new AmtException("table name or callback object is null"));
            AmtCallbackThreadPool.getInstance().callBack(responseCallback);
            return;
	    }
	    final AmtObject amtObject = new AmtObject();
        amtObject.put("tableName", tablename);
        //find/replace sql conditions
        String conditions = whereClause;
        // Each ? is replaced left to right by its quoted argument, e.g. "id = ? and name = ?" with
        // ["5","O'Hara"] becomes "id = '5' and name = 'O''Hara'".
        if(whereClause != null && whereArgs != null && whereArgs.length > 0) {
            for(int i = 0; i < whereArgs.length; i++) {
                // quoteReplacement keeps a $ or backslash in an argument from being read as a
                // regex group reference.
                conditions = conditions.replaceFirst("\\?", Matcher.quoteReplacement(quoteValue(whereArgs[i])));
            }
        }
        amtObject.put("conditions", conditions);
        amtObject.put("extend1", "");
        amtObject.put("extend2", "");
        amtObject.put("TEMPLATE_ID", "sc_updatedata");
        amtObject.put("COMPOMENT_ID", "");
        
        //build updateDatas
        try {
            
            // columns is turned into a JSON object string for updateDatas.
            amtObject.put("updateDatas", AmtUtil.getJsonObject(columns).toString());

        } catch (JSONException e1) {
            ResponseCallback responseCallback = new ResponseCallback(amtDataCallback, null,
                    new AmtException(e1.getMessage()));
            AmtCallbackThreadPool.getInstance().callBack(responseCallback);
        }
        
        // The map is final and fully built before this thread starts, so the worker sees the
        // finished request.
        Thread updateThread = new Thread() {
            @Override
            public void run() {
                // request
                commonRequestProcess(context, METHOD_TYPE_UPDATE_DATA, amtDataCallback, amtObject);
            }
        };
        updateThread.start();
	}

	/**
	 * Builds an sc_updatedata request from jsonAmtQuery's conditions and edit columns.
	 */
	private void editDataInBackground(Context context, int methodtype, AmtDataCallback amtDataCallback) {
		AmtException amtException = validateParams(methodtype);

		if (amtException == null) {
			AmtObject amtObject = new AmtObject();
			amtObject.put("tableName", tableName);
			amtObject.put("conditions", jsonAmtQuery.getConditons() != null ? jsonAmtQuery.getConditons() : "");

			amtObject.put("extend1", jsonAmtQuery.extend1 != null ? jsonAmtQuery.extend1 : "");
			amtObject.put("extend2", jsonAmtQuery.extend2 != null ? jsonAmtQuery.extend2 : "");
			amtObject.put("TEMPLATE_ID", "sc_updatedata");
			amtObject.put("COMPOMENT_ID", "");

			try {

				// Falls back to an empty string when the builder has no edit map.
				amtObject.put("updateDatas",
						jsonAmtQuery.editAmtObject != null && jsonAmtQuery.editAmtObject.getObjectHashMap() != null ? AmtUtil
								.getJsonObject(jsonAmtQuery.editAmtObject.getObjectHashMap()).toString()
								: "");
			} catch (JSONException e1) {
				ResponseCallback responseCallback = new ResponseCallback(amtDataCallback, null,
						new AmtException(e1.getMessage()));
				AmtCallbackThreadPool.getInstance().callBack(responseCallback);
			}

			// request
			commonRequestProcess(context, methodtype, amtDataCallback, amtObject);

		} else {
			ResponseCallback responseCallbacke = new ResponseCallback(amtDataCallback, null, amtException);
			AmtCallbackThreadPool.getInstance().callBack(responseCallbacke);
		}
	}

	/**
	 * Deletes rows matching the conditions built on jsonAmtquery; only the table name is required.
	 */
	public void deleteData(Context context, String tablename, AmtQuery jsonAmtquery, AmtDataCallback amtDataCallback) {
		this.tableName = tablename;
		this.jsonAmtQuery = jsonAmtquery;
		processRequest(METHOD_TYPE_DEL_DATA, amtDataCallback, context);
	}

	private void deleteDataInBackground(Context context, int methodtype, AmtDataCallback amtDataCallback) {

		AmtException amtException = validateParams(methodtype);

		if (amtException == null) {
			AmtObject amtObject = new AmtObject();
			amtObject.put("tableName", tableName);

			// A null jsonAmtQuery still passes validation for deletes, so empty conditions and
			// extend values are sent.
			if (jsonAmtQuery != null) {
				amtObject.put("conditions", jsonAmtQuery.getConditons() != null ? jsonAmtQuery.getConditons() : "");
				amtObject.put("extend1", jsonAmtQuery.extend1 != null ? jsonAmtQuery.extend1 : "");
				amtObject.put("extend2", jsonAmtQuery.extend2 != null ? jsonAmtQuery.extend2 : "");
			} else {
				amtObject.put("conditions", "");
				amtObject.put("extend1", "");
				amtObject.put("extend2", "");
			}

			amtObject.put("TEMPLATE_ID", "sc_deldata");
			amtObject.put("COMPOMENT_ID", "");

			// request
			commonRequestProcess(context, methodtype, amtDataCallback, amtObject);

		} else {
			ResponseCallback responseCallbacke = new ResponseCallback(amtDataCallback, null, amtException);
			AmtCallbackThreadPool.getInstance().callBack(responseCallbacke);
		}
	}

	/**
	 * No table name is taken here; the tables come from the builder's addFetchTableName calls.
	 */
	public void fetchDatasBySql(Context context, AmtQuery jsonAmtquery, AmtDataCallback amtDataCallback) {
		this.jsonAmtQuery = jsonAmtquery;
		processRequest(METHOD_TYPE_FETCH_DATA_SQL, amtDataCallback, context);
	}

	/**
	 * Sends the builder's raw SQL text and table name list with TEMPLATE_ID sc_querydatabysql.
	 */
	private void fetchDatasBySqlInBackground(Context context, int methodtype, AmtDataCallback amtDataCallback) {

		AmtException amtException = validateParams(methodtype);

		if (amtException == null) {
			AmtObject amtObject = new AmtObject();
			// The JSONArray object itself goes into the map under tableNameList.
			amtObject.put("tableNameList", jsonAmtQuery.getFetchTableNames() != null ? jsonAmtQuery
					.getFetchTableNames() : "");
			amtObject.put("sql", jsonAmtQuery.getSql() != null ? jsonAmtQuery.getSql() : "");
			amtObject.put("extend1", jsonAmtQuery.extend1 != null ? jsonAmtQuery.extend1 : "");
			amtObject.put("extend2", jsonAmtQuery.extend2 != null ? jsonAmtQuery.extend2 : "");
			amtObject.put("TEMPLATE_ID", "sc_querydatabysql");
			amtObject.put("COMPOMENT_ID", "");

			// request
			commonRequestProcess(context, methodtype, amtDataCallback, amtObject);

		} else {
			ResponseCallback responseCallbacke = new ResponseCallback(amtDataCallback, null, amtException);
			AmtCallbackThreadPool.getInstance().callBack(responseCallbacke);
		}
	}

	/**
	 * Sends the map through AmtDataProcesser and picks the callback: an exception result passes
	 * the exception, fetch types parse a result list, and other types report success with null
	 * data.
	 */
	private void commonRequestProcess(Context context, int methodtype, AmtDataCallback amtDataCallback,
			AmtObject amtObject) {
		try {
			AmtDataProcesser dataProcesser = new AmtDataProcesser();
			// Returns the response or an AmtException; when it returns null no callback is queued
			// at all.
			Object obj = dataProcesser.composeDataForDataBaseData(amtObject, context);

			if (obj != null) {
				ResponseCallback responseCallback = null;
				if (obj instanceof AmtException) {
					responseCallback = new ResponseCallback(amtDataCallback, null, (AmtException) obj);
				} else if (methodtype != METHOD_TYPE_FETCH_DATA_SQL && methodtype != METHOD_TYPE_FETCH_DATA) {
					responseCallback = new ResponseCallback(amtDataCallback, null, null);
				} else {
					// only fetch requests return a result list
					AmtObject parestData = new AmtObject();
					// The response text is parsed into a map, and its resmapDatas entry holds the
					// rows.
					Map<String, Object> resultMap = parestData.parsetohashData(obj.toString());

					ArrayList<AmtObject> rList = null;

					// A response without resmapDatas is reported as an "unknown response" error
					// rather than an empty list.
					if (resultMap.containsKey("resmapDatas")) {
						Object resultList = resultMap.get("resmapDatas");

						// rList stays null, and is delivered as null, when resmapDatas is not an
						// ArrayList.
						if (obj != null && resultList instanceof ArrayList) {
							rList = (ArrayList<AmtObject>) resultList;
						}
						responseCallback = new ResponseCallback(amtDataCallback, rList, null);
					} else {
						responseCallback = new ResponseCallback(amtDataCallback, null, new AmtException("unknown response"));
					}
				}

				AmtCallbackThreadPool.getInstance().callBack(responseCallback);
			}

		} catch (JSONException e) {
			ResponseCallback responseCallbacke = new ResponseCallback(amtDataCallback, null, new AmtException(
					e.getMessage()));
			AmtCallbackThreadPool.getInstance().callBack(responseCallbacke);
		}
	}

	/**
	 * Returns null when the fields this request type needs are present, otherwise an AmtException
	 * with a message for the first failed check.
	 */
	private AmtException validateParams(int methodtype) {
		AmtException amtException = null;
		// Each case checks only the fields its background method reads; the image cases test the
		// path list last, so its message replaces a table-name message when both fail.
		switch (methodtype) {
		case METHOD_TYPE_SAVE_DATA:
			if (amtObjectList == null || tableName == null) {
				amtException = new AmtException("表名和数据都不能为空!");
			} else if (amtObjectList != null && amtObjectList.size() < 1) {
				amtException = new AmtException("数据都不能为空!");
			}
			break;
		case METHOD_TYPE_FETCH_DATA:
			if (jsonAmtQuery == null) {
				amtException = new AmtException("表名和字段都不能为空!");
			} else if (jsonAmtQuery.getFields() == null || tableName == null) {
				amtException = new AmtException("表名和字段都不能为空!");
			}
			break;
		case METHOD_TYPE_DEL_DATA:
			if (tableName == null) {
				amtException = new AmtException("表名都不能为空!");
			}
			break;
		case METHOD_TYPE_UPDATE_DATA:
			if (jsonAmtQuery == null) {
				amtException = new AmtException("表名和更新数据都不能为空!");
			} else if (jsonAmtQuery.getEditColumns() == null || tableName == null) {
				amtException = new AmtException("表名和更新数据都不能为空!");
			}
			break;
		case METHOD_TYPE_FETCH_DATA_SQL:
			if (jsonAmtQuery == null) {
				amtException = new AmtException("表名、数据、sql语句都不能为空!");
			} else if (jsonAmtQuery.getFetchTableNames() == null || jsonAmtQuery.getFields() == null
					|| jsonAmtQuery.getSql() == null) {
				amtException = new AmtException("表名、数据、sql语句都不能为空!");
			}
			break;
		case METHOD_TYPE_SAVE_DATA_WITHIMAGE:
			if (tableName == null || mInfomationObj == null) {
				amtException = new AmtException("表名, 数据都不能为空!");
			}

			if (mImagepath == null || mImagepath.size() == 0) {
				amtException = new AmtException("图片路径不能为空!");
			}
			break;
		case METHOD_TYPE_ADD_IMAGES:
			if (tableName == null) {
				amtException = new AmtException("表名不能为空!");
			}
			if (mImagepath == null || mImagepath.size() == 0) {
				amtException = new AmtException("图片路径不能为空!");
			}
			break;
		}
		return amtException;
	}

	/**
	 * Returns the live edit map, not a copy.
	 */
	public AmtObject getEditColumns() {
		return editAmtObject;
	}

	/**
	 * Chained setter; putting the same column twice goes to the same AmtObject key.
	 */
	public AmtQuery setEditColumns(String columnName, Object value) {
		editAmtObject.put(columnName, value);
		return this;
	}

	public String getSort() {
		return sort;
	}

	/**
	 * Builds the sort clause with a trailing space, e.g. ("age","desc") gives "age desc " and
	 * ("age",null) gives "age asc "; an empty or null column leaves the previous sort unchanged.
	 */
	public AmtQuery setSort(String sortColum, String orderByType) {
		if (sortColum != null && sortColum.length() > 0 && orderByType != null && orderByType.length() > 0) {
			sort = sortColum + " " + orderByType + " ";
		} else if (sortColum != null && sortColum.length() > 0) {
			sort = sortColum + " asc ";
		}
		return this;
	}

	public String getLimit() {
		return limit;
	}

	public AmtQuery setLimit(String mLimit) {
		this.limit = mLimit;
		return this;
	}

	public String getSql() {
		return sql;
	}

	public AmtQuery setSql(String mSql) {
		this.sql = mSql;
		return this;
	}

	public JSONArray getFields() {
		return fields;
	}

	/**
	 * Appends to the table list; duplicates are kept.
	 */
	public AmtQuery addFetchTableName(String tablename) {
		tableNamesJson.put(tablename);
		return this;
	}

	public JSONArray getFetchTableNames() {
		return tableNamesJson;
	}

	/**
	 * Appends a column to fields; duplicates are kept.
	 */
	public AmtQuery addQueryColum(String columnName) {
		fields.put(columnName);
		return this;
	}

	/**
	 * Never null, since the buffer is created with the instance; an unused builder returns "".
	 */
	public String getConditons() {
		return conditons.toString();
	}

	/**
	 * Appends "or" without spaces; the comparison fragments on either side supply the padding.
	 */
	public AmtQuery whereOr() {
		conditons.append("or");
		return this;
	}

	public AmtQuery whereAnd() {
		conditons.append("and");
		return this;
	}

	/**
	 * Skips the clause silently when the column is null or empty or the value is null; the value
	 * is formatted by setPstmtByObjType, e.g. ("age",30) gives " age = 30 ".
	 */
	public AmtQuery whereEqualTo(String columnName, Object value) {

		if (columnName != null && !"".equals(columnName) && value != null) {
			valueStr = setPstmtByObjType(value);
			conditons.append(" " + columnName + " = " + valueStr + " ");
		}
		return this;
	}

	public AmtQuery whereNotEqualTo(String columnName, Object value) {
		if (columnName != null && !"".equals(columnName) && value != null) {
			valueStr = setPstmtByObjType(value);
			conditons.append(" " + columnName + " != " + valueStr + " ");
		}
		return this;
	}

	public AmtQuery whereLessThan(String columnName, Object value) {
		if (columnName != null && !"".equals(columnName) && value != null) {
			valueStr = setPstmtByObjType(value);
			conditons.append(" " + columnName + " < " + valueStr + " ");
		}
		return this;
	}

	public AmtQuery whereLessThanOrEqualTo(String columnName, Object value) {
		if (columnName != null && !"".equals(columnName) && value != null) {
			valueStr = setPstmtByObjType(value);
			conditons.append(" " + columnName + " <= " + valueStr + " ");
		}
		return this;
	}

	public AmtQuery whereGreaterThan(String columnName, Object value) {
		if (columnName != null && !"".equals(columnName) && value != null) {
			valueStr = setPstmtByObjType(value);
			conditons.append(" " + columnName + " > " + valueStr + " ");
		}
		return this;
	}

	public AmtQuery whereGreaterThanOrEqualTo(String columnName, Object value) {
		if (columnName != null && !"".equals(columnName) && value != null) {
			valueStr = setPstmtByObjType(value);
			conditons.append(" " + columnName + " >= " + valueStr + " ");
		}
		return this;
	}

	/**
	 * Builds an IN list from quoted values, e.g. [1,"a"] gives " x in( '1', 'a' ) "; a null list
	 * gives " x in() ".
	 */
	public AmtQuery whereContainedIn(String columnName, ArrayList<Object> values) {
		if (columnName != null && !"".equals(columnName)) {
			StringBuffer sb = listToString(values);
			conditons.append(" " + columnName + " in(" + sb.toString() + ") ");
		}
		return this;
	}

	public AmtQuery whereNotContainedIn(String columnName, ArrayList<Object> values) {
		if (columnName != null && !"".equals(columnName)) {
			StringBuffer sb = listToString(values);
			conditons.append(" " + columnName + " not in(" + sb.toString() + ") ");
		}
		return this;
	}

	/**
	 * query information with pic
	 * @param context
	 * @param tableName
	 * @param projection sql column names
	 * @param selection sql query cause
	 * @param selectionArgs sql replace args
	 * @param sortOrder sort order
	 * @param limit limit of query
	 * @param amtDataCallback response callback
	 * @throws AmtException if table name or callback obj is null
	 */
	public void queryDataWithImg(final Context context, String tableName, String[] projection,
            String selection, String[] selectionArgs, String sortOrder,
            String limit, final AmtInformationCallback amtDataCallback) throws AmtException {
	    // Bad arguments throw on the caller's thread instead of reaching the callback.
	    if(TextUtils.isEmpty(tableName) || amtDataCallback == null) {
	        throw new AmtException("table name and callback object can not be null");
	    }
	    
	  //find/replace sql conditions
        String conditions = selection;
        // Placeholders are filled the same way as in updateData, each ? taking the next quoted
        // argument.
        if(selection != null && selectionArgs != null && selectionArgs.length > 0) {
            for(int i = 0; i < selectionArgs.length; i++) {
                conditions = conditions.replaceFirst("\\?", Matcher.quoteReplacement(quoteValue(selectionArgs[i])));
            }
        }
        
        String fields = "";
        if(projection != null && projection.length > 0) {
            // Projection columns become a JSON array string such as ["id","name"]; with no
            // projection fields stays "".
            fields = new JSONArray(Arrays.asList(projection)).toString();
        }
        
	    final HashMap<String, String> paramMap = new HashMap<String, String>();
	    paramMap.put("tableName", tableName);
	    paramMap.put("TEMPLATE_ID", "sc_querydata");
        paramMap.put("COMPOMENT_ID", "");
	    paramMap.put("conditions", AmtUtil.trimNull(conditions));
	    paramMap.put("sort", AmtUtil.trimNull(sortOrder));
	    paramMap.put("fields", fields);
	    paramMap.put("limit", AmtUtil.trimNull(limit));
	    // Adds the common request parameters to the map before the thread is created.
	    AmtUtil.buildCommonRequestParams(paramMap, context);
	    
	    // The result arrives through amtDataCallback as a list of row maps via the second
	    // commonRequestProcess overload.
	    Thread queryThread = new Thread() {
            @Override
            public void run() {
                commonRequestProcess(context, METHOD_TYPE_FETCH_DATA_WITH_IMG, amtDataCallback, paramMap);
            }
	    };
	    queryThread.start();
	}
	
	/**
	 * delete pics
	 * @param context
	 * @param tableName
	 * @param objectId
	 * @param picIds pic id list
	 * @param amtDataCallback
	 */
    public void deleteImgByObjectId(final Context context, String tableName, String objectId, ArrayList<String> picIds,
	        final AmtInformationCallback amtDataCallback) throws AmtException{
	    // Both checks throw synchronously, so an empty id list never reaches the network.
	    if(TextUtils.isEmpty(tableName) || amtDataCallback == null) {
            throw new AmtException("table name and callback object can not be null");
        }
	    
	    if(picIds == null || picIds.size() == 0) {
	        throw new AmtException("pic id list can not be empty");
	    }
	    
	    // Picture ids are sent as a JSON array string under image.
	    final JSONArray picIdJson = new JSONArray(picIds);
	    
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("tableName", tableName);
        paramMap.put("TEMPLATE_ID", "sc_delimagefordata");
        paramMap.put("COMPOMENT_ID", "");
        paramMap.put("objectID", AmtUtil.trimNull(objectId));
        paramMap.put("image", picIdJson.toString());
        AmtUtil.buildCommonRequestParams(paramMap, context);
        
        Thread deleteDataThread = new Thread() {
            @Override
            public void run() {
                commonRequestProcess(context, METHOD_TYPE_DELETE_DATA_IMG, amtDataCallback, paramMap);
            }
        };
        deleteDataThread.start();
        
	}
	
	/**
	 * Posts params as a JSON object string and queues exactly one callback: a failure for an
	 * exception result or a JSON error, a row list for image queries, "success" for image deletes,
	 * and an error for any other type.
	 */
	private void commonRequestProcess(Context context, int methodType,
            AmtInformationCallback amtDataCallback, HashMap<String, String> params) {
	    ResponseCallback responseCallback = null;
	    try {
	        AmtProxyInfo proxyInfo = HttpUtils.getProxyConfig(context);
            AmtHttpManager ahm = new AmtHttpManager(AmtConstants.POST, "http://api.baas.example/0/services/controller", proxyInfo);
	        
            // The same JSON string is built twice, once for the log and once for the request body.
            AmtUtil.log("AmtQuery", "query request:" + AmtUtil.getJsonObject(params).toString(),"i");
            Object result = ahm.sendHttpRequest(AmtUtil.getJsonObject(params).toString(), AmtConstants.RESPONSE_DATA_TYPE_STRING);
            if(result instanceof AmtException) {
                responseCallback = new ResponseCallback(amtDataCallback, ResponseCallback.CALLBACK_METHOD_ON_FAIL, (AmtException)result);
            } else {
                // Only the image query parses the body; the delete path ignores it.
                if(methodType == METHOD_TYPE_FETCH_DATA_WITH_IMG) {
                    ArrayList<HashMap<String, Object>> resultData = parseResponse(result);
                    responseCallback = new ResponseCallback(amtDataCallback, ResponseCallback.CALLBACK_METHOD_ON_RECEIVE_DATA, resultData);
                } else if(methodType == METHOD_TYPE_DELETE_DATA_IMG){
                    responseCallback = new ResponseCallback(amtDataCallback, ResponseCallback.CALLBACK_METHOD_ON_SUCCESS, "success");
                } else {
                    responseCallback = new ResponseCallback(amtDataCallback, ResponseCallback.CALLBACK_METHOD_ON_FAIL,
                            new AmtException("unknown method type"));
                }
            }
        } catch (JSONException e) {
            AmtUtil.log("commonRequestProcess", "params format error", "e");
            AmtException ex = new AmtException("params format error");
            responseCallback = new ResponseCallback(amtDataCallback, ResponseCallback.CALLBACK_METHOD_ON_FAIL, ex);
        }
	    
	    AmtCallbackThreadPool.getInstance().callBack(responseCallback);
    }
	
	/**
	 * Expects the body as a String; a missing resmapDatas key yields an empty list, not an error.
	 */
	private ArrayList<HashMap<String, Object>> parseResponse(Object responseObj) throws JSONException {
        ArrayList<HashMap<String, Object>> resultList = new ArrayList<HashMap<String,Object>>();
        String resultStr = (String)responseObj;
        JSONObject resultJSON = new JSONObject(resultStr);
        if(resultJSON.has("resmapDatas")) {
            // The resmapDatas value is read as a string and parsed as a JSON array, each element
            // becoming one map via AmtUtil.toMapObj.
            JSONArray resultJSONArray = new JSONArray(resultJSON.getString("resmapDatas"));
            for(int i = 0; i < resultJSONArray.length(); i++) {
                JSONObject aResult = resultJSONArray.getJSONObject(i);
                HashMap<String, Object> aResultMap = AmtUtil.toMapObj(aResult);
                resultList.add(aResultMap);
            }
            return resultList;
        }
        return resultList;
    }

	/**
	 * Joins quoted values with commas, giving the last one a trailing space and no comma, e.g.
	 * ["a","b"] gives " 'a', 'b' "; a null or empty list gives an empty buffer.
	 */
	private StringBuffer listToString(ArrayList<Object> values) {
		StringBuffer sb = new StringBuffer();
		if (values != null) {
			for (int i = 0; i < values.size(); i++) {
				if (values.size() == i + 1) {
					sb.append(" " + quoteValue(values.get(i)) + " ");
					break;
				} else {
					sb.append(" " + quoteValue(values.get(i)) + ",");
				}
			}
		}
		return sb;
	}

	// wraps a value in single quotes, doubling any quote inside it
	private String quoteValue(Object value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Integer, Double, Float, Long and Boolean values stay unquoted, while String and
	 * java.sql.Date values are quoted, e.g. "x" gives 'x'; any other type yields "", leaving the
	 * comparison with no right-hand side.
	 */
	private String setPstmtByObjType(Object obj) {
		if (obj == null) {
			obj = "";
		}

		String tempStr = "";
		if (obj instanceof Integer) {
			int value = (Integer) obj;
			tempStr = "" + value;
		} else if (obj instanceof String) {
			tempStr = quoteValue(obj);
		} else if (obj instanceof Double) {
			AmtUtil.log("AmtQuery", "set Double type data", "i");
			tempStr = String.valueOf(obj);
		} else if (obj instanceof Float) {
			AmtUtil.log("AmtQuery", "set Float type data", "i");
			tempStr = String.valueOf(obj);
		} else if (obj instanceof Long) {
			AmtUtil.log("AmtQuery", "set Long type data", "i");
			tempStr = String.valueOf(obj);
		} else if (obj instanceof Boolean) {
			AmtUtil.log("AmtQuery", "set Boolean type data", "i");
			tempStr = String.valueOf(obj);
		} else if (obj instanceof Date) {
			AmtUtil.log("AmtQuery", "set Date type data", "i");
			tempStr = quoteValue(obj);
		}

		return tempStr;
	}

}
