/*
 * Creates, checks, deletes and fills files under the external storage root, taking every filename
 * as relative to SDPATH. write2SDFromInput copies a stream into a new file and keeps a running
 * byte count in length, which getdownloadSize reads.
 */
package com.melrotor.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * External storage root with a trailing slash, so names are appended without a separator.
	 */
	private String SDPATH; 
	public int length = 0;
	private int FILESIZE = 1024;
	public String getSDPATH(){
		return SDPATH;
	}
	public FileUtils(){
		SDPATH = Environment.getExternalStorageDirectory()+"/";
	}
	/**
	 * Parent directories are created first, so a nested name like music/a.mp3 is made in one call.
	 * An existing file is left as it is.
	 */
	public File createSDFile(String filename) throws IOException
	{
		File file = new File(SDPATH+filename);
		File p=file.getParentFile();
		p.mkdirs();
		file.createNewFile();
		return file;
	}
	/**
	 * mkdir makes only the last level, so the parent of DirName must already exist.
	 */
	public File createSDDir(String DirName){
		File dir = new File(SDPATH+DirName);
		dir.mkdir();
		return dir;
	}
	public boolean isFileExist(String filename){
		File file = new File(SDPATH+filename);
		return file.exists();
	}
	public void delete(String filename){
		if(isFileExist(filename)){
			File file = new File(SDPATH+filename);
			file.delete();
		}
	}
	public int getdownloadSize(){
		return length;
	}
	/**
	 * Returns null if the file already exists or the copy fails; a failed copy's partial file is
	 * deleted. An existing file is never overwritten. length is reset to 0 and then counts the
	 * bytes copied by this call.
	 */
	public File write2SDFromInput(String path, String filename, InputStream input){
			OutputStream output = null;
			File file = null;
			Boolean download = false;
			try{
				Log.i("test",path+filename);
				// path and filename are joined with no separator, so path needs its own trailing
				// slash, e.g. "music/" + "a.mp3".
				if(!isFileExist(path+filename)){
					Log.i("test",	"downloading...");
					download = true;
					file = createSDFile(path + filename);
					output = new FileOutputStream(file);
					byte[] buffer = new byte[FILESIZE];
					length = 0;
					int len = 0;
		             // Reads in 1024-byte chunks; the input stream is not closed here.
		             while((len=input.read(buffer)) != -1){
		                 output.write(buffer,0,len);
		                 length += len;
		             }
		             output.flush();
				}
				
			}catch(Exception e){
				e.printStackTrace();
				if(file != null){
					file.delete();
					file = null;
				}
			}finally{
				try{
					if(download && output != null){
						output.close();
					}
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			return file;
		}
	public String getFileName(String url){
		String[] ary = url.split("\\/");
        return ary[ary.length-1];
	}
}
