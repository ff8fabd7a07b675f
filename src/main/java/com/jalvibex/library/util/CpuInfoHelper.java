/*
 * Measures CPU load from Linux /proc data. It reads the aggregate cpu line of /proc/stat and a
 * process's /proc/<pid>/stat line, splits them into tokens, and turns two snapshots of tick
 * counters into percentages. Callers either keep rolling snapshots in CpuUsageRawData and pass
 * them to fillCpuUsageInfo, or call syncGetProcessCpuUsage, which takes both snapshots itself
 * around a sleep. The percentage methods return -1 when the counters cannot be used.
 */
package com.jalvibex.library.util;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.commons.io.IOUtils;

public final class CpuInfoHelper {
    private static final String sLogTag = CpuInfoHelper.class.getSimpleName();

    /**
     * Percentages of all CPU time, or -1 when a sample could not be computed.
     */
    public static class CpuUsageInfo {
        public float TotalCpuUsage;
        public float ProcessCpuUsage;
    }

    public static class CpuUsageRawData {
        public String TotalStart;
        public String TotalEnd;
        public String ProcessStart;
        public String ProcessEnd;

        /**
         * Each call shifts the previous end snapshots into the start fields, so two calls are
         * needed before isFilled returns true. After that, every call yields a window spanning the
         * last two samples.
         */
        public void update(String totalStat, String processStat) {
            ProcessStart = ProcessEnd;
            ProcessEnd = processStat;
            TotalStart = TotalEnd;
            TotalEnd = totalStat;
        }

        public boolean isFilled() {
            return !StringUtils.isNullOrEmpty(TotalStart) && !StringUtils.isNullOrEmpty(TotalEnd) &&
                    !StringUtils.isNullOrEmpty(ProcessStart) && !StringUtils.isNullOrEmpty(ProcessEnd);
        }
    }

    /**
     * Column 0 of the cpu line is the "cpu" label, so counters start at column 1. Column 4 holds
     * idle ticks, after user, nice and system.
     */
    private static final int FIRST_SYS_CPU_COLUMN_INDEX = 1;
    private static final int IDLE_SYS_CPU_COLUMN_INDEX = 4;

    public String readSystemStat() {
        String   load = null;
        RandomAccessFile reader = null;

        try {
            reader = new RandomAccessFile("/proc/stat", "r");
            // Only the first line is read, which is the aggregate line summed over all cores.
            load = reader.readLine();

        } catch (IOException ex) {
            LogWrapper.logException(sLogTag, "", ex);
        } finally {
            IOUtils.closeQuietly(reader);
        }

        return load;
    }

    /**
     * Example: start busy 300 and idle 700, end busy 450 and idle 850. The total grows from 1000
     * to 1300, so usage is 100 * 150 / 300 = 50.
     */
    public float getSystemCpuUsage(String statStart, String statEnd) {
        float result = -1.0f;
        long idleCpuTimeStart;
        long cpuTimeStart;
        long idleCpuTimeEnd;
        long cpuTimeEnd;

        String[] toks = splitStatLine(statStart);
        idleCpuTimeStart = getSystemIdleTime(toks);
        cpuTimeStart = getSystemUptime(toks);

        toks = splitStatLine(statEnd);
        idleCpuTimeEnd = getSystemIdleTime(toks);
        cpuTimeEnd = getSystemUptime(toks);

        if (idleCpuTimeStart >= 0 && cpuTimeStart >= 0 && idleCpuTimeEnd >= 0 && cpuTimeEnd >= 0) {

            // Requires the total tick count to grow, which also keeps the divisor above zero, and
            // requires busy ticks not to go backwards.
            if ((cpuTimeEnd + idleCpuTimeEnd) > (cpuTimeStart + idleCpuTimeStart) &&
                    cpuTimeEnd >= cpuTimeStart) {

                result = 100.0f * (cpuTimeEnd - cpuTimeStart) /
                        ((cpuTimeEnd + idleCpuTimeEnd) - (cpuTimeStart + idleCpuTimeStart));
            }
        }

        return result;
    }

    /**
     * Sums every counter column except idle, so the result counts non-idle ticks, iowait and
     * interrupt columns included.
     */
    public long getSystemUptime(String toks[]) {
        long time = 0;

        for (int i = FIRST_SYS_CPU_COLUMN_INDEX; i < toks.length; i++) {
            if (i != IDLE_SYS_CPU_COLUMN_INDEX) {
                try {
                    time += Long.parseLong(toks[i]);
                } catch (NumberFormatException ex) {
                    LogWrapper.logException(sLogTag, "", ex);
                    // One unparsable column makes the whole sum -1, which callers treat as
                    // unusable.
                    return -1;
                }
            }
        }

        return time;
    }

    public long getSystemIdleTime(String toks[]) {
        // Stays -1 when the idle column does not parse.
        long idleTime = -1;

        try {
            idleTime = Long.parseLong(toks[IDLE_SYS_CPU_COLUMN_INDEX]);
        } catch (NumberFormatException ex) {
            LogWrapper.logException(sLogTag, "", ex);
        }

        return idleTime;
    }

    public String readProcessStat(int pid) {
        String   load = null;
        RandomAccessFile reader = null;

        try {
            reader = new RandomAccessFile("/proc/" + pid + "/stat", "r");
            load = reader.readLine();
        } catch (IOException ex) {
            LogWrapper.logException(sLogTag, "", ex);
        } finally {
            IOUtils.closeQuietly(reader);
        }

        return load;
    }

    /**
     * cpuTimeElapse is the total system ticks across the window, idle included, so the result is
     * the process's share of all CPU time rather than of one core. Example: 30 process ticks over
     * 600 total ticks gives 5.
     */
    public float getProcessCpuUsage(String statStart, String statEnd, long cpuTimeElapse) {
        float result = -1.0f;
        long processTimeStart;
        long processTimeEnd;

        String[] toks = splitStatLine(statStart);
        processTimeStart = getProcessUptime(toks);

        toks = splitStatLine(statEnd);
        processTimeEnd = getProcessUptime(toks);

        if (processTimeStart >= 0 && processTimeEnd >= processTimeStart) {

            if (cpuTimeElapse > 0) {

                result = 100.0f * (processTimeEnd - processTimeStart) / cpuTimeElapse;
            }
        }

        return result;
    }

    public long getProcessUptime(String toks[]) {
        // Tokens 13 and 14 are the process's user and kernel times (utime and stime) in clock
        // ticks, following the proc stat layout.
        return Long.parseLong(toks[13]) + Long.parseLong(toks[14]);
    }

    public long getProcessIdleTime(String toks[]) {
        return Long.parseLong(toks[15]) + Long.parseLong(toks[16]);
    }

    /**
     * Blocks the calling thread for elapse milliseconds between the two snapshots. The denominator
     * includes idle ticks, matching fillCpuUsageInfo.
     */
    public float syncGetProcessCpuUsage(int androidPid, long elapse) {
        long sysUpTime1;
        long sysUpTime2;
        String[] toks;
        String total1;
        String total2;
        String procstat1;
        String procstat2;

        // The process and system snapshots are taken back to back so both windows cover nearly the
        // same interval.
        total1 = readProcessStat(androidPid);
        procstat1 = readSystemStat();

        if (total1 == null || procstat1 == null) {
            return -1.0f;
        }

        try {
            // Any failure here, interruption included, ends the measurement with -1.
            Thread.sleep(elapse);
        } catch (Exception ex) {
            LogWrapper.logException(sLogTag, "", ex);
            return -1.0f;
        }

        total2 = readProcessStat(androidPid);
        procstat2 = readSystemStat();

        if (total2 == null || procstat2 == null) {
            return -1.0f;
        }

        toks = splitStatLine(procstat1);
        // Busy plus idle ticks give the total tick count at each snapshot; their difference is the
        // window length used as the divisor.
        sysUpTime1 = getSystemUptime(toks) + getSystemIdleTime(toks);

        toks = splitStatLine(procstat2);
        sysUpTime2 = getSystemUptime(toks) + getSystemIdleTime(toks);

        return getProcessCpuUsage(total1, total2, sysUpTime2 - sysUpTime1);
    }

    public String[] splitStatLine(String statLine) {
        // Runs of two or more whitespace characters first become one space, so the padding after
        // the "cpu" label does not produce empty tokens.
        return statLine.replaceAll("\\s{2,}", " ").split("\\s");
    }

    /**
     * Expects a filled CpuUsageRawData. The process share uses the same total-tick window as the
     * system figure, so both percentages describe the same period.
     */
    public void fillCpuUsageInfo(CpuUsageRawData cpuUsageRawData, CpuUsageInfo resultInfo) {
        resultInfo.TotalCpuUsage = getSystemCpuUsage(cpuUsageRawData.TotalStart, cpuUsageRawData.TotalEnd);

        long fullPeriodTime = getFullTimeForPeriod(cpuUsageRawData.TotalStart, cpuUsageRawData.TotalEnd);
        resultInfo.ProcessCpuUsage = getProcessCpuUsage(cpuUsageRawData.ProcessStart, cpuUsageRawData.ProcessEnd, fullPeriodTime);
    }

    /**
     * Returns the total ticks elapsed, busy plus idle, between the two system snapshots.
     */
    private long getFullTimeForPeriod(String statStart, String statEnd) {
        long idleCpuTimeStart;
        long cpuTimeStart;
        long idleCpuTimeEnd;
        long cpuTimeEnd;

        String[] toks = splitStatLine(statStart);
        cpuTimeStart = getSystemUptime(toks);
        idleCpuTimeStart = getSystemIdleTime(toks);

        toks = splitStatLine(statEnd);
        cpuTimeEnd = getSystemUptime(toks);
        idleCpuTimeEnd = getSystemIdleTime(toks);

        return (cpuTimeEnd + idleCpuTimeEnd) - (cpuTimeStart + idleCpuTimeStart);
    }
}
