// Stand-in for ActiveAndroid (not served by any registry): the table, condition and order of a
// Select or Delete. The condition's values are bound as parameters.
package com.activeandroid.query;

import com.activeandroid.Model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class From<T extends Model> {

    private final Class<T> table;
    private final boolean delete;
    private String where;
    private String[] arguments;
    private String orderBy;

    From(Class<T> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From<T> where(String clause, Object... args) {
        where = clause;
        arguments = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // A Boolean argument is bound as "true" or "false" here; ActiveAndroid binds it as 1
            // or 0.
            arguments[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From<T> orderBy(String order) {
        orderBy = order;
        return this;
    }

    /**
     * The loaded rows; for a Delete, the rows are removed and the list is empty.
     */
    public <R extends Model> List<R> execute() {
        return run(null);
    }

    public <R extends Model> R executeSingle() {
        List<R> rows = run("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private <R extends Model> List<R> run(String limit) {
        SQLiteDatabase db = Model.database(table);
        if (delete) {
            db.delete(table.getSimpleName(), where, arguments);
            return new java.util.ArrayList<>();
        }
        return (List<R>) Model.load(table, db.query(table.getSimpleName(), null, where, arguments,
                null, null, orderBy, limit));
    }
}
