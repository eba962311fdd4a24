/*
 * A mutable holder for the parameters of one playback request. It carries device, app, channel,
 * column and content identifiers, the play URL and start position, duration, price, resolution,
 * and several dispatch, key and DRM URLs. Callers fill it field by field through setters and read
 * it back through getters. Only the two content-ID setters check their input; they ignore empty
 * values. toString renders most of the fields on one line for logging.
 */
package tv.pelbevex.icntvplayersdk;

import android.text.TextUtils;

public class NewTVPlayerInfo {

    /**
     * Fields declared without an access modifier are package-private, so other classes in this
     * package can read and write them directly without going through the setters.
     */
    int playType;

    String deviceId;

    String appKey;

    String channeId;

    // 栏目ID
    String columnId;

    float price;

    String resolution;

    /**
     * These start as an empty string, and their setters refuse null or empty input, so the getters
     * never return null for these two fields.
     */
    String seriesContentID = "";
    String programContentID = "";

    /**
     * @Description 文件时长
     */
    int duration;

    String extend;

    String playUrl;

    int startPosition;

    /**
     * Two accessor pairs share this one field: getCdnDispatchURl/setCdnDispatchURl and
     * getCdnDispathURl/setCdnDispathURl, so a write through either pair shows up in both getters.
     */
    String cdnDispathURl;

    String dynamicKeyUrl;

    String uuid;
    String dhDecryption;
    String fSource;
    String cpCode;

    /**
     * Until setAppVersion is called, getAppVersion returns the literal "version". The setter
     * accepts null.
     */
    private String appVersion = "version";//版本号

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getBandWidth() {
        return bandWidth;
    }

    public void setBandWidth(int bandWidth) {
        this.bandWidth = bandWidth;
    }

    /**
     * This field is declared after its accessors and defaults to 0 until setBandWidth is called.
     */
    int bandWidth;

    /**
     * This starts as an empty string, but unlike the content IDs its setter stores null or empty
     * values as given.
     */
    private String platformId = "";

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public int getAdModel() {
        return adModel;
    }

    public void setAdModel(int adModel) {
        this.adModel = adModel;
    }

    private int adModel;

    public String getfSource() {
        return fSource;
    }

    public void setfSource(String fSource) {
        this.fSource = fSource;
    }

    public String getCpCode() {
        return cpCode;
    }

    public void setCpCode(String cpCode) {
        this.cpCode = cpCode;
    }

    public String getDhDecryption() {
        return dhDecryption;
    }

    public void setDhDecryption(String dhDecryption) {
        this.dhDecryption = dhDecryption;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCdnDispatchURl() {
        return cdnDispathURl;
    }

    public void setCdnDispatchURl(String cdnDispathURl) {
        this.cdnDispathURl = cdnDispathURl;
    }

    public String getDynamicKeyUrl() {
        return dynamicKeyUrl;
    }

    public void setDynamicKeyUrl(String dynamicKeyUrl) {
        this.dynamicKeyUrl = dynamicKeyUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChanneId() {
        return channeId;
    }

    public void setChanneId(String channeId) {
        this.channeId = channeId;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getSeriesContentID() {
        return seriesContentID;
    }

    /**
     * Null or empty input leaves the previous value in place, so this ID cannot be cleared once
     * set. For example, setSeriesContentID("A") then setSeriesContentID("") still returns "A".
     */
    public void setSeriesContentID(String seriesContentID) {
        if (!TextUtils.isEmpty(seriesContentID)) {
            this.seriesContentID = seriesContentID;
        }
    }

    public String getProgramContentID() {
        return programContentID;
    }

    /**
     * This setter follows the same rule as setSeriesContentID: an empty or null argument is
     * ignored and the earlier ID is kept.
     */
    public void setProgramContentID(String programContentID) {
        if (!TextUtils.isEmpty(programContentID)) {
            this.programContentID = programContentID;
        }
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getCdnDispathURl() {
        return cdnDispathURl;
    }

    public void setCdnDispathURl(String cdnDispathURl) {
        this.cdnDispathURl = cdnDispathURl;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /**
     * drmUrl is read and written only through its own accessors, and toString does not include it.
     */
    private String drmUrl;
    public String getDrmUrl() {
        return drmUrl;
    }

    public void setDrmUrl(String drmUrl) {
        this.drmUrl = drmUrl;
    }

    @Override
    public String toString() {
        // The output leaves out appVersion, bandWidth, platformId, adModel, fSource, cpCode and
        // drmUrl. Resolution is printed without the quotes the other string fields get.
        return "NewTVPlayerInfo{" +
                "playType=" + playType +
                ", deviceId='" + deviceId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", channeId='" + channeId + '\'' +
                ", columnId='" + columnId + '\'' +
                ", seriesContentID='" + seriesContentID + '\'' +
                ", programContentID='" + programContentID + '\'' +
                ", price=" + price +
                ", resolution=" + resolution +
                ", duration=" + duration +
                ", extend='" + extend + '\'' +
                ", playUrl='" + playUrl + '\'' +
                ", startPosition=" + startPosition +
                ", cdnDispathURl='" + cdnDispathURl + '\'' +
                ", dynamicKeyUrl='" + dynamicKeyUrl + '\'' +
                ", uuid='" + uuid + '\'' +
                ", dhDecryption='" + dhDecryption + '\'' +
                '}';
    }
}
