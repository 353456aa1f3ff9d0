package kd.bos.government.metadata.db;

import java.util.List;

/**
 * Stand-in for a governance metadata request.
 */
public class DBRequest {

    private QueryRequest queryRequest;

    public QueryRequest getQueryRequest() {
        return queryRequest;
    }

    public void setQueryRequest(QueryRequest queryRequest) {
        this.queryRequest = queryRequest;
    }

    /**
     * A query and its parameters.
     */
    public static class QueryRequest {

        private final String sql;

        private final List<Object> params;

        public QueryRequest(String sql, List<Object> params) {
            this.sql = sql;
            this.params = params;
        }

        public String getSql() {
            return sql;
        }

        public List<Object> getParams() {
            return params;
        }
    }
}
