/*
 * Reads and writes values in one private preferences file, named the same in every method; the put
 * methods store only String, Boolean and Integer values, and the Context overloads open the file
 * themselves while the others reuse one obtained from getSharedPreferences.
 */
package com.zalrevia.ott.util.file;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilSharedPreferences {


    public static SharedPreferences getSharedPreferences(Context con){
        SharedPreferences sp = con.getSharedPreferences("com.zalrevia.ott.cdg", Context.MODE_PRIVATE);
        return sp;
    }


    /**
     * Values of other types, including null, are silently dropped; commit writes synchronously, so
     * this blocks until the file is saved.
     */
    public static void put(SharedPreferences sp,String key,Object value){
        if(value instanceof String){
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, (String)value);
            editor.commit();
        }else if(value instanceof Boolean){
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, (Boolean)value);
            editor.commit();
        }else if(value instanceof Integer){
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, (Integer)value);
            editor.commit();
        }
    }

    /**
     * Missing keys give null here and false from getBoolean.
     */
    public static String getString(SharedPreferences sp,String key){
        return sp.getString(key, null);
    }

    public static boolean getBoolean(SharedPreferences sp,String key){
        return sp.getBoolean(key, false);
    }

    /**
     * Same behaviour as the SharedPreferences overload, but opens the file on each call.
     */
    public static void put(Context con,String key,Object value){
        SharedPreferences sp = con.getSharedPreferences("com.zalrevia.ott.cdg", Context.MODE_PRIVATE);
        if(value instanceof String){
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, (String)value);
            editor.commit();
        }else if(value instanceof Boolean){
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, (Boolean)value);
            editor.commit();
        }else if(value instanceof Integer){
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, (Integer)value);
            editor.commit();
        }
    }

    public static String getString(Context con,String key){
        SharedPreferences sp = con.getSharedPreferences("com.zalrevia.ott.cdg", Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    /**
     * Returns a boxed Boolean, but it comes from a primitive read with default false, so it is
     * never null.
     */
    public static Boolean getBoolean(Context con,String key){
        SharedPreferences sp = con.getSharedPreferences("com.zalrevia.ott.cdg", Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    public static int getInt(Context con,String key){
        SharedPreferences sp = con.getSharedPreferences("com.zalrevia.ott.cdg", Context.MODE_PRIVATE);
        // A missing key reads as 0, so it cannot be told apart from a stored 0.
        return sp.getInt(key, 0);
    }
}
