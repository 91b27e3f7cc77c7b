/*
 * Holds one expression for a property, the value to store when it yields true, and an optional
 * follow-up expression.
 */
package com.ai.bss.software.funcalculation;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor(access = AccessLevel.PACKAGE)//初始化所有字段
@Builder//注入builder模式代码实现
@Data//注入常用函数代码实现
public class AviatorExpression {
	 private String aviatorExpression;
	 private Object trueValue;
	 private String  calcAviatorExpression;
}
