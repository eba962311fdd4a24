/*
 * Plain holder for one float ad's placement and timing, with no logic. Every field has a getter
 * and setter that store and return values as given, without checks, so whoever fills it decides
 * the units and valid ranges.
 */
package tv.pelbevex.icntvplayersdk.been;

/**
 * Float ad: ids, position and size, and its timing in seconds (start, duration, interval).
 */
public class FloatADInfo {

    private String mid;
    private String aid;
    private String mtid;
    private int x;
    private int y;
    private int w;
    private int h;
    private int duration;
    private int interval;
    /**
     * start, duration and interval are stored independently; nothing here relates them or rejects
     * negative values.
     */
    private int start;
    /**
     * pathurl starts as an empty string rather than null, so getPathurl() returns non-null unless
     * null is set explicitly.
     */
    private String pathurl = "";

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getMtid() {
        return mtid;
    }

    public void setMtid(String mtid) {
        this.mtid = mtid;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public String getPathurl() {
        return pathurl;
    }

    public void setPathurl(String pathurl) {
        this.pathurl = pathurl;
    }
}
