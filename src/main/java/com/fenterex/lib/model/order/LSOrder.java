/*
 * Mutable holder for one order's fields, filled through setters and passed to the platform pay
 * methods. It does no checking or conversion of its own, so whatever a caller sets is what the pay
 * path receives.
 */
package com.fenterex.lib.model.order;

// 游戏下单信息
public class LSOrder {
    /**
     * Fields never set keep Java defaults: null for the strings, 0 for drLevel and dradio, and
     * 0.0f for dmoney.
     */
    private String doid;
    private String dsid;
    private String dsname;
    private String dext;
    private String drid;
    private String drname;
    private int drLevel;
    /**
     * dmoney is a float, so an amount that is not an exact binary fraction, such as 0.1, is stored
     * approximately.
     */
    private float dmoney;
    private int dradio;
    private String dunit;
    private String dosn;
    private String uid;
    private String gamesign;

    public String getDoid() {
        return doid;
    }

    public void setDoid(String doid) {
        this.doid = doid;
    }

    public String getDsid() {
        return dsid;
    }

    public void setDsid(String dsid) {
        this.dsid = dsid;
    }

    public String getDsname() {
        return dsname;
    }

    public void setDsname(String dsname) {
        this.dsname = dsname;
    }

    public String getDext() {
        return dext;
    }

    public void setDext(String dext) {
        this.dext = dext;
    }

    public String getDrid() {
        return drid;
    }

    public void setDrid(String drid) {
        this.drid = drid;
    }

    public String getDrname() {
        return drname;
    }

    public void setDrname(String drname) {
        this.drname = drname;
    }

    public int getDrLevel() {
        return drLevel;
    }

    public void setDrLevel(int drLevel) {
        this.drLevel = drLevel;
    }

    public float getDmoney() {
        return dmoney;
    }

    public void setDmoney(float dmoney) {
        this.dmoney = dmoney;
    }

    public int getDradio() {
        return dradio;
    }

    public void setDradio(int dradio) {
        this.dradio = dradio;
    }

    public String getDunit() {
        return dunit;
    }

    public void setDunit(String dunit) {
        this.dunit = dunit;
    }

    /**
     * dosn, uid and gamesign have setters but no getters in this class, so their values can't be
     * read back through it.
     */
    public void setDosn(String dosn) {
        this.dosn = dosn;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGamesign(String gamesign) {
        this.gamesign = gamesign;
    }
}
