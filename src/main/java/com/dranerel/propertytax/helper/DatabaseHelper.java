/*
 * Keeps one process-wide SQLite database whose dong table is filled from a bundled tab-separated
 * asset when the database file is first created. The province, district and town lookups are
 * answered from that table. createDatabase must run before any query method, because query reads
 * the static db field directly. Each lookup returns the first column of every matching row as
 * strings.
 */
package com.dranerel.propertytax.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The app's database of legal-dong codes, made on first use from the asset legal_dong.tsv (one
 * town a line: 10-digit code, province, district, town, tab-separated) and kept open.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared by every static method, and null until createDatabase has run.
     */
    private static SQLiteDatabase db;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "legal_dong.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The table has no key or index, so duplicate lines in the asset become duplicate rows.
        database.execSQL("CREATE TABLE dong (code TEXT, sido TEXT, sigungu TEXT, emd TEXT)");
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("legal_dong.tsv"), "UTF-8"))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Each line must split into four values, one for each placeholder.
                database.execSQL("INSERT INTO dong VALUES (?, ?, ?, ?)", line.split("\t"));
            }
        } catch (Exception e) {
            // Rethrowing aborts the open. SQLiteOpenHelper runs onCreate in a transaction, so the
            // partly filled table is rolled back and creation is tried again on the next open.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public static void createDatabase(Context context) {
        // A new helper is made only when there is no open database, so repeated calls reuse one
        // connection. The application context keeps the static field from holding an activity.
        if (db == null || !db.isOpen()) {
            db = new DatabaseHelper(context.getApplicationContext()).getWritableDatabase();
        }
    }

    // Each list is in the order of the codes.
    public static ArrayList<String> getSidoList() {
        // GROUP BY gives one row per province, and MIN(code) sorts each province by its lowest
        // code.
        return query("SELECT sido FROM dong GROUP BY sido ORDER BY MIN(code)");
    }

    public static ArrayList<String> getSigunguList(String sido) {
        return query("SELECT sigungu FROM dong WHERE sido = ? GROUP BY sigungu ORDER BY MIN(code)", sido);
    }

    public static ArrayList<String> getEmdList(String sido, String sigungu) {
        // There is no grouping here, so a town name repeated under one district is returned once
        // per row.
        return query("SELECT emd FROM dong WHERE sido = ? AND sigungu = ? ORDER BY code", sido, sigungu);
    }

    /**
     * "" when the town is not in the database.
     */
    public static String getDongCode(String sido, String sigungu, String dong) {
        ArrayList<String> list = query("SELECT code FROM dong WHERE sido = ? AND sigungu = ? AND emd = ?", sido, sigungu, dong);
        // If the same town matches more than once, only the first code is used.
        return list.isEmpty() ? "" : list.get(0);
    }

    private static ArrayList<String> query(String sql, String... args) {
        ArrayList<String> list = new ArrayList<>();
        // try-with-resources closes the cursor even when reading it throws.
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        }
        return list;
    }
}
