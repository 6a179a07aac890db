/*
 * Serves a province, city and district hierarchy from a bundled SQLite file. The instance method
 * openDatabase needs a Context and copies the raw resource to DB_PATH the first time it runs. Each
 * static getter then opens that file and reads the rows of quan_prov_city_area whose topno equals
 * a parent's no. It turns those rows into AddressInfo objects and closes the file. Callers walk
 * down the tree by passing a result of getProvince to getCity, and a result of getCity to getArea,
 * and all methods share one static handle.
 */
package com.renlavan.sdll.mylib.areadb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.renlavan.mylib.util.LogUtil;
import com.renlavan.sdll.mylib.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DBManager {
	public static final String DB_NAME = "areas.db"; //保存的数据库文件名  
	public static final String PACKAGE_NAME = "com.renlavan.sdll.mylib";
	/**
	 * Each getter reassigns this before querying, and closeDatabase closes whatever it holds at
	 * that moment.
	 */
	private static SQLiteDatabase database;
	/**
	 * With a data directory of "/data" this gives "/data/data/com.renlavan.sdll.mylib". The copy
	 * step and every static query must use this same path.
	 */
	public static final String DB_PATH = "/data"+Environment.getDataDirectory().getAbsolutePath()+"/"+PACKAGE_NAME;
	/**
	 * Bytes per read during the copy; it only sets how many reads the copy takes.
	 */
	private final int BUFFER_SIZE = 400000;
	private Context context;

	public DBManager(Context context) {
		this.context = context;
	}

	public static void closeDatabase(){
		database.close();
	}
	
	/**
	 * Top-level rows are those with topno 0. Run openDatabase first: without the file,
	 * openOrCreateDatabase makes an empty one with no table, and a later openDatabase then sees a
	 * file and skips the copy.
	 */
	public static List<AddressInfo> getProvince() {
		List<AddressInfo> province = new ArrayList<AddressInfo>();		
		database = SQLiteDatabase.openOrCreateDatabase(DB_PATH+ "/" + DB_NAME, null);
		String sql = "select * from quan_prov_city_area where topno = 0";
		Cursor cursor = database.rawQuery(sql,null);
		if(cursor != null){
			// Zero rows give an empty list, and the cursor is still closed below.
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					AddressInfo tempObj = new AddressInfo();
					// These names must match the table's columns, since getColumnIndex returns -1
					// for a name it doesn't know.
					int no = cursor.getInt(cursor.getColumnIndex("no"));
					String areaName = cursor.getString(cursor.getColumnIndex("areaname"));
					int topNo = cursor.getInt(cursor.getColumnIndex("topno"));				
					String areaCode = cursor.getString(cursor.getColumnIndex("areacode"));							
					int areaLevel = cursor.getInt(cursor.getColumnIndex("arealevel"));					
					String typeName = cursor.getString(cursor.getColumnIndex("typename"));					
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					
					tempObj.setNo(no);
					tempObj.setAreaName(areaName);
					tempObj.setTopNo(topNo);
					tempObj.setAreaCode(areaCode);
					tempObj.setAreaLevel(areaLevel);
					tempObj.setTypeName(typeName);
					tempObj.setAreaid(id);
					
					
					province.add(tempObj);
				}
			}
			cursor.close();
		}
		closeDatabase();		
		return province;
	}
	
	public static List<AddressInfo> getCity(AddressInfo province) {
		List<AddressInfo> city = new ArrayList<AddressInfo>();		
		database = SQLiteDatabase.openOrCreateDatabase(DB_PATH+ "/" + DB_NAME, null);	
		// A province with no 5 gives "... where topno = 5", which returns every row whose parent
		// is 5.
		String sql = "select * from quan_prov_city_area where topno = " + province.getNo();			
		LogUtil.e("SQL",sql);
		Cursor cursor = database.rawQuery(sql, null);
		
		if(cursor != null){
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					AddressInfo tempObj = new AddressInfo();
					int no = cursor.getInt(cursor.getColumnIndex("no"));
					String areaName = cursor.getString(cursor.getColumnIndex("areaname"));
				    int topNo = cursor.getInt(cursor.getColumnIndex("topno"));				
					String areaCode = cursor.getString(cursor.getColumnIndex("areacode"));							
					int areaLevel = cursor.getInt(cursor.getColumnIndex("arealevel"));					
					String typeName = cursor.getString(cursor.getColumnIndex("typename"));					
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					
					tempObj.setNo(no);
					tempObj.setAreaName(areaName);
					tempObj.setTopNo(topNo);
					tempObj.setAreaCode(areaCode);
					tempObj.setAreaLevel(areaLevel);
					tempObj.setTypeName(typeName);
					tempObj.setAreaid(id);
					
					
					city.add(tempObj);
				}
			}
			cursor.close();
		}
		closeDatabase();		
		return city;
	}
	
	public static List<AddressInfo> getArea(AddressInfo city) {
		List<AddressInfo> area = new ArrayList<AddressInfo>();		
		database = SQLiteDatabase.openOrCreateDatabase(DB_PATH+ "/" + DB_NAME, null);	
		// The same lookup one level down: a city with no 42 yields the rows whose topno is 42.
		String sql = "select * from quan_prov_city_area where topno = " + city.getNo();			
		LogUtil.e("SQL",sql);
		Cursor cursor = database.rawQuery(sql, null);
		
		if(cursor != null){
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					AddressInfo tempObj = new AddressInfo();
					int no = cursor.getInt(cursor.getColumnIndex("no"));
					String areaName = cursor.getString(cursor.getColumnIndex("areaname"));
				    int topNo = cursor.getInt(cursor.getColumnIndex("topno"));				
					String areaCode = cursor.getString(cursor.getColumnIndex("areacode"));							
					int areaLevel = cursor.getInt(cursor.getColumnIndex("arealevel"));					
					String typeName = cursor.getString(cursor.getColumnIndex("typename"));					
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					LogUtil.e("areaName", areaName);
					tempObj.setNo(no);
					tempObj.setAreaName(areaName);
					tempObj.setTopNo(topNo);
					tempObj.setAreaCode(areaCode);
					tempObj.setAreaLevel(areaLevel);
					tempObj.setTypeName(typeName);
					tempObj.setAreaid(id);
					
					area.add(tempObj);
				}
			}
			cursor.close();
		}
		closeDatabase();		
		return area;
	}

	/**
	 * Stores the result in the shared static field; a caught copy failure leaves it null.
	 */
	public void openDatabase() {
		this.database = this.openDatabase(DB_PATH + "/" + DB_NAME);
	}

	/**
	 * Copies only when no file exists at dbfile, so an existing file is never checked or replaced.
	 */
	private SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase database = null;
		try {
			if (!(new File(dbfile).exists())) {//判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库  
				InputStream is = this.context.getResources().openRawResource(
						R.raw.areas); //欲导入的数据库  
				FileOutputStream fos = new FileOutputStream(dbfile);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				// Each pass writes exactly the bytes read, so the final short chunk is not padded.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
			database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		} catch (FileNotFoundException e) {
			// Thrown by FileOutputStream when dbfile can't be opened for writing; nothing was
			// copied and the method returns null.
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			// Deletes a partial copy so that the next call's exists check copies again instead of
			// opening a truncated file.
			new File(dbfile).delete();
			e.printStackTrace();
		}
		return database;
	}
}
