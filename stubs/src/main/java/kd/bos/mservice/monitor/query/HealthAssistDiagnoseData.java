package kd.bos.mservice.monitor.query;

import java.util.Map;

/**
 * Stand-in for the diagnose of one health sample.
 */
public class HealthAssistDiagnoseData {

    private final Map<String, String> allAssistDiagnose;

    HealthAssistDiagnoseData(Map<String, String> allAssistDiagnose) {
        this.allAssistDiagnose = allAssistDiagnose;
    }

    public Map<String, String> getAllAssistDiagnose() {
        return allAssistDiagnose;
    }
}
