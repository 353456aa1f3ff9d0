package kd.bos.mservice.monitor.healthmanage.inspect;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.mservice.monitor.healthmanage.config.ConfigItemMeta;

/**
 * Stand-in for the health inspection: the platform's configurable indicators with their default
 * items.
 */
public class IndicatorsInspect {

    /**
     * A new map on each call, so that callers may write into it.
     */
    public static Map<String, Map<String, ConfigItemMeta>> getConfigableIndicatorMeta() {
        Map<String, Map<String, ConfigItemMeta>> indicators = new LinkedHashMap<>();
        Map<String, ConfigItemMeta> cpu = new LinkedHashMap<>();
        cpu.put("busyThreshold", new ConfigItemMeta("CPU使用率繁忙阈值(%)", 80));
        cpu.put("overloadThreshold", new ConfigItemMeta("CPU使用率过载阈值(%)", 95));
        indicators.put("cpu", cpu);
        Map<String, ConfigItemMeta> memory = new LinkedHashMap<>();
        memory.put("busyThreshold", new ConfigItemMeta("堆内存使用率繁忙阈值(%)", 85));
        memory.put("overloadThreshold", new ConfigItemMeta("堆内存使用率过载阈值(%)", 95));
        indicators.put("memory", memory);
        return indicators;
    }
}
