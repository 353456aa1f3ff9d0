package kd.bos.government.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.government.metadata.db.DBRequest;

/**
 * Stand-in for the governance metadata store, over the database.
 */
public class MetadataFactory {

    private static final Statement STATEMENT = new Statement();

    public static Statement getStatement() {
        return STATEMENT;
    }

    /**
     * Runs metadata queries.
     */
    public static class Statement {

        public List<Result> executeQuery(DBRequest request) {
            DBRequest.QueryRequest query = request.getQueryRequest();
            return DB.query(DBRoute.of("meta"), query.getSql(), query.getParams().toArray(), rs -> {
                List<Result> results = new ArrayList<>();
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Map<String, Object> row = new HashMap<>();
                    for (int i = 1; i <= columns; i++) {
                        row.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), rs.getObject(i));
                    }
                    results.add(new Result(row));
                }
                return results;
            });
        }
    }
}
