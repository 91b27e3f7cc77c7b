/*
 * A static factory: each method returns a fresh, unconfigured property builder whose fluent
 * setters fill it in afterwards, and nothing is cached or shared between calls.
 */
package com.ai.bss.software.device;

public class SimFactory {

    public static FixPropertyDefine newFixPropertyDefine() {
        return new FixPropertyDefine();
    }

    public static DeviceProperty newDeviceProperty() {
        return new DeviceProperty();
    }

    public static StepPropertyDefine newStepPropertyDefine() {
        return new StepPropertyDefine();
    }

    public static AviatorPropertyDefine newAviatorPropertyDefine() {
        return new AviatorPropertyDefine();
    }

    public static AviatorConditionPropertyDefine newAviatorConditionPropertyDefine() {
        return new AviatorConditionPropertyDefine();
    }
}
