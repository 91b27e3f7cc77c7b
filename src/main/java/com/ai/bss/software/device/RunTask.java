/*
 * Builds five Device objects through SimFactory and runs them through a Task from 00:00 to 23:55.
 * Each property holds HH:mm window defines with a fixed value, a start value plus stepValue, or
 * expression strings that name other properties by propName. Each loop pass calls calcDevicProp,
 * stamps the tick time into the shared context map as eventDate, logs the whole map as JSON and
 * moves the clock on by step minutes.
 */
package com.ai.bss.software.device;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunTask {
    private static final Logger log = LoggerFactory.getLogger(RunTask.class);
    public static void main(String[] args) {

        // The five windows 00:00–08:00, 08:00–12:00, 12:00–18:00, 18:00–21:00 and 21:00–23:59
        // leave no gap, so every tick up to 23:55 falls in one of them; for example, 09:30 lies in
        // the 0.75 window. Task seeds defaultPropValue 0.33 into the map before the first pass.
        Device 电价=new Device().deviceId("1001").deviceName("电价")
                .addDeviceProperty(SimFactory.newDeviceProperty().propId("1001_1").propName("电网电价").defaultPropValue(0.33).seq(1).addPropertyDefine(SimFactory.newFixPropertyDefine().from("00:00").to("08:00").value(0.33))
                        .addPropertyDefine(SimFactory.newFixPropertyDefine().from("08:00").to("12:00").value(0.75)).addPropertyDefine(SimFactory.newFixPropertyDefine().from("12:00").to("18:00").value(1.25))
                .addPropertyDefine(SimFactory.newFixPropertyDefine().from("18:00").to("21:00").value(0.75)).addPropertyDefine(SimFactory.newFixPropertyDefine().from("21:00").to("23:59").value(0.33)));


        // Uses the same window edges as 电价, so each tick reads matching windows for both; at 12:30
        // that gives 1.25 and 400.00.
        Device 大厦=new Device().deviceId("1002").deviceName("演示楼宇")
                .addDeviceProperty(SimFactory.newDeviceProperty().propId("1002_1").propName("用电功率").defaultPropValue(150.00).seq(1).addPropertyDefine(SimFactory.newFixPropertyDefine().from("00:00").to("08:00").value(150.00))
                        .addPropertyDefine(SimFactory.newFixPropertyDefine().from("08:00").to("12:00").value(300.00)).addPropertyDefine(SimFactory.newFixPropertyDefine().from("12:00").to("18:00").value(400.00))
                        .addPropertyDefine(SimFactory.newFixPropertyDefine().from("18:00").to("21:00").value(300.00)).addPropertyDefine(SimFactory.newFixPropertyDefine().from("21:00").to("23:59").value(200.00)));

        // Mixes fixed windows with step defines: the 15:00–19:00 window starts at 250.00 with
        // stepValue -1, while the two before it use +1. The seeded default 150.00 differs from the
        // 0.00 of the 00:00–08:00 window.
        Device 光伏=new Device().deviceId("1003").deviceName("演示光伏")
                .addDeviceProperty(SimFactory.newDeviceProperty().propId("1003_1").propName("发电功率").defaultPropValue(150.00).seq(1).addPropertyDefine(SimFactory.newFixPropertyDefine().from("00:00").to("08:00").value(0.00))
                        .addPropertyDefine(SimFactory.newStepPropertyDefine().from("08:00").to("12:00").value(100.00).stepValue(1)).addPropertyDefine(SimFactory.newStepPropertyDefine().from("12:00").to("15:00").value(150.00).stepValue(1))
                        .addPropertyDefine(SimFactory.newStepPropertyDefine().from("15:00").to("19:00").value(250.00).stepValue(-1)).addPropertyDefine(SimFactory.newFixPropertyDefine().from("19:00").to("23:59").value(0.00)));


        // Task sorts the properties of all devices by ascending seq. 储能充电功率 and 储能放电功率 (seq 1)
        // come first, then 储能充电状态 (seq 2), and 储能剩余电能 (seq 5) comes after every other property. So
        // within a pass the state test runs before 储能剩余电能 is recomputed. With state 1 and a charge
        // power of 100, 100 becomes 100 + 100/12 ≈ 108.33. The 12 is written into the expressions
        // and is not read from task.getStep().
        Device 储能=new Device().deviceId("1004").deviceName("储能")
//         0 待机 1 充电 2 放电
                .addDeviceProperty(SimFactory.newDeviceProperty().propId("1004_1").propName("储能充电状态").defaultPropValue(0.00).seq(2).addPropertyDefine(
                        SimFactory.newAviatorConditionPropertyDefine().from("00:00").to("23:59")
                                .addExpression().ifExpression("电网电价 <  0.5  && 储能剩余电能 < 980 ").trueValue(1)
                                .addExpression().ifExpression("电网电价 >  1  && 储能剩余电能 > 100 ").trueValue(2)
                                .addExpression().ifExpression(" 1==1 ").trueValue(0)

                ))
                .addDeviceProperty(SimFactory.newDeviceProperty().propId("1004_2").propName("储能充电功率").defaultPropValue(100.00).seq(1).addPropertyDefine(
                        SimFactory.newFixPropertyDefine().from("00:00").to("23:59").value(100.00)
                ))
                .addDeviceProperty(SimFactory.newDeviceProperty().propId("1004_3").propName("储能放电功率").defaultPropValue(150.00).seq(1).addPropertyDefine(
                        SimFactory.newFixPropertyDefine().from("00:00").to("23:59").value(150.00)
                ))
                .addDeviceProperty(SimFactory.newDeviceProperty().propId("1004_4").propName("储能剩余电能").defaultPropValue(100.00).seq(5).addPropertyDefine(
                        SimFactory.newAviatorConditionPropertyDefine().from("00:00").to("23:59")
                                .addExpression().ifExpression("储能充电状态 == 1").calcExpression("储能剩余电能 + 储能充电功率/12")
                                .addExpression().ifExpression("储能充电状态 == 2").calcExpression("储能剩余电能 - 储能放电功率/12")
                ));

        // 电网输出功率 (seq 2) runs after 储能充电状态 because 储能 was added first and the sort keeps that
        // order for equal seq. 节能电网费用 (seq 3) is handled before 实时电价 (seq 4). At 12:30, 非节能电网费用 =
        // 1.25 × 400 / 12 ≈ 41.67. Every 用电功率 window here is at least 150.00, so the divisor in
        // 实时电价 is never zero.
        Device 电网=new Device().deviceId("1005").deviceName("电网")
                .addDeviceProperty(SimFactory.newDeviceProperty().propId("1005_1").propName("电网输出功率").defaultPropValue(0.00).seq(2).addPropertyDefine(
                        SimFactory.newAviatorConditionPropertyDefine().from("00:00").to("23:59")
                                .addExpression().ifExpression("储能充电状态 == 1").calcExpression("用电功率 + 储能充电功率 - 发电功率")
                                .addExpression().ifExpression("储能充电状态 == 2").calcExpression("用电功率 - 储能放电功率 - 发电功率")
                                .addExpression().ifExpression("储能充电状态 == 0").calcExpression("用电功率  - 发电功率")

                ))
                .addDeviceProperty(SimFactory.newDeviceProperty().propId("1005_2").propName("节能电网费用").defaultPropValue(0.00).seq(3).addPropertyDefine(
                        SimFactory.newAviatorPropertyDefine().from("00:00").to("23:59").aviatorExpression("(电网电价 * 电网输出功率) / 12")

                ))
                .addDeviceProperty(SimFactory.newDeviceProperty().propId("1005_3").propName("非节能电网费用").defaultPropValue(0.00).seq(4).addPropertyDefine(
                        SimFactory.newAviatorPropertyDefine().from("00:00").to("23:59").aviatorExpression("(电网电价 *用电功率) / 12 ")
                ))
                .addDeviceProperty(SimFactory.newDeviceProperty().propId("1005_4").propName("实时电价").defaultPropValue(0.00).seq(4).addPropertyDefine(
                        SimFactory.newAviatorPropertyDefine().from("00:00").to("23:59").aviatorExpression("节能电网费用 / (用电功率/12)")
                ));


        // build() leaves deviceList and contextParam null, so initDynamicDate must follow it
        // before addSimDevice. It turns 00:00 and 23:55 into dynamicDate and finishTime on one
        // fixed day; step(5) is the number of minutes the loop below adds per pass.
        Task task = Task
                .builder()
                .taskStartTime("00:00")
                .taskEndTime("23:55")
                .simId("1")
                .interval(100).step(5).build()
                .initDynamicDate();
        // This order only breaks ties between equal seq values.
        task.addSimDevice(电价)
                .addSimDevice(大厦)
                .addSimDevice(光伏)
                .addSimDevice(储能)
                .addSimDevice(电网);

        // Runs while dynamicDate is not after finishTime, so the 23:55 tick is included: (23·60 +
        // 55) / 5 + 1 = 288 passes.
        while (DateUtil.compare(task.getFinishTime(), task.getDynamicDate()) >= 0) {
            task.calcDevicProp();
            // formatTime gives HH:mm:ss, which is cut to HH:mm (for example 08:05). It is written
            // after calcDevicProp, so the JSON pairs the values with this tick, and the key stays
            // in the map with this time during the next pass.
            task.getContextParam().put("eventDate", DateUtil.formatTime(task.getDynamicDate()).substring(0, 5));

            String msg = JSON.toJSONString(task.getContextParam());
            log.info(msg);
            // addMinutes returns a new Date that replaces dynamicDate; without this step the loop
            // condition never changes.
            task.setDynamicDate(DateUtils.addMinutes(task.getDynamicDate(), task.getStep()));
        }


    }
}
