package com.galdaria.xinhuo.adapter.entity;

/**
 * One server of the server lists.
 */
public class ServerNodeEntity {
    private int id;
    private String province;
    private String city;
    private String serverTitle;
    private String serverHost;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getServerTitle() {
        return serverTitle;
    }

    public void setServerTitle(String serverTitle) {
        this.serverTitle = serverTitle;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }
}
