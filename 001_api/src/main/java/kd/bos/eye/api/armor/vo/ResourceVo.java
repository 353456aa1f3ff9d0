package kd.bos.eye.api.armor.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The QPS of one resource in the API link list.
 */
public class ResourceVo {

    private String resource;

    private double passQps;

    private double blockQps;

    private double totalQps;

    /**
     * One entry per resource of {resource: {passQps, blockQps}}; totalQps is their sum.
     */
    public static List<ResourceVo> fromMap(Map<String, Map<String, Object>> map) {
        List<ResourceVo> resources = new ArrayList<>(map.size());
        map.forEach((resource, qps) -> {
            ResourceVo vo = new ResourceVo();
            vo.resource = resource;
            vo.passQps = ((Number) qps.get("passQps")).doubleValue();
            vo.blockQps = ((Number) qps.get("blockQps")).doubleValue();
            vo.totalQps = vo.passQps + vo.blockQps;
            resources.add(vo);
        });
        return resources;
    }

    public String getResource() {
        return resource;
    }

    public double getPassQps() {
        return passQps;
    }

    public double getBlockQps() {
        return blockQps;
    }

    public double getTotalQps() {
        return totalQps;
    }
}
