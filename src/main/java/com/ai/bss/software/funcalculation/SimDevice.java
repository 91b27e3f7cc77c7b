/*
 * Groups a device's simulated properties and runs each one against a task. Adding a property
 * stamps it with the device's id and name, so those should be set before adding. calcDeviceProp
 * then calls doHandle on each property in list order, passing the device itself.
 */
package com.ai.bss.software.funcalculation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class SimDevice {
    private String deviceId;
    private String deviceName;
    List<SimDeviceProp> simDevicePropList;

    public SimDevice addSimDeviceProp(SimDeviceProp deviceProp){
        if(Objects.isNull(simDevicePropList)){
            simDevicePropList=new ArrayList<>();
        }
        simDevicePropList.add(deviceProp);
        // These values are copied at add time, so changing the device's id or name afterwards
        // leaves existing properties unchanged.
        deviceProp.setDeviceId(deviceId);
        deviceProp.setDeviceName(deviceName);
        return this;
    }

    public void calcDeviceProp(DatagenTask task){
        // Null until the first add, so a device with no props has nothing to calculate.
        if(Objects.nonNull(simDevicePropList)){
            for(SimDeviceProp deviceProp:simDevicePropList){
                deviceProp.doHandle(task,this);
            }
        }
    }
}
