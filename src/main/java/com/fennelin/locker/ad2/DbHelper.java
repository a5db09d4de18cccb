/*
 * Stores an ad list, per-key usage counters, per-ad show and click counts and a set of package
 * names in one SQLite database, and reads them back into data objects. A shared instance comes
 * from getInstance, and the SQLiteOpenHelper base calls onCreate for a new database or onUpgrade
 * for a version-1 one. Bulk writes bind each column through bindValue on a compiled REPLACE
 * statement inside a transaction, while counter writes read the current row and then update or
 * insert it. saveStatistical runs saveAction and saveAdShows inside one transaction so both tables
 * change together or not at all. A single-thread executor lets callers queue database work until
 * release shuts it down.
 */
package com.fennelin.locker.ad2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.fennelin.locker.data.Ad;
import com.fennelin.locker.data.StatisticalAdAction;
import com.fennelin.locker.data.StatisticalAdShow;
import com.fennelin.locker.data.StatisticalData;
import com.fennelin.locker.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Opens "locker.db" at version 2, so an existing version-1 file is passed to onUpgrade on its
	 * first open.
	 */
	public DbHelper(Context context) {
		// 数据库名称与版本号
		super(context, "locker.db", null, 2);
	}

	/**
	 * With a single worker, runnables given to execute run one at a time in the order they were
	 * queued.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.warn(TAG, "onCreate");

		// All four CREATE statements share one transaction: if any throws,
		// setTransactionSuccessful is skipped, endTransaction rolls back every table, and the
		// error only reaches the log.
		db.beginTransaction();
		try {
			// The column order here is also the bind order in replaceAds and the cursor order in
			// getAds, so a new column must go in the same position in all three. Because id is the
			// primary key, REPLACE overwrites an ad with the same id.
			String adSql = "CREATE TABLE IF NOT EXISTS ad ( "
					+ "id TEXT PRIMARY KEY," + "alog TEXT," + "clog TEXT,"
					+ "elog TEXT," + "dlog TEXT," + "gurl TEXT," + "limg TEXT,"
					+ "pn TEXT," + "po FLOAT," + "stat INTEGER,clkt INTEGER,"
					+ "cget INTEGER," + "durl TEXT," + "appName TEXT,"
					+ "isShow INTEGER," + "isLoad INTEGER,"
					+ "sort_order INTEGER," + "step INTEGER,"
					+ "step_info TEXT," + "btnName TEXT," + "logo TEXT,"
					+ "name TEXT," + "pksz INTEGER," + "desc2 TEXT,"
					+ "company TEXT," + "image1 TEXT," + "image2 TEXT,"
					+ "status TEXT," + "mt Integer" + " )";
			db.execSQL(adSql);

			// time is the primary key, so there is one row per time value; saveAction,
			// incrementHomeCount and incrementDauCount each read and then write that single row.
			String statisticalSql = "CREATE TABLE IF NOT EXISTS STATISTICAL ( "
					+ "time TEXT PRIMARY KEY,"
					+ "dau2 INTEGER ,"
					+ "Start INTEGER,"
					+ "adShow INTEGER,"
					+ "Show INTEGER,"
					+ "adClick INTEGER,"
					+ "Click INTEGER," + "UnLock INTEGER," + "Home INTEGER," + "dau INTEGER" + " )";
			db.execSQL(statisticalSql);

			// The composite key (ad_id, time) gives one count row per ad per time value, which
			// lets saveAdShows overwrite it with REPLACE.
			String adStatisticalSql = "CREATE TABLE IF NOT EXISTS STATISTICAL_AD ( "
					+ "ad_id TEXT NOT NULL ,"
					+ "ad_count INTEGER,"
					+ "ad_pn TEXT,"
					+ "time TEXT NOT NULL,"
					+ "ad_mt INTEGER,"
					+ "ad_c_count INTEGER, PRIMARY KEY ( ad_id,time )  )";
			db.execSQL(adStatisticalSql);

			// The primary key keeps package names distinct, so a repeated name in saveAppInfos
			// replaces its row instead of adding a second one.
			String appInfoSql = "CREATE TABLE IF NOT EXISTS APP_INFO ( "
					+ "pn TEXT PRIMARY KEY )";
			db.execSQL(appInfoSql);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.verboseWithThrowable(TAG, e, "create db error");
		} finally {
			db.endTransaction();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		// Only the step from 1 to 2 is handled, by creating the two tables below; any other
		// version pair leaves the schema unchanged. This DDL must stay the same as the matching
		// statements in onCreate.
		if (oldVersion == 1 && newVersion == 2) {
			db.beginTransaction();
			try {
				String adStatisticalSql = "CREATE TABLE IF NOT EXISTS STATISTICAL_AD ( "
						+ "ad_id TEXT NOT NULL ,"
						+ "ad_count INTEGER,"
						+ "ad_pn TEXT,"
						+ "time TEXT NOT NULL,"
						+ "ad_mt INTEGER,"
						+ "ad_c_count INTEGER, PRIMARY KEY ( ad_id,time )  )";
				db.execSQL(adStatisticalSql);

				String appInfoSql = "CREATE TABLE IF NOT EXISTS APP_INFO ( "
						+ "pn TEXT PRIMARY KEY )";
				db.execSQL(appInfoSql);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.verboseWithThrowable(TAG, e, "create db error");
			} finally {
				db.endTransaction();
			}
		}
	}

	private static final String TAG = "DbHelper";

	private static DbHelper instance;

	/**
	 * Synchronized so that concurrent first calls build only one helper. Later calls return that
	 * helper whatever context they pass, until release clears instance.
	 */
	public static synchronized DbHelper getInstance(Context context) {
		Logger.verbose(TAG, "getInstance ");

		if (instance == null) {
			instance = new DbHelper(context);
		}
		return instance;
	}

	/**
	 * 保存广告到数据库中
	 */
	public boolean replaceAds(List<Ad> datas) {
		boolean result = true;
		SQLiteStatement mInsert ;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			// Placeholder n binds the nth listed column, so bind index 9 is po and 29 is mt.
			String SQL_INSERT = "REPLACE INTO ad ( " +
			"id," +
			"alog," +
			"clog," +
			"elog," +
			"dlog," +
			"gurl," +
			"limg," +
			"pn," +
			"po," +
			"stat," +
			"clkt," +
			"cget," +
			"durl," +
			"appName," +
			"isShow," +
			"isLoad," +
			"sort_order," +
			"step," +
			"step_info," +
			"btnName," +
			"logo," +
			"name," +
			"pksz," +
			"desc2," +
			"company," +
			"image1," +
			"image2," +
			"status," +
			"mt" +
			" )  VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// One compiled statement is reused for every ad. Each pass rebinds all 29 indexes, so
			// no value carries over from the previous ad.
			mInsert = db.compileStatement(SQL_INSERT);
			for (Ad ad : datas) {
				bindValue(mInsert, 1,ad.getId());
				bindValue(mInsert, 2,ad.getAlog());
				bindValue(mInsert, 3,ad.getClog());
				bindValue(mInsert, 4,ad.getElog());
				bindValue(mInsert, 5,ad.getDlog());
				bindValue(mInsert, 6,ad.getGurl());
				bindValue(mInsert, 7,ad.getLimg());
				bindValue(mInsert, 8,ad.getPn());
				bindValue(mInsert, 9,ad.getPo());
				bindValue(mInsert, 10,ad.getStat());
				bindValue(mInsert, 11,ad.getClkt());
				bindValue(mInsert, 12,ad.getCget());
				bindValue(mInsert, 13,ad.getDurl());
				bindValue(mInsert, 14,ad.getApn());
				bindValue(mInsert, 15,ad.getIsShow());
				bindValue(mInsert, 16,ad.getIsLoad());
				bindValue(mInsert, 17,ad.getOrder());
				bindValue(mInsert, 18,ad.getStep());
				bindValue(mInsert, 19,ad.getStep_info());
				bindValue(mInsert, 20,ad.getBtnName());
				bindValue(mInsert, 21,ad.getLogo());
				bindValue(mInsert, 22,ad.getName());
				bindValue(mInsert, 23,ad.getPksz());
				bindValue(mInsert, 24,ad.getDesc2());
				bindValue(mInsert, 25,ad.getCompany());
				bindValue(mInsert, 26,ad.getImage1());
				bindValue(mInsert, 27,ad.getImage2());
				bindValue(mInsert, 28,ad.getStatus());
				bindValue(mInsert, 29,ad.getMt());
				// REPLACE deletes any stored row with this id and inserts the new one, so every
				// column is overwritten, isShow and isLoad included.
				mInsert.executeInsert();
			}
			mInsert.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached, so an exception
			// on any ad rolls back the whole list and the method returns false.
			db.endTransaction();
		}

		return result;

	}

	/**
	 * Sets po to 0 on every ad row and returns the number of rows changed, or -1 if the write
	 * threw.
	 */
	public int resetPriority(){
		int result = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("po", 0);
			result = db.update("ad",values,null,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Empties the ad table and returns false only when the delete throws.
	 */
	public boolean deleteAllAds(){
		boolean result = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete("ad", null, null);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Writes only isLoad, on the row whose id equals the ad's. The result is the count of rows
	 * changed: 0 means no stored ad has that id, and -1 means the write threw.
	 */
	public int updateIsLoad(Ad ad){
		int result = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("isLoad", ad.getIsLoad());
			String whereClause = "id = ? ";
			String[] whereArgs = new String[] { ad.getId() };
			result = db.update("ad",values,whereClause,whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same pattern as updateIsLoad, applied to the isShow column.
	 */
	public int updateIsShow(Ad ad){
		int result = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("isShow", ad.getIsShow());
			String whereClause = "id = ? ";
			String[] whereArgs = new String[] { ad.getId() };
			result = db.update("ad",values,whereClause,whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same pattern as updateIsLoad, applied to the po column.
	 */
	public int updatePriority(Ad ad){
		int result = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("po", ad.getPo());
			String whereClause = "id = ? ";
			String[] whereArgs = new String[] { ad.getId() };
			result = db.update("ad",values,whereClause,whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Writes one stat value onto every ad row and returns the number changed, or -1 on error.
	 */
	public int updateStat(int stat){
		int result = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("stat", stat);
			result = db.update("ad",values,null,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取所有广告
	 */
	public List<Ad> getAds() {
		// The select keeps the schema order, so cursor index n is the nth name; for example, index
		// 13 is appName, which is passed to setApn.
		String sql = "SELECT "
				+ "id,alog,clog,elog,dlog,gurl,limg,pn,po,stat,clkt,cget,durl,appName,isShow,isLoad,sort_order,step,step_info,btnName,logo,name,pksz,desc2,company,image1,image2,status,mt"
				+ " FROM ad";
		List<Ad> results = new ArrayList<Ad>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Ad object = new Ad();
				/*id,alog,clog,elog,dlog,gurl,limg,pn,po,stat,clkt,cget,durl,appName,isShow,isLoad,sort_order,
				 *step,step_info,btnName,logo,name,pksz,desc2,
				 *company,image1,image2, status,mt*/
				object.setId(cursor.getString(0));
				object.setAlog(cursor.getString(1));
				object.setApn(cursor.getString(13));
				object.setCget(cursor.getInt(11));
				object.setClkt(cursor.getInt(10));
				object.setClog(cursor.getString(2));
				object.setDlog(cursor.getString(4));
				object.setDurl(cursor.getString(12));
				object.setElog(cursor.getString(3));
				object.setGurl(cursor.getString(5));
				object.setIsLoad(cursor.getInt(15));
				object.setIsShow(cursor.getInt(14));
				object.setLimg(cursor.getString(6));
				object.setPn(cursor.getString(7));
				object.setPo(cursor.getInt(8));
				object.setStat(cursor.getInt(9));
				object.setOrder(cursor.getInt(16));
				object.setStep(cursor.getInt(17));
				object.setStep_info(cursor.getString(18));
				object.setBtnName(cursor.getString(19));
				object.setLogo(cursor.getString(20));
				object.setName(cursor.getString(21));
				object.setPksz(cursor.getInt(22));
				object.setDesc2(cursor.getString(23));
				object.setCompany(cursor.getString(24));
				object.setImage1(cursor.getString(25));
				object.setImage2(cursor.getString(26));
				object.setStatus(cursor.getString(27));
				object.setMt(cursor.getInt(28));
				results.add(object);
			}
		} catch (Exception e) {
			// An error stops the loop, and the ads read up to that point are still returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Never null: no rows, or an early failure, gives an empty list.
		return results;
	}


	/**
	 * 保存用户行为数据到db
	 */
	private boolean saveAction(StatisticalAdAction statistical){
			Cursor cursor = null;
			try {
				StatisticalAdAction mHistory = null;
				// Turns the time into the text key of STATISTICAL; a value of 42, for example,
				// becomes the key "42".
				String time =statistical.getTime() + "";
				SQLiteDatabase db;
				String[] whereArgs;
				db = getReadableDatabase();
				String whereClause = "time = ?";
				whereArgs = new String[] { time };
				String sql = "SELECT time,dau2,Start,adShow,Show,Click,adClick,UnLock,Home,dau FROM "
						+ "STATISTICAL" +" WHERE "+whereClause;
		        cursor = db.rawQuery(sql,whereArgs);
		        boolean isUpdate = false;
		        // Because time is the primary key, at most one row matches, and isUpdate records
		        // whether it exists.
		        while (cursor.moveToNext()) {
		        	mHistory = new StatisticalAdAction();
		        	isUpdate = true;
		        	/*cursor:
		        	`time`, //0
					dau2, //1
					Start, //2
					adShow, //3
					Show, //4
					Click,//5 
					adClick,//6 
					UnLock, //7
					Home,//8 
					dau //9
		        	*/
		        	mHistory.setAdClick(cursor.getInt(6));
		        	mHistory.setAdShow(cursor.getInt(3));
		        	mHistory.setClick(cursor.getInt(5));
		        	mHistory.setDau2(cursor.getInt(1));
		        	mHistory.setShow(cursor.getInt(4));
		        	mHistory.setStart(cursor.getInt(2));
		        	// Home and dau are not copied, and the values written below leave them out, so
		        	// an update keeps whatever incrementHomeCount and incrementDauCount stored
		        	// there.
		        	mHistory.setUnLock(cursor.getInt(7));
		        }
		        ContentValues values = new ContentValues();
				// With no stored row, the incoming object is written as it stands and the key
				// column is added. Otherwise incrementAll merges the incoming counts into the
				// stored copy before writing.
				if (mHistory == null) {
					mHistory = statistical;
					values.put("time", time);
				} else {
					mHistory.incrementAll(statistical);
				}

				values.put("adClick", mHistory.getAdClick());
				values.put("adShow", mHistory.getAdShow());
				values.put("Click", mHistory.getClick());
				values.put("dau2", mHistory.getDau2());
				values.put("Show", mHistory.getShow());
				values.put("Start", mHistory.getStart());
				values.put("UnLock", mHistory.getUnLock());
				long result = -1;
				// Only a failed insert yields -1 here; an update that changes 0 rows still counts
				// as success.
				if (isUpdate) {
					result = db.update("STATISTICAL", values, "time = ? ", whereArgs);
				} else {
					result = db.insert("STATISTICAL", null, values);
				}
				if(result == -1){
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (cursor != null) {
					cursor.close();
				}

			}
			return true;
	}
	
	/**
	 * 组装sql：判断是否需要更新count，并填充StatisticalAdShow中的count属性
	 */
	private boolean saveAdShows(Map<String, StatisticalAdShow> data,long time){
		SQLiteStatement mInsert;
		SQLiteDatabase db = null;
		Cursor cursor =null;
		boolean result = true;
		try {
			// A null or empty map counts as success and touches nothing.
			if (data != null && !data.isEmpty()) {
				// No transaction starts here; when called from saveStatistical, these writes join
				// the transaction already open there.
				db = getWritableDatabase();
				
				// Besides building the SQL, this removes each entry whose isEmpty is true from
				// data, so the keys added to args below match the placeholders one for one.
				String sql = buildAdCountQuery(data);
				// Every entry was empty and is gone: there is nothing to count or save.
				if (data.isEmpty()) {
					return true;
				}
				// 查询参数：time 及剩余的广告 id，与 sql 中的占位符一一对应
				List<String> args = new ArrayList<String>();
				args.add(String.valueOf(time));
				args.addAll(data.keySet());
				// For example, two remaining ids give "time = ? AND ad_id in (?,?)" with args
				// [time, id1, id2].
				cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
				// Each row is an ad that already has counts for this time. updateCount receives
				// the stored show and click counts before the row is rewritten.
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					int count = cursor.getInt(1);	
					int clickCount = cursor.getInt(2);
					// Every returned ad_id was one of the bound keys, so the lookup finds an
					// entry.
					StatisticalAdShow showData = data.get(id);
					showData.updateCount(count,clickCount);
				}
				String SQL_INSERT = "REPLACE INTO STATISTICAL_AD ( " +
						"ad_id," +
						"ad_count," +
						"ad_pn," +
						"time," +
						"ad_mt," +
						"ad_c_count"	+
						" )  VALUES (?,?,?,?,?,?)";
				mInsert = db.compileStatement(SQL_INSERT);
				// REPLACE on (ad_id, time) overwrites the stored row, so the counts returned after
				// updateCount become the stored totals.
				for (StatisticalAdShow adssAdShow : data.values()) {
					bindValue(mInsert, 1,adssAdShow.getId());
					bindValue(mInsert, 2,adssAdShow.getCount());
					bindValue(mInsert, 3,adssAdShow.getPn());
					bindValue(mInsert, 4,adssAdShow.getTime());
					bindValue(mInsert, 5,adssAdShow.getMt());
					bindValue(mInsert, 6,adssAdShow.getClickCount());
					mInsert.executeInsert();
				}
				mInsert.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return result;
	}

	private String buildAdCountQuery(Map<String, StatisticalAdShow> data) {
		// For example, three entries of which one is empty append "?," twice, giving "(?,?,"; the
		// replace below turns the last comma into ")".
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ad_id,ad_count,ad_c_count FROM STATISTICAL_AD WHERE time = ? AND ad_id in ");
		sql.append("(");
		Iterator<java.util.Map.Entry<String, StatisticalAdShow>> iterator = data.entrySet().iterator();
		while (iterator.hasNext()) {
			java.util.Map.Entry<String, StatisticalAdShow> adKvp = iterator.next();
			StatisticalAdShow showValue = adKvp.getValue();
			if (showValue.isEmpty()) {
				iterator.remove();
			} else {
				sql.append("?");
				sql.append((","));
			}
		}
		// Replaces the final character, which is the trailing comma whenever at least one
		// placeholder was appended.
		sql.replace(sql.length() - 1, sql.length(), ")");
		
		return sql.toString();
	}
	
	public boolean saveStatistical(StatisticalData statistical) {
		boolean result = true;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();

			// Both helpers take their database from this same helper, so their writes join this
			// transaction, and it is marked successful only if both return true.
			db.beginTransaction();
			// An early return still runs finally, where endTransaction rolls back what saveAction
			// wrote, so a failure in either step leaves both tables unchanged.
			if(!saveAction(statistical.getAdAction())){
				return false;
			}
			//查询广告数据库，构造更新sql
			if(!saveAdShows(statistical.getAdShow(),statistical.getTime())){
				return false;
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {

			db.endTransaction();
		}

		return result;
	}
	
	/**
	 * 获取所有用户行为统计
	 */
	public List<StatisticalAdAction> getStatisticalActions() {
		// Same column order as the select in saveAction, but here time, Home and dau (0, 8 and 9)
		// are read as well.
		String sql = "SELECT time,dau2,Start,adShow,Show,Click,adClick,UnLock,Home,dau FROM "
				+ "STATISTICAL";
		List<StatisticalAdAction> results = new ArrayList<StatisticalAdAction>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				StatisticalAdAction mHistory = new StatisticalAdAction();
				/*cursor:
	        	`time`, //0
				dau2, //1
				Start, //2
				adShow, //3
				Show, //4
				Click,//5 
				adClick,//6 
				UnLock, //7
				Home,//8 
				dau //9
	        	*/
				mHistory.setTime(cursor.getLong(0));
	        	// time is stored as text and read with getLong; SQLite converts a numeric string
	        	// such as "42" to 42.
	        	mHistory.setAdClick(cursor.getInt(6));
	        	mHistory.setAdShow(cursor.getInt(3));
	        	mHistory.setClick(cursor.getInt(5));
	        	mHistory.setDau2(cursor.getInt(1));
	        	mHistory.setShow(cursor.getInt(4));
	        	mHistory.setStart(cursor.getInt(2));
	        	mHistory.setUnLock(cursor.getInt(7));
	        	mHistory.setHome(cursor.getInt(8));
	        	mHistory.setDau(cursor.getInt(9));
				results.add(mHistory);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any error this returns null rather than a partial list, so callers must check for
			// null.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}

	/**
	 * 获取所有广告展示统计
	 */
	public List<StatisticalAdShow> getAdShows() {
		// Returns an empty list when the table has no rows and null if the query throws.
		Cursor cursor = null;
		List<StatisticalAdShow> results = null;
		try{
		String sql = "SELECT ad_id,ad_count,ad_pn,time,ad_mt,ad_c_count FROM "
				+ "STATISTICAL_AD";
		results = new ArrayList<StatisticalAdShow>();
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				StatisticalAdShow mHistory = new StatisticalAdShow();
				/*cursor:
	        	`ad_id`, //0
				`ad_count`, //1
				`ad_pn`, //2
				`time`, //3
				`ad_mt`,//4 
				`ad_c_count`//5 
	        	*/
				mHistory.setId(cursor.getString(0));
				mHistory.setCount(cursor.getInt(1));
				mHistory.setPn(cursor.getString(2));
				mHistory.setTime(cursor.getLong(3));
				mHistory.setMt(cursor.getInt(4));
				mHistory.setClickCount(cursor.getInt(5));
				results.add(mHistory);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}

	/**
	 * Reads the Home value for this time and writes it back plus one, inserting the row if it is
	 * missing; the other counters of a new row stay null. Returns the rows changed for an update,
	 * the new row id for an insert, or -1 on error.
	 */
	public long incrementHomeCount(String time){ 
		Cursor cursor = null;
		long result = -1l;
		try {
			SQLiteDatabase db;
			db = getWritableDatabase();
			String sql = "SELECT Home FROM STATISTICAL WHERE time = ? ";
			cursor = db.rawQuery(sql, new String[]{time});
			boolean isUpdate = false;
			int count = 0;
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
				isUpdate = true;
			}
			// For example, a stored Home of 4 becomes 5, while a missing row starts from 0 and is
			// saved as 1.
			count++;
			ContentValues values = new ContentValues();
			values.put("Home", count );
			if(isUpdate){
				result = db.update("STATISTICAL", values, "time = ? ", new String[]{time});
			}else{
				values.put("time", time );
				result = db.insert("STATISTICAL", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Same read-increment-write as incrementHomeCount, applied to the dau column.
	 */
	public long incrementDauCount(String time){ 
		Cursor cursor = null;
		long result = -1l;
		try {
			SQLiteDatabase db;
			db = getWritableDatabase();
			String sql = "SELECT dau FROM STATISTICAL WHERE time = ? ";
			cursor = db.rawQuery(sql, new String[]{time});
			boolean isUpdate = false;
			int count = 0;
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
				isUpdate = true;
			}
			count++;
			ContentValues values = new ContentValues();
			values.put("dau", count );
			if(isUpdate){
				result = db.update("STATISTICAL", values, "time = ? ", new String[]{time});
			}else{
				values.put("time", time );
				result = db.insert("STATISTICAL", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * The two deletes run without a transaction, so if the second throws, STATISTICAL stays
	 * emptied and false is returned.
	 */
	public boolean clearStatistics() {
		SQLiteDatabase db;
		boolean result = true;
		try {
			db = getWritableDatabase();
			db.delete("STATISTICAL", null, null);
			db.delete("STATISTICAL_AD", null, null);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/***************start app info*****************/
	public List<String> getAppInfos() {
		String sql = "SELECT pn FROM APP_INFO";
		Cursor cursor = null;
		List<String> results = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			// The list is sized to the row count; results stays null if opening or querying the
			// database throws.
			results = new ArrayList<String>(cursor.getCount());
			while (cursor.moveToNext()) {
				results.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}
	/**
	 * Every name is written inside one transaction, so an exception stores none of them; the error
	 * is only printed and not reported to the caller.
	 */
	public void saveAppInfos(List<String> appInfos) {
		SQLiteStatement mInsert;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			String SQL_INSERT = "REPLACE INTO APP_INFO ( pn )  VALUES (?)";
			mInsert = db.compileStatement(SQL_INSERT);
			for (String apn : appInfos) {
				bindValue(mInsert, 1,apn);
				mInsert.executeInsert();
			}
			mInsert.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			db.endTransaction();
		}
	}
	
	/**
	 * A non-null value is bound as text, so 3 becomes "3" and 1.5f becomes "1.5". SQLite's column
	 * affinity turns such text back into a number in INTEGER and FLOAT columns, and a null value
	 * binds SQL NULL.
	 */
	private void bindValue(SQLiteStatement mInsert, int field, Object value) {
		if (mInsert == null) {
			return;

		}
		if (value != null) {
			if (value instanceof Float) {
				mInsert.bindString(field, ((Float) value).toString());
			} else if (value instanceof Integer) {
				mInsert.bindString(field, ((Integer) value).toString());
			} else {
				mInsert.bindString(field, value.toString());
			}
		} else {
			mInsert.bindNull(field);
		}
	}

	/***************end app info*****************/
	public void execute(Runnable runnable) {
		// Queues the runnable on the single worker, where it runs after any tasks queued before
		// it.
		executor.execute(runnable);
	}

	/**
	 * Closes the database, stops the worker with shutdownNow (interrupting a running task and
	 * dropping queued ones), and clears the shared instance so the next getInstance builds a new
	 * helper.
	 */
	public void release() {
		getReadableDatabase().close();
		getWritableDatabase().close();
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		if (instance != null) {
			instance = null;
		}
	}

}
