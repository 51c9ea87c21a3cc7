/*
 * Manages the SQLite file "lspo.db", which holds a news table and a question table, and gives
 * NewsInfoDB and QuestionDB small insert, update, delete and query wrappers. onCreate creates no
 * tables; dbInit creates them, so dbInit has to run before the other methods use either table.
 * Every method reassigns the one shared db field. The write methods, tableExist and dropTable
 * close it before returning, while query and queryWithLimit leave it open for the cursor they
 * return.
 */
package com.lorverex.lspo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private final static String DB_NAME = "lspo.db";
    
    /**
     * Reassigned by each method, so all calls on one helper share this handle, and close() acts on
     * whichever handle was opened last.
     */
    private SQLiteDatabase db;

    public final static String NEWS_TBL_SQL = "create table if not exists NewsTBL"
            + "(_id integer primary key autoincrement,"
            + " title text, author text, content text,"
            + " url text,url2 text,url4 text,url8 text,"
            + " date long, username long, type text)";
    public final static String QUESTION_TBL_SQL = "create table if not exists QuestionTBL"
            + "(_id integer primary key autoincrement,"
            + " questionId int, question text, answer text, userId text,"
            + " questionTime long, answerTime long, type int)";
    
    
    /**
     * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade, which leaves the
     * schema as it is.
     */
    public static int DB_VERSION = 1;
    public static String QUESTION_TBL = "QuestionTBL";
    public static String NEWS_TBL = "NewsTBL";
    

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Only stores the new database, which is why table creation lives in dbInit instead.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
    
    /**
     * Both statements use "if not exists", so repeated calls change nothing once the tables exist.
     * It opens a writable handle only if the stored one is missing or closed, and closes it
     * afterwards.
     */
    public void dbInit()
    {
    	if(db==null || !db.isOpen()){
    		db=this.getWritableDatabase();
    	}
        db.execSQL(QUESTION_TBL_SQL);
        db.execSQL(NEWS_TBL_SQL);

        this.close();
    }
    
    public void dropAllTables()
    {
        if(db==null || !db.isOpen()){
            db=this.getWritableDatabase();
        }
        String dropQuestionTblSql = "drop table IF EXISTS " + QUESTION_TBL;
        db.execSQL(dropQuestionTblSql);
        this.close();
    }
    
    /**
     * Opens a writable handle, inserts one row and closes the handle again, so every insert pays
     * for a full open and close.
     */
    public void insert(String table, ContentValues cv)
    {
        db=this.getWritableDatabase();
        db.insert(table, null, cv);
        
        this.close();
    }
    
    /**
     * Selects all columns of the rows matching the raw selection and moves to the first row. The
     * handle stays open, so the caller must close the cursor first and then this helper.
     */
    public Cursor query(String table,String selection)
    {
        db=this.getReadableDatabase();
        Cursor cur=db.query(table, null, selection, null, null, null, null);
        cur.moveToFirst();
        return cur;
    }
    
    /**
     * Like query, but with ordering and a limit string such as "0,20", which means skip 0 rows and
     * return at most 20.
     */
    public Cursor queryWithLimit(String table, String selection, String orderBy,String limit)
    {
        db=this.getReadableDatabase();
        Cursor cur=db.query(table, null, selection, null, null, null, orderBy,limit);
        cur.moveToFirst();
        return cur;
    }
   
    /**
     * The id is passed as a bound argument, so only the row with that primary key is removed.
     */
    public void del(String table,int _id)
    {
        db=this.getWritableDatabase();
        db.delete(table, "_id=?", new String[]{String.valueOf(_id)});
        this.close();
    }
    
    public void delete(String table,String whereClause,String[] condition)
    {
        db=this.getWritableDatabase();
        db.delete(table, whereClause, condition);
        this.close();
    }
    
    public void update(String table , ContentValues values, String whereClause, String[] whereArgs)
    {
        db=this.getWritableDatabase();
        db.update(table, values, whereClause, whereArgs);
        this.close();
    }
    
    /**
     * Closes only the handle held in db, not through the superclass.
     */
    @Override
    public void close()
    {
        if(db!=null)
            db.close();
    }
    
    
    
    /**
     * Counts the table entries in sqlite_master whose name equals the trimmed argument. A null
     * name or any exception yields false, and the finally block closes the cursor and the handle.
     */
    public boolean tableExist(String tableName){  
        boolean result = false;  
        if(tableName == null){  
            return false;  
        }   
        Cursor c = null;  
        try {  
            db = this.getReadableDatabase();  
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";  
            c = db.rawQuery(sql, new String[]{tableName.trim()});  
            if(c!=null&&c.moveToNext()){  
                int count = c.getInt(0);  
                if(count>0){  
                    result = true;  
                }   
            }   
        } catch (Exception e) {  
            e.printStackTrace(); 
            result = false;
        } finally {
            if (c!=null)
                c.close();
            db.close();
        }    
        return result;  
    }
        /**
         * The name is concatenated without quoting, so it must be a plain table identifier. IF
         * EXISTS means a missing table raises no error, and other failures are only printed.
         */
        public void dropTable(String tableName) {
        try {
            db = this.getWritableDatabase();
            String sql = "drop table IF EXISTS " + tableName;
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }
}
