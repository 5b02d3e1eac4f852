/*
 * Carries a school's address configuration mapped by Gson: partner id, logo, fqdn, site name and
 * pc, h5 and show_pc values. Several Java names differ from their JSON keys, and toString prints
 * all seven fields.
 */
package com.baijiayun.bjxiaomaaixue.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 网校地址配置 bean
 */
public class SwitchSchoolBean {
    /**
     * Integer rather than int, so it stays null when partner_id is absent; unboxing getId() into
     * an int would then throw NullPointerException.
     */
    @SerializedName("partner_id")
    private Integer id;
    /**
     * JSON keys differ from field names here: logo maps to webIco and site_name to companyName, so
     * Java code uses the field names.
     */
    @SerializedName("logo")
    private String webIco;
    @SerializedName("fqdn")
    private String fqdn;
    @SerializedName("site_name")
    private String companyName;
    @SerializedName("pc")
    private String pc;
    @SerializedName("h5")
    private String h5;
    @SerializedName("show_pc")
    private String showPc;

    /**
     * String values are quoted and id is not; null values print as null.
     */
    @Override
    public String toString() {
        return "SwitchSchoolBean{" +
                "id=" + id +
                ", webIco='" + webIco + '\'' +
                ", fqdn='" + fqdn + '\'' +
                ", companyName='" + companyName + '\'' +
                ", pc='" + pc + '\'' +
                ", h5='" + h5 + '\'' +
                ", showPc='" + showPc + '\'' +
                '}';
    }

    public Integer getId() {
        return id;
    }

    public String getWebIco() {
        return webIco;
    }

    public String getFqdn() {
        return fqdn;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPc() {
        return pc;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setWebIco(String webIco) {
        this.webIco = webIco;
    }

    public void setFqdn(String fqdn) {
        this.fqdn = fqdn;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public String getH5() {
        return h5;
    }

    public void setH5(String h5) {
        this.h5 = h5;
    }

    public String getShowPc() {
        return showPc;
    }

    public void setShowPc(String showPc) {
        this.showPc = showPc;
    }
}
