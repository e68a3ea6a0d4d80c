package com.velvimex.cameralist;

/**
 * One row of the camera list: what it is (dataType 1 control unit, 2 region, 3 camera), the
 * camera's type for dataType 3, and the text shown.
 */
public class CameraListItemData {
    public int dataType;
    public int cameraType;
    public String text;
}
