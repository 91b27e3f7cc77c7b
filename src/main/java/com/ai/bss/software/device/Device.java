/*
 * Holds a device's id, name and ordered property list, with chainable setters so a whole device
 * can be built in one expression.
 */
package com.ai.bss.software.device;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import lombok.Data;

/**
 * 设备：一组设备属性
 */
@Data
public class Device {
    private String deviceId;
    private String deviceName;
    List<DeviceProperty> devicePropertyList;

    public Device deviceId(String deviceId){
        this.deviceId = deviceId;
        return this;
    }

    public Device deviceName(String deviceName){
        this.deviceName = deviceName;
        return this;
    }

    public Device addDeviceProperty(DeviceProperty deviceProperty){
        // The list stays null until the first add, then keeps properties in insertion order,
        // duplicates included.
        if(Objects.isNull(devicePropertyList)){
            devicePropertyList = Lists.newArrayList();
        }
        devicePropertyList.add(deviceProperty);
        return this;
    }
}
