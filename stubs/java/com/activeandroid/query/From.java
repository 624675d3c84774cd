/*
 * Stand-in for ActiveAndroid 3.x (com.activeandroid), which no reachable registry serves:
 * the FROM part of a Select or Delete. where() takes the clause with '?' placeholders and
 * its values, which are passed to SQLite as parameters, never pasted into the SQL.
 */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.QueryAccess;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArguments = new ArrayList<>();
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append('(').append(clause).append(')');
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        for (Object arg : args) {
            if (arg == null) {
                mArguments.add(null);
            } else if (arg instanceof Boolean) {
                mArguments.add((Boolean) arg ? "1" : "0");
            } else if (arg instanceof java.util.Date) {
                mArguments.add(String.valueOf(((java.util.Date) arg).getTime()));
            } else if (arg instanceof Model) {
                mArguments.add(String.valueOf(((Model) arg).getId()));
            } else if (arg instanceof Enum) {
                mArguments.add(((Enum<?>) arg).name());
            } else {
                mArguments.add(arg.toString());
            }
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public <T extends Model> List<T> execute() {
        if (mDelete) {
            QueryAccess.delete(mType, where(), arguments());
            return null;
        }
        return QueryAccess.select(mType, where(), arguments(), mOrderBy, null);
    }

    public <T extends Model> T executeSingle() {
        if (mDelete) {
            // Here every matching row is deleted. ActiveAndroid's executeSingle on a Delete limits
            // the query to one row and deletes only that model.
            QueryAccess.delete(mType, where(), arguments());
            return null;
        }
        List<T> list = QueryAccess.select(mType, where(), arguments(), mOrderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private String where() {
        return mWhere.length() == 0 ? null : mWhere.toString();
    }

    private String[] arguments() {
        return mArguments.isEmpty() ? null : mArguments.toArray(new String[0]);
    }
}
