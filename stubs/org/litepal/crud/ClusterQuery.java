/*
 * Stand-in replacement for LitePal's ClusterQuery (not the library's code): the query that
 * DataSupport.where(...) starts.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, DataSupport.whereOf(conditions), DataSupport.argsOf(conditions), null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = DataSupport.query(modelClass, DataSupport.whereOf(conditions), DataSupport.argsOf(conditions), "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
