/*
 * Collects the delivery status of one notification together with its notification, user and device
 * ids. The constructor takes the device id from the application reached through the given context,
 * and addStatus appends only the three known status values to a single '|'-joined string.
 */
package com.fentalor.iconosquare.library.models.generic;

import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;

import java.util.ArrayList;
import java.util.List;

public class NotificationStatus {
    public static final String STATUS_ARRIVED = "arrived";
    public static final String STATUS_BAD_USER = "bad_user";
    public static final String STATUS_DISPLAYED = "displayed";
    private final char concatChar = '|';
    private Context context;
    private String notifId;
    private String userId;
    private String status;
    private String deviceId;

    /**
     * Allowed values, filled in the constructor; addStatus ignores any value not in this list.
     */
    private List<String> authorizedStatus = new ArrayList<>();

    public NotificationStatus(Context context){
        this.authorizedStatus.add(STATUS_ARRIVED);
        this.authorizedStatus.add(STATUS_BAD_USER);
        this.authorizedStatus.add(STATUS_DISPLAYED);
        this.context = context;
        IconosquareApplication application = IconosquareApplication.from(this.context);
        this.deviceId = application.getDeviceId_2();
    }

    public String getNotifId() {
        return notifId;
    }

    public void setNotifId(String notifId) {
        this.notifId = notifId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Appends status when it is one of the allowed values and otherwise does nothing. Starting
     * from null or empty, addStatus("arrived") then addStatus("displayed") gives
     * "arrived|displayed"; duplicates are not filtered, so adding arrived twice gives
     * "arrived|arrived".
     */
    public void addStatus(String status){
        if(this.authorizedStatus.contains(status)){
            if(this.getStatus() == null || this.getStatus().equals("")){
                this.setStatus(status);
            }else{
                this.setStatus(this.getStatus()+concatChar+status);
            }
        }
    }

    @Override
    public String toString(){
        // Fields that were never set print as null.
        return "id : "+this.getNotifId()+"\n" +
                "user id : "+ this.getUserId() + "\n"+
                "status : "+this.getStatus()+"\n" +
                "device id : "+this.getDeviceId();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
