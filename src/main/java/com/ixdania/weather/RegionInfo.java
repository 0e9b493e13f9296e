/*
 * Mutable holder for one region's name, coordinates, province and code, all kept as strings.
 * regionName is the only field with a getter. The empty constructor leaves every field null until
 * its setter runs.
 */
package com.ixdania.weather;

public class RegionInfo {
    private String regionName;
    private String latitude;
    private String longitude;
    private String region;
    private String province;
    private String regionCode;

    public RegionInfo() {
    }

    public String getRegionName() {
        return regionName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }
}
