// Stand-in for ActiveAndroid (not served by any registry): a small ORM over SQLite. Each Model class
// is a table named after the class, each @Column field a column, and "Id" the row key. A field that
// is itself a Model is stored as that row's id and loaded back.
package com.activeandroid;

import com.activeandroid.annotation.Column;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Model {

    private static SQLiteDatabase database;
    private static final Set<Class<?>> tables = new HashSet<>();

    private Long mId;

    public static synchronized void openDatabase(Context context) {
        database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        tables.clear();
    }

    public final Long getId() {
        return mId;
    }

    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Model) {
                    values.put(name, ((Model) value).getId());
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = database(getClass());
        if (mId == null) {
            mId = db.insertOrThrow(getClass().getSimpleName(), null, values);
        } else {
            values.put("Id", mId);
            db.replaceOrThrow(getClass().getSimpleName(), null, values);
        }
    }

    public final void delete() {
        database(getClass()).delete(getClass().getSimpleName(), "Id = ?",
                new String[]{String.valueOf(mId)});
    }

    /**
     * The database, with the table of the given class created on first use.
     */
    public static synchronized SQLiteDatabase database(Class<?> type) {
        if (tables.add(type)) {
            // Table names here are always the class's simple name, while ActiveAndroid uses the
            // name in a class's @Table annotation when it has one.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(type.getSimpleName()).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                Class<?> kind = field.getType();
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(
                        kind == String.class ? " TEXT" : kind == double.class ? " REAL" : " INTEGER");
            }
            database.execSQL(sql.append(")").toString());
        }
        return database;
    }

    /**
     * Loads every row of the cursor as an instance of the given class.
     */
    public static <T extends Model> List<T> load(Class<T> type, Cursor cursor) {
        List<T> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                T model = type.getDeclaredConstructor().newInstance();
                ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                    if (!cursor.isNull(index)) {
                        field.set(model, read(field.getType(), cursor, index));
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Object read(Class<?> kind, Cursor cursor, int index) {
        if (kind == int.class) return cursor.getInt(index);
        if (kind == long.class) return cursor.getLong(index);
        if (kind == double.class) return cursor.getDouble(index);
        if (kind == boolean.class) return cursor.getInt(index) != 0;
        if (Model.class.isAssignableFrom(kind)) {
            return new com.activeandroid.query.Select().from((Class<Model>) kind)
                    .where("Id = ?", cursor.getLong(index)).executeSingle();
        }
        return cursor.getString(index);
    }

    /**
     * The @Column fields whose type is primitive, String or a Model; other types are not stored.
     */
    private static List<Field> columns(Class<?> type) {
        // Boxed fields such as Integer or Boolean, and enums, are skipped here, though
        // ActiveAndroid stores them.
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> kind = field.getType();
                if (field.isAnnotationPresent(Column.class) && (kind.isPrimitive()
                        || kind == String.class || Model.class.isAssignableFrom(kind))) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
