/*
 * Holds SDK settings: paths for the SSL CA, certificate and key, a discovery URL, a debug flag and
 * offline-storage limits. The constructor sets available space to 0, the disabled-offline-storage
 * flag to false and debug to false, and the file count starts at 1. getSplittedFileSize uses the
 * two storage fields together, dividing the space evenly across the file count.
 */
package renravan.sdk.dao;

import renravan.sdk.common.CustomLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
*  @SDKOption --SDK Options
*/

public class SDKOptions {

    private static Logger logger = LoggerFactory.getLogger(SDKOptions.class);
    private String sslCaPath;
    private  String sslCertPath;
    private String sslKeyPath;
    /**
     * Offline storage size in megabytes; 0 unless set, which makes each split size 0.0.
     */
    private double availSpaceInMb ;
    /**
     * Boxed divisor for getSplittedFileSize; if it is set to null, that method falls into its
     * catch branch.
     */
    private Integer fileCount =1;
    private Boolean disabledOfflineStorage;
    private String discoveryUrl;
    private Boolean isDebug;


    public SDKOptions() {
        this.availSpaceInMb =0;
        this.disabledOfflineStorage =false;
        this.isDebug =false;
    }
    public String getSSLCaPath() {
        return sslCaPath;
    }

    public void setSSLCaPath(String sslCaPath) {
        this.sslCaPath = sslCaPath;
    }

    public String getSSLCertPath() {
        return sslCertPath;
    }

    public void setSSLCertPath(String sslCertPath) {
        this.sslCertPath = sslCertPath;
    }

    public String getSSLKeyPath() {
        return sslKeyPath;
    }

    public void setSSLKeyPath(String sslKeyPath) {
        this.sslKeyPath = sslKeyPath;
    }

    public double getAvailSpaceInMb() {
        return availSpaceInMb;
    }

    public void setAvailSpaceInMb(double availSpaceInMb) {
        this.availSpaceInMb = availSpaceInMb;
    }

    public Integer getFileCount() {
        return fileCount;
    }

    public void setFileCount(Integer fileCount) {
        this.fileCount = fileCount;
    }

    public Boolean getDisabledOfflineStorage() {
        return disabledOfflineStorage;
    }

    public void setDisabledOfflineStorage(Boolean disabledOfflineStorage) {
        this.disabledOfflineStorage = disabledOfflineStorage;
    }

    public String getDiscoveryUrl() {
        return discoveryUrl;
    }

    public void setDiscoveryUrl(String discoveryUrl) {
        this.discoveryUrl = discoveryUrl;
    }

    public Boolean getDebug() {
        return isDebug;
    }

    public void setDebug(Boolean debug) {
        isDebug = debug;
    }

    /**
     * Converts megabytes to kilobytes and divides by fileCount, e.g. 2 MB and 4 files gives 2048 /
     * 4 = 512.0 KB per file. The division is in double arithmetic, so a fileCount of 0 yields
     * Infinity (or NaN when space is also 0), not an exception. A null fileCount throws
     * NullPointerException on unboxing, which is logged as ERR_OS01 and 0.0 is returned. cpId and
     * uniqueId only go to that log.
     */
    public double getSplittedFileSize(String cpId,String uniqueId)
    {
        double splittedSize =0.0;
        try
        {
            double availSpaceInKb = (availSpaceInMb * 1024);
            splittedSize = availSpaceInKb / fileCount;
        } catch (Exception ex)
        {
            CustomLogger.writeErrorLog(logger, "ERR_OS01",cpId, uniqueId,"Error in SDKOptions.getSplittedFileSize() : " + ex.getMessage());
        }
        return splittedSize;
    }
}
