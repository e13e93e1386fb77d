/*
 * Builds and sends HTTP requests to one fixed URI and keeps the last reply as a JSONArray. POST
 * data is collected two ways: the setPost methods add pairs that connectPost() sends as a form,
 * while addPostParams fills both a JSON object and an ampersand-joined string. setPostParams then
 * turns the JSON into one encoded "parameter" pair and the string into Base64 for
 * connectPost(true). GET data accumulates in a query string that setGetParams fixes into a new
 * request before connectGet. cleanParams resets the collected parameters, reply and state, leaving
 * the client and request objects for reuse.
 */
package com.melrotor.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver {
	private HttpPost httpPostRequest;
	private HttpGet httpGetRequest;
	private JSONObject paramsJSON;
	private List<NameValuePair> parameters;
	private String uriString;
	/**
	 * Last parsed reply, always held as an array: a reply object becomes its only element, and a
	 * non-200 status leaves it empty.
	 */
	private JSONArray infJSON;
	private DefaultHttpClient httpClient;
	private String paramsString;
	/**
	 * null until the first addGetParams call, which is how the first pair knows to skip the
	 * leading &.
	 */
	private String getParamsString;
	/**
	 * Always one of the STATE_ constants; connectPost and connectGet set it, and cleanParams
	 * resets it.
	 */
	private int connectionState;
	public static final int STATE_UNINITIALIZED = 0x00;
	public static final int STATE_SUCCESS = 0x01;
	public static final int STATE_FAIL = 0x10;
	/**构造函数
	 * @param uri 请求的连接URI
	 * 
	 */
	public MyReceiver(String uri){
		uriString = uri;
		httpPostRequest = new HttpPost(uriString);
		httpGetRequest = new HttpGet(uriString);
		httpClient = new DefaultHttpClient();
		parameters = new ArrayList<NameValuePair>();  
	    paramsJSON = new JSONObject();  
	    infJSON = new JSONArray();
	    paramsString = "";
	    getParamsString = null;
	    connectionState = STATE_UNINITIALIZED;
	}
	/**
	 * A GET request already built by setGetParams is kept until setGetParams runs again.
	 */
	public void cleanParams(){
		parameters = new ArrayList<NameValuePair>();  
	    paramsJSON = new JSONObject();  
	    paramsString = "";
	    infJSON = new JSONArray();
	    getParamsString = null;
	    connectionState = STATE_UNINITIALIZED;
	}
	/**设置Post请求method参数
	 * @param method 参数值
	 * 
	 */
	public void setPostMethod(String method){
		 parameters.add(new BasicNameValuePair("method", method));
	}
	/**设置Post请求ApplicationId参数
	 * @param appid 参数值
	 * 
	 */
	public void setPostApplicationId(String appid){
		parameters.add(new BasicNameValuePair("applicationId", appid));
	}
	/**设置Post请求ITFV参数
	 * @param itfv 参数值
	 */
	public void setPostITFV(String itfv){
		parameters.add(new BasicNameValuePair("ITFV", itfv));
	}
	/**设置Post请求unique参数
	 * @param unique 参数值
	 * 
	 */
	public void setPostUnique(String unique){
		parameters.add(new BasicNameValuePair("unique", unique));
	}
	
	/**设置Post请求Parameters参数
	 * 
	 */
	public void setPostParams(){
		// Needs an applicationKey entry added through addPostParams, because its value, passed
		// through MD5Encode.MD5, is the key Entrycode uses over the whole JSON. Without it, the
		// JSONException is printed and no parameter pair is added.
		try {
			MD5Encode encode = new MD5Encode();
			String cipherText = encode.Entrycode(paramsJSON.toString(), MD5Encode.MD5(paramsJSON.getString("applicationKey")));
			parameters.add(new BasicNameValuePair("parameter", getBase64(cipherText)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Cuts the & left by the last addPostParams before Base64, e.g. "a=1&b=2&" becomes
		// "a=1&b=2". At least one addPostParams call must come first, or substring throws.
		paramsString = getBase64(paramsString.substring(0, paramsString.length()-1));
	}
	/**添加Post请求Parameters参数
	 * 
	 * @param key 参数键
	 * @param value 参数值
	 */
	public MyReceiver addPostParams(String key,String value){
		try{
			paramsJSON.put(key, value);
			// Values are URL-encoded in UTF-8, as the form body needs. Every entry ends in "&"
			// until setPostParams cuts the last one.
			paramsString+=key+"="+URLEncoder.encode(value, "UTF-8")+"&";
		}catch(JSONException e){
			e.printStackTrace();
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		return this;
	}
	public MyReceiver addPostParams(String key,JSONArray value){
		try{
			paramsJSON.put(key, value);
			paramsString+=key+"="+URLEncoder.encode(value.toString(), "UTF-8")+"&";
		}catch(JSONException e){
			e.printStackTrace();
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		return this;
	}
	public MyReceiver addPostParams(String key,JSONObject value){
		try{
			paramsJSON.put(key, value);
			paramsString+=key+"="+URLEncoder.encode(value.toString(), "UTF-8")+"&";
		}catch(JSONException e){
			e.printStackTrace();
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		return this;
	}
	/**添加Post请求Parameters参数
	 * 
	 * @param key 参数键
	 * @param value 参数值
	 */
	public MyReceiver addPostParams(String key,int value){
		try{
			paramsJSON.put(key, value);
			// int and double values are written as they are, without URL encoding.
			paramsString+=key+"="+String.valueOf(value)+"&";
		}catch(JSONException e){
			e.printStackTrace();
		}
		return this;
	}
	/**添加Post请求Parameters参数
	 * 
	 * @param key 参数键
	 * @param value 参数值
	 */
	public MyReceiver addPostParams(String key,double value){
		try{
			paramsJSON.put(key, value);
			paramsString+=key+"="+String.valueOf(value)+"&";
		}catch(JSONException e){
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * uriString and the query are joined with nothing between them, so the URI given to the
	 * constructor has to supply the ? before a query like a=1&b=2. Call this after the last
	 * addGetParams, since later additions are not seen until it runs again.
	 */
	public void setGetParams(){
		httpGetRequest = new HttpGet(this.uriString + this.getParamsString);
	}
	public MyReceiver addGetParams(String key,String value){
		try {
			// If encoding fails, the raw value is used.
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(this.getParamsString != null){
			//如果不是第一个参数,在前面加上&来分割参数
			this.getParamsString += "&"+key+"="+value;
		}else{
			//第一个参数不需要加&
			this.getParamsString = key+"="+value;
		}
		return this;
	}
	public MyReceiver addGetParams(String key,int value){
		if(this.getParamsString != null){
			//如果不是第一个参数,在前面加上&来分割参数
			this.getParamsString += "&"+key+"="+String.valueOf(value);
		}else{
			//第一个参数不需要加&
			this.getParamsString = key+"="+String.valueOf(value);
		}
		return this;
	}
	/**
	 * Sends the setPost form pairs, not the addPostParams string.
	 */
	public boolean connectPost(){
		return connectPost(false);
	}
	/**发送Post请求
	 * 
	 * @param useString 是否使用自定义字符串作参数
	 * @return 是否从服务器获得正确的响应
	 */
	public boolean connectPost(boolean useString){
		boolean success = true;
		HttpResponse httpResponse;
		if(!useString){
			try {
			System.out.println("result:"+parameters.toString());
			// Each pair is URL-encoded in UTF-8, and setEntity replaces any body left from an
			// earlier call on this reused request.
			httpPostRequest.setEntity(new UrlEncodedFormEntity(parameters,"UTF-8"));  
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				success = false;
				connectionState = STATE_FAIL;
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
				connectionState = STATE_FAIL;
			}
		}else{
			try{
				// paramsString is sent exactly as held, so after setPostParams the body is the
				// Base64 text, not key=value pairs.
				httpPostRequest.setEntity(new StringEntity(paramsString, "application/x-www-form-urlencoded", "UTF-8"));
				httpPostRequest.setHeader("Content-Type","application/x-www-form-urlencoded");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				success = false;
				connectionState = STATE_FAIL;
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
				connectionState = STATE_FAIL;
			}
		}
		
		// A failure while building the body skips the request and returns false with STATE_FAIL.
		if(success){
			try {
				
				httpResponse = httpClient.execute(httpPostRequest);
				// Only status 200 counts as a response. A body starting with '[' is parsed as an
				// array. Any other body is wrapped as a single object, so getJSONObject(0) works
				// in both cases. An empty body is no object, and fails as any other unreadable one.
				if(httpResponse.getStatusLine().getStatusCode() == 200){
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					if(strResult.compareTo("error") != 0){
						if(strResult.startsWith("[")){
							infJSON = new JSONArray(strResult);
							connectionState = STATE_SUCCESS;
						}else{
							infJSON = new JSONArray();
							infJSON.put(new JSONObject(strResult));
							connectionState = STATE_SUCCESS;
						}
					}else{
						// A body of exactly "error" returns false but leaves connectionState and
						// infJSON as they were, so getState may still show STATE_UNINITIALIZED or
						// an earlier result.
						success = false;
					}
				}else{
					success = false;
					infJSON = new JSONArray();
					connectionState = STATE_FAIL;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				success = false;
				connectionState = STATE_FAIL;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				success = false;
				connectionState = STATE_FAIL;
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
				connectionState = STATE_FAIL;
			} catch (JSONException e) {
				// A 200 body that is not valid JSON lands here. If it starts with "[", infJSON
				// keeps its earlier value; otherwise infJSON is already the new empty array.
				e.printStackTrace();
				success = false;
				connectionState = STATE_FAIL;
			}
		}
		return success;
	}
	/**
	 * Sends whatever GET request is current, so the query is included only if setGetParams ran
	 * after the last addGetParams. The reply is handled as in connectPost.
	 */
	public boolean connectGet(){
		try {
			HttpResponse httpResponse = httpClient.execute(httpGetRequest);
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				if(strResult.compareTo("error") != 0){
					if(strResult.startsWith("[")){
						infJSON = new JSONArray(strResult);
						connectionState = STATE_SUCCESS;
					}else{
						infJSON = new JSONArray();
						infJSON.put(new JSONObject(strResult));
						connectionState = STATE_SUCCESS;
					}
					return true;
				}else{
					return false;
				}
			}else{
				infJSON = new JSONArray();
				connectionState = STATE_FAIL;
				return false;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			connectionState = STATE_FAIL;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			connectionState = STATE_FAIL;
		} catch (IOException e) {
			e.printStackTrace();
			connectionState = STATE_FAIL;
		} catch (JSONException e) {
			e.printStackTrace();
			connectionState = STATE_FAIL;
		}
		return false;
	}
	/**显示Post请求Parameters参数
	 * 
	 * @return paramsJSON.toString()
	 */
	public String getParamsString(){
		return paramsJSON.toString();
	}
	/**返回服务器返回的字符串
	 * 
	 * @return infJSON.toString()
	 */
	public String getJSONString(){
		return infJSON.toString();
	}
	/**返回服务器返回的JSONObject
	 * 
	 * @param x 服务器返回的JSONArray索引值
	 * @return
	 */
	public JSONObject getJSONObject(int x){
		JSONObject ret = null;
		try {
			ret = infJSON.getJSONObject(x);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**返回服务器返回的JSONArray里的JSONArray
	 * 
	 * @param x 服务器返回的JSONArray索引值
	 * @return
	 */
	public JSONArray getJSONArray(int x){
		JSONArray ret = null;
		try {
			ret = infJSON.getJSONArray(x);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**返回服务器返回的JSONArray
	 * 
	 * @return infJSON
	 */
	public JSONArray getSource(){
		return infJSON;
	}
	/**返回服务器返回JSONArray里的字符串
	 * 
	 * @param x 服务器返回的JSONArray索引值
	 * @return
	 */
	public String getString(int x){
		String ret = null;
		try {
			ret = infJSON.getString(x);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**返回连接状态值
	 * 
	 * @return connectionState
	 */
	public int getState(){
		return connectionState;
	}
	/**
	 * null passes through unchanged; otherwise the string's bytes in the platform default charset
	 * are encoded with Base64.encodeBytes.
	 */
	private String getBase64(String str){
		byte[] bytes = null;
		if(str!=null){
			bytes = str.getBytes();
			str = Base64.encodeBytes(bytes);
		}
		return str;
	}
}
