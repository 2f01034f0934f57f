/*
 * Stand-in replacement for LitePal's DataSupport (not the library's code): the members the app
 * calls, reading and writing the mapped classes' fields through reflection on Android's SQLite.
 * Conditions are SQL "where" text with "?" placeholders followed by their values.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Only plain columns are stored and read back. Connector.columns leaves out any field whose type
 * it cannot map, such as a java.util.Date, a byte[] or another model, so this stub neither stores
 * dates nor saves associated models, unlike LitePal, which maps both.
 */
public class DataSupport {
    /** the row's id, 0 until saved */
    private long baseObjId;

    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, null);
    }

    public static synchronized <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** conditions[0] is the where text, the rest its "?" values. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static synchronized int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return Connector.getDatabase().update(Connector.tableName(modelClass), values, whereOf(conditions), argsOf(conditions));
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        return Connector.getDatabase().delete(Connector.tableName(modelClass), whereOf(conditions), argsOf(conditions));
    }

    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = Connector.getDatabase();
        db.beginTransaction();
        try {
            for (T t : collection) {
                t.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Inserts the row, or updates it when it was saved or read before. */
    public boolean save() {
        synchronized (DataSupport.class) {
            ContentValues values = new ContentValues();
            try {
                for (Field f : Connector.columns(getClass())) {
                    Object v = f.get(this);
                    if (v == null) {
                        values.putNull(f.getName().toLowerCase());
                    } else if (v instanceof Boolean) {
                        values.put(f.getName().toLowerCase(), (Boolean) v ? 1 : 0);
                    } else {
                        values.put(f.getName().toLowerCase(), v.toString());
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            SQLiteDatabase db = Connector.getDatabase();
            String table = Connector.tableName(getClass());
            if (baseObjId > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            baseObjId = db.insert(table, null, values);
            return baseObjId > 0;
        }
    }

    static synchronized <T> List<T> query(Class<T> modelClass, String where, String[] args, String limit) {
        List<T> list = new ArrayList<>();
        List<Field> fields = Connector.columns(modelClass);
        try (Cursor c = Connector.getDatabase().query(Connector.tableName(modelClass), null, where, args,
                null, null, "id", limit)) {
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T t = ctor.newInstance();
                ((DataSupport) t).baseObjId = c.getLong(c.getColumnIndexOrThrow("id"));
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName().toLowerCase());
                    if (i < 0 || c.isNull(i)) {
                        continue;
                    }
                    Class<?> type = f.getType();
                    if (type == String.class) {
                        f.set(t, c.getString(i));
                    } else if (type == int.class || type == Integer.class) {
                        f.set(t, c.getInt(i));
                    } else if (type == long.class || type == Long.class) {
                        f.set(t, c.getLong(i));
                    } else if (type == short.class || type == Short.class) {
                        f.set(t, c.getShort(i));
                    } else if (type == boolean.class || type == Boolean.class) {
                        f.set(t, c.getInt(i) != 0);
                    } else if (type == float.class || type == Float.class) {
                        f.set(t, c.getFloat(i));
                    } else {
                        f.set(t, c.getDouble(i));
                    }
                }
                list.add(t);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    static String whereOf(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] argsOf(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
