/*
 * Wraps one server record as a table name plus a key-value map, and turns a JSON object string
 * into a map whose array values become lists of rows. The record map is created on the first put,
 * so get and containKey answer null and false until then. parsetohashData neither reads nor
 * changes the object it is called on.
 */
package com.quatetor.sdk.android.bll.module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 封装服务器数据操作的数据
 * @FileName: AmtObject.java
 */
public class AmtObject {

	/**
	 * 标识这个表
	 */
	private String tableName;

	/**
	 * 保存数据
	 */
	private HashMap<String, Object> objectHashMap;

	public AmtObject() {
		super();
	}

	/**
	 * 表名
	 * 
	 * @param tableName
	 */
	public AmtObject(String tableName) {
		super();
		this.tableName = tableName;
	}

	/**
	 * 获得数据库的表名
	 * 
	 * @return
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * 为一条数据添加键值对
	 * 
	 * @param key
	 * @param value
	 */
	public void put(String key, Object value) {
		if (objectHashMap == null) {
			objectHashMap = new HashMap<String, Object>();
		}
		objectHashMap.put(key, value);

	}

	/**
	 * 按照key取得value
	 * 
	 * @param key
	 * @return
	 */
	public Object get(String key) {
		return objectHashMap != null ? this.objectHashMap.get(key) : null;
	}

	/**
	 * 获得表中所有数据
	 * 
	 * @return return objectHashMap if have data ,return null if none data
	 */
	public HashMap<String, Object> getObjectHashMap() {
		// Returns the live map, not a copy, and returns null until put has been called once.
		return this.objectHashMap;
	}

	/**
	 * 判断是否包含该键值
	 * 
	 * @param key
	 * @return
	 */
	public boolean containKey(String key) {
		return objectHashMap != null ? this.objectHashMap.containsKey(key)
				: false;
	}

	/**
	 * 由json解析成一个map对象
	 * @param jsonStr
	 * @return
	 */
	public Map<String, Object> parsetohashData(String jsonStr) {
		// Returns an empty map for a null or empty string. If parsing fails, the exception is
		// printed and the entries added before the failure are returned.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {

			if (jsonStr != null && !"".equals(jsonStr)) {

				JSONObject jx = new JSONObject(jsonStr);
				Iterator<String> iter = jx.keys();
				if (iter != null) {
					while (iter.hasNext()) {
						// Keys are turned into strings, and a key that is neither a String nor an
						// Integer becomes the empty string.
						Object temp = iter.next();
						String str = "";
						if (temp != null) {
							if (temp instanceof String) {
								str = (String) temp;
							}
							if (temp instanceof Integer) {
								Integer intr = (Integer) temp;
								if (intr != null) {
									str = String.valueOf(intr
											.intValue());
								}
							}
						}
						if (jx.has(str)) {
							Object obj = jx.get(str);
							if (obj != null) {
								// Only the key resmapDatas gets AmtObject rows. For
								// {"n":1,"resmapDatas":[{"x":2}]} the result maps n to 1, and
								// resmapDatas to a list holding one AmtObject with no table name
								// and x mapped to 2. A resmapDatas value that is not an array
								// makes the JSONArray constructor throw, and that ends parsing.
								if (str.equals("resmapDatas")) {
									JSONArray jsonArray = new JSONArray(obj.toString());
									int size = jsonArray.length();
									ArrayList<AmtObject> objlist = new ArrayList<AmtObject>();
									for (int i = 0; i < size; i++) {
										AmtObject subMap = new AmtObject();
										// An element that is not a JSON object is skipped.
										JSONObject jsox = jsonArray.optJSONObject(i);
										if (jsox != null) {
											// 放入map

											Iterator itr = jsox.keys();
											while (itr.hasNext()) {
												String key = itr.next().toString();
												Object object = jsox.get(key);
												subMap.put(key, object);
											}
											objlist.add(subMap);
										}
									}
									resultMap.put(str, objlist);
								} else if (obj instanceof JSONArray) {
									JSONArray jsonArray = (JSONArray) obj;

									int size = jsonArray.length();
									List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
									for (int i = 0; i < size; i++) {
										Map<String, Object> subMap = new HashMap<String, Object>();
										JSONObject jsox = jsonArray.optJSONObject(i);
										if (jsox != null) {
											// 放入map

											Iterator itr = jsox.keys();
											while (itr.hasNext()) {
												String key = itr.next().toString();
												Object object = jsox.get(key);
												subMap.put(key, object);
											}
											list.add(subMap);
										}

									}
									resultMap.put(str, list);
								}else {
									// Scalars, nested JSON objects and JSON null are stored
									// unchanged.
									resultMap.put(str, obj);
								}
							}

						}
					}
				} else {
					resultMap = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultMap;
	}
}
