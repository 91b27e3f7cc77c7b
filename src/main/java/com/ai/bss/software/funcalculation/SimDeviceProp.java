/*
 * Holds one simulated device property and writes its value for each tick into the task's context
 * map, keyed by the property name. addPropStrategy places each strategy's HH:mm window on the
 * fixed date GenUtils.FIX_DATE and appends it, so list order decides which strategy matches first.
 * doHandle seeds the default, then takes the first strategy whose window contains the task's
 * dynamic date. It either computes a linear value at once or queues an expression bundle on the
 * task.
 */
package com.ai.bss.software.funcalculation;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Builder;
import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
@Data
public class SimDeviceProp {
  private static final Logger log = LoggerFactory.getLogger(SimDeviceProp.class);

  private String deviceId; // 设备id
  private String deviceName; // 设备名称
  private String propId; // 属性id
  private String propName; // 属性名称
  private double propValue; // 属性值
  private Double defaultPropValue; // 初始默认值

  List<PropStrategy> propStrategyList;

  public final static DecimalFormat DF = new DecimalFormat("######0.00");

  /**
   * Computes the property value for the task's current time from the first matching strategy,
   * falling back to the default value.
   */
  public void doHandle(DatagenTask task, SimDevice simDevice) {
    // The default is seeded only when the key is absent, so a value left from an earlier tick is
    // carried forward rather than reset.
    if(Objects.nonNull(defaultPropValue) && !task.getContextParam().containsKey(this.propName)) {
      log.debug("start:"+this.getPropName()+":"+this.defaultPropValue);
      task.getContextParam().put(this.getPropName(), this.defaultPropValue);
    }

    boolean calFlag = false;
    if(Objects.nonNull(propStrategyList)) {
      for (PropStrategy propStrategy : propStrategyList) {
        // Windows are half-open, with the start included and the end excluded, so two back-to-back
        // windows never both match and a window whose start equals its end matches nothing.
        if (DateUtil.compare(task.getDynamicDate(), propStrategy.getRealStartTime()) >= 0 &&
            DateUtil.compare(task.getDynamicDate(), propStrategy.getRealEndTime()) < 0) { // 在时间区间范围之内才取得策略并执行
          if (1 == propStrategy.getStartegyType()) { // 恒定、变化 策略计算
            // The linear value is the count of whole steps since the window start, times
            // stepValue, plus initValue (0 when null), rounded to two decimals. Example: window
            // start 08:00, step 5, stepValue 1, initValue 100, at 09:04 gives 64/5 = 12 steps, so
            // 112.00.
            long time = DateUtil.between(propStrategy.getRealStartTime(), task.getDynamicDate(), DateUnit.MINUTE);
            long times = time / task.getStep();

            String propValue = DF.format(times * propStrategy.getStepValue() + Objects.requireNonNullElse(propStrategy.getInitValue(), 0.0));
            task.getContextParam().put(this.getPropName(), Double.valueOf(propValue));
            calFlag = true;
            break;
          } else if (2 == propStrategy.getStartegyType()) {  // 条件计算
            // Expression strategies are not evaluated here; the property's identity, seq, default
            // and expressions are handed to the task through addExpressPropInfo.
            ExpressPropInfo expressPropInfo = ExpressPropInfo.builder()
                .deviceId(deviceId)
                .deviceName(deviceName)
                .propId(propId)
                .propName(propName)
                .seq(propStrategy.getSeq())
                .defaultPropValue(defaultPropValue)
                .aviatorExpressionList(propStrategy.getAviatorExpressionList())
                .build();

            task.addExpressPropInfo(expressPropInfo);
            calFlag = true;
            break;
          }
        }
      }
    }

    // 如果没有计算出来的， 则取得默认值
    if(!calFlag && !task.getContextParam().containsKey(this.getPropName())  && Objects.nonNull(defaultPropValue)) {
      log.debug("end:"+this.getPropName()+":"+this.defaultPropValue);
      task.getContextParam().put(this.getPropName(), this.defaultPropValue);
    }

  }

  public SimDeviceProp addPropStrategy(PropStrategy propStrategy) {
    if(Objects.isNull(propStrategyList)) {
      propStrategyList = new ArrayList<>();
    }

    // Both ends are parsed on the same fixed date, so an end of 23:59 excludes that last minute
    // and a window whose end is earlier than its start never matches.
    String dateStr = GenUtils.FIX_DATE + " " + propStrategy.getStartTime();
    propStrategy.setRealStartTime(DateUtil.parse(dateStr,"yyyy-MM-dd HH:mm"));
    dateStr =GenUtils.FIX_DATE + " " + propStrategy.getEndTime();
    propStrategy.setRealEndTime(DateUtil.parse(dateStr,"yyyy-MM-dd HH:mm"));
    propStrategyList.add(propStrategy);
    return this;
  }
}
