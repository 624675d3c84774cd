/*
 * Stand-in for ActiveAndroid 3.x (com.activeandroid), which no reachable registry serves:
 * new Delete().from(Type.class)[.where(...)].execute() removes rows of a model's table.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
