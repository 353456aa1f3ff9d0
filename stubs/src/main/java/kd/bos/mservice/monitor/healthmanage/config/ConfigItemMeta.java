package kd.bos.mservice.monitor.healthmanage.config;

/**
 * Stand-in for one configurable item of a health indicator.
 */
public class ConfigItemMeta {

    private String desc;

    private Object value;

    public ConfigItemMeta(String desc, Object value) {
        this.desc = desc;
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
