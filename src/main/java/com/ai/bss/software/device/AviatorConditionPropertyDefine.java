/*
 * A time-window property define whose value comes from the first AvExpression branch whose
 * condition evaluates true. DeviceProperty.doHandle tries the branches in the order they were
 * added.
 */
package com.ai.bss.software.device;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;

/**
 * 带条件表达式的模式
 */
@Data
public class AviatorConditionPropertyDefine extends PropertyDefine {

    List<AvExpression> expressionList;

    /**
     * Creates the list on first use and links the new branch back to this define, so its trueValue
     * or calcExpression call returns here. Then it appends the branch.
     */
    public AvExpression addExpression(){
        if(expressionList == null){
            expressionList = Lists.newArrayList();
        }
        AvExpression express = new AvExpression();
        express.setAviatorPropertyDefine(this);
        expressionList.add(express);
        return express;
    }

    public AviatorConditionPropertyDefine from(String from){
        this.from=  from;
        return this;
    }

    public AviatorConditionPropertyDefine to(String to){
        this.to=  to;
        return this;
    }

    public AviatorConditionPropertyDefine value(Double value){
        this.value= value;
        return this;
    }

}
