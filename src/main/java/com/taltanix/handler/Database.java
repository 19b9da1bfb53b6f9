/*
 * Stores a signed-in user profile, favourite car ids and recent searches in a local SQLite file
 * through one shared open helper. A Database instance must call openDatabase or ensureDatabase
 * before any query method, because each of those methods reads the db field directly. saveUser and
 * getUser must keep the same column mapping, since several profile fields sit in columns with
 * unrelated names. Schema creation and upgrade live in the nested helper, and every statement uses
 * IF NOT EXISTS so it can be rerun.
 */
package com.taltanix.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltanix.models.FullUser;

import org.json.JSONObject;

public class Database {
	
	/**
	 * Static, so the first constructor call fixes the helper and its Context for every later
	 * instance.
	 */
	public static DatabaseHelper helper = null;
	/**
	 * Per instance and null until opened; every query method reads it without a null check.
	 */
	public SQLiteDatabase db = null;
	public static Context context = null;
	
	/**
	 * user_id is the primary key, so inserting an existing id raises a constraint error; saveUser
	 * relies on this to switch to an update.
	 */
	public static final String usersTableSql = "CREATE TABLE IF NOT EXISTS " + "autousers" + "(" +
			"user_id" + " TEXT PRIMARY KEY," +
			"uuid" + " TEXT," +
			"email" + " TEXT," +
			"fname" + " TEXT," +
			"lname" + " TEXT," +
			"countryId" + " TEXT," +
			"domicileId" + " TEXT," +
			"townId" + " TEXT," +
			"address" + " TEXT," +
			"phone" + " TEXT," +
			"mobile" + " TEXT," +
			"city" + " TEXT," +
			"profpic" + " TEXT," +
			"zipcode" + " TEXT," +            
			"permission" + " TEXT," +              
			"category" + " TEXT," +
			"countryName" + " TEXT," +
			"domicileName" + " TEXT," +
			"townName" + " TEXT," +
			"dealer_locations" + " TEXT," +            
			"maxImageLimit" + " TEXT," +
			"activationCode" + " TEXT," +
			"isSketch" + " TEXT," +
			"totalUnAnswerQuestion" + " TEXT," +
			"totalAdObj" + " TEXT," +
			"fbProfId" + " TEXT," +
			"gotuserobj" + " TEXT)";

	/** Constructor */
	public Database(Context context) {		
		this.context = context;
		if (helper == null) {
			// Version 4 of the file nettidb.db; a device holding a lower version runs onUpgrade on
			// first open.
			helper = new DatabaseHelper(this.context, "nettidb.db", null, 4);	
		}
	}
	
	/** Opens a connection to the Database */
	public synchronized void openDatabase() {
		try {
			if (db == null) {
				db = helper.getWritableDatabase();
			}
		}catch (Exception e) {
			// Failures are only logged and leave db null, so the calls that follow fail instead.
			e.printStackTrace();
		}
	}
		
	public String[] getFavoriteCarIds() {
		Cursor cursor = null;
		try {
			cursor = db.query("favtab", new String[]{"car_id"}, 
						null, null, 
						null, null, null);
			
			// The array is sized from the row count and filled in cursor order, so it holds
			// exactly one id per favtab row.
			if(cursor.getCount() > 0){
				String[] idArray = new String[cursor.getCount()];
				int i = 0;
				while(cursor.moveToNext()){
					String id = cursor.getString(cursor.getColumnIndex("car_id"));
					idArray[i] = id;
					i++;
				}
				cursor.close();
				return idArray;
			}
				
			cursor.close();
			return new String[0];		
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
			// Any failure, including db not yet opened, yields an empty array rather than null.
			return new String[0];
		}
	}
	
	public FullUser getUser(String userId) {
		// Sits outside the try, so an unopened db throws to the caller here.
		Cursor cursor = db.query("autousers", null, "user_id=?", new String[]{userId}, null, null, null, null);
		FullUser fullUser = new FullUser();
		// Defaults make sure the fallback object has no null strings and zero ids when no row or
		// no valid JSON exists.
		fullUser.userUuid = "";
		fullUser.firstName = "";
		fullUser.lastName = "";
		fullUser.email = "";
		fullUser.city = "";
		fullUser.regionId = "0";
		fullUser.townId = "0";
		fullUser.phone = "";
		fullUser.mobile = "";
		fullUser.fax = "";
		fullUser.permissions = "";
		fullUser.regionName = "";
		fullUser.townName = "";
		fullUser.maxImageLimit = 0;
		fullUser.activationCode = "";
		fullUser.mobileVerificationRequired = false;
		fullUser.facebookId = "";
		fullUser.company = "";
		fullUser.deliveryCost = "";
		fullUser.deliveryCostType = "";
		
		//Update from db with available data
		try {
			if (cursor.getCount() > 0) {
				// user_id is the primary key, so at most one row comes back.
				while (cursor.moveToNext()) {
					// Reverses the column mapping in saveUser: dealer_locations holds nickname,
					// isSketch displayName, totalAdObj contactEmail.
					fullUser.nickname = cursor.getString(cursor.getColumnIndex("dealer_locations"));
					fullUser.rawJson = cursor.getString(cursor.getColumnIndex("gotuserobj"));
					fullUser.displayName = cursor.getString(cursor.getColumnIndex("isSketch"));
					fullUser.contactEmail = cursor.getString(cursor.getColumnIndex("totalAdObj"));
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//Create FullUser from rawJson which contains up to date data
		try {
			// When rawJson is missing or not valid JSON this throws, and the defaults-filled
			// object is returned instead.
			FullUser user = new FullUser(new JSONObject(fullUser.rawJson));
			
			// These three values come from their own columns, so they are copied over the
			// JSON-built user.
			user.nickname = fullUser.nickname;
			user.displayName = fullUser.displayName;
			user.contactEmail = fullUser.contactEmail;
			
			return user;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return fullUser;
	}
	
	public static final String searchTableSql = "CREATE TABLE IF NOT EXISTS " + "previoussearch" 
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"fullSrchjson" + " TEXT,"+
			"fulljsoncaption"+ " TEXT,"+
			"totSrchAds" + " VARCHAR); ";
	
	public void saveSearch(String jSrch, String jcaption, String totalSrchAds) {
		// Keeps only the three highest _id rows before inserting, so at most four searches remain;
		// with ids 1 to 5 stored, rows 1 and 2 are deleted and the new row becomes the fourth.
		db.execSQL("DELETE FROM previoussearch where _id NOT IN "
				+ "(SELECT _id from previoussearch ORDER BY _id DESC LIMIT 3)");
		ContentValues values = new ContentValues();
		values.put("fullSrchjson", jSrch);
		values.put("fulljsoncaption", jcaption);
		values.put("totSrchAds", totalSrchAds);
		db.insert("previoussearch", null, values);
	}
	
	public void saveUser(FullUser userInfo) {
		ContentValues values = new ContentValues();
		values.put("user_id", userInfo.userId);
		values.put("uuid", userInfo.userUuid);
		values.put("fname", userInfo.firstName);
		values.put("lname", userInfo.lastName);
		values.put("email", userInfo.email);
		values.put("address", userInfo.address);
		values.put("phone", userInfo.phone);
		values.put("profpic", userInfo.addressExtra);
		values.put("zipcode", userInfo.zipCode);
		values.put("city", userInfo.city);
		values.put("countryId", userInfo.countryId);
		values.put("domicileId", userInfo.regionId);
		values.put("mobile", userInfo.mobile);
		values.put("townId", userInfo.townId);
		values.put("permission", userInfo.permissions);
		values.put("category", userInfo.userType);
		values.put("countryName", userInfo.countryName);
		values.put("domicileName", userInfo.regionName);
		values.put("townName", userInfo.townName);
		values.put("dealer_locations", userInfo.nickname);
		values.put("maxImageLimit", userInfo.maxImageLimit);
		values.put("activationCode", userInfo.activationCode);
		values.put("isSketch", userInfo.displayName);
		// Reset to "0" on every save, including updates of an existing user.
		values.put("totalUnAnswerQuestion", "0");
		values.put("totalAdObj", userInfo.contactEmail);
		values.put("fbProfId", userInfo.facebookId);
		values.put("gotuserobj", userInfo.rawJson);

		try {
			// Insert first, then update on a duplicate user_id, which gives one row per user;
			// other failures are only logged.
			db.insertOrThrow("autousers", null, values);
		} catch (SQLiteConstraintException e) {
			db.update("autousers", values, "user_id=?", new String[]{userInfo.userId});
		} catch (Exception e) {
			e.printStackTrace();
        }
	}

	/** Opens the database if it is not open yet */
	public synchronized void ensureDatabase() {
		// Unlike openDatabase, a failure to open is not caught and reaches the caller.
		if (db == null) {
			db = helper.getWritableDatabase();
		}
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			// favtab and srchtab are created only here, so onUpgrade calls onCreate to add them to
			// older files.
			db.execSQL("CREATE TABLE IF NOT EXISTS favtab (_id integer primary key autoincrement, car_id text not null);");
			db.execSQL("CREATE TABLE IF NOT EXISTS srchtab (_id integer primary key autoincrement," +
					"srch_name text, srch_dis text, srch_url text, srch_cnt text," +  
					" srch_updt text, srch_updtcount, srch_access long );");
			db.execSQL(usersTableSql);
			db.execSQL(searchTableSql);
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (newVersion > oldVersion) {
				//upgrade logic
				try {
					// Added before the CREATE statements because CREATE TABLE IF NOT EXISTS leaves
					// an existing older autousers table without the uuid column.
					db.execSQL("ALTER TABLE autousers ADD COLUMN uuid TEXT");
				} catch (SQLiteException e) {
					// No users table yet (created below), or it has the column already
				}
			}
			db.execSQL(usersTableSql);
			db.execSQL(searchTableSql);

			// Repeats the two statements above, which is harmless because each uses IF NOT EXISTS.
			onCreate(db);
		}
	}
	
}
