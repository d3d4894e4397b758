/*
 * Times code with the commons-lang3 StopWatch: startWatchTime starts a watch, and stopWatchTime
 * stops it if needed and logs the elapsed milliseconds.
 */
package kd.sihc.soefam.common.utils;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 耗时统计工具
 */
public final class StopWatchUtils {

    private static final Log LOG = LogFactory.getLog(StopWatchUtils.class);

    private StopWatchUtils() {
    }

    /**
     * 开始计时
     */
    public static StopWatch startWatchTime() {
        return StopWatch.createStarted();
    }

    /**
     * 停止计时并记录方法耗时
     */
    public static void stopWatchTime(StopWatch watch, Class<?> clazz, String methodName, String tag) {
        // StopWatch.stop throws IllegalStateException on a stopped watch, so this check lets the
        // same watch be logged twice.
        if (!watch.isStopped()) {
            watch.stop();
        }
        // A null tag prints as empty, e.g. "CertificateQueryService.queryById  cost 12 ms".
        LOG.info("{}.{} {} cost {} ms", clazz.getSimpleName(), methodName, tag == null ? "" : tag, watch.getTime());
    }
}
