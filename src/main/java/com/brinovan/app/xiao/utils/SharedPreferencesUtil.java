/*
 * Keeps typed key–value pairs in one private SharedPreferences file, the one named by
 * shared_pre_data, through a single cached instance. Every accessor stores under string2MD5(key +
 * userID), so the same key is kept apart for each user. getInstance(Context, String) swaps the
 * cached instance whenever the user name changes, and getInstance(Context) reuses whatever
 * instance is cached.
 */
package com.brinovan.app.xiao.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	/**
	 * Shared by both getInstance overloads; holds the instance built for the last user name passed
	 * in, and name must be non-null because equals is called on it.
	 */
	static SharedPreferencesUtil spUtil =null;
	
	/**
	 * 所有数据保存入同一个sharedpreferences当中
	 */
	final String shared_pre_data ="youka_station";  //所有数据保存的字段
	
	private SharedPreferences sp=null;
	/**
	 * With a null context both fields stay unset; of the accessors, only getSharedString(key) and
	 * getSharedInt(key) check sp for null, returning "" and 0, so the rest need a non-null context
	 * at creation.
	 */
	private SharedPreferencesUtil(Context mContext,String uid){
		
		if(mContext!=null){
			this.userID =uid;
			this.sp = mContext.getSharedPreferences(shared_pre_data, Context.MODE_PRIVATE);
		}
		
	}
	
	/**
	 * 获取一个单例
	 * @param mContext
	 * @return
	 */
	public static SharedPreferencesUtil getInstance(Context mContext,String name){
		// A new instance is made on the first call and whenever the name differs from the
		// cached userID, so each user reads and writes that user's own keys.
		if(spUtil==null || !name.equals(spUtil.userID)){
			spUtil = new SharedPreferencesUtil(mContext,name);
		}
		return spUtil;
	}
	
	/**
	 * Does not compare user names: an instance cached for another user is returned as it is, and
	 * only when none is cached is one made with userID "", so keys then go to string2MD5 alone.
	 */
	public static SharedPreferencesUtil getInstance(Context mContext){
		if(spUtil==null){
			spUtil = new SharedPreferencesUtil(mContext,"");
		}
		return spUtil;
	}
	/**
	 * Appended to every key before string2MD5, e.g. key "token" with userID "42" is stored under
	 * string2MD5("token42"), and with userID "" under string2MD5("token").
	 */
	private String userID;
	/**
	 * 保留key对应的string类型的value
	 * @param key
	 * @param value
	 */
	public void setSharedString(String key,String value){
		// commit() writes synchronously before returning, and its boolean result is not checked
		// here or in the other setters.
		sp.edit().putString(MD5Util.string2MD5(key+userID), value).commit();
	}
	
	/**
	 * 获取keyValue值
	 * @param key
	 * @return
	 */
	public String getSharedString(String key){
		String str ="";
		if(sp ==null)
			return str;
		 str =sp.getString(MD5Util.string2MD5(key+userID), "");
		return str;
	}
	
	public String getSharedString(String key,String defValue){
		return sp.getString(MD5Util.string2MD5(key+userID), defValue);
	}
	
	public void setSharedInt(String key,int value){
		sp.edit().putInt(MD5Util.string2MD5(key+userID), value).commit();
	}
	
	public int getSharedInt(String key){
		int value = 0;
		
		if(sp !=null){
			value =sp.getInt(MD5Util.string2MD5(key+userID), 0);
		}
		
		return value;
	}
	
	public int getSharedInt(String key,int DefValue){
		return sp.getInt(MD5Util.string2MD5(key+userID), DefValue);
	}

	public void setSharedBoolean(String key,boolean value){
		sp.edit().putBoolean(MD5Util.string2MD5(key+userID), value).commit();
	}
	
	public boolean getSharedBoolean(String key){
		return sp.getBoolean(MD5Util.string2MD5(key+userID), false);
	}
	
	public boolean getSharedBoolean(String key,boolean DefValue){
		return sp.getBoolean(MD5Util.string2MD5(key+userID), DefValue);
	}
	
	public void setSharedLong(String key,long value){
		sp.edit().putLong(MD5Util.string2MD5(key+userID), value).commit();
	}
	
	public long getSharedLong(String key){
		return sp.getLong(MD5Util.string2MD5(key+userID), 0);
	}
	
	public long getSharedLong(String key,long DefValue){
		return sp.getLong(MD5Util.string2MD5(key+userID), DefValue);
	}
	
	public void setSharedFloat(String key,float value){
		sp.edit().putFloat(MD5Util.string2MD5(key+userID), value).commit();
	}
	
	public float getSharedFloat(String key){
		return sp.getFloat(MD5Util.string2MD5(key+userID), 0f);
	}
	
	public float getSharedFloat(String key,float DefValue){
		return sp.getFloat(MD5Util.string2MD5(key+userID), DefValue);
	}
	
	public void removeSharedKey(String key){
		sp.edit().remove(MD5Util.string2MD5(key+userID)).commit();
	}
}
