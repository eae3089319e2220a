// Stand-in for ActiveAndroid (not served by any registry): starts a query that loads rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {

    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table, false);
    }
}
