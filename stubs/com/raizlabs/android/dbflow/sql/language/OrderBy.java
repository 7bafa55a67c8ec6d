// Stand-in for DBFlow's OrderBy: one ORDER BY term, e.g. "`time` DESC".
package com.raizlabs.android.dbflow.sql.language;

public class OrderBy {
    private final String term;

    public OrderBy(String term) {
        this.term = term;
    }

    @Override
    public String toString() {
        return term;
    }
}
