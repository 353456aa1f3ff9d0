package kd.bos.eye.api.appha.helper;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.government.metadata.db.DBHelper;
import kd.bos.mservice.monitor.healthmanage.config.ConfigItemMeta;

/**
 * @description: 健康指标配置的保存与读取, 以JSON值存于 t_monitor_indicator_config
 */
public class HealthIndicatorConfigHelper {

    private static final DBRoute ROUTE = DBRoute.of("monitor");

    /**
     * Saved values per indicator, then per item.
     */
    private static final Map<String, Map<String, Object>> INDICATOR_CONFIGS = new ConcurrentHashMap<>();

    /**
     * Loads the saved values, when a database is configured.
     */
    public static void initIndicatorConfigs() {
        if (!DBHelper.dbIsConfigured()) {
            return;
        }
        DB.query(ROUTE, "select findicator, fitem, fvalue from t_monitor_indicator_config", new Object[0], rs -> {
            while (rs.next()) {
                INDICATOR_CONFIGS.computeIfAbsent(rs.getString(1), k -> new HashMap<>()).put(rs.getString(2), JSON.parse(rs.getString(3)));
            }
            return null;
        });
    }

    /**
     * Replaces the saved values of the indicator with items.
     */
    public static void saveModifiedIndicatorConfigs(String indicator, Map<String, Object> items) {
        // Copied first, so that missing items fail before the saved rows are touched.
        Map<String, Object> saved = new HashMap<>(items);
        DB.update(ROUTE, "delete from t_monitor_indicator_config where findicator = ?", new Object[]{indicator});
        for (Map.Entry<String, Object> item : saved.entrySet()) {
            DB.update(ROUTE, "insert into t_monitor_indicator_config(findicator, fitem, fvalue) values (?, ?, ?)",
                    new Object[]{indicator, item.getKey(), JSON.toJSONString(item.getValue())});
        }
        INDICATOR_CONFIGS.put(indicator, saved);
    }

    /**
     * Writes each saved value into the matching item.
     */
    public static void setIndicatorConfigs(Map<String, Map<String, ConfigItemMeta>> indicators) {
        INDICATOR_CONFIGS.forEach((indicator, items) -> {
            Map<String, ConfigItemMeta> metas = indicators.get(indicator);
            if (metas != null) {
                items.forEach((item, value) -> {
                    ConfigItemMeta meta = metas.get(item);
                    if (meta != null) {
                        meta.setValue(value);
                    }
                });
            }
        });
    }
}
