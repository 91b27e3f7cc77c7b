package com.ai.bss.software.device;

import lombok.Data;

/**
 * 自动价格计算公式
 */
@Data
public class AviatorPropertyDefine extends PropertyDefine {

    private String aviatorExpression;

    /**
     * Evaluated against the task context; a Double result is formatted with GenUtils.DF and parsed
     * back, any other non-nil result is stored unchanged.
     */
    public AviatorPropertyDefine aviatorExpression(String aviatorExpression){
        this.aviatorExpression = aviatorExpression;
        return this;
    }

    public AviatorPropertyDefine from(String from){
        this.from=  from;
        return this;
    }

    public AviatorPropertyDefine to(String to){
        this.to=  to;
        return this;
    }

    public AviatorPropertyDefine value(Double value){
        this.value= value;
        return this;
    }

}
