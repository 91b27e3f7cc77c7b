/*
 * Builds single-device Tasks through SimFactory and drives them tick by tick to check how each
 * kind of property define fills the shared context map. The checks cover fixed, step, plain
 * Aviator and conditional Aviator defines, plus the default value. Each tick sets dynamicDate on a
 * fixed day, runs calcDevicProp and reads getContextParam. One Task is reused across the ticks of
 * a test, so the ticks run in the order written.
 */
package com.ai.bss.software.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.hutool.core.date.DateUtil;

import java.util.Map;

import org.junit.jupiter.api.Test;

class TaskTest {

    /**
     * initDynamicDate is called on the built task before the device is attached, and the same
     * instance is returned for chaining.
     */
    private static Task task(Device device) {
        Task task = Task.builder().taskStartTime("00:00").taskEndTime("23:55").step(5).build().initDynamicDate();
        return task.addSimDevice(device);
    }

    private static Map<String, Object> tick(Task task, String time) {
        task.setDynamicDate(DateUtil.parse("2020-08-01 " + time, "yyyy-MM-dd HH:mm"));
        task.calcDevicProp();
        return task.getContextParam();
    }

    @Test
    void fixedDefineHoldsFromItsStartUntilBeforeItsEnd() {
        Task task = task(new Device().addDeviceProperty(SimFactory.newDeviceProperty().propName("p").defaultPropValue(1.0)
                .addPropertyDefine(SimFactory.newFixPropertyDefine().from("08:00").to("12:00").value(2.0))
                .addPropertyDefine(SimFactory.newFixPropertyDefine().from("12:00").to("18:00").value(3.0))));

        // At 07:55 no define covers the time, so the property falls back to its default of 1.0.
        assertEquals(1.0, tick(task, "07:55").get("p"));
        assertEquals(2.0, tick(task, "08:00").get("p"));
        assertEquals(2.0, tick(task, "11:55").get("p"));
        // At 12:00 both defines share the boundary, and the second one is expected to win. The
        // first define's end time therefore counts as outside it.
        assertEquals(3.0, tick(task, "12:00").get("p"));
    }

    @Test
    void stepDefineCountsWholeStepsFromItsStart() {
        Task task = task(new Device().addDeviceProperty(SimFactory.newDeviceProperty().propName("p").defaultPropValue(0.0)
                .addPropertyDefine(SimFactory.newStepPropertyDefine().from("08:00").to("12:00").value(100.0).stepValue(-0.5))));

        // At 08:04 zero whole 5-minute steps have passed, giving 100.0. At 08:09 one step has
        // passed, giving 100 − 0.5 = 99.5. At 08:10 two steps have passed, giving 99.0.
        assertEquals(100.0, tick(task, "08:04").get("p"));
        assertEquals(99.5, tick(task, "08:09").get("p"));
        assertEquals(99.0, tick(task, "08:10").get("p"));
    }

    @Test
    void aviatorDefineRoundsDoublesAndStoresOtherResultsAsTheyAre() {
        // a has seq 1 and the two expression properties seq 2, so a's default 10.0 is expected to
        // be in the context when the expressions read it.
        Task task = task(new Device()
                .addDeviceProperty(SimFactory.newDeviceProperty().propName("a").defaultPropValue(10.0).seq(1))
                .addDeviceProperty(SimFactory.newDeviceProperty().propName("third").seq(2)
                        .addPropertyDefine(SimFactory.newAviatorPropertyDefine().from("00:00").to("23:59").aviatorExpression("a / 3")))
                .addDeviceProperty(SimFactory.newDeviceProperty().propName("high").seq(2)
                        .addPropertyDefine(SimFactory.newAviatorPropertyDefine().from("00:00").to("23:59").aviatorExpression("a > 5"))));

        Map<String, Object> context = tick(task, "00:00");
        // 10 / 3 = 3.3333…, stored rounded to four places. The boolean from a > 5 is stored
        // unchanged.
        assertEquals(3.3333, context.get("third"));
        assertEquals(Boolean.TRUE, context.get("high"));
    }

    @Test
    void conditionDefineTakesTheFirstTrueBooleanAndADoubleCalcOverwritesTrueValue() {
        AviatorConditionPropertyDefine calcDefine = SimFactory.newAviatorConditionPropertyDefine().from("00:00").to("23:59");
        AvExpression both = calcDefine.addExpression().ifExpression("a > 5");
        both.setTrueValue(1);
        both.calcExpression("a / 3");
        AviatorConditionPropertyDefine keepDefine = SimFactory.newAviatorConditionPropertyDefine().from("00:00").to("23:59");
        AvExpression notDouble = keepDefine.addExpression().ifExpression("a > 5");
        notDouble.setTrueValue(1);
        notDouble.calcExpression("a > 1");
        // For state, the expression "a" evaluates to 10.0, which is not a boolean, so it is
        // skipped. "a > 100" is false. "a > 5" is the first true one and gives 1, and "1 == 1" is
        // never reached.
        Task task = task(new Device()
                .addDeviceProperty(SimFactory.newDeviceProperty().propName("a").defaultPropValue(10.0).seq(1))
                .addDeviceProperty(SimFactory.newDeviceProperty().propName("state").seq(2)
                        .addPropertyDefine(SimFactory.newAviatorConditionPropertyDefine().from("00:00").to("23:59")
                                .addExpression().ifExpression("a").trueValue(7)
                                .addExpression().ifExpression("a > 100").trueValue(9)
                                .addExpression().ifExpression("a > 5").trueValue(1)
                                .addExpression().ifExpression("1 == 1").trueValue(0)))
                .addDeviceProperty(SimFactory.newDeviceProperty().propName("calc").seq(2).addPropertyDefine(calcDefine))
                .addDeviceProperty(SimFactory.newDeviceProperty().propName("keep").seq(2).addPropertyDefine(keepDefine)));

        Map<String, Object> context = tick(task, "00:00");
        assertEquals(1, context.get("state"));
        // For calc, the condition holds and the calc expression a / 3 yields the double 3.3333,
        // which replaces the trueValue 1. For keep, the calc yields a boolean, so the trueValue 1
        // stays.
        assertEquals(3.3333, context.get("calc"));
        assertEquals(1, context.get("keep"));
    }

    @Test
    void propertyWithoutDefaultIsAbsentUntilADefineMatches() {
        Task task = task(new Device().addDeviceProperty(SimFactory.newDeviceProperty().propName("p")
                .addPropertyDefine(SimFactory.newFixPropertyDefine().from("08:00").to("12:00").value(2.0))));

        // With no default and no define covering 00:00, nothing is written, so the key is absent
        // rather than null.
        assertFalse(tick(task, "00:00").containsKey("p"));
        assertEquals(2.0, tick(task, "08:00").get("p"));
    }
}
