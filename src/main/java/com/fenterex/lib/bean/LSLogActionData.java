/*
 * Abstract base with no members of its own; each nested subclass is a plain bean for one kind of
 * reported action, with getters, setters and no checks. Fields start at Java defaults, 0 for
 * amounts and null for strings, until a setter is called.
 */
package com.fenterex.lib.bean;

// 游戏上报的行为数据: 支付, 下单, 注册, 登录
public abstract class LSLogActionData {

    /**
     * The fullest record: an amount and a channel plus free-form identity and extra string fields.
     */
    public static class Pay extends LSLogActionData {
        /**
         * Any int is kept as given, including 0 or a negative value.
         */
        private int payAmount;
        private String pay_channel;
        private String openId;
        private String name;
        /**
         * Free-form extra text, kept unchanged.
         */
        private String ext;
        private String dsid;
        private String dsname;
        private String drid;
        private String drname;
        /**
         * Held as a String rather than an int, so the value keeps whatever text the game gives.
         */
        private String drlevel;

        public int getPayAmount() {
            return payAmount;
        }

        /**
         * Stores the value with no range check.
         */
        public void setPayAmount(int payAmount) {
            this.payAmount = payAmount;
        }

        public String getPay_channel() {
            return pay_channel;
        }

        public void setPay_channel(String pay_channel) {
            this.pay_channel = pay_channel;
        }

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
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

        public String getDrlevel() {
            return drlevel;
        }

        public void setDrlevel(String drlevel) {
            this.drlevel = drlevel;
        }
    }

    /**
     * An order record carries only the amount.
     */
    public static class Order extends LSLogActionData {
        /**
         * Starts at 0 until setPayAmount is called.
         */
        private int payAmount;

        public int getPayAmount() {
            return payAmount;
        }

        public void setPayAmount(int payAmount) {
            this.payAmount = payAmount;
        }
    }

    /**
     * A registration record: method is a free string with no fixed set of values here.
     */
    public static class Reg extends LSLogActionData {
        private String method;
        private String openId;
        private String ext;

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }
    }

    /**
     * A login record with the same openId and ext as Reg, but no method.
     */
    public static class Login extends LSLogActionData {
        private String openId;
        private String ext;

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }
    }
}
