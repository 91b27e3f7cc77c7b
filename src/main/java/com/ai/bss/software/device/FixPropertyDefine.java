/*
 * A time-window define whose constant value is written to the context unchanged while the task
 * time falls in [from, to).
 */
package com.ai.bss.software.device;

import lombok.Data;

/**
 * 固定的时间属性取值模式
 */
@Data
public class FixPropertyDefine extends PropertyDefine {

    public FixPropertyDefine from(String from){
        this.from=  from;
        return this;
    }

    public FixPropertyDefine to(String to){
        this.to=  to;
        return this;
    }

    public FixPropertyDefine value(Double value){
        this.value= value;
        return this;
    }
}
