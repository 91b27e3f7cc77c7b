/*
 * One condition branch of an AviatorConditionPropertyDefine: an if-expression, plus a fixed value
 * and/or a calc expression that DeviceProperty.doHandle applies when the condition is true.
 */
package com.ai.bss.software.device;

import lombok.Data;

/**
 * 表达式
 */
@Data
public class AvExpression {
    private AviatorConditionPropertyDefine aviatorPropertyDefine;
    /**
     * 表达式条件
     */
    private String ifExpression;
    /**
     * 如果表达式条件为true , 设置该属性的值
     */
    private Object trueValue;

    /**
     * 判断的if表达式为true ，对应的取值表达式
     */
    private String calcExpression;

    public AvExpression ifExpression(String ifExpression){
        this.ifExpression=  ifExpression;
        return this;
    }

    /**
     * Returns the owning define rather than this, so a builder chain closes the branch and
     * continues on the define; the owner is only set when the branch comes from addExpression.
     */
    public AviatorConditionPropertyDefine trueValue(Object trueValue){
        this.trueValue=  trueValue;
        return this.aviatorPropertyDefine;
    }

    public AviatorConditionPropertyDefine calcExpression(String calcExpression){
        this.calcExpression=  calcExpression;
        return this.aviatorPropertyDefine;
    }
}
