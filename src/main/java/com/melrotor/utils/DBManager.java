/*
 * Stores favorite entries in a local SQLite table and reports outcomes to the caller's Handler as
 * Config message codes instead of return values. The constructor opens one writable database
 * through DBHelper, and every method shares it. addFavorite creates the table on first use, checks
 * for a duplicate by token and aid, then inserts with a timestamp. Reads come back as cursors
 * filtered by token and paged with LIMIT.
 */
package com.melrotor.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.melrotor.data.Config;

import java.text.SimpleDateFormat;

public class DBManager {
	private DBHelper helper;  
	private SQLiteDatabase db;
	public Context context;
	static final boolean DEBUG = false;
	public Handler handler;
	public DBManager(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
		helper = new DBHelper(this.context);
		db = helper.getWritableDatabase();

	}
	/**
	 * Drops any existing favorite table before recreating it, so calling this on a populated
	 * database discards every saved row.
	 */
	public void initDB(){
		db.execSQL("DROP TABLE IF EXISTS favorite");
		db.execSQL("CREATE TABLE " +
				"favorite(" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"token INTEGER," +
					"aid INTEGER," +
					"stream_url," +
					"title," +
					"pic," +
					"time" +
				")");
	}
	public void addFavorite(String token,String aid,String stream_url,String title,String pic){
		if(!helper.isTableExist("favorite")){
			initDB();
		}
		if(isFavorited(token, aid)){
			handler.sendEmptyMessage(Config.FAVORITE_EXIST);
		}else{
			// An empty token inserts nothing and sends only NOT_LOGIN.
			if(token.length()<1){
				handler.sendEmptyMessage(Config.NOT_LOGIN);
			}else{
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String insertSql = "INSERT INTO favorite (token,aid,stream_url,title,pic,time) VALUES (?,?,?,?,?,?)";
				Log.i("Deducing", insertSql);
				db.execSQL(insertSql, new Object[]{String.valueOf(token), String.valueOf(aid), String.valueOf(stream_url), String.valueOf(title), String.valueOf(pic), sDateFormat.format(System.currentTimeMillis())});
				handler.sendEmptyMessage(Config.DB_SAVE_FINISH);
			}
			
		}
	}
	public Boolean isFavorited(String token,String aid){
		Cursor cursor = db.rawQuery("SELECT * FROM favorite WHERE token = ? and aid = ?", new String[]{String.valueOf(token), String.valueOf(aid)});
		int count = cursor.getCount();
		cursor.close();
		if(count>0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * page is 1-based: page 3 with pageSize 10 gives start 20, so SQLite's LIMIT 20,10 returns
	 * rows 21 to 30 for that token. The cursor is left open for the caller to close.
	 */
	public Cursor getFavorite(int page,int pageSize,String token){
		int start = (page-1)*pageSize;
		Cursor cursor = db.rawQuery("select * from favorite where token = ? limit "+start+","+pageSize,new String[]{String.valueOf(token)});
		return cursor;
	}

	/**
	 * Returns every row of the named table as text, with each cell followed by " | " and each row
	 * by a newline; an empty table yields an empty string.
	 */
	public String dbTest(String tablename){
		Cursor cursor = db.rawQuery("SELECT * FROM "+tablename, null);
		String result = "";
		String[] names = cursor.getColumnNames();
		while(cursor.moveToNext()){
			for(int i = 0;i<names.length;i++){
				result += cursor.getString(cursor.getColumnIndex(names[i]))+" | "; 
			}
			result += "\n";
		}
		cursor.close();
		return result;
	}
	/**
	 * FAVORITE_DELETED is sent whether or not a row with this id existed.
	 */
	public void deleteFavorite(int id){
		db.execSQL("delete from favorite where id = "+id);
		handler.sendEmptyMessage(Config.FAVORITE_DELETED);
	}
}
