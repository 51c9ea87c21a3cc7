/*
 * Stores and reads news items (LifeTipsEntry) in NewsTBL through DBHelper. A row is identified by
 * the combination of user name, type and date. saveNews inserts or overwrites by that key,
 * saveNewsEntry inserts only when the key is absent, and queryNewsEntry reads one row back by it.
 * queryNewsList pages through one user's items of one type, newest date first. Every selection is
 * built as a string with single quotes doubled, and each call creates its own DBHelper.
 */
package com.lorverex.lspo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorverex.lspo.entry.LifeTipsEntry;

import java.util.ArrayList;
import java.util.Iterator;

public class NewsInfoDB {

    /**
     * Upserts each entry for the given user and type; a null list does nothing. Each entry costs a
     * hasNewsSaved lookup plus an insert or update, and each of these opens and closes the
     * database. The catch sits outside the loop, so an exception stops the remaining entries. Two
     * entries with the same date end up as one row holding the later entry's values.
     */
    public static void saveNews(Context context, ArrayList<LifeTipsEntry> lEntry, String userName, String type) {
        DBHelper dbhelper;
        try {
            if(lEntry!=null){
                dbhelper = new DBHelper(context);
                ContentValues cv;
                Iterator<LifeTipsEntry> iterator = lEntry.iterator();
                LifeTipsEntry entry;
                while(iterator.hasNext()) {
                    cv = new ContentValues();
                    entry = iterator.next();
                    cv.put("title", entry.getmSecretaryTitle());
                    cv.put("author", entry.getmSecretaryAuthor());
                    cv.put("content", entry.getmSecretaryContent());
                    cv.put("url", entry.getImageURL());
                    cv.put("url2", entry.getImageURL23());
                    cv.put("url4", entry.getImageURL43());
                    cv.put("url8", entry.getImageURL83());
                    cv.put("date", entry.getmSecretaryDate());
                    cv.put("type", type);
                    cv.put("username", userName);
                    
                    if(hasNewsSaved(context, entry.getmSecretaryDate(), userName, type)){
                        
                        // Uses the same key as the lookup in hasNewsSaved, so the rows it found
                        // are the ones overwritten.
                        String whereClause = "username=? and type=? and date=?"; 
                        String[] whereArgs = { String.valueOf(userName), String.valueOf(type), String.valueOf(entry.getmSecretaryDate())}; 
                        dbhelper.update(DBHelper.NEWS_TBL, cv, whereClause, whereArgs);
                    }else{
                        dbhelper.insert(DBHelper.NEWS_TBL, cv);
                    }
                    
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Quotes are doubled, so a name like O'Neil becomes 'O''Neil' and stays one literal. The date
     * is appended as a bare number; a null date gives "date=null", which matches no row. Both no
     * match and an exception return false.
     */
    public static boolean hasNewsSaved(Context context,Long date,String name,String type)
    {
        DBHelper dbhelper = new DBHelper(context);
        String selection = "username='" + String.valueOf(name).replace("'", "''") + "' and type='" + String.valueOf(type).replace("'", "''") + "' and date="+date;
        boolean hasSaved = false;
        Cursor cur = null;
        try {
            cur = dbhelper.query(DBHelper.NEWS_TBL, selection);
            if(cur!=null && cur.getCount()>0){
                hasSaved = true;
            }else{
                hasSaved = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur!=null)
                cur.close();
            if (dbhelper!=null)
                dbhelper.close();
        }
        return hasSaved;
    }

    /**
     * Returns up to n items dated strictly before endDate, newest first, so passing the date of
     * the last shown item fetches the next page. For example, endDate 1000 and n 10 yields the ten
     * latest rows dated below 1000, and items dated exactly 1000 are left out. An empty list means
     * there were no rows or an error occurred.
     */
    public static ArrayList<LifeTipsEntry> queryNewsList(Context context,String userName, String type, Long endDate, int n) {
        ArrayList<LifeTipsEntry> newsList = new ArrayList<LifeTipsEntry>();
        DBHelper dbhelper = new DBHelper(context);
        String selection = "date < " + endDate + " and username='"+String.valueOf(userName).replace("'", "''")+"' and type='"+String.valueOf(type).replace("'", "''")+"'";
        // an end date of 0 means no upper bound
        if (endDate==0)
             selection = "username='"+String.valueOf(userName).replace("'", "''")+"' and type='"+String.valueOf(type).replace("'", "''")+"'"; 
        
        String orderBy = "date desc";
        // Offset,count form: skip no rows and return at most n.
        String limit = "0,"+n;
        Cursor cur = null;
        try {
            cur = dbhelper.queryWithLimit(DBHelper.NEWS_TBL, selection, orderBy, limit);
            cur.moveToFirst();
            // On an empty cursor isAfterLast is already true, so the loop body never runs and the
            // list stays empty.
            while (!cur.isAfterLast()) {
                LifeTipsEntry r = new LifeTipsEntry();
                r.setmSecretaryTitle(cur.getString(cur.getColumnIndex("title")));
                r.setmSecretaryAuthor(cur.getString(cur.getColumnIndex("author")));
                r.setmSecretaryContent(cur.getString(cur.getColumnIndex("content")));
                r.setmSecretaryDate(cur.getLong(cur.getColumnIndex("date")));
                r.setImageURL(cur.getString(cur.getColumnIndex("url")));
                r.setImageURL23(cur.getString(cur.getColumnIndex("url2")));
                r.setImageURL43(cur.getString(cur.getColumnIndex("url4")));
                r.setImageURL83(cur.getString(cur.getColumnIndex("url8")));
                newsList.add(r);
                cur.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur!=null)
                cur.close();
            if (dbhelper!=null)
                dbhelper.close();
        }
        return newsList;
    }
    
    /**
     * Returns the first row matching user, type and date, or null if nothing matches or the query
     * fails.
     */
    public static LifeTipsEntry queryNewsEntry(Context context,String userName, String type, Long date) {
        DBHelper dbhelper = new DBHelper(context);
        String selection = "date= " + date + " and username='"+String.valueOf(userName).replace("'", "''")+"' and type='"+String.valueOf(type).replace("'", "''")+"'";
        LifeTipsEntry r = null;
        Cursor cur = null;
        try {
            cur = dbhelper.query(DBHelper.NEWS_TBL, selection);
            cur.moveToFirst();
            if (cur.getCount()>0) {
                r = new LifeTipsEntry();
                r.setmSecretaryTitle(cur.getString(cur.getColumnIndex("title")));
                r.setmSecretaryAuthor(cur.getString(cur.getColumnIndex("author")));
                r.setmSecretaryContent(cur.getString(cur.getColumnIndex("content")));
                r.setmSecretaryDate(cur.getLong(cur.getColumnIndex("date")));
                r.setImageURL(cur.getString(cur.getColumnIndex("url")));
                r.setImageURL23(cur.getString(cur.getColumnIndex("url2")));
                r.setImageURL43(cur.getString(cur.getColumnIndex("url4")));
                r.setImageURL83(cur.getString(cur.getColumnIndex("url8")));
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur!=null)
                cur.close();
            if (dbhelper!=null)
                dbhelper.close();
        }
        return r;
    }
    
    
    /**
     * Inserts only when no row has this user, type and date; an existing row is left unchanged,
     * whereas saveNews overwrites it. There is no try block, so a database error reaches the
     * caller, and insert closes the handle itself.
     */
    public static void saveNewsEntry(Context context, LifeTipsEntry entry, String userName, String type) {
        if(hasNewsSaved(context, entry.getmSecretaryDate(), userName, type)) return;
        DBHelper dbhelper;
        dbhelper = new DBHelper(context);
        ContentValues cv = new ContentValues();
        cv.put("title", entry.getmSecretaryTitle());
        cv.put("author", entry.getmSecretaryAuthor());
        cv.put("content", entry.getmSecretaryContent());
        cv.put("url", entry.getImageURL());
        cv.put("url2", entry.getImageURL23());
        cv.put("url4", entry.getImageURL43());
        cv.put("url8", entry.getImageURL83());
        cv.put("date", entry.getmSecretaryDate());
        cv.put("type", type);
        cv.put("username", userName);
        dbhelper.insert(DBHelper.NEWS_TBL, cv);
    }
}
