// Stand-in for ActiveAndroid (not served by any registry): starts a query that deletes rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {

    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table, true);
    }
}
