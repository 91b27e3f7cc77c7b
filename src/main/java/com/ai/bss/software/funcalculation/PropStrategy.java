/*
 * Lombok-built holder for one property's generation strategy, with start and end times in both
 * string and Date form, initial, current and step values, a type, a sequence number and an
 * expression list.
 */
package com.ai.bss.software.funcalculation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class PropStrategy {
    private Double initValue;
    private double propValue;
    private String startTime;
    private String endTime;
    private Date realStartTime;
    private Date realEndTime;
    private int startegyType;
    private double stepValue;
    private int seq;
    List<AviatorExpression> aviatorExpressionList;

    //添加表达式
    public PropStrategy addAviatorExpression(AviatorExpression aviatorExpression){
        // The builder leaves the list null unless one is supplied, so it is created on the first
        // add.
        if(aviatorExpressionList==null){
            aviatorExpressionList=new ArrayList<>();
        }
        aviatorExpressionList.add(aviatorExpression);
        // Returning this lets adds be chained.
        return this;
    }
}
