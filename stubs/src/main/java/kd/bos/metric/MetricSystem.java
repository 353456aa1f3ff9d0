package kd.bos.metric;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the platform's metric system: samples each gauge at once and then every
 * metric.report.seconds, keeping the newest (time, value) as the metrics index would.
 */
public class MetricSystem {

    private static final ScheduledExecutorService REPORTER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MetricSystem-reporter");
        thread.setDaemon(true);
        return thread;
    });

    private static final Map<String, Report> LAST_REPORTS = new ConcurrentHashMap<>();

    public static void registerGauge(String name, Gauge<?> gauge) {
        long period = Long.getLong("metric.report.seconds", 30);
        REPORTER.scheduleAtFixedRate(() -> {
            Object value = gauge.getValue();
            if (value != null) {
                LAST_REPORTS.put(name, new Report(System.currentTimeMillis(), value));
            }
        }, 0, period, TimeUnit.SECONDS);
    }

    /**
     * The newest sample of the metric, or null before its first.
     */
    public static Report getLastReport(String name) {
        return LAST_REPORTS.get(name);
    }

    /**
     * One sample: when it was taken and its value.
     */
    public static class Report {

        private final long time;

        private final Object value;

        Report(long time, Object value) {
            this.time = time;
            this.value = value;
        }

        public long getTime() {
            return time;
        }

        public Object getValue() {
            return value;
        }
    }
}
