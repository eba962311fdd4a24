/*
 * Plain holder for one flip ad's settings, with no logic. Values go in and out through accessors
 * untouched, unchecked and uncopied, so whoever fills it decides ranges and units. Strings and the
 * list start as null and ints as 0 until they are set.
 */
package tv.pelbevex.icntvplayersdk.been;

import java.util.List;

/**
 * Flip (clock) ad: ids, position and size, timing in seconds, flip axis and its two image URLs.
 */
public class FlipADInfo {

    private String mid;
    private String aid;
    private String mtid;
    private int x;
    private int y;
    private int w;
    private int h;
    private int duration;
    private int interval;
    private int before;
    /**
     * Any string is accepted; nothing here limits which axis values are valid.
     */
    private String axis;
    /**
     * The setter stores the caller's list itself, so later changes to that list show through the
     * getter, and nothing checks that it holds two URLs.
     */
    private List<String> mPicUrl;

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

    public void setW(int w) {
        this.w = w;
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

    public int getBefore() {
        return before;
    }

    public void setBefore(int before) {
        this.before = before;
    }

    public String getAxis() {
        return axis;
    }

    public void setAxis(String axis) {
        this.axis = axis;
    }

    public List<String> getmPicUrl() {
        return mPicUrl;
    }

    public void setmPicUrl(List<String> mPicUrl) {
        this.mPicUrl = mPicUrl;
    }
}
