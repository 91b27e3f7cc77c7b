package com.ai.bss.software.device;

/**
 * Each call returns a new, unconfigured instance for the fluent chains in RunTask. Nothing is
 * cached, so calls never share an object.
 */
public class SimFactory {

    public static FixPropertyDefine newFixPropertyDefine() {
        return new FixPropertyDefine();
    }

    public static DeviceProperty newDeviceProperty() {
        DeviceProperty deviceProperty = new DeviceProperty();
        return deviceProperty;
    }

    public static StepPropertyDefine newStepPropertyDefine() {
        StepPropertyDefine stepPropertyDefine = new StepPropertyDefine();
        return stepPropertyDefine;
    }

    public static AviatorPropertyDefine newAviatorPropertyDefine() {
        AviatorPropertyDefine aviatorPropertyDefine = new AviatorPropertyDefine();
        return aviatorPropertyDefine;
    }

    public static AviatorConditionPropertyDefine newAviatorConditionPropertyDefine() {
        AviatorConditionPropertyDefine aviatorConditionPropertyDefine = new AviatorConditionPropertyDefine();
        return aviatorConditionPropertyDefine;
    }
}
