/*
 * Integer codes used as Message.what values, which data-loading code posts to handlers to report
 * results such as data read, images loaded, empty results and comment or favorite outcomes.
 */
package com.melrotor.data;

public class Config {
	public static final int DATA_READ_FINISHED = 1;
	public static final int GALLERY_IMAGE_SUCCESS = 2;
	public static final int GRID_IMAGE_SUCCESS = 3;
	public static final int GALLERY_DATA_REVIEVED = 4;
	public static final int GRID_DATA_REVIEVED = 5;
	public static final int GRID_DATA_NULL = 6;
	public static final int LIVE_DATA_REVIEVED = 7; 
	public static final int LIVE_DATA_NULL = 8;
	public static final int PROGRAM_DATA_UPDATE = 9;
	public static final int SEARCH_DATA_RECIEVED = 10;
	public static final int	SEARCH_DATA_UPDATE = 11;
	public static final int SEARCH_DATA_NULL = 12;
	/**
	 * The groups start at 30 and 50, which leaves gaps. A handler's switch tells the codes apart
	 * only by value, so every code must stay unique.
	 */
	public static final int COMMENT_DATA_RECIEVED = 30;
	public static final int COMMENT_DATA_UPDATE = 31;
	public static final int COMMENT_DATA_NULL = 32;
	public static final int DB_SAVE_FINISH = 50;
	public static final int FAVORITE_EXIST = 51;
	public static final int NOT_LOGIN = 52;
	public static final int FAVORITE_DELETED = 53;
	//微视屏微频 动态数据读取
	public static final int WDATA_READ_FINISHED = 21;
	
}
