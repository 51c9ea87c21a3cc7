/*
 * Caches PartyServiceEntry questions per user in QuestionTBL through DBHelper. saveQuestion writes
 * a batch, updating a row when hasQuestionSaved finds the same question id for that user and
 * inserting one otherwise. queryQuestionList reads the first page of a user's questions of one
 * type, and queryOlderQuestionList continues from a given answer time. queryQuestionEntry fetches
 * a single question by id across all users. Each call creates its own helper, and the database is
 * closed after each operation.
 */
package com.lorverex.lspo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lorverex.lspo.entry.PartyServiceEntry;

import java.util.ArrayList;
import java.util.Iterator;

public class QuestionDB {

    /**
     * Upserts each entry for userId, keyed by questionId and userId; a null list does nothing. The
     * catch is outside the loop, so a failure skips the remaining entries. Both branches log the
     * entry under the same tag.
     */
    public static void saveQuestion(Context context, ArrayList<PartyServiceEntry> lEntry, String userId) {
        DBHelper dbhelper;
        try {
            if(lEntry!=null){
                dbhelper = new DBHelper(context);
                ContentValues cv;
                Iterator<PartyServiceEntry> iterator = lEntry.iterator();
                PartyServiceEntry entry;
                while(iterator.hasNext()) {
                    cv = new ContentValues();
                    entry = iterator.next();
                    cv.put("questionId", entry.getQuestionId());
                    cv.put("question", entry.getQuestion());
                    cv.put("answer", entry.getAnswer());
                    cv.put("questionTime", entry.getmQuestionTime());
                    cv.put("answerTime", entry.getmAnswerTime());
                    cv.put("type", entry.getType());
                    cv.put("userId", userId);
                    
                    if(hasQuestionSaved(context, entry.getQuestionId(), userId)){
                        
                        // Uses the same key as hasQuestionSaved, here bound as arguments instead
                        // of concatenated.
                        String whereClause = "questionId=? and userId=?"; 
                        String[] whereArgs = { String.valueOf(entry.getQuestionId()), String.valueOf(userId) }; 
                        dbhelper.update(DBHelper.QUESTION_TBL, cv, whereClause, whereArgs);
                        Log.d("==== lspo ====", "update db "+entry);
                    }else{
                        dbhelper.insert(DBHelper.QUESTION_TBL, cv);
                        Log.d("==== lspo ====", "update db "+entry);
                    }
                    
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * qId is written as a quoted literal. Because questionId is declared int, SQLite applies
     * integer affinity to the literal, so '5' still equals a stored 5. The user id has its quotes
     * doubled. Both no match and an exception give false.
     */
    public static boolean hasQuestionSaved(Context context,int qId,String userId)
    {
        DBHelper dbhelper = new DBHelper(context);
        String selection = "questionId='" + qId + "' and userId='" + String.valueOf(userId).replace("'", "''") + "'";
        boolean hasSaved = false;
        Cursor cur = null;
        try {
            cur = dbhelper.query(DBHelper.QUESTION_TBL, selection);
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
     * Returns at most the twenty most recently answered questions of this user and type, newest
     * first, then by question time (a not-replied question has answerTime 0); an empty list means
     * none or an error.
     */
    public static ArrayList<PartyServiceEntry> queryQuestionList(Context context, String userId, int type) {
        ArrayList<PartyServiceEntry> questionList = new ArrayList<PartyServiceEntry>();
        DBHelper dbhelper = new DBHelper(context);
        // type is an int, so it is appended unquoted and needs no escaping.
        String selection = "userId='" + String.valueOf(userId).replace("'", "''") + "' and type=" + type;
        String orderBy = "answerTime desc, questionTime desc";
        // Offset 0, so this always starts at the newest row and returns at most 20.
        String limit = "0,20";
        Cursor cur = null;
        try {
            cur = dbhelper.queryWithLimit(DBHelper.QUESTION_TBL, selection, orderBy, limit);
            cur.moveToFirst();
            // An empty cursor reports isAfterLast as true, so no entry is built and the empty list
            // is returned.
            while (!cur.isAfterLast()) {
                PartyServiceEntry r = new PartyServiceEntry();
                r.setQuestionId(cur.getInt(cur.getColumnIndex("questionId")));
                r.setQuestion(cur.getString(cur.getColumnIndex("question")));
                r.setAnswer(cur.getString(cur.getColumnIndex("answer")));
                r.setmQuestionTime(cur.getLong(cur.getColumnIndex("questionTime")));
                r.setmAnswerTime(cur.getLong(cur.getColumnIndex("answerTime")));
                r.setType(cur.getInt(cur.getColumnIndex("type")));
                questionList.add(r);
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
        return questionList;
    }
    
    /**
     * Continues paging from queryQuestionList: pass the answerTime of the last shown row to
     * get the next twenty strictly older ones. Rows sharing that exact answerTime are skipped.
     */
    public static ArrayList<PartyServiceEntry> queryOlderQuestionList(Context context,long answerTime, String userId, int type) {
        // Example: if the last shown row has answerTime 1500, this returns up to twenty rows with
        // answerTime below 1500. Rows with answerTime 0 sort after all answered ones, and passing
        // 0 selects only rows whose time is below zero.
        ArrayList<PartyServiceEntry> questionList = new ArrayList<PartyServiceEntry>();
        DBHelper dbhelper = new DBHelper(context);
        String orderBy = "answerTime desc, questionTime desc";
        // answerTime is compared with "<", so the row whose time is passed never repeats on the next page.
        String selection = "answerTime < " + answerTime + " and userId = '" + String.valueOf(userId).replace("'", "''") + "' and type="+type;
        String limit = "0,20";
        Cursor cur = null;
        try {
            cur = dbhelper.queryWithLimit(DBHelper.QUESTION_TBL, selection, orderBy,limit);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                PartyServiceEntry r = new PartyServiceEntry();
                r.setQuestionId(cur.getInt(cur.getColumnIndex("questionId")));
                r.setQuestion(cur.getString(cur.getColumnIndex("question")));
                r.setAnswer(cur.getString(cur.getColumnIndex("answer")));
                r.setmQuestionTime(cur.getLong(cur.getColumnIndex("questionTime")));
                r.setmAnswerTime(cur.getLong(cur.getColumnIndex("answerTime")));
                r.setType(cur.getInt(cur.getColumnIndex("type")));
                questionList.add(r);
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
        return questionList;
    }
    
    /**
     * Matches on questionId alone. If several users stored the same id, whichever matching row
     * SQLite returns first is used. Null means no match or an error.
     */
    public static PartyServiceEntry queryQuestionEntry(Context context,int qId) {
        DBHelper dbhelper = new DBHelper(context);
        String selection = "questionId='" + qId + "'";
        PartyServiceEntry r = null;
        Cursor cur = null;
        try {
            cur = dbhelper.query(DBHelper.QUESTION_TBL, selection);
            cur.moveToFirst();
            if (cur.getCount()>0) {
                r = new PartyServiceEntry();
                r.setQuestionId(cur.getInt(cur.getColumnIndex("questionId")));
                r.setQuestion(cur.getString(cur.getColumnIndex("question")));
                r.setAnswer(cur.getString(cur.getColumnIndex("answer")));
                r.setmQuestionTime(cur.getLong(cur.getColumnIndex("questionTime")));
                r.setmAnswerTime(cur.getLong(cur.getColumnIndex("answerTime")));
                r.setType(cur.getInt(cur.getColumnIndex("type")));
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
}
