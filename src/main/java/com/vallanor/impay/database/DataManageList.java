/*
 * Moves list entries between "name:image" strings, DataListView beans and the datalist table.
 * insretListData turns the strings into beans, and insretData writes them inside one transaction.
 * updateOneDataCancel rewrites one row's selection flag by local_id. queryData, queryNoData and
 * queryAllData read the selected rows, the unselected rows and the row count. Every method stores
 * a fresh DataBaseHelper in the shared static field and closes the database before it returns, so
 * no connection is kept between calls.
 */
package com.vallanor.impay.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DataManageList {
	
	/**
	 * Replaced at the start of every method and closed at its end; it carries nothing from one
	 * call to the next.
	 */
	private static DataBaseHelper dbOpenHelper;
	
	/**
	 * Each string is split on ':' into name (part 0) and image name (part 1). The first seven
	 * entries are marked selected and the rest are not. For example, index 0 "A:a.png" becomes
	 * local_id 1, name "A", image "a.png", isselect "1", and index 7 becomes local_id 8 with
	 * isselect "0". A string without ':' throws ArrayIndexOutOfBoundsException.
	 */
	public static ArrayList<DataListView> insretListData(List<String> localrray){
		ArrayList<DataListView> localistdata = new ArrayList<DataListView>();
		for(int i = 0;i < localrray.size(); i++){
			DataListView th = new DataListView();
			th.setLocal_id(i+1);
			// Only the text between the first and second colon is kept, so "A:b:c" gives image
			// "b".
			th.setImage_name(localrray.get(i).split(":")[1]);
			if (i<7) {
				th.setIsselect("1");
			}else {
				th.setIsselect("0");
			}
			th.setName(localrray.get(i).split(":")[0]);
			th.setSelectnum("0");
			localistdata.add(th);
		}
		return localistdata;
	}
	
	/**
	 * 插入全部数据
	 * @param context
	 * @param thlist
	 */
	public static void insretData(Context context,ArrayList<DataListView> thlist) {
		// All rows go into one transaction; they are committed together at endTransaction because
		// setTransactionSuccessful is called first.
		dbOpenHelper = new DataBaseHelper(context);
		SQLiteDatabase dbase = dbOpenHelper.getReadableDatabase();
		dbase.beginTransaction();
		for (int i = 0; i < thlist.size(); i++) {
			/*
			 * ContentValues以键值对的形式存放数据
			 */
			ContentValues cv = new ContentValues();
			cv.put(DataListView.ISSELECT, thlist.get(i).getIsselect());
			cv.put(DataListView.NAME, thlist.get(i).getName());
			cv.put(DataListView.SELECTNUM, thlist.get(i).getSelectnum());
			cv.put(DataListView.IMAGE_NAME, thlist.get(i).getImage_name());
			cv.put(DataListView.LOCAL_ID, thlist.get(i).getLocal_id());
			// Android's insert returns -1 instead of throwing on a failed row, so that row is
			// skipped and the others are still committed.
			dbase.insert(DataBaseHelper.TABLE_MESSAGE, null, cv);// 向表中插入数据
		}
		dbase.setTransactionSuccessful();
		dbase.endTransaction();
		dbase.close();
		dbOpenHelper.close();
	}
	
	/**
	 * 从下标size开始插入数据
	 * @param context
	 * @param thlist
	 * @param size
	 */
	public static void insretData(Context context,ArrayList<DataListView> thlist,int size) {
		dbOpenHelper = new DataBaseHelper(context);
		SQLiteDatabase dbase = dbOpenHelper.getReadableDatabase();
		dbase.beginTransaction();
		// Only entries from index size onward are written. For example, with 10 beans and size 7,
		// indexes 7 to 9 are inserted. A size at or beyond the list length inserts nothing.
		for (int i = size; i < thlist.size(); i++) {
			/*
			 * ContentValues以键值对的形式存放数据
			 */
			ContentValues cv = new ContentValues();
			cv.put(DataListView.ISSELECT, thlist.get(i).getIsselect());
			cv.put(DataListView.NAME, thlist.get(i).getName());
			cv.put(DataListView.SELECTNUM, thlist.get(i).getSelectnum());
			cv.put(DataListView.IMAGE_NAME, thlist.get(i).getImage_name());
			cv.put(DataListView.LOCAL_ID, thlist.get(i).getLocal_id());
			dbase.insert(DataBaseHelper.TABLE_MESSAGE, null, cv);// 向表中插入数据
		}
		dbase.setTransactionSuccessful();
		dbase.endTransaction();
		dbase.close();
		dbOpenHelper.close();
	}
	
	/**
	 * 修改数据，操作数据库
	 * @param context
	 * @param th
	 */
	public static void updateOneDataCancel(Context context,DataListView th) {
		dbOpenHelper = new DataBaseHelper(context);
		SQLiteDatabase dbase = dbOpenHelper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DataListView.ISSELECT, th.getIsselect());// 以键值对的形式放进去
		// Only the isselect column changes, on every row whose local_id equals the bean's id,
		// which is bound as text through the placeholder.
		dbase.update(DataBaseHelper.TABLE_MESSAGE, cv, DataListView.LOCAL_ID + "=?",new String[] {
			th.getLocal_id()+"" });	
		dbase.close();
		dbOpenHelper.close();
	}
	
	/**
	 * 查询已选中(isselect为1)的数据
	 * @param context
	 * @return
	 */
	public static ArrayList<DataListView> queryData(Context context) {
		ArrayList<DataListView> thlist = new ArrayList<DataListView>();
		// Any exception is swallowed and returns whatever rows were collected so far, which may be
		// an empty list.
		try {
			dbOpenHelper = new DataBaseHelper(context);
			SQLiteDatabase dbase = dbOpenHelper.getReadableDatabase();
			String[] isselect= new String[1];
			// "1" is the selected flag written by insretListData and updateOneDataCancel.
			isselect[0] = "1";
			Cursor cs = dbase.query(DataBaseHelper.TABLE_MESSAGE, null,
					DataListView.ISSELECT + " = ?", isselect, null, null, null, null);
			if (cs != null) {
				int num = cs.getCount();
				if (num>0) {
					cs.moveToFirst();
					// Walks from the first row until past the last one, building one bean per row
					// by looking up columns by name.
					while (!cs.isAfterLast()) {
						DataListView contentdata = new DataListView();
						contentdata.setIsselect(cs.getString(cs
								.getColumnIndex(DataListView.ISSELECT)));
						contentdata
								.setName(cs.getString(cs.getColumnIndex(DataListView.NAME)));
						contentdata.setSelectnum(cs.getString(cs
								.getColumnIndex(DataListView.SELECTNUM)));
						contentdata.setImage_name(cs.getString(cs
								.getColumnIndex(DataListView.IMAGE_NAME)));
						contentdata.setLocal_id(cs.getInt(cs
								.getColumnIndex(DataListView.LOCAL_ID)));
						thlist.add(contentdata);
						cs.moveToNext();
					}
				}
			}
			if (cs != null) {// 关闭游标，释放资源
				cs.close();
			}
			dbase.close();
			dbOpenHelper.close();

		} catch (Exception e) {
		}
		return thlist;
	}
	

	/**
	 * 查询未选中(isselect为0)的数据
	 * @param context
	 * @return
	 */
	public static ArrayList<DataListView> queryNoData(Context context) {
		ArrayList<DataListView> thlist = new ArrayList<DataListView>();
		// Unlike queryData, this method has no try block, so database exceptions reach the caller.
		dbOpenHelper = new DataBaseHelper(context);
		SQLiteDatabase dbase = dbOpenHelper.getReadableDatabase();
		String[] isselect= new String[1];
		// "0" selects the entries that are not marked as selected.
		isselect[0] = "0";
		Cursor cs = dbase.query(DataBaseHelper.TABLE_MESSAGE, null,
				DataListView.ISSELECT + " = ?", isselect, null, null, null, null);
		if (cs != null) {
			int num = cs.getCount();
			if (num>0) {
				cs.moveToFirst();
				while (!cs.isAfterLast()) {
					DataListView contentdata = new DataListView();
					contentdata.setIsselect(cs.getString(cs
							.getColumnIndex(DataListView.ISSELECT)));
					contentdata
							.setName(cs.getString(cs.getColumnIndex(DataListView.NAME)));
					contentdata.setSelectnum(cs.getString(cs
							.getColumnIndex(DataListView.SELECTNUM)));
					contentdata.setImage_name(cs.getString(cs
							.getColumnIndex(DataListView.IMAGE_NAME)));
					contentdata.setLocal_id(cs.getInt(cs
							.getColumnIndex(DataListView.LOCAL_ID)));
					thlist.add(contentdata);
					cs.moveToNext();
				}
			}
		}
		if (cs != null) {// 关闭游标，释放资源
			cs.close();
		}
		dbase.close();
		dbOpenHelper.close();
		return thlist;
	}
	
	/**
	 * 查询表中的记录总数
	 * @param context
	 * @return
	 */
	public static int queryAllData(Context context) {
		int num = 0;
		dbOpenHelper = new DataBaseHelper(context);
		SQLiteDatabase dbase = dbOpenHelper.getReadableDatabase();
		// The row count comes from the cursor's getCount over the whole table; it stays 0 if no
		// cursor comes back.
		Cursor cs = dbase.query(DataBaseHelper.TABLE_MESSAGE, null,null, null, null, null, null);
		if (cs!=null) {
			num = cs.getCount();
		}
		
		if (cs != null) {// 关闭游标，释放资源
			cs.close();
		}
		dbase.close();
		dbOpenHelper.close();
		return num;
	}
	
}
