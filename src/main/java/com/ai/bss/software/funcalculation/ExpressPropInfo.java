/*
 * Lombok-generated builder and accessors hold one device property's identity, value, sequence
 * number and expression list.
 */
package com.ai.bss.software.funcalculation;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class ExpressPropInfo {
    private String deviceId;
    private String deviceName;
    private String propId;
    private String propName;
    private double propValue;
    /**
     * Boxed, so unlike propValue it can be null.
     */
    private Double defaultPropValue;
    private int seq;
    List<AviatorExpression> aviatorExpressionList;

}
