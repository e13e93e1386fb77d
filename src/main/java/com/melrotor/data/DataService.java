/*
 * Builds and sends one POST request per call to a remote data service through MyReceiver and
 * returns the JSONArray it yields. setPublicParam first creates a fresh receiver carrying the
 * endpoint and the common parameters. Each method then sets the remote method name and adds its
 * own parameters, and finally calls setPostParams, connectPost and getSource in that order. The
 * one reciever field is replaced on every call, so a single instance used from two threads at once
 * would have the requests overwrite each other's receiver.
 */
package com.melrotor.data;

import com.melrotor.utils.MyReceiver;

import java.net.URLEncoder;

import org.json.JSONArray;

@SuppressWarnings("static-access")
public class DataService {
	/**
	 * Replaced by each request; after a call returns it still holds that request's receiver.
	 */
	public MyReceiver reciever;

	public void setPublicParam() {
		// The endpoint comes from the "dataService.url" system property when it is set, and
		// otherwise from the default given here.
		reciever = new MyReceiver(System.getProperty("dataService.url", "http://203.0.113.1:8080/dataService"));
		reciever.setPostApplicationId("YOUR_APPLICATION_ID");
		reciever.addPostParams("applicationKey", "YOUR_APPLICATION_KEY");
		reciever.addPostParams("clientVersion", "v1.0");
		// The time is read on every call, so each request carries its own timestamp.
		reciever.addPostParams("time", System.currentTimeMillis());
		reciever.addPostParams("isDebug", -1);
		reciever.addPostParams("terminalType", 1);
	}

	public JSONArray getCatalogTree() {
		setPublicParam();
		reciever.setPostMethod("getCatalogTree");
		reciever.setPostParams();
		reciever.connectPost();
		return reciever.getSource();
	}

	public JSONArray getCatalogTreeById(String mainCatId) {
		setPublicParam();
		reciever.setPostMethod("getCatalogTreeById");
		reciever.addPostParams("catalogId", mainCatId);
		reciever.setPostParams();
		reciever.connectPost();
		return reciever.getSource();
	}

	public JSONArray getArchives(int catalogId, int page) {
		setPublicParam();
		reciever.setPostMethod("getArchives");
		reciever.addPostParams("catalogId", catalogId);
		// Pages hold 12 items. The overload below passes 1 as the first page.
		reciever.addPostParams("number", 12);
		reciever.addPostParams("page", page);
		reciever.setPostParams();
		reciever.connectPost();
		return reciever.getSource();
	}

	public JSONArray getArchives(int catalogId) {
		return this.getArchives(catalogId, 1);
	}
	/**
	 * Calls the same remote getArchives method, but asks for 20 items of the first page and adds a
	 * sort parameter.
	 */
	public JSONArray getStream(int catalogId) {
		setPublicParam();
		reciever.setPostMethod("getArchives");
		reciever.addPostParams("catalogId", catalogId);
		reciever.addPostParams("number", 20);
		reciever.addPostParams("page", 1);
		reciever.addPostParams("sort", 5);
		reciever.setPostParams();
		reciever.connectPost();
		return reciever.getSource();
	}
	/**
	 * Asks for only six items, always from the first page.
	 */
	public JSONArray getRecommandArchives(int catalogId) {
		setPublicParam();
		reciever.setPostMethod("getArchives");
		reciever.addPostParams("catalogId", catalogId);
		reciever.addPostParams("number", 6);
		reciever.addPostParams("page", 1);
		reciever.setPostParams();
		reciever.connectPost();
		return reciever.getSource();
	}
	public JSONArray getProgramList(int group_id) {
		setPublicParam();
		reciever.setPostMethod("getProgramList");
		reciever.addPostParams("id", group_id);
		reciever.setPostParams();
		reciever.connectPost();
		return reciever.getSource();
	}

	public JSONArray userLogin(String phoneNum, String pwd) {
		setPublicParam();
		reciever.setPostMethod("login");
		reciever.addPostParams("phoneNum", phoneNum);
		// The email value is the phone number with a fixed mail domain appended.
		reciever.addPostParams("email", phoneNum+"@163.com");
		reciever.addPostParams("password", pwd);
		reciever.setPostParams();
		reciever.connectPost();
		return reciever.getSource();
	}

	public JSONArray register(String nickName, String phoneNum, String pwd,String age, String sex) {
		setPublicParam();
		reciever.setPostMethod("register");
		// Only the nickname is URL-encoded, with the single-argument URLEncoder.encode, which uses
		// the platform default charset; the phone number, password, sex and age are sent as given.
		reciever.addPostParams("nickName", URLEncoder.encode(nickName));
		reciever.addPostParams("phoneNum", phoneNum);
		reciever.addPostParams("password", pwd);
		reciever.addPostParams("email", phoneNum+"@163.com");
		reciever.addPostParams("sex", sex);
		reciever.addPostParams("age", age);
		reciever.setPostParams();
		reciever.connectPost();
		return reciever.getSource();
	}
	
	public JSONArray searchArchives(String keyword,int page) {
		setPublicParam();
		reciever.setPostMethod("getArchives");
		// Search reuses getArchives against a fixed catalog id, 20 items per page, with the
		// keyword URL-encoded.
		reciever.addPostParams("catalogId", 209);
		reciever.addPostParams("number", 20);
		reciever.addPostParams("page", page);
		reciever.addPostParams("keyword", URLEncoder.encode(keyword));
		reciever.setPostParams();
		reciever.connectPost();
		return reciever.getSource();
	}
	public JSONArray getImg() {
		setPublicParam();
		reciever.setPostMethod("getImg");
		reciever.setPostParams();
		reciever.connectPost();
		return reciever.getSource();
	}
	public JSONArray editUserInfo(String token,String nickName, String age, String sex) {
		setPublicParam();
		reciever.setPostMethod("editUserInfo");
		// The token is parsed with Long.parseLong, so a null or non-numeric token throws
		// NumberFormatException before any request is built.
		reciever.addPostParams("token", Long.parseLong(token));
		reciever.addPostParams("nickName", URLEncoder.encode(nickName));
		reciever.addPostParams("sex", URLEncoder.encode(sex));
		reciever.addPostParams("age", age);
		reciever.setPostParams();
		reciever.connectPost();
		return reciever.getSource();
	}
	public JSONArray editUserPwd(String token,String oldPwd, String newPwd) {
		setPublicParam();
		// Posts to the same remote method name as editUserInfo; the request differs only in
		// carrying old and new password fields in place of the profile fields.
		reciever.setPostMethod("editUserInfo");
		reciever.addPostParams("token", Long.parseLong(token));
		reciever.addPostParams("oldPassword", URLEncoder.encode(oldPwd));
		reciever.addPostParams("newPassword", URLEncoder.encode(newPwd));
		reciever.setPostParams();
		reciever.connectPost();
		return reciever.getSource();
	}
	public JSONArray getComments(String id,int page) {
		setPublicParam();
		reciever.setPostMethod("getComments");
		reciever.addPostParams("id", id);
		// Comments are fetched 20 per page.
		reciever.addPostParams("number", 20);
		reciever.addPostParams("page", page);
		reciever.setPostParams();
		reciever.connectPost();
		return reciever.getSource();
	}
	
	public JSONArray addComment(String id,String username, String content) {
		setPublicParam();
		reciever.setPostMethod("addComment");
		reciever.addPostParams("id", id);
		// The username and content are URL-encoded; the id is sent as given.
		reciever.addPostParams("username", URLEncoder.encode(username));
		reciever.addPostParams("content", URLEncoder.encode(content));
		reciever.setPostParams();
		reciever.connectPost();
		return reciever.getSource();
	}
}
