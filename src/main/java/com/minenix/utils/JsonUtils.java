/*
 * Turns server JSON responses into model objects with Gson. Most methods first call isSuccessed,
 * which accepts errorVo.code "1000"; otherwise it stores the message in a static field that the
 * caller then passes to ErrorUtils.netError. List payloads sit under data.objs, either as the
 * objects themselves or as objects whose items arrays are merged into one list. A failed check or
 * a missing data or objs gives null, while an empty objs array gives an empty list.
 */
package com.minenix.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.minenix.model.Attender;
import com.minenix.model.CardProductInfo;
import com.minenix.model.Comment;
import com.minenix.model.Follower;
import com.minenix.model.LikeUser;
import com.minenix.model.OwnUser;
import com.minenix.model.Product;
import com.minenix.model.Recommend;
import com.minenix.model.Theme;
import com.minenix.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 该类主要用于解析json数据，json数据源自网络请求，通过Bean类型传递给调用方，数据未进行处理。
 */
public class JsonUtils {
	
	/**
	 * Set only by isSuccessed on failure and read right after that call, so it holds the message
	 * from the most recent failed check.
	 */
	private static String message;
	
	
	/**
	 * 获取文章列表
	 * @param jObject
	 * @return
	 */
	public static List<CardProductInfo> getProductList(JSONObject jObject){
		// The list is created before the check, but failure still returns null, not this empty
		// list.
		List<CardProductInfo> cardProductInfoList = new ArrayList<CardProductInfo>();
		if(!isSuccessed(jObject)){
			ErrorUtils.netError(message);
			return null;
		}
		JSONObject data = jObject.optJSONObject("data");
		if(data == null){
			return null;
		}
		JSONArray objs = data.optJSONArray("objs");
		if(objs == null){
			return null;
		}
		for (int i = 0; i < objs.length(); i++) {
			JSONObject obj = objs.optJSONObject(i);
			if(obj != null){
					// Items from every obj are merged in order: objs [{items:[a,b]},{items:[c]}]
					// gives [a,b,c]. Every object in objs is expected to carry an items array.
					JSONArray items = obj.optJSONArray("items");
					for (int j = 0; j < items.length(); j++) {
						JSONObject item = items.optJSONObject(j);
						if(item != null){
							Gson gson = new Gson();
							CardProductInfo cardProductInfo = gson.fromJson(item.toString(), CardProductInfo.class);
							cardProductInfoList.add(cardProductInfo);
						}
					}
			}
		}
		return cardProductInfoList;
	}
	
	/**
	 * 获取分页的标示Id
	 * @param jObject
	 * @return
	 */
	public static String getMinId(JSONObject jObject){
		JSONObject data = jObject.optJSONObject("data");
		// Gives "-1" without data; if data exists but has no minId, optString gives "".
		return data == null ? "-1" : data.optString("minId");
	}
	
	/**
	 * 获取分页的标示Id
	 * @param jObject
	 * @return
	 */
	public static String getMaxId(JSONObject jObject){
		JSONObject data = jObject.optJSONObject("data");
		// Same rule as getMinId, using the maxId key.
		return data == null ? "-1" : data.optString("maxId");
	}
	
	/**
	 * 解析获取推荐文章数据
	 * @param jObject
	 * @return
	 */
	public static List<Recommend> getRecommentProduct(JSONObject jObject){
		// No isSuccessed check here, so an error response without data returns null and does not
		// report through ErrorUtils.
		List<Recommend> productList = new ArrayList<Recommend>();
		JSONObject data = jObject.optJSONObject("data");
		if(data == null){
			return null;
		}
		JSONArray objs = data.optJSONArray("objs");
		if(objs == null){
			return null;
		}
		for (int i = 0; i < objs.length(); i++) {
			JSONObject obj = objs.optJSONObject(i);
			if(obj != null){
					JSONArray items = obj.optJSONArray("items");
					for (int j = 0; j < items.length(); j++) {
						JSONObject item = items.optJSONObject(j);
						if(item != null){
							Gson gson = new Gson();
							Recommend product = gson.fromJson(item.toString(), Recommend.class);
							productList.add(product);
						}
					}
			}
		}
		return productList;
	}
	
	
	/**
	 * 获取评论的对象列表
	 * @param jObject
	 * @return
	 */
	public static List<Comment> getCommentList(JSONObject jObject){
		List<Comment> commentList = new ArrayList<Comment>();
		if(!isSuccessed(jObject)){
			ErrorUtils.netError(message);
			return null;
		}
		JSONObject data = jObject.optJSONObject("data");
		if(data == null){
			return null;
		}
		JSONArray objs = data.optJSONArray("objs");
		if(objs == null){
			return null;
		}
		for (int i = 0; i < objs.length(); i++) {
			JSONObject obj = objs.optJSONObject(i);
			if(obj != null){
				Gson gson = new Gson();
				Comment comment = gson.fromJson(obj.toString(), Comment.class);
				commentList.add(comment);
			}else{
				// One non-object entry throws away the whole list and returns null;
				// getAttenderList and getFollowerList skip such entries instead.
				return null;
			}
		}
		return commentList;
	}
	
	/**
	 * 解析网络数据，获取文章对象
	 * @param jObject
	 * @return
	 */
	public static Product getProduct(JSONObject jObject){
		Product product = null;
		if(!isSuccessed(jObject)){
			ErrorUtils.netError(message);
			return product;
		}
		JSONObject data = jObject.optJSONObject("data");
		if(data != null){
			Gson gson = new Gson();
			// The whole data object maps to one Product; missing data gives null without an error
			// report.
			product = gson.fromJson(data.toString(), Product.class);
		}
		return product;
	}
	
	
	/**
	 * 根据返回的"errorVo"字段判断是否请求数据成功
	 * @param jObject
	 * @return
	 */
	public static boolean isSuccessed(JSONObject jObject){
		// The response must contain an errorVo object, because obj is dereferenced without a null
		// check.
		JSONObject obj = jObject.optJSONObject("errorVo");
		Log.i("JsonUtils", "isSuccess    --------------    errorVo : "+obj+" --------------------  requestId : "+jObject.optString("requestId"));
		// optString turns a numeric 1000 into "1000" too, so both a string and a number code pass.
		if(obj.optString("code").equals("1000")){
			return true; 
		}else{
			message = obj.optString("msg");
			if(message.equals("")){
				// A missing or empty msg falls back to a fixed network-error text.
				message = "网络异常";
			}
			return false;
		}
	}
	
	/**
	 * 获取他人信息
	 * @param jObject
	 * @return
	 */
	public static User getOtherUser(JSONObject jObject){
		User user = null;
		if(!isSuccessed(jObject)){
			ErrorUtils.netError(message);
			return user;
		}
		JSONObject data = jObject.optJSONObject("data");
		if(data != null){
			Gson gson = new Gson();
			user = gson.fromJson(data.toString(), User.class);
		}
		return user ;
	}
	
	/**
	 * 获取我关注的人列表
	 * @param jObject
	 * @return
	 */
	public static List<Attender> getAttenderList(JSONObject jObject){
		// Stays null until both data and objs are found.
		List<Attender> attenderList = null;
		if(!isSuccessed(jObject)){
			ErrorUtils.netError(message);
			return attenderList;
		}
		JSONObject data = jObject.optJSONObject("data");
		if(data == null){
			return null;
		}
		JSONArray objs = data.optJSONArray("objs");
		if(objs == null){
			return null;
		}
		attenderList = new ArrayList<Attender>();
		for (int i = 0; i < objs.length(); i++) {
			JSONObject obj = objs.optJSONObject(i);
			// Entries that are not objects are skipped, and the rest are kept.
			if(obj != null){
				Gson gson = new Gson();
				Attender attender = gson.fromJson(obj.toString(), Attender.class);
				attenderList.add(attender);
			}
		}
		return attenderList;
	}
	
	
	/**
	 * 获取我的粉丝列表
	 * @param jObject
	 * @return
	 */
	public static List<Follower> getFollowerList(JSONObject jObject){
		List<Follower> followerList = null;
		if(!isSuccessed(jObject)){
			ErrorUtils.netError(message);
			return followerList;
		}
		JSONObject data = jObject.optJSONObject("data");
		if(data == null){
			return null;
		}
		JSONArray objs = data.optJSONArray("objs");
		if(objs == null){
			return null;
		}
		// Same shape and null rules as getAttenderList, mapped to Follower.
		followerList = new ArrayList<Follower>();
		for (int i = 0; i < objs.length(); i++) {
			JSONObject obj = objs.optJSONObject(i);
			if(obj != null){
				Gson gson = new Gson();
				Follower follower = gson.fromJson(obj.toString(), Follower.class);
				followerList.add(follower);
			}
		}
		return followerList;
	}
	
	/**
	 * 获取点赞过的人列表
	 * @param jObject
	 * @return
	 */
	public static List<LikeUser> getLikeList(JSONObject jObject){
		List<LikeUser> likeList = new ArrayList<LikeUser>();
		if(!isSuccessed(jObject)){
			ErrorUtils.netError(message);
			return null;
		}
		JSONObject data = jObject.optJSONObject("data");
		if(data == null){
			return null;
		}
		JSONArray objs = data.optJSONArray("objs");
		if(objs == null){
			return null;
		}
		for (int i = 0; i < objs.length(); i++) {
			JSONObject obj = objs.optJSONObject(i);
			if(obj != null){
				Gson gson = new Gson();
				LikeUser likeUser = gson.fromJson(obj.toString(), LikeUser.class);
				likeList.add(likeUser);
			}else{
				// As in getCommentList, one non-object entry makes the whole result null.
				return null;
			}
		}
		return likeList;
	}
	
	/**
	 * 获取个人信息
	 * @param jObject
	 * @return
	 */
	public static OwnUser getOwnUser(JSONObject jObject){
		OwnUser user = null;
		if(!isSuccessed(jObject)){
			ErrorUtils.netError(message);
			return user;
		}
		JSONObject data = jObject.optJSONObject("data");
		if(data != null){
			Gson gson = new Gson();
			user = gson.fromJson(data.toString(), OwnUser.class);
		}
		return user ;
	}
	
	/**
	 * 获取我的文章列表
	 * @param jObject
	 * @return
	 */
	public static List<Product> getMyProductList(JSONObject jObject){
		List<Product> productList = new ArrayList<Product>();
		if(!isSuccessed(jObject)){
			ErrorUtils.netError(message);
			return null;
		}
		JSONObject data = jObject.optJSONObject("data");
		if(data == null){
			return null;
		}
		JSONArray objs = data.optJSONArray("objs");
		if(objs == null){
			return null;
		}
		for (int i = 0; i < objs.length(); i++) {
			JSONObject obj = objs.optJSONObject(i);
			if(obj != null){
					// Same nested objs/items layout as getProductList, mapped to Product.
					JSONArray items = obj.optJSONArray("items");
					for (int j = 0; j < items.length(); j++) {
						JSONObject item = items.optJSONObject(j);
						if(item != null){
							Gson gson = new Gson();
							Product product = gson.fromJson(item.toString(), Product.class);
							productList.add(product);
						}
					}
			}
		}
		return productList;
	}
	
	/**
	 * 获取专辑（模板）列表
	 * @param jObject
	 * @return
	 */
	public static List<Theme> getThemeList(JSONObject jObject){
		List<Theme> themeList = new ArrayList<Theme>();
		if(!isSuccessed(jObject)){
			ErrorUtils.netError(message);
			return null;
		}
		JSONObject data = jObject.optJSONObject("data");
		if(data == null){
			return null;
		}
		JSONArray objs = data.optJSONArray("objs");
		if(objs == null){
			return null;
		}
		for (int i = 0; i < objs.length(); i++) {
			JSONObject obj = objs.optJSONObject(i);
			if(obj != null){
				Gson gson = new Gson();
				Theme theme = gson.fromJson(obj.toString(), Theme.class);
				themeList.add(theme);
			}else{
				// As in getCommentList, one non-object entry makes the whole result null.
				return null;
			}
		}
		return themeList;
	}
	
}
