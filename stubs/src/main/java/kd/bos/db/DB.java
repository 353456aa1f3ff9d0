package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.SqlParameter;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.id.ID;

/**
 * Stand-in for the platform's database access: JDBC on the URL in the system property db.url,
 * or db.url.&lt;accountId&gt; inside a {@link RequestContextInfo}.
 */
public class DB {

    private static final Pattern KSQL_TOP = Pattern.compile(
            "^\\s*select\\s+(distinct\\s+)?top\\s+(\\d+)(?:\\s*,\\s*(\\d+))?\\s+(.*)$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * The route is not read in this stub: every call connects to the URL from the system
     * properties, unlike the platform, whose calls go to the database that the route names.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection connection = getConnection();
             PreparedStatement statement = prepare(connection, sql, params);
             ResultSet rs = statement.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new KDException(BosErrorCode.paramError, e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return new DataSet(query(route, sql, params, rs -> {
            List<Object[]> rows = new ArrayList<>();
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[columns];
                for (int i = 0; i < columns; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return rows;
        }));
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        try (Connection connection = getConnection();
             PreparedStatement statement = prepare(connection, sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new KDException(BosErrorCode.paramError, e);
        }
    }

    public static long genLongId(String tableName) {
        return ID.genLongId();
    }

    /**
     * Turns KSQL's "select [distinct] top n[,m] ..." into "select [distinct] ... limit n offset m".
     */
    static String translate(String sql) {
        Matcher matcher = KSQL_TOP.matcher(sql);
        if (!matcher.matches()) {
            return sql;
        }
        String distinct = matcher.group(1) == null ? "" : "distinct ";
        String offset = matcher.group(3) == null ? "" : " offset " + matcher.group(3);
        return "select " + distinct + matcher.group(4) + " limit " + matcher.group(2) + offset;
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(translate(sql));
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                Object param = params[i];
                if (param instanceof SqlParameter) {
                    statement.setObject(i + 1, ((SqlParameter) param).getValue(), ((SqlParameter) param).getDbType());
                } else {
                    statement.setObject(i + 1, param);
                }
            }
        }
        return statement;
    }

    private static Connection getConnection() throws SQLException {
        RequestContextInfo context = RequestContextInfo.get();
        String key = context == null ? "db.url" : "db.url." + context.getAccountId();
        String url = System.getProperty(key);
        if (url == null) {
            throw new SQLException("No database is configured: " + key + " is not set");
        }
        return DriverManager.getConnection(url);
    }
}
