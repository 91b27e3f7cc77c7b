/*
 * Builds a sample simulation and runs it tick by tick: a task stepping five minutes through a day,
 * plus several devices. Each device has properties whose strategies either compute linear values
 * or queue expressions. The expressions refer to other properties by propName, because every
 * property's value lives in the task's context map under that name, so those names must match
 * exactly. The loop at the end runs calcDevicProp for each tick, stamps the tick's HH:mm, logs the
 * whole context and advances the dynamic date by the step until the date passes the finish time.
 */
package com.ai.bss.software.funcalculation;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimMain {
  private static final Logger log = LoggerFactory.getLogger(SimMain.class);

  public static void main(String[] args) {
    // simulation task, step is given in minutes
    DatagenTask task = DatagenTask.builder()
        .taskStartTime("00:00")
        .taskEndTime("23:55")
        .simId("1")
        .interval(100)
        .step(5)
        .build()
        .initDynamicDate();

    log.debug(JSON.toJSONString(task));

    // electricity device:
    // attention: in the prop the PropStrategy， please config the sequence, most important。
    SimDevice device1 = SimDevice.builder().deviceId("1001").deviceName("电价资产").build();
    task.addSimDevice(device1);
    // 与时间相关的属性类定义
    SimDeviceProp prop = SimDeviceProp.builder().propId("1001-1").propName("电价")
        .defaultPropValue(0.33)
        .build();
    device1.addSimDeviceProp(prop);
    // 另外一种情况，根据不同的日期或者时间，设置不同的值，或者根据步长设置变化值
    PropStrategy strategy1 = PropStrategy.builder().startTime("10:00").endTime("10:00").startegyType(1)
        .initValue(0.79)
        .seq(1)
        .build();
    // strategy1 has equal start and end, so under the half-open window test it matches no tick.
    // strategy2 and strategy18 then cover 10:00 to 18:00 and 18:00 onwards. Before 10:00 none
    // matches, and 电价 keeps the default 0.33 seeded on the first tick.
    PropStrategy strategy2 = PropStrategy.builder().startTime("10:00").endTime("18:00").startegyType(1)
        .initValue(1.33)
        .build();
    PropStrategy strategy18 = PropStrategy.builder().startTime("18:00").endTime("23:59").startegyType(1)
        .initValue(0.33)
        .build();
    // 一定要严格设置配置顺序， 较先添加的策略优先匹配
    // 增加属性策略， append if need
    prop.addPropStrategy(strategy1);
    prop.addPropStrategy(strategy2);
    prop.addPropStrategy(strategy18);

    // 任务资产：大厦
    SimDevice device2 = SimDevice.builder().deviceId("1002").deviceName("示例大厦").build();
    task.addSimDevice(device2);
    // The four windows below meet end to end from 00:00 to 23:59 and all use stepValue 0, so 用电功率
    // follows a constant step pattern of 150, 500, 550 and 250.
    SimDeviceProp prop21 = SimDeviceProp.builder()
        .propId("1002-1").propName("用电功率")
        .defaultPropValue(400.00)
        .build();

    device2.addSimDeviceProp(prop21);

    // 策略时间段需要做到无缝隙配置
    PropStrategy strategy10 = PropStrategy.builder().startTime("00:00").endTime("08:00").startegyType(1)
        .initValue(150.00).seq(1).stepValue(0.00).build();
    PropStrategy strategy3 = PropStrategy.builder().startTime("08:00").endTime("12:00").startegyType(1)
        .initValue(500.00)
        .seq(1)
        .stepValue(0.00)
        .build();
    PropStrategy strategy4 = PropStrategy.builder().startTime("12:00").endTime("18:00").startegyType(1)
        .initValue(550.00)
        .seq(2)
        .stepValue(0.00)
        .build();
    PropStrategy strategy19 = PropStrategy.builder().startTime("18:00").endTime("23:59").startegyType(1)
        .initValue(250.00).seq(2)
        .stepValue(0.00)
        .build();

    // These are added out of time order. Because the windows do not overlap, at most one matches
    // per tick, so list order has no effect here.
    prop21.addPropStrategy(strategy3);
    prop21.addPropStrategy(strategy4);
    prop21.addPropStrategy(strategy10);
    prop21.addPropStrategy(strategy19);

    // 光伏
    SimDevice 光伏 = SimDevice.builder().deviceId("1003").deviceName("示例光伏").build();
    task.addSimDevice(光伏);
    SimDeviceProp 光伏发电 = SimDeviceProp.builder().propId("1003-1").propName("发电功率").defaultPropValue(0.00).build();
    光伏.addSimDeviceProp(光伏发电);
    // 发电功率 rises by 1 per step from 100 starting at 08:00; at 14:55 that is 415/5 = 83 steps,
    // giving 183.00. strategy6 then falls from 190 by 1 per step, and before 08:00 the value stays
    // at the default 0.00.
    PropStrategy strategy5 = PropStrategy.builder().startTime("08:00").endTime("15:00").startegyType(1)
        .initValue(100.00)
        .seq(2)
        .stepValue(1.00)
        .build();
    PropStrategy strategy6 = PropStrategy.builder().startTime("15:00").endTime("19:00").startegyType(1)
        .initValue(190.00)
        .seq(2)
        .stepValue(-1.00)
        .build();
    PropStrategy strategy17 = PropStrategy.builder().startTime("19:00").endTime("23:59").startegyType(1)
        .initValue(0.00)
        .seq(3)
        .stepValue(0.00)
        .build();
    光伏发电.addPropStrategy(strategy5);
    光伏发电.addPropStrategy(strategy6);
    光伏发电.addPropStrategy(strategy17);

    SimDevice 储能 = SimDevice.builder().deviceId("1004").deviceName("示例储能").build();
    task.addSimDevice(储能);
    SimDeviceProp 储能充电状态 = SimDeviceProp.builder().propId("1004-1").propName("储能充电状态").defaultPropValue(0.00).build();
    储能.addSimDeviceProp(储能充电状态);

    // 增加储能条件计算表达式列表
    List<AviatorExpression> aviatorExpressionList = new ArrayList<>();
    // Each condition on 电价 and 储能剩余电能 is paired with a trueValue. With the default price 0.33 and
    // 100 remaining, express1's condition holds and express2's does not. express3 is the bare
    // expression 0 with no trueValue.
    AviatorExpression express1 = AviatorExpression.builder().aviatorExpression("电价 <  0.5 && 储能剩余电能 < 980").trueValue(1).build();
    AviatorExpression express2 = AviatorExpression.builder().aviatorExpression("电价 >  1.0 && 储能剩余电能 > 100").trueValue(2).build();
    AviatorExpression express3 = AviatorExpression.builder().aviatorExpression("0").build();
    aviatorExpressionList.add(express1);
    aviatorExpressionList.add(express2);
    aviatorExpressionList.add(express3);

    // This window covers the task's whole 00:00 to 23:55 range, so 储能充电状态 is handed to the task as
    // an expression strategy rather than computed linearly.
    PropStrategy strategy7 = PropStrategy.builder().startTime("00:00").endTime("23:59")
        .startegyType(2)
        .aviatorExpressionList(aviatorExpressionList)
        .seq(1).stepValue(2.00).build();
    储能充电状态.addPropStrategy(strategy7);

    // The charge and discharge powers have no strategies, so they stay at their seeded defaults of
    // 100 and 150 in the context.
    SimDeviceProp 储能充电功率 = SimDeviceProp.builder().propId("1004-3").propName("储能充电功率").defaultPropValue(100.00).build();
    储能.addSimDeviceProp(储能充电功率);
    SimDeviceProp 储能放电功率 = SimDeviceProp.builder().propId("1004-4").propName("储能放电功率").defaultPropValue(150.00).build();
    储能.addSimDeviceProp(储能放电功率);
    SimDeviceProp 储能剩余电能 = SimDeviceProp.builder().propId("1004-2").propName("储能剩余电能").defaultPropValue(100.00).build();
    储能.addSimDeviceProp(储能剩余电能);

    List<AviatorExpression> aviatorExpressionList2 = new ArrayList<>();
    // Each expression derives 储能剩余电能 from its previous value. With the defaults, state 1 gives 100
    // + 100/12 = 108.33 and state 2 gives 100 - 150/12 = 87.5.
    AviatorExpression express4 = AviatorExpression.builder().aviatorExpression("储能充电状态 == 1? (储能剩余电能 + 储能充电功率/12):储能剩余电能").build();
    AviatorExpression express5 = AviatorExpression.builder().aviatorExpression("储能充电状态 == 2? (储能剩余电能 - 储能放电功率/12):储能剩余电能").build();
    aviatorExpressionList2.add(express4);
    aviatorExpressionList2.add(express5);

    // 增加计算表达式定义
    PropStrategy strategy8 = PropStrategy.builder().startTime("00:00").endTime("23:59")
        .startegyType(2)
        .initValue(100.00)
        .seq(3)
        .aviatorExpressionList(aviatorExpressionList2)
        .build();
    储能剩余电能.addPropStrategy(strategy8);

    // 电网
    SimDevice 电网 = SimDevice.builder().deviceId("1008").deviceName("电网").build();
    task.addSimDevice(电网);
    SimDeviceProp  电网输出功率 = SimDeviceProp.builder()
        .propId("1008-1")
        .propName("电网输出功率")
        .defaultPropValue(100.00)
        .build();
    电网.addSimDeviceProp(电网输出功率);

    // This property and the two after it have no default, so doHandle itself writes nothing for
    // them. Their values can come only from the expression strategies queued on the task.
    SimDeviceProp  电网费用 = SimDeviceProp.builder()
        .propId("1008-2")
        .propName("节能电网费用")
        .build();
    电网.addSimDeviceProp(电网费用);

    SimDeviceProp  非节能电网费用 = SimDeviceProp.builder()
        .propId("1008-3")
        .propName("非节能电网费用")
        .build();
    电网.addSimDeviceProp(非节能电网费用);

    SimDeviceProp  实时电价 = SimDeviceProp.builder()
        .propId("1008-4")
        .propName("实时电价")
        .build();
    电网.addSimDeviceProp(实时电价);

    List<AviatorExpression> aviatorExpressionList3 = new ArrayList<>();
    // Each entry pairs a condition on 储能充电状态 with a formula for 电网输出功率. For example, state 0 with
    // 用电功率 150 and 发电功率 0 gives 150.
    AviatorExpression express6 = AviatorExpression.builder().aviatorExpression("储能充电状态 == 1")
        .calcAviatorExpression("用电功率 + 储能充电功率 - 发电功率").build();
    AviatorExpression express7 = AviatorExpression.builder().aviatorExpression("储能充电状态 == 2")
        .calcAviatorExpression("用电功率 - 储能放电功率 - 发电功率").build();
    AviatorExpression express8 = AviatorExpression.builder().aviatorExpression("储能充电状态 == 0")
        .calcAviatorExpression("用电功率  - 发电功率").build();
    aviatorExpressionList3.add(express6);
    aviatorExpressionList3.add(express7);
    aviatorExpressionList3.add(express8);
    PropStrategy strategy9 = PropStrategy.builder().startTime("00:00").endTime("23:59")
        .startegyType(2)
        .initValue(100.00)
        .seq(3)
        .aviatorExpressionList(aviatorExpressionList3)
        .build();
    电网输出功率.addPropStrategy(strategy9);

    List<AviatorExpression> aviatorExpressionList4 = new ArrayList<>();
    // Worked through with 电价 0.33 and 电网输出功率 150: 0.33 * 150 / 12 = 4.125.
    AviatorExpression express9 = AviatorExpression.builder().aviatorExpression("(电价 * 电网输出功率) / 12 ").build();
    aviatorExpressionList4.add(express9);
    PropStrategy strategy11 = PropStrategy.builder().startTime("00:00").endTime("23:59")
        .startegyType(2)
        .seq(3)
        .aviatorExpressionList(aviatorExpressionList4)
        .build();
    电网费用.addPropStrategy(strategy11);

    List<AviatorExpression> aviatorExpressionList5 = new ArrayList<>();
    AviatorExpression express15 = AviatorExpression.builder().aviatorExpression("(电价 *用电功率) / 12 ").build();
    aviatorExpressionList5.add(express15);
    PropStrategy strategy15 = PropStrategy.builder().startTime("00:00").endTime("23:59")
        .startegyType(2)
        .seq(3)
        .aviatorExpressionList(aviatorExpressionList5)
        .build();
    非节能电网费用.addPropStrategy(strategy15);

    List<AviatorExpression> aviatorExpressionList6 = new ArrayList<>();
    // With the numbers above this gives 4.125 / (150/12) = 0.33, the same as 电价 while the grid
    // output equals 用电功率.
    AviatorExpression express20 = AviatorExpression.builder().aviatorExpression("节能电网费用 / (用电功率/12) ").build();
    aviatorExpressionList6.add(express20);
    PropStrategy strategy20 = PropStrategy.builder().startTime("00:00").endTime("23:59")
        .startegyType(2)
        .seq(3)
        .aviatorExpressionList(aviatorExpressionList6)
        .build();
    实时电价.addPropStrategy(strategy20);

    // This is a real-time pause per tick; simulated time advances only by the step added at the
    // end of the loop.
    final long sleepMillis = 200L;
    // The comparison is inclusive, so a tick falling exactly on the finish time is still computed.
    while (DateUtil.compare(task.getFinishTime(), task.getDynamicDate()) >= 0) {
      task.calcDevicProp();

      // This is written after calcDevicProp, so any calculation reading eventDate during a tick
      // sees the previous tick's value, or none on the first tick. formatTime yields HH:mm:ss, and
      // the substring keeps HH:mm.
      task.getContextParam().put("eventDate", DateUtil.formatTime(task.getDynamicDate()).substring(0, 5));

      try {
        Thread.sleep(sleepMillis);
      } catch (InterruptedException e) {
        // An interruption is only logged; the loop keeps running, and the interrupt status stays
        // cleared.
        log.error(e.getMessage(), e);
      }

      log.info(JSON.toJSONString(task.getContextParam()));
      // DateUtils.addMinutes returns a new Date, so the dynamic date is replaced rather than
      // mutated, moving forward 5 minutes per tick here.
      task.setDynamicDate(DateUtils.addMinutes(task.getDynamicDate(), task.getStep()));
    }
  }
}
