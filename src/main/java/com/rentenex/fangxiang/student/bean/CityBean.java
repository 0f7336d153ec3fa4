package com.rentenex.fangxiang.student.bean;

public class CityBean {

    private String cityName;
    private String areano;

    public CityBean() {
    }

    public CityBean(String cityName, String areano) {
        this.cityName = cityName;
        this.areano = areano;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreano() {
        return areano;
    }

    public void setAreano(String areano) {
        this.areano = areano;
    }

    /**
     * Matches on cityName alone, so two cities with different areano still compare equal. A null
     * argument, or one that is not a city, gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CityBean)) return false;
        CityBean city = (CityBean) o;
        if (cityName.equals(city.cityName)) return true;
        return false;
    }

    @Override
    public int hashCode() {
        return cityName.hashCode();
    }

    @Override
    public String toString() {
        return cityName;
    }
}
