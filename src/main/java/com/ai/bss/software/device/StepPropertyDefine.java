/*
 * A window define that adds a stepValue field to the inherited from, to and value. The setters
 * here return this subtype, so stepValue can follow them in one chain.
 */
package com.ai.bss.software.device;

import lombok.Data;

@Data
public class StepPropertyDefine extends PropertyDefine {
    public double stepValue;

    public StepPropertyDefine stepValue(double stepValue) {
        this.stepValue = stepValue;
        return this;
    }

    public StepPropertyDefine from(String from) {
        this.from = from;
        return this;
    }

    public StepPropertyDefine to(String to) {
        this.to = to;
        return this;
    }



    public StepPropertyDefine value(Double value) {
        this.value = value;
        return this;
    }


}
