package com.ai.bss.software.device;

import java.util.Date;

import lombok.Data;

/**
 * 属性取值定义的公共部分：时间段 from/to ("HH:mm") 与取值 value
 */
@Data
public class PropertyDefine {

    String from;

    String to;

    Double value;

    /**
     * Set by DeviceProperty.addPropertyDefine from from and to.
     */
    private Date realStartTime;

    private Date realEndTime;
}
