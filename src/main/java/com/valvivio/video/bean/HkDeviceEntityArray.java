package com.valvivio.video.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 海康设备列表, with the VMS server login and the map centre of the region.
 */
public class HkDeviceEntityArray {

    private int devcount;
    private String hostname;
    private String username;
    private String password;
    private double gps_latitude;
    private double gps_longitude;
    private List<HkDeviceEntity> devices = new ArrayList<>();

    public int getDevcount() {
        return devcount;
    }

    public String getHostname() {
        return hostname;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public double getGps_latitude() {
        return gps_latitude;
    }

    public double getGps_longitude() {
        return gps_longitude;
    }

    /**
     * The device whose display name is the given camera name, or null.
     */
    public HkDeviceEntity search(String cameraName) {
        if (cameraName == null) {
            return null;
        }
        for (HkDeviceEntity device : devices) {
            if (cameraName.equals(device.getDisplayname())) {
                return device;
            }
        }
        return null;
    }
}
