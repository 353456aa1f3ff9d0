package kd.bos.mservice.monitor.query;

/**
 * Stand-in for an app's health history: the number of samples at each level.
 */
public class TotalAppHealthData {

    private int normal;

    private int busy;

    private int overload;

    private int error;

    void add(int level) {
        if (level == 0) {
            normal++;
        } else if (level == 1) {
            busy++;
        } else if (level == 2) {
            overload++;
        } else {
            error++;
        }
    }

    public int getNormal() {
        return normal;
    }

    public int getBusy() {
        return busy;
    }

    public int getOverload() {
        return overload;
    }

    public int getError() {
        return error;
    }
}
