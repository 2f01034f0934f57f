/*
 * Stand-in replacement for LitePal's Connector (not the library's code): opens the app's database
 * and creates one table per class mapped in assets/litepal.xml.
 */
package org.litepal.tablemanager;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePal;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Connector {
    private static SQLiteOpenHelper helper;
    private static List<Class<?>> mapped;

    /** The database, with the mapped tables created. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            String name = "litepal";
            int version = 1;
            mapped = new ArrayList<>();
            try (InputStream in = LitePal.getContext().getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String value = parser.getAttributeValue(null, "value");
                    switch (parser.getName()) {
                        case "dbname":
                            name = value;
                            break;
                        case "version":
                            version = Integer.parseInt(value);
                            break;
                        case "mapping":
                            mapped.add(Class.forName(parser.getAttributeValue(null, "class")));
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("assets/litepal.xml unreadable", e);
            }
            helper = new SQLiteOpenHelper(LitePal.getContext(), name + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (Class<?> c : mapped) {
                        StringBuilder sql = new StringBuilder("create table if not exists ")
                                .append(tableName(c)).append(" (id integer primary key autoincrement");
                        for (Field f : columns(c)) {
                            sql.append(", ").append(f.getName().toLowerCase()).append(' ').append(columnType(f.getType()));
                        }
                        db.execSQL(sql.append(')').toString());
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Raising the version in litepal.xml drops every mapped table with all its
                    // rows and then creates the tables again. LitePal instead upgrades the
                    // existing tables by adding and removing columns and keeps the stored data.
                    for (Class<?> c : mapped) {
                        db.execSQL("drop table if exists " + tableName(c));
                    }
                    onCreate(db);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** Forgets the open database (a new Application was set up). */
    public static synchronized void reset() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
    }

    public static String tableName(Class<?> c) {
        return c.getSimpleName().toLowerCase();
    }

    /** The fields stored as columns: those of the class and its superclasses below DataSupport. */
    public static List<Field> columns(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = c; k != null && !k.getName().equals("org.litepal.crud.DataSupport"); k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || columnType(f.getType()) == null
                        || f.getName().equalsIgnoreCase("id")) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static String columnType(Class<?> t) {
        if (t == String.class) {
            return "text";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "integer";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        }
        return null;
    }

    private Connector() {
    }
}
