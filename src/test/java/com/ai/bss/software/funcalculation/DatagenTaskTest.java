/*
 * Drives DatagenTask ticks over one SimDevice to check step strategies, expression-list strategies
 * and when the default value is written. Each tick sets dynamicDate on a fixed day, runs
 * calcDevicProp and reads the shared context map. Ticks within a test run in the order written,
 * against the same task.
 */
package com.ai.bss.software.funcalculation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.hutool.core.date.DateUtil;

import com.google.common.collect.Lists;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DatagenTaskTest {

    /**
     * Every prop goes onto one device with id "1", and that device is attached after
     * initDynamicDate.
     */
    private static DatagenTask task(SimDeviceProp... props) {
        DatagenTask task = DatagenTask.builder().taskStartTime("00:00").taskEndTime("23:55").step(5).build().initDynamicDate();
        SimDevice device = SimDevice.builder().deviceId("1").deviceName("d").build();
        for (SimDeviceProp prop : props) {
            device.addSimDeviceProp(prop);
        }
        return task.addSimDevice(device);
    }

    private static Map<String, Object> tick(DatagenTask task, String time) {
        task.setDynamicDate(DateUtil.parse("2020-08-01 " + time, "yyyy-MM-dd HH:mm"));
        task.calcDevicProp();
        return task.getContextParam();
    }

    /**
     * startegyType 2 with a 00:00–23:59 window makes the expression list apply at every tick of
     * the day.
     */
    private static SimDeviceProp expressions(String propName, AviatorExpression... expressions) {
        return SimDeviceProp.builder().propName(propName).build().addPropStrategy(PropStrategy.builder().startTime("00:00")
                .endTime("23:59").startegyType(2).aviatorExpressionList(Lists.newArrayList(expressions)).build());
    }

    private static AviatorExpression expression(String aviatorExpression, Object trueValue) {
        return AviatorExpression.builder().aviatorExpression(aviatorExpression).trueValue(trueValue).build();
    }

    @Test
    void stepStrategyCountsWholeSteps() {
        SimDeviceProp prop = SimDeviceProp.builder().propName("p").defaultPropValue(0.0).build().addPropStrategy(PropStrategy
                .builder().startTime("08:00").endTime("12:00").startegyType(1).initValue(100.0).stepValue(1.0).build());

        // 09:07 is 67 minutes after the 08:00 start, which is 13 whole five-minute steps. That
        // gives 100 + 13 × 1.0 = 113.0.
        assertEquals(113.0, tick(task(prop), "09:07").get("p"));
    }

    @Test
    void expressionListStopsAtTheFirstTrueBooleanAndStoresOtherResults() {
        // For state, "a > 100" is false. a / 3 is not boolean, so it is stored and evaluation goes
        // on. "a > 5" is true, so 1 is stored and the list stops before 'late'. For third, the
        // stored 3.3333 survives the later false comparison. For text, the string "t10.0" is
        // stored as it is.
        DatagenTask task = task(SimDeviceProp.builder().propName("a").defaultPropValue(10.0).build(),
                expressions("state", expression("a > 100", 9), expression("a / 3", null), expression("a > 5", 1),
                        expression("'late'", null)),
                expressions("third", expression("a / 3", null), expression("a > 100", 9)),
                expressions("text", expression("'t' + a", null)));

        Map<String, Object> context = tick(task, "00:00");
        assertEquals(1, context.get("state"));
        assertEquals(3.3333, context.get("third"));
        assertEquals("t10.0", context.get("text"));
    }

    @Test
    void defaultIsWrittenOnlyWhenNoStrategyMatchesAndTheKeyIsAbsent() {
        SimDeviceProp prop = SimDeviceProp.builder().propName("p").defaultPropValue(5.0).build().addPropStrategy(PropStrategy
                .builder().startTime("08:00").endTime("12:00").startegyType(1).initValue(7.0).build());
        SimDeviceProp noDefault = SimDeviceProp.builder().propName("q").build();
        DatagenTask task = task(prop, noDefault);

        // 07:55 falls before the 08:00 start, so the default 5.0 is written.
        assertEquals(5.0, tick(task, "07:55").get("p"));
        // q has neither default nor strategy, so it never enters the map.
        assertFalse(task.getContextParam().containsKey("q"));
        assertEquals(7.0, tick(task, "08:00").get("p"));
        // 12:00 still reads 7.0, not the default 5.0. The test name ties this to the default being
        // skipped while the key already exists.
        assertEquals(7.0, tick(task, "12:00").get("p"));
    }
}
