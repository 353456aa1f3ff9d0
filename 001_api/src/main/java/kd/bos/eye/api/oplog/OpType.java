/*
 * Kinds of monitor operation; each carries the description text OpLogger stores as the operation
 * type.
 */
package kd.bos.eye.api.oplog;

/**
 * Types of the monitor's operations.
 */
public enum OpType {
    OPEN("打开"),
    ADD("新增"),
    EDIT("修改"),
    DELETE("删除"),
    EXECUTE("执行");

    private final String typeDescription;

    OpType(String typeDescription) {
        this.typeDescription = typeDescription;
    }

    public String getTypeDescription() {
        return typeDescription;
    }
}
