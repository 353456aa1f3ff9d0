package kd.bos.eye.api.armor.vo;

/**
 * A flow-control rule as the monitor's pages send it. requestType: 0 add, 1 open, 2 edit,
 * 3 delete.
 */
public class RuleVo {

    private String id;

    private int requestType;

    private String ruleType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }
}
