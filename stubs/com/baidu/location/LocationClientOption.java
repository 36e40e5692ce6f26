// Stand-in for the Baidu location SDK: request options; they tune the real service only, so the stand-in ignores them.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    public void setLocationMode(LocationMode mode) {}

    public void setCoorType(String coorType) {}

    public void setScanSpan(int millis) {}

    public void setIsNeedAddress(boolean need) {}

    public void setIsNeedLocationDescribe(boolean need) {}

    public void setNeedDeviceDirect(boolean need) {}

    public void setLocationNotify(boolean notify) {}

    public void setIgnoreKillProcess(boolean ignore) {}

    public void setIsNeedLocationPoiList(boolean need) {}

    public void SetIgnoreCacheException(boolean ignore) {}

    public void setOpenGps(boolean open) {}

    public void setIsNeedAltitude(boolean need) {}
}
