/*
 * Holds one device property and the time-of-day rules that set its value in a Task's context map.
 * Callers chain the setters and addPropertyDefine, which turns each define's from/to strings into
 * real times. doHandle then runs against a task: it seeds the default value and applies the first
 * define whose window covers the task's dynamic date. Fixed, stepped, Aviator-formula and
 * conditional-formula defines compute the value in different ways, and each writes it under
 * propName.
 */
package com.ai.bss.software.device;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;

import com.ai.bss.software.funcalculation.GenUtils;
import com.google.common.collect.Lists;
import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.Expression;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Data
@Slf4j
public class DeviceProperty {
    private String deviceId;
    private String deviceName;

    private String propId;

    private String propName;

    private double propValue;

    private Double defaultPropValue;

    private int seq;

    private List<PropertyDefine> propertyDefineList;

    /**
     * Rounds step values to two decimals before they are parsed back to Double, e.g. 6.0 becomes
     * "6.00" and then 6.0.
     */
    public static final DecimalFormat DF = new DecimalFormat("######0.00");

    public DeviceProperty deviceId(String deviceId){
        this.deviceId = deviceId;
        return this;
    }

    public DeviceProperty deviceName(String deviceName){
        this.deviceName = deviceName;
        return this;
    }

    public DeviceProperty propId(String propId){
        this.propId = propId;
        return this;
    }

    public DeviceProperty seq(int seq){
        this.seq = seq;
        return this;
    }

    public DeviceProperty propName(String propName){
        this.propName = propName;
        return this;
    }

    public DeviceProperty defaultPropValue(Double defaultPropValue){
        this.defaultPropValue = defaultPropValue;
        return this;
    }

    /**
     * from and to are "HH:mm" strings joined to a fixed date, so windows compare time of day only.
     * Both must be set before adding, because the real times are computed here and not recomputed
     * later.
     */
    public DeviceProperty addPropertyDefine(PropertyDefine propertyDefine){
        if(Objects.isNull(propertyDefineList)){
            propertyDefineList = Lists.newArrayList();
        }
        // 时间段只取时分，日期部分固定
        String dateStr = GenUtils.FIX_DATE + " " + propertyDefine.from;
        propertyDefine.setRealStartTime(DateUtil.parse(dateStr, "yyyy-MM-dd HH:mm"));
        dateStr = GenUtils.FIX_DATE + " " + propertyDefine.to;
        propertyDefine.setRealEndTime(DateUtil.parse(dateStr, "yyyy-MM-dd HH:mm"));

        propertyDefineList.add(propertyDefine);
        return this;
    }

    /**
     * The default is written only when the context lacks the key, so a value left by an earlier
     * call or another property survives.
     */
    public void doHandle(Task task){
        if(Objects.nonNull(defaultPropValue) && !task.getContextParam().containsKey(propName)){
            log.info("start:" + getPropName() + ":" + defaultPropValue);
            task.getContextParam().put(getPropName(),defaultPropValue);
        }

        if(Objects.nonNull(propertyDefineList)) {

            // The first define whose window matches ends the method. A matching define of another
            // subclass is passed over, and the loop goes on.
            for (PropertyDefine propertyDefine : propertyDefineList) {
                // The window is half-open, [start, end). With 08:00 to 09:00, a time of 09:00
                // falls into the next window instead.
                if (DateUtil.compare(task.getDynamicDate(),propertyDefine.getRealStartTime()) >= 0 && DateUtil.compare(task.getDynamicDate(),propertyDefine.getRealEndTime()) < 0) {
                    if(propertyDefine instanceof FixPropertyDefine){
                        task.getContextParam().put(getPropName(),propertyDefine.value);
                        return;
                    }
                    else if(propertyDefine instanceof StepPropertyDefine){
                        StepPropertyDefine stepPropertyDefine = (StepPropertyDefine)propertyDefine;
                        // Whole steps elapsed since the window start, floored by integer division.
                        // For example, start 08:00, date 08:25 and step 10 give 25 minutes and 2
                        // steps; with stepValue 1.5 and value 3.0 this yields 6.00. A null value
                        // counts as 0.
                        long time = DateUtil.between(propertyDefine.getRealStartTime(), task.getDynamicDate(), DateUnit.MINUTE);
                        long times= time / task.getStep();
                        String propValue = DF.format(times * stepPropertyDefine.getStepValue() + Objects.requireNonNullElse(stepPropertyDefine.value, 0.0));
                        task.getContextParam().put(getPropName(),Double.valueOf(propValue));
                        return;
                    }
                    else if(propertyDefine instanceof AviatorPropertyDefine){
                        AviatorPropertyDefine aviatorPropertyDefine = (AviatorPropertyDefine)propertyDefine;
                        Expression compiledExp = AviatorEvaluator.compile(aviatorPropertyDefine.getAviatorExpression());
                        // The expression sees the whole context map, so it can read values written
                        // by properties handled earlier.
                        Object result = compiledExp.execute(task.getContextParam());

                        if (result instanceof Double) {
                            String propValue = GenUtils.DF.format(result);
                            task.addValueToContextParam(propName,Double.valueOf(propValue));
                            return;
                        }else{
                            // A null result leaves the context unchanged, but the method still
                            // returns without trying later defines.
                            if (Objects.nonNull(result)) {
                                task.addValueToContextParam(propName,result);
                            }
                            return;
                        }
                    }
                    else if(propertyDefine instanceof AviatorConditionPropertyDefine){

                        AviatorConditionPropertyDefine aviatorPropertyDefine = (AviatorConditionPropertyDefine)propertyDefine;
                        // expressionList must be non-null here, which means addExpression was
                        // called at least once.
                        for (AvExpression express : aviatorPropertyDefine.expressionList) {
                            Expression compiledExp = AviatorEvaluator.compile(express.getIfExpression());
                            Object result = compiledExp.execute(task.getContextParam());
                            // Results that are not Boolean are skipped just like false, and the
                            // next branch is tried.
                            if (result instanceof Boolean) {
                                if ((Boolean) result) {
                                    // trueValue is stored first. A Double calc result then
                                    // overwrites it, rounded to two decimals; any other calc
                                    // result leaves trueValue in place.
                                    if (Objects.nonNull(express.getTrueValue())) {
                                        task.addValueToContextParam(getPropName(),express.getTrueValue());
                                    }
                                    if (Objects.nonNull(express.getCalcExpression())) {
                                        Expression compiledCalcExp = AviatorEvaluator.compile(express.getCalcExpression());
                                        Object calcValue = compiledCalcExp.execute(task.getContextParam());
                                        if (calcValue instanceof Double) {
                                            String propValue = GenUtils.DF.format(calcValue);
                                            task.addValueToContextParam(propName, Double.valueOf(propValue));
                                            return;
                                        }
                                    }
                                    return;

                                }
                            }
                        }
                        // The method returns even when no branch matched, so later defines whose
                        // windows also match are never tried.
                        return;
                    }

                }
            }
        }
    }
}
