// Stand-in for DBFlow's QueryBuilder: builds SQL text and keeps each value apart as a bound
// parameter (DBFlow itself writes escaped values into the text).
package com.raizlabs.android.dbflow.sql;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder {
    private final StringBuilder query = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    public QueryBuilder append(Object text) {
        query.append(text);
        return this;
    }

    /** Writes a `?` and binds the value to it. */
    public QueryBuilder appendValue(Object value) {
        query.append('?');
        args.add(String.valueOf(value));
        return this;
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return query.toString();
    }

    /** Puts backticks around a name that has none: "id" gives "`id`". */
    public static String quoteIfNeeded(String name) {
        if (name == null || (name.startsWith("`") && name.endsWith("`"))) return name;
        return "`" + name.replace(".", "`.`") + "`";
    }
}
